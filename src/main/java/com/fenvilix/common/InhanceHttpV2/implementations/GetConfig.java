/*
 * Fetches device configuration from the getConfig service and applies it. get() wraps the
 * inherited request and turns an unsuccessful result into an IOException whose message is the
 * result text. handleResponse feeds the XML reply through a SAX parser into GetConfigHandler,
 * which receives the context. It then reinitialises the Hub and broadcasts a configuration-updated
 * snack bar.
 */
package com.fenvilix.common.InhanceHttpV2.implementations;

import android.content.Context;

import com.fenvilix.R;
import com.fenvilix.common.InhanceHttpV2.dto.ConnectionDetails;
import com.fenvilix.common.InhanceHttpV2.http.base.HmacGet;
import com.fenvilix.common.InhanceHttpV2.parsers.GetConfigHandler;
import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

@Deprecated
public class GetConfig extends HmacGet
{
    Context context;

    public GetConfig(Context context, ConnectionDetails connectionDetails)
    {
        super(connectionDetails);
        this.context = context;
        serviceName = "getConfig";
    }

    @Override
    public String get() throws IOException
    {
        String result = super.get();
        // success is an inherited flag that the base request sets.
        if (!success)
        {
            throw new IOException(result);
        }
        return result;
    }

    @Override
    public void handleResponse(String response)
    {
        if (!success)
        {
            // An unsuccessful reply returns here, before any parsing, Hub reinitialisation or
            // snack bar.
            return;
        }

        SAXParserFactory spf = SAXParserFactory.newInstance();
        // Refuse external entities where the parser supports it
        try
        {
            // If the parser rejects either feature, the exception is swallowed and parsing goes on
            // with the parser's defaults.
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (Exception ignored)
        {
        }
        GetConfigHandler handler = new GetConfigHandler(context);

        // getBytes uses the platform default charset.
        InputStream is = new ByteArrayInputStream(response.getBytes());

        SAXParser sp = null;
        try
        {
            sp = spf.newSAXParser();

            sp.parse(is, handler);
        }
        catch (ParserConfigurationException | SAXException | IOException e)
        {
            e.printStackTrace();
            // Parse errors are reported to analytics with the raw response and the tag code, but
            // they are not rethrown.
            AnalyticsTracker.sendException(context, "Could not parse " + response, Hub.getSettings(context).getTagCode(), e);
        }

        // Runs even after a parse error, because the catch block above does not return.
        Hub.getInstance(context).initialise();
        SnackBarProvider.broadcastSnackBar(context, context.getString(R.string.hub__configuration_updated), 2000);
    }




}
