/*
 * Country name and dial prefix pair for a picker list, parsed from entries shaped like "Name
 * (prefix)".
 */
package com.fenvilix.phonevalidation.model;

import java.util.ArrayList;
import java.util.List;

public class CountryDTO {
    String  name = "";
    String  prefix;

    public CountryDTO(String countryName, String countryPrefix)
    {
        name = countryName;
        prefix = countryPrefix;
    }

    public  String getName ()
    {
        return name;
    }
    public  String  getPrefix()
    {
        return prefix;
    }

    //Override toString so it displays as "prefix - name"
    @Override
    public String toString()
    {
        return prefix + " - " + name;
    }

    public static List<CountryDTO> createCountryList(String[] countries)
    {
        List<CountryDTO> countryList = new ArrayList<>();
        //Parse each "Name (prefix)" entry into the list
        for (String country :countries) {
            int indexOpenParen = country.indexOf('(');
            int indexCloseParen = country.indexOf(')');
            // Only the first '(' and the first ')' count. An entry needs one character, normally a
            // space, before '(' and a ')' after it, otherwise substring throws. Example: "France
            // (+33)" gives name "France" and prefix "+33".
            String tempCountry = country.substring(0, indexOpenParen-1);
            String tempPrefix = country.substring(indexOpenParen+1, indexCloseParen);
            CountryDTO newCountryDTO = new CountryDTO(tempCountry, tempPrefix);
            countryList.add(newCountryDTO);
        }
        return countryList;
    }
}
