/*
 * Holds one country's name and prefix, parsed from "Name (prefix)" strings by createCountryList;
 * toString renders them as "prefix - name".
 */
package com.fenvilix.core.multidevice.features.registration.spinner;

import java.util.ArrayList;
import java.util.List;

public class CountryDTO {

	String name;
	String prefix;

	public CountryDTO(String name, String prefix) {
		super();
		this.name = "";
		this.name = name;
		this.prefix = prefix;
	}

	public String getName() {
		return name;
	}

	public String getPrefix() {
		return prefix;
	}

	@Override
	public String toString() {
		return prefix + " - " + name;
	}

	/**
	 * Each entry needs a '(' preceded by one separator character and a later ')', or substring
	 * throws. For "Spain (+34)", '(' is at 6, so the name is substring(0, 5) = "Spain" and the
	 * prefix is substring(7, 10) = "+34".
	 */
	public static List<CountryDTO> createCountryList(String[] countries) {

		List<CountryDTO> countryList = new ArrayList<CountryDTO>();

		for (String countryCurrent : countries) {

			int bracketPosition = countryCurrent.indexOf('(');
			int endBracketPosition = countryCurrent.indexOf(')');

			String countryName = countryCurrent.substring(0,
					bracketPosition - 1);
			String countryPrefix = countryCurrent.substring(
					bracketPosition + 1, endBracketPosition);

			countryList.add(new CountryDTO(countryName, countryPrefix));
		}
		return countryList;
	}

}
