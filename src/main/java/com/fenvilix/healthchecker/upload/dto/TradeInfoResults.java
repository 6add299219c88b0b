/*
 * Wraps the list of trade offers returned under the Results key.
 */
package com.fenvilix.healthchecker.upload.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TradeInfoResults implements Serializable {



    /**
	 * Versionando Serializer
	 */
	private static final long serialVersionUID = 2L;

	@SerializedName("Results")
	private ArrayList<TradeInfo> results = new ArrayList<>();



	public ArrayList<TradeInfo> getResults(){
		return results;
	}

	public void setResults(ArrayList<TradeInfo> results){
		this.results = results;
	}
}
