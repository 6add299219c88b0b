/*
 * HmacPost variant that takes the service name on each call, so one instance can post XML to
 * different services. Its handleResponse ignores the reply.
 */
package com.fenvilix.common.InhanceHttpV2.implementations;

import com.fenvilix.common.InhanceHttpV2.dto.ConnectionDetails;
import com.fenvilix.common.InhanceHttpV2.http.base.HmacPost;

import java.io.IOException;

public class V2Poster extends HmacPost
{
    public V2Poster(ConnectionDetails connectionDetails)
    {
        super(connectionDetails);
    }

    public String postXml(String xml, String serviceName)
    {
        // Assigned before super.postXml so that this post goes to the given service.
        this.serviceName = serviceName;
        return super.postXml(xml);
    }

    @Override
    public void handleResponse(String response) throws IOException
    {

    }
}
