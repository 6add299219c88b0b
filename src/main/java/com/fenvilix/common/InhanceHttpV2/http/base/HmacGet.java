package com.fenvilix.common.InhanceHttpV2.http.base;

import com.fenvilix.common.InhanceHttpV2.dto.ConnectionDetails;

import java.io.IOException;

/**
 * HMAC GET handler for making HTTP get requests
 *
 */
public abstract class HmacGet extends HmacBase {

	protected HmacGet(ConnectionDetails connectionDetails) {
		super(connectionDetails);
		requestMethod = "GET";
	}

	/**
	 * @return string response
	 * @throws IOException
	 */
	public String get() throws IOException {
		getConnection();

		response = responseReader.read();
		success = responseReader.isSuccess();

		handleResponse(response);
		return response;
	}
}
