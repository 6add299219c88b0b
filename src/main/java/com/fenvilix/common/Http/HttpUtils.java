package com.fenvilix.common.Http;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpUtils 
{ 
	public static final String POST = "POST";
	public static final String GET = "GET";
	
	/**
	 * Use this method to send an http request to the server to retrieve resources
	 *
	 * @param	baseUrl is the part of the HTTP request that includes the "http:" and the server address.
	 * @param	path is used along with baseUrl to create a full URL address. The combination of the two is the full
	 * URL.
	 * @param method is either GET or POST.
	 * @param xmlData is wellformed xml. The xml data should make up a complete XML object.
	 * @param key0 is part of the authentication key.
	 * @param key1 is part of the authentication key.
	 * @return Integer representing http response code 
	 */
	public static int sendRequestForResultCodeWithKey(String baseUrl, String path, String method, String xmlData, String key0, String key1) 
	{
		return sendRequestForResultCode(null, baseUrl, path, method, xmlData, key0, key1);
	}
	
	/**
	 * This method will send an HTTP request to the server and return the result code. It catches
	 * required exceptions and logs the exception message if caught.
	 *
	 * @param	authConnection represents an object containing key0 and key1 for authentication.
	 * @param	baseUrl is the part of the HTTP request that includes the "http:" and the server address.
	 * @param	path is used along with baseUrl to create a full URL address. The combination of the two is the full
	 * URL.
	 * @param method is either GET or POST.
	 * @param xmlData is wellformed xml. The xml data should make up a complete XML object.
	 * @return Integer representation of the HTTP response code.
	 */
	public static int sendRequestForResultCodeWithAuthConnection(AuthConnection authConnection, String baseUrl, String path, String method, String xmlData) 
	{
		return sendRequestForResultCode(authConnection, baseUrl, path, method, xmlData, null, null);
	}
	
	/**
	 * This method sends a request to the server and returns the http response code
	 * 
	 * @param	authConnection represents an object containing key0 and key1 for authentication.
	 * @param	baseUrl is the part of the HTTP request that includes the "http:" and the server address.
	 * @param	path is used along with baseUrl to create a full URL address. The combination of the two is the full
	 * URL.
	 * @param method is either GET or POST.
	 * @param xmlData is wellformed xml. The xml data should make up a complete XML object.
	 * @param key0 is part of the authentication key.
	 * @param key1 is part of the authentication key.
	 * @return Integer representing http response code, or -1 on error
	 */
	private static int sendRequestForResultCode(AuthConnection authConnection, String baseUrl, String path, String method, String xmlData, String key0, String key1)
	{
		String fullURL = baseUrl + path;
		HttpURLConnection urlConnection = null;
		OutputStream output = null;
		try 
		{
			URL url = new URL(fullURL);
			urlConnection = (HttpURLConnection) url.openConnection();	
			
			// if authConnection is not null, do this. Otherwise, use key0 and key1
			if (authConnection != null)
			{
				key0 = authConnection.getKey(0);
				key1 = authConnection.getKey(1);
			}
			
			output = prepareConnection(urlConnection, method, path, xmlData, key0, key1);
			int result = urlConnection.getResponseCode();
			
			if (output != null)
			{
				output.close();
			}
			
			if (urlConnection != null)
			{
				urlConnection.disconnect();
			}
			return result;
		} 
		catch (IOException e)
		{
			Log.d("HttpUtils", "sendRequestForResultCode.IOException-->" + e.getMessage());
		}
		catch (InvalidKeyException e)
		{
			Log.d("HttpUtils", "sendRequestForResultCode.InvalidKeyException-->" + e.getMessage());
		} 
		catch (NoSuchAlgorithmException e) 
		{
			Log.d("HttpUtils", "sendRequestForResultCode.NoSuchAlgorithmException-->" + e.getMessage());
		}
		return -1;
	}
	
	/**
	 * Use this method to send an http request to the server to retrieve resources
	 *
	 * @param	baseUrl is the part of the HTTP request that includes the "http:" and the server address.
	 * @param	path is used along with baseUrl to create a full URL address. The combination of the two is the full
	 * URL.
	 * @param method is either GET or POST.
	 * @param xmlData is wellformed xml. The xml data should make up a complete XML object.
	 * @param key0 is part of the authentication key.
	 * @param key1 is part of the authentication key.
	 * @return String representing HTTP response data from server.
	 */
	public static String sendRequestForResponseWithKey(String baseUrl, String path, String method, String xmlData, String key0, String key1)
	{
		return sendRequestForResponse(null, baseUrl, path, method, xmlData, key0, key1);
	}
	
	/**
	 * This method will send an HTTP request to the server and return the HTTP response. It catches
	 * required exceptions and logs the exception message if caught.
	 *
	 * @param	authConnection represents an object containing key0 and key1 for authentication.
	 * @param	baseUrl is the part of the HTTP request that includes the "http:" and the server address.
	 * @param	path is used along with baseUrl to create a full URL address. The combination of the two is the full
	 * URL.
	 * @param method is either GET or POST.
	 * @param xmlData is wellformed xml. The xml data should make up a complete XML object.
	 * @return String representing the HTTP response.
	 */
	public static String sendRequestForResponseWithAuthConnection(AuthConnection authConnection, String baseUrl, String path, String method, String xmlData)
	{
		return sendRequestForResponse(authConnection, baseUrl, path, method, xmlData, null, null);
	}
	
	public static String sendRequestForResponseWithKeyIncludeError(String baseUrl, String path, String method, String xmlData, String key0, String key1, Integer... acceptableFailureCodes)
	{
		return sendRequestForResponseIncludeError(null, baseUrl, path, method, xmlData, key0, key1, acceptableFailureCodes);
	}
	
	public static String sendRequestForResponseWithAuthConnectionIncludeError(AuthConnection authConnection, String baseUrl, String path, String method, String xmlData, Integer... acceptableFailureCodes)
	{
		return sendRequestForResponseIncludeError(authConnection, baseUrl, path, method, xmlData, null, null, acceptableFailureCodes);
	}
	
	/**
	 * This method sends a request to the server and returns the http response.
	 * 
	 * @param	authConnection represents an object containing key0 and key1 for authentication.
	 * @param	baseUrl is the part of the HTTP request that includes the "http:" and the server address.
	 * @param	path is used along with baseUrl to create a full URL address. The combination of the two is the full
	 * URL.
	 * @param method is either GET or POST.
	 * @param xmlData is wellformed xml. The xml data should make up a complete XML object.
	 * @param key0 is part of the authentication key.
	 * @param key1 is part of the authentication key.
	 * @return String representing HTTP response from server or null if the response code was not 200.
	 */
	private static String sendRequestForResponse(AuthConnection authConnection, String baseUrl, String path, String method, String xmlData, String key0, String key1)
	{
		String fullURL = baseUrl + path;
		HttpURLConnection urlConnection = null;
		OutputStream output = null;
		
		try 
		{
			URL url = new URL(fullURL);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod(method);
			
			// if authConnection is not null, do this. Otherwise, use key0 and key1
			if (authConnection != null)
			{
				key0 = authConnection.getKey(0);
				key1 = authConnection.getKey(1);
			}
			
			output = prepareConnection(urlConnection, method, path, xmlData, key0, key1);
			int intResponseCode = urlConnection.getResponseCode();
			String responseCode = urlConnection.getResponseMessage();
			Log.d("HttpUtils", "response code: " + intResponseCode);
			Log.d("HttpUtils", "response message: " + responseCode);
		
			if (intResponseCode == HttpURLConnection.HTTP_OK)
			{	
				InputStream input = urlConnection.getInputStream();
				BufferedReader bufReader = new BufferedReader(new InputStreamReader(input));
				StringBuffer strBuffer = new StringBuffer();
				String line = null;

				while ((line = bufReader.readLine()) != null)
				{
					strBuffer.append(line);
				}
				
				bufReader.close();
				
				if (output != null)
				{
					output.close();
				}
				
				if (urlConnection != null)
				{
					urlConnection.disconnect();
				}
				return new String(strBuffer);
			}
			
			if (output != null)
			{
				output.close();
			}
			
			if (urlConnection != null)
			{
				urlConnection.disconnect();
			}
			return null;
		} 
		catch (IOException e)
		{
			Log.d("HttpUtils", "sendRequestForResponse.IOException-->" + e.getMessage());
		}
		catch (InvalidKeyException e)
		{
			Log.d("HttpUtils", "sendRequestForResponse.InvalidKeyException-->" + e.getMessage());
		} 
		catch (NoSuchAlgorithmException e) 
		{
			Log.d("HttpUtils", "sendRequestForResponse.NoSuchAlgorithmException-->" + e.getMessage());
		}
		return null;
	}
	
	/**
	 * Like sendRequestForResponse, but a response whose code is one of acceptableFailureCodes
	 * is read from the error stream and returned instead of null.
	 */
	private static String sendRequestForResponseIncludeError(AuthConnection authConnection, String baseUrl, String path, String method, String xmlData, String key0, String key1, Integer... acceptableFailureCodes)
	{
		String fullURL = baseUrl + path;
		Log.d("HttpUtils", "fullURL: " + fullURL);
		HttpURLConnection urlConnection = null;
		OutputStream output = null;
		
		try 
		{
			URL url = new URL(fullURL);
			urlConnection = (HttpURLConnection) url.openConnection();
			
			// if authConnection is not null, do this. Otherwise, use key0 and key1
			if (authConnection != null)
			{
				key0 = authConnection.getKey(0);
				key1 = authConnection.getKey(1);
			}
			
			output = prepareConnection(urlConnection, method, path, xmlData, key0, key1);
			int intResponseCode = urlConnection.getResponseCode();
			Log.d("HttpUtils", "response code: " + intResponseCode);
			boolean hasAcceptableFailureCode = false;

			for (int code = 0; code < acceptableFailureCodes.length; code++)
			{
				if (intResponseCode == acceptableFailureCodes[code])
					hasAcceptableFailureCode = true;
			}
		
			if ((intResponseCode == HttpURLConnection.HTTP_OK) || hasAcceptableFailureCode)
			{	
				InputStream input;
				
				if (hasAcceptableFailureCode)
					input = urlConnection.getErrorStream();
				else
					input = urlConnection.getInputStream();
				
				BufferedReader bufReader = new BufferedReader(new InputStreamReader(input));
				StringBuffer strBuffer = new StringBuffer();
				String line = null;

				while ((line = bufReader.readLine()) != null)
				{
					strBuffer.append(line);
				}
				
				bufReader.close();
				
				if (output != null)
				{
					output.close();
				}
				
				if (urlConnection != null)
				{
					urlConnection.disconnect();
				}
				return new String(strBuffer);
			}
			
			if (output != null)
			{
				output.close();
			}
			
			if (urlConnection != null)
			{
				urlConnection.disconnect();
			}
			return null;
		} 
		catch (IOException e)
		{
			Log.d("HttpUtils", "sendRequestForResponse.IOException-->" + e.getMessage());
		}
		catch (InvalidKeyException e)
		{
			Log.d("HttpUtils", "sendRequestForResponse.InvalidKeyException-->" + e.getMessage());
		} 
		catch (NoSuchAlgorithmException e) 
		{
			Log.d("HttpUtils", "sendRequestForResponse.NoSuchAlgorithmException-->" + e.getMessage());
		}
		return null;
	}
	
	public static int uploadFileWithAuthConnection(AuthConnection authConnection, String baseUrl, String path, byte[] dataBytes)
	{	
		HttpPost httpPost;
		String fullURL = baseUrl + path;
		
		try 
		{
			Long timeStamp = Calendar.getInstance().getTimeInMillis();
			String key0 = authConnection.getKey(0);
			String key1 = authConnection.getKey(1);
			String toSign = HttpUtils.POST + "\n" + timeStamp.toString() + "\n" + path + "\n";
			String signature = SecurityUtils.getHmacMD5(key1, toSign);
			
			toSign = key0 + ":" + signature;
			
			// no extension on the name of the file to be saved
			ByteArrayBody byteArrayBody = new ByteArrayBody(dataBytes, "image/jpeg", "image");
			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			reqEntity.addPart("image", byteArrayBody);
			
			httpPost = new HttpPost(fullURL);
			httpPost.setEntity(reqEntity);
			httpPost.setHeader("Content-type", "multipart/form-data");
			httpPost.setHeader("Accept", "application/xml");
			toSign = SecurityUtils.base64Encode(toSign.getBytes());
			httpPost.setHeader("Authorization", toSign);
			httpPost.setHeader("X-DATE", timeStamp.toString());
			
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(httpPost);
			StatusLine status = response.getStatusLine();
			return status.getStatusCode();
		} 
		catch (ClientProtocolException e) 
		{
			Log.d("HttpUtils", "uploadFileWithAuthConnection.ClientProtocolException-->" + e.getMessage());
		} 
		catch (IOException e) 
		{
			Log.d("HttpUtils", "uploadFileWithAuthConnection.IOException-->" + e.getMessage());
		} 
		catch (InvalidKeyException e) 
		{
			Log.d("HttpUtils", "uploadFileWithAuthConnection.InvalidKeyException-->" + e.getMessage());
		} 
		catch (NoSuchAlgorithmException e) 
		{
			Log.d("HttpUtils", "uploadFileWithAuthConnection.NoSuchAlgorithmException-->" + e.getMessage());
		}
		return -1;
	}
	
	/**
	 * Use this method to handle the common header code found in all of the methods that communicate with the server
	 * 
	 * @param	urlConnection is the http URL connection
	 * @param	method can be POST or GET
	 * @param	path is signed for authentication, without any query string
	 * @param	xmlData is the message body sent with the http request
	 * @param	key0 is part of the authentication key
	 * @param	key1 is part of the authentication key
	 * @return An outputstream used to write data containing the message body
	 * @throws	InvalidKeyException if computing the HMAC signature fails
	 * @throws	NoSuchAlgorithmException if computing the HMAC signature fails
	 * @throws	IOException if an error occurs within opening or closing the object, writing, or flushing the outputstream
	 */
	private static OutputStream prepareConnection(HttpURLConnection urlConnection, String method, String path, String xmlData, String key0, String key1) throws InvalidKeyException, NoSuchAlgorithmException, IOException
	{
		Calendar cal = Calendar.getInstance();
		Long timeStamp = cal.getTimeInMillis();
		urlConnection.setRequestMethod(method);
		String toSign;
		OutputStream output = null;
		
		if (path.contains("?"))
		{
			int index = path.indexOf("?");
			path = path.substring(0, index);
		}
		
		toSign = urlConnection.getRequestMethod() + "\n" + timeStamp.toString() + "\n" + path + "\n";
		toSign = SecurityUtils.getHmacMD5(key1, toSign);
		toSign = key0 + ":" + toSign;
		toSign = SecurityUtils.base64Encode(toSign.getBytes());
		urlConnection.setRequestProperty("Authorization", toSign);
		urlConnection.setRequestProperty("X-DATE", timeStamp.toString());
		
		if (xmlData != null)
		{
			urlConnection.setRequestProperty("Content-type", "application/xml");
			urlConnection.setRequestProperty("accept", "application/xml");
			urlConnection.setRequestProperty("Content-Length", "" + xmlData.length());
		}
		
		if (method.equals(POST))
		{
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
		}
		
		urlConnection.connect();
		
		if (method.equals(POST) && xmlData != null && xmlData.length() > 0)
		{
			output = urlConnection.getOutputStream();
			output.write(xmlData.getBytes("UTF8"));
			output.flush();
		}
		
		return output;
	}
}
