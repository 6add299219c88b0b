/*
 * Holds one trade offer as read or written by Gson. It carries the value and currency, the flow
 * and punch-out settings, an optional Price, follow-up questions and channels. Most fields have
 * getters and setters. quoteId, price, questions, promotionText, channels and eligible are also
 * public, so they can be changed directly.
 */
package com.fenvilix.healthchecker.upload.dto;

import com.google.gson.annotations.SerializedName;
import com.fenvilix.framework.webservices.core.dto.provider.ChannelDto;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class TradeInfo implements Serializable {

	@SerializedName("CurrencyCode")
	private String currencyCode;

	@SerializedName("Expiry")
	private Date expiryDate;

	@SerializedName("Value")
	private String value;

	@SerializedName("FlowType")
	private String flowType;

	@SerializedName("PunchOutTo")
	private String punchOut;

	@SerializedName("PunchOutType")
	private String punchOutType;

	@SerializedName("QuoteId")
	public String quoteId;

	@SerializedName("Price")
	public Price price;

	@SerializedName("Questions")
    public List<Question> questions;

	@SerializedName("StoreLocator")
	private String storeLocator;

	/**
	 * The initializer runs when the object is built, so an offer whose JSON lacks FlowPosition
	 * keeps position 1.
	 */
	@SerializedName("FlowPosition")
	private int flowPosition = 1;

	@SerializedName("PromotionText")
	public String promotionText;

	/**
	 * A primitive, so a missing ImeiNeeded key reads as false.
	 */
	@SerializedName("ImeiNeeded")
	private boolean imeiNeeded;

	/**
	 * With no SerializedName, Gson uses the field name isEstimate as its JSON key.
	 */
	public boolean isEstimate;

	/**
	 * Also unannotated, so Gson reads and writes it under the key channels, which differs from the
	 * getChannelDto and setChannelDto accessor names.
	 */
	public List<ChannelDto> channels;

	@SerializedName("Eligible")
	public String eligible;


	public String getCurrencyCode() {
		return this.currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public Date getExpiryDate() {
		return this.expiryDate;
	}

	public void setExpiryDate(Date expiryDate) {
		this.expiryDate = expiryDate;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Price getPrice(){
		return price;
	}

	public List<Question> getQuestions(){
		return questions;
	}

	/**
	 * False for both a null list and an empty one, so callers need no separate null check.
	 */
	public boolean containsQuestions(){
		return questions != null && !questions.isEmpty();
	}
	public String getFlowType() {
		return flowType;
	}

	public void setFlowType(String flowType) {
		this.flowType = flowType;
	}

	public String getPunchOut() {
		return punchOut;
	}

	public void setPunchOut(String punchOut) {
		this.punchOut = punchOut;
	}

	public String getPunchOutType() {
		return punchOutType;
	}

	public void setPunchOutType(String punchOutType) {
		this.punchOutType = punchOutType;
	}

	public String getStoreLocator() {
		return storeLocator;
	}

	public void setStoreLocator(String storeLocator) {
		this.storeLocator = storeLocator;
	}

	public int getFlowPosition() {
		return flowPosition;
	}

	public void setFlowPosition(int flowPosition) {
		this.flowPosition = flowPosition;
	}

	/**
	 * Returns the list itself, so changes made by the caller show up in this object.
	 */
	public List<ChannelDto> getChannelDto() {return channels;}

	public void setChannelDto(List<ChannelDto> channels){this.channels=channels;}


	public String getPromotionText() {
		return promotionText;
	}

	public void setPromotionText(String promotionText) {
		this.promotionText = promotionText;
	}

	public boolean getImeiNeeded() {
		return imeiNeeded;
	}

	public void setImeiNeeded(boolean imeiNeeded) {
		this.imeiNeeded = imeiNeeded;
	}
}
