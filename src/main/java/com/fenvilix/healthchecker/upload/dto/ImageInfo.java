/*
 * Holds an image-check result: the result image plus six defect flags read through matching
 * getters.
 */
package com.fenvilix.healthchecker.upload.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ImageInfo implements Serializable {


	/**
	 * Package-private, so classes in this package can set it directly. By default Gson maps byte[]
	 * to a JSON array of numbers.
	 */
	@SerializedName("ResultImage")
	byte[] bytesImage;

	@SerializedName("Cracked")
	private Boolean hasCracks;

	@SerializedName("LcdPink")
	private Boolean hasLCDPink;

	@SerializedName("LcdBleed")
	private Boolean hasLCDBleed;

	@SerializedName("LcdBurn")
	private Boolean hasLCDBurn;

	@SerializedName("LcdLines")
	private Boolean hasLCDLines;

	@SerializedName("LcdStar")
	private Boolean hasLCDStarStar;

	/**
	 * Every flag starts false, so a response that lacks one of these keys reads as false and not
	 * as null.
	 */
	public ImageInfo(){
		hasCracks = false;
		hasLCDPink = false;
		hasLCDBleed = false;
		hasLCDBurn = false;
		hasLCDLines = false;
		hasLCDStarStar = false;
	}

	public Boolean isCracked() {
		return hasCracks;
	}

	public Boolean hasLCDPink() {
		return hasLCDPink;
	}

	public Boolean hasLCDBleed() {
		return hasLCDBleed;
	}

	public Boolean hasLCDBurn() {
		return hasLCDBurn;
	}

	public Boolean hasLCDLines() {
		return hasLCDLines;
	}

	public Boolean hasLCDStarStar() {
		return hasLCDStarStar;
	}

	public byte[] getBytesImage(){
		return bytesImage;
	}

}
