/*
 * Fills every connection field from settings: the server URL, the V2 service path, the brand and
 * the tag code. It keeps the settings so subclasses can override fields, as
 * CustAcc_ConnectionDetails does with the endpoint.
 */
package com.fenvilix.common.InhanceHttpV2.dto;

import android.content.Context;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;

/**
 * Connection details for the client webservice related functions
 */

public class V2ConnectionDetails extends ConnectionDetails {

	protected ISettings settings;
	
    public V2ConnectionDetails(Context context) {
        // Wraps the context in a SettingsAdapter so both constructors fill the same fields.
        this(new SettingsAdapter(context));
    }

    public V2ConnectionDetails(ISettings settings) {
        this.settings = settings;
        baseUrl = settings.getServerUrl();
        baseEndpoint = settings.getV2ServicePath();
        brandId = settings.getBrandId();
        tagCode = settings.getTagCode();
    }

}
