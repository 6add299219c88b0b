package com.fenvilix.common.InhanceHttpV2.http.base;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

public class ResponseReader {

	HttpURLConnection connection;
	boolean success;

	public ResponseReader(HttpURLConnection connection) {
		this.connection = connection; 
	}

	/**
	 *
     * @return a string containing the response data
	 *
	 */
	public String read() {
		String response = "";
		
		try {
			InputStream inputStream;
			
			if(connection.getResponseCode() == 200) {

                inputStream = connection.getInputStream();
				updateSuccess(true);
                response = readStream(inputStream);

			} else {
                updateSuccess(false);
                response = readStream(connection.getErrorStream());
            }
			
		} catch (Exception e) {
			try {
                updateSuccess(false);
				if(connection.getErrorStream() != null ) {
					response = readStream(connection.getErrorStream());
                } else {
                    response = e.getMessage();
                }
			} catch (IOException e2) {
                updateSuccess(false);
                response = e2.getMessage();
			}
		}

		return response;
	}

    /**
     * @param inputStream from either HTTP good request, or errors
     * @return string
     * @throws IOException
     */
    private String readStream(InputStream inputStream) throws IOException {
        BufferedReader bufferedInputStream = new BufferedReader(new InputStreamReader(inputStream));

        StringBuffer stringBuffer = new StringBuffer();

        String headerLine;
        while ((headerLine = bufferedInputStream.readLine()) != null) {
            stringBuffer.append(headerLine);
        }

        return stringBuffer.toString();
    }

    /**
     * @param postData
	 * @param contentType
	 * @param acceptData
	 * @return true if the data was written
     */
    public boolean post(String postData, String contentType, String acceptData) {

    	byte[] postDataBytes = null;
    	
    	// Non-ASCII(outside the English range of characters) chars such as u2013 would be
    	// converted to "?" within the String by default.
    	// Solution is to get bytes of the data first and ensuring UTF-8
		try {
	        postDataBytes = postData.getBytes("UTF-8");

		} catch (UnsupportedEncodingException e) {
			Log.e("ResponseReader", e.toString());
	        postDataBytes = postData.getBytes();
		}

		connection.setRequestProperty("Content-Type", contentType);
		connection.setRequestProperty("Accept", acceptData);
        connection.setRequestProperty("Content-Length", "" + postDataBytes.length);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        DataOutputStream dataOutputStream = null;
        try {
            dataOutputStream = new DataOutputStream(
            		connection.getOutputStream());
            dataOutputStream.write(postDataBytes);
            dataOutputStream.flush();
            dataOutputStream.close();

            updateSuccess(true);

        } catch (IOException e) {
            updateSuccess(false);
            e.printStackTrace();
        }

		return success;
    }

    public boolean isSuccess() {
    	return success;
    }

    private void updateSuccess(boolean success) {
    	this.success = success;
    }
}
