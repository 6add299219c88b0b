package com.fenvilix.framework.webservices.core.dto.provider;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Pairs a region with its provider name; equality looks only at the region.
 */
public class RegionDTO {

	@Expose @SerializedName("Region")
	String region;
	@Expose @SerializedName("Provider")
	String provider;
	
	public RegionDTO(String region, String provider) {
		this.region = region;
		this.provider = provider;
	}
	
	public String getRegion() {
		return this.region;
	}
	
	public String getProvider() {
		return this.provider;
	}
	
	/**
	 * Two DTOs with the same region but different providers compare equal. hashCode is
	 * derived from the region as well, so hash-based collections treat them as the same.
	 */
	@Override
	public boolean equals(Object object) {
		if (object == null) 
			return false;
		if (!RegionDTO.class.isAssignableFrom(object.getClass()))
			return false;
		
		RegionDTO dto = (RegionDTO)object;
		// Throws NullPointerException when this object's region is null.
		return this.region.equals(dto.getRegion());
	}
	
	@Override
	public int hashCode() {
		return this.region == null ? 0 : this.region.hashCode();
	}
	
	@Override
	public String toString() {
		return this.region;
	}
	
}
