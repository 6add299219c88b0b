/*
 * Sends POST requests through ResponseReader with an XML or JSON body. A 200 reply goes to
 * handleResponse and is returned. On failure the method returns the error text instead of
 * throwing, so callers must check isSuccess.
 */
package com.fenvilix.common.InhanceHttpV2.http.base;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenvilix.common.InhanceHttpV2.dto.ConnectionDetails;

import java.io.IOException;

/**
 * HMAC POST handler for making HTTP post requests
 *
 */

public abstract class HmacPost extends HmacBase {

    protected String content;
    protected final Gson gson = new GsonBuilder().setPrettyPrinting().setFieldNamingPolicy(
            FieldNamingPolicy.IDENTITY).create();

    protected HmacPost(ConnectionDetails connectionDetails) {
        super(connectionDetails);
        requestMethod = "POST";
        System.setProperty("jsse.enableSNIExtension", "false");
    }
    
	/**
	 * @param xml to post
	 * @return string response
	 */
	public String postXml(String xml) {
        try {

            getConnection();
        	responseReader.post(xml, "application/xml", "application/xml");
            response = responseReader.read();
        	success = responseReader.isSuccess();

			// The reader's flag is true here only if read saw HTTP 200.
			if(!success) {
				throw new IOException(response);
			} else {
				handleResponse(response);
				return response;
			}

        } catch (Exception e) {
            success = false;
            // Any exception, including one from handleResponse, becomes the returned message, with
            // success false.
            return e.getMessage();
        }
    }

    protected String postJson(String json) {
        try {

            getConnection();
            responseReader.post(json, "application/json", "application/json");
            response = responseReader.read();

            if(responseReader.isSuccess()) {
                handleResponse(response);
                success = true;

            } else {
                throw new IOException(response);
            }
            return response;

        } catch (IOException e) {
            success = false;
            return e.getMessage();
        }
    }
}
