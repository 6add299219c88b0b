/*
 * Holds an image-check error response: a result image, a numeric code and a list of error
 * messages.
 */
package com.fenvilix.healthchecker.upload.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ImageErrorInfo implements Serializable{


	@SerializedName("ResultImage")
	private byte[] bytesImage;

	@SerializedName("ErrorCode")
	private Integer errorCode;

	@SerializedName("Errors")
	private List<String> errorList;

	public ImageErrorInfo(){
		// Starts the code at 0, so a response without ErrorCode reads as no error.
		errorCode = 0;
	}

	public List<String> getErrorList(){
		return errorList;
	}

	public String getErrorDescription(){
		// Returns the first message only when the code is positive and the list has entries. For
		// example, code 0 with errors ["x"] gives "".
		if (errorList!=null && errorCode > 0 && !errorList.isEmpty()) {
			return errorList.get(0);
		}else{
			return "";
		}
	}

	public Integer getErrorCode(){
		return errorCode;
	}

	public byte[] getBytesImage(){
		return bytesImage;
	}

}
