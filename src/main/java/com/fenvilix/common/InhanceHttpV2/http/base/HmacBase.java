/*
 * Builds signed HTTP connections for subclasses. getConnection builds the URL from serviceName and
 * the identifier, and on first need fetches the API key and secret through GetCustomerDetails. It
 * then signs the method, a millisecond timestamp and the identifier into the Authorization and
 * X-DATE headers. The key, the secret and haveKeys are static, so every request in the process
 * shares them. Subclasses set requestMethod and serviceName, call getConnection, and then read
 * through responseReader.
 */
package com.fenvilix.common.InhanceHttpV2.http.base;

import com.fenvilix.common.InhanceHttpV2.dto.ConnectionDetails;
import com.fenvilix.common.InhanceHttpV2.http.connectors.IHmacConnector;
import com.fenvilix.common.InhanceHttpV2.http.connectors.V2WebServiceConnector;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

/**
 * Base HMAC handler for making HTTP get/post requests
 *
 */

public abstract class HmacBase  {
    
	/**
	 * Written only by GetCustomerDetails.handleResponse, and only when the response holds a
	 * non-empty ApiKey.
	 */
	protected static volatile String key = "";
	protected static volatile String secret = "";
	protected static volatile Boolean haveKeys = false;
	
	protected String serviceName, requestMethod;
	protected URL url;
	protected IHmacConnector signatureProvider;
	protected ConnectionDetails connectionDetails;
	protected ResponseReader responseReader;
    protected String response;
    protected boolean success;
    private String contentType;
	
	/**
	 * Actual request is delayed until it's needed
	 */
	protected HmacBase(ConnectionDetails connectionDetails) {
		this.connectionDetails = connectionDetails;
	}
	
	 /**
     * Overridden if needed
     */
    protected String getIdentifier() {
        // Identifies the resource in the URL and the signature; GetCustomerDetails returns the
        // brand ID instead.
        return connectionDetails.tagCode;
    }
	
	/**
	 * @return true if successful and keys were obtained
	 * @throws IOException
	 *
	 */
	private boolean fetchKeys() throws IOException {
		GetCustomerDetails req = new GetCustomerDetails(connectionDetails);
        req.getKeys();
        // Reports the shared flag, which stays false when the reply held no ApiKey, so the caller
        // can fail the request.
        return haveKeys;
	}
	
	public static String getKey() {
        return key;
    }

    public static String getSecret() {
        return secret;
    }

    public static boolean getHaveKeys() {
        return haveKeys;
    }
	
	public static void resetKeys() {
		// Clears only the flag; the old key and secret remain until the next getConnection
		// replaces them.
		haveKeys = false;
	}
	
	/**
	 * @return connection
	 * @throws IOException
	 */
	protected HttpURLConnection getConnection() throws IOException {

        success = false;
        // Resets the results of an earlier call, since one instance may be reused for several
        // requests.
        response = "";

        signatureProvider = new V2WebServiceConnector(connectionDetails.baseUrl, connectionDetails.baseEndpoint, serviceName);
        // The URL is resolved before the key check so that the failure message can name it.
        url = signatureProvider.getUrl(getIdentifier());
	
		if (!haveKeys) {
			if(!fetchKeys()) {
				throw new IOException("Failed to get keys from: " + url.toString());
			}
		}
		
		// The same timestamp string goes into both the signature and the X-DATE header, so they
		// always match.
		String requestDate = "" + Calendar.getInstance().getTimeInMillis();
		String requestSignature = signatureProvider.getPlaintextSignature(requestMethod, requestDate, getIdentifier());
		String authHeader = signatureProvider.getEncodedSignature(requestSignature, key, secret);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(requestMethod);
        connection.setRequestProperty("Authorization", authHeader);
        connection.setRequestProperty("X-DATE", requestDate);
        connection.setConnectTimeout(30000);

        // Set only when a content type was given; ResponseReader.post sets both headers again for
        // bodies.
        if(contentType != null) {
            connection.setRequestProperty("Content-Type", contentType);
            connection.setRequestProperty("Accept", contentType);
        }

        // A fresh reader is bound to each connection; no request is sent until read or post is
        // called on it.
        responseReader = new ResponseReader(connection);
		return connection;
	}

    /**
     * @param response the response to handle
     * @throws IOException 
     */
    public abstract void handleResponse(String response) throws IOException;

    /**
     * @param connectionDetails the connectionDetails to set
     */
    public void setConnectionDetails(ConnectionDetails connectionDetails) {
        this.connectionDetails = connectionDetails;
    }

    public boolean isSuccess() {
        // Once a connection exists, the reader's result from its last read or post is used instead
        // of the field.
        if(responseReader != null) {
            return responseReader.isSuccess();
        }
        return success;
    }

    public String getResponse() {
		return response;
	}

    /**
     * @param contentType the contentType to set
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
