/*
 * Maps two-letter region codes to international dialling prefixes held as strings. A static
 * initializer fills one shared HashMap once, when the class is first initialized, so both static
 * methods see the full table without any setup call. getPhone upper-cases its argument and looks
 * it up, while getAll hands out that same map. Values begin with a plus sign and some carry a
 * hyphenated area part. Several codes share one value, so the table only reads from code to
 * prefix.
 */
package com.fenvilix.framework.webservices.core.dto.provider;

import java.util.HashMap;
import java.util.Map;

public class CountryCodeUtils {

	/**
	 * Keys are upper-case two-letter codes and values are prefix strings; this one instance is
	 * what getPhone reads and getAll returns, so every caller shares it for the life of the class.
	 */
	private static Map<String, String> countryCodes = new HashMap<String, String>();

	static {

		// Entries are plain put calls, and a HashMap keeps no insertion order, so iterating the
		// result of getAll visits them in hash order rather than in the alphabetical order written
		// here.
		countryCodes.put("AC", "+247");
		countryCodes.put("AD", "+376");
		countryCodes.put("AE", "+971");
		countryCodes.put("AF", "+93");
		// A hyphen separates the shared +1 code from the area part, as in +1-268; the value is
		// stored with its plus sign and hyphen, so a caller wanting digits alone has to remove
		// them itself.
		countryCodes.put("AG", "+1-268");
		countryCodes.put("AI", "+1-264");
		countryCodes.put("AL", "+355");
		countryCodes.put("AM", "+374");
		countryCodes.put("AN", "+599");
		countryCodes.put("AO", "+244");
		countryCodes.put("AR", "+54");
		countryCodes.put("AS", "+1-684");
		countryCodes.put("AT", "+43");
		countryCodes.put("AU", "+61");
		countryCodes.put("AW", "+297");
		countryCodes.put("AX", "+358-18");
		countryCodes.put("AZ", "+374-97");
		countryCodes.put("AZ", "+994");
		countryCodes.put("BA", "+387");
		countryCodes.put("BB", "+1-246");
		countryCodes.put("BD", "+880");
		countryCodes.put("BE", "+32");
		countryCodes.put("BF", "+226");
		countryCodes.put("BG", "+359");
		countryCodes.put("BH", "+973");
		countryCodes.put("BI", "+257");
		countryCodes.put("BJ", "+229");
		countryCodes.put("BM", "+1-441");
		countryCodes.put("BN", "+673");
		countryCodes.put("BO", "+591");
		countryCodes.put("BR", "+55");
		countryCodes.put("BS", "+1-242");
		countryCodes.put("BT", "+975");
		countryCodes.put("BW", "+267");
		countryCodes.put("BY", "+375");
		countryCodes.put("BZ", "+501");
		// CA and US both map to +1, and further down GB, GG, IM and JE all map to +44, so a prefix
		// on its own cannot be turned back into a single region code.
		countryCodes.put("CA", "+1");
		countryCodes.put("CC", "+61");
		countryCodes.put("CD", "+243");
		countryCodes.put("CF", "+236");
		countryCodes.put("CG", "+242");
		countryCodes.put("CH", "+41");
		countryCodes.put("CI", "+225");
		countryCodes.put("CK", "+682");
		countryCodes.put("CL", "+56");
		countryCodes.put("CM", "+237");
		countryCodes.put("CN", "+86");
		countryCodes.put("CO", "+57");
		countryCodes.put("CR", "+506");
		countryCodes.put("CS", "+381");
		countryCodes.put("CU", "+53");
		countryCodes.put("CV", "+238");
		countryCodes.put("CX", "+61");
		countryCodes.put("CY", "+90-392");
		countryCodes.put("CY", "+357");
		countryCodes.put("CZ", "+420");
		countryCodes.put("DE", "+49");
		countryCodes.put("DJ", "+253");
		countryCodes.put("DK", "+45");
		countryCodes.put("DM", "+1-767");
		countryCodes.put("DO", "+1-809");
		countryCodes.put("DZ", "+213");
		countryCodes.put("EC", "+593");
		countryCodes.put("EE", "+372");
		countryCodes.put("EG", "+20");
		// EH shares +212 with MA below, just as CC and CX above share +61 with AU; lookups by code
		// are unaffected, but these values do not identify a region.
		countryCodes.put("EH", "+212");
		countryCodes.put("ER", "+291");
		countryCodes.put("ES", "+34");
		countryCodes.put("ET", "+251");
		countryCodes.put("FI", "+358");
		countryCodes.put("FJ", "+679");
		countryCodes.put("FK", "+500");
		countryCodes.put("FM", "+691");
		countryCodes.put("FO", "+298");
		countryCodes.put("FR", "+33");
		countryCodes.put("GA", "+241");
		countryCodes.put("GB", "+44");
		countryCodes.put("GD", "+1-473");
		countryCodes.put("GE", "+995");
		countryCodes.put("GF", "+594");
		countryCodes.put("GG", "+44");
		countryCodes.put("GH", "+233");
		countryCodes.put("GI", "+350");
		countryCodes.put("GL", "+299");
		countryCodes.put("GM", "+220");
		countryCodes.put("GN", "+224");
		countryCodes.put("GP", "+590");
		countryCodes.put("GQ", "+240");
		countryCodes.put("GR", "+30");
		countryCodes.put("GT", "+502");
		countryCodes.put("GU", "+1-671");
		countryCodes.put("GW", "+245");
		countryCodes.put("GY", "+592");
		countryCodes.put("HK", "+852");
		countryCodes.put("HN", "+504");
		countryCodes.put("HR", "+385");
		countryCodes.put("HT", "+509");
		countryCodes.put("HU", "+36");
		countryCodes.put("ID", "+62");
		countryCodes.put("IE", "+353");
		countryCodes.put("IL", "+972");
		countryCodes.put("IM", "+44");
		countryCodes.put("IN", "+91");
		countryCodes.put("IO", "+246");
		countryCodes.put("IQ", "+964");
		countryCodes.put("IR", "+98");
		countryCodes.put("IS", "+354");
		countryCodes.put("IT", "+39");
		countryCodes.put("JE", "+44");
		countryCodes.put("JM", "+1-876");
		countryCodes.put("JO", "+962");
		countryCodes.put("JP", "+81");
		countryCodes.put("KE", "+254");
		countryCodes.put("KG", "+996");
		countryCodes.put("KH", "+855");
		countryCodes.put("KI", "+686");
		countryCodes.put("KM", "+269");
		countryCodes.put("KN", "+1-869");
		countryCodes.put("KP", "+850");
		countryCodes.put("KR", "+82");
		countryCodes.put("KW", "+965");
		countryCodes.put("KY", "+1-345");
		countryCodes.put("KZ", "+7");
		countryCodes.put("LA", "+856");
		countryCodes.put("LB", "+961");
		countryCodes.put("LC", "+1-758");
		countryCodes.put("LI", "+423");
		countryCodes.put("LK", "+94");
		countryCodes.put("LR", "+231");
		countryCodes.put("LS", "+266");
		countryCodes.put("LT", "+370");
		countryCodes.put("LU", "+352");
		countryCodes.put("LV", "+371");
		countryCodes.put("LY", "+218");
		countryCodes.put("MA", "+212");
		countryCodes.put("MC", "+377");
		countryCodes.put("MD", "+373-533");
		countryCodes.put("MD", "+373");
		countryCodes.put("ME", "+382");
		countryCodes.put("MG", "+261");
		countryCodes.put("MH", "+692");
		countryCodes.put("MK", "+389");
		countryCodes.put("ML", "+223");
		countryCodes.put("MM", "+95");
		countryCodes.put("MN", "+976");
		countryCodes.put("MO", "+853");
		countryCodes.put("MP", "+1-670");
		countryCodes.put("MQ", "+596");
		countryCodes.put("MR", "+222");
		countryCodes.put("MS", "+1-664");
		countryCodes.put("MT", "+356");
		countryCodes.put("MU", "+230");
		countryCodes.put("MV", "+960");
		countryCodes.put("MW", "+265");
		countryCodes.put("MX", "+52");
		countryCodes.put("MY", "+60");
		countryCodes.put("MZ", "+258");
		countryCodes.put("NA", "+264");
		countryCodes.put("NC", "+687");
		countryCodes.put("NE", "+227");
		countryCodes.put("NF", "+672");
		countryCodes.put("NG", "+234");
		countryCodes.put("NI", "+505");
		countryCodes.put("NL", "+31");
		countryCodes.put("NO", "+47");
		countryCodes.put("NP", "+977");
		countryCodes.put("NR", "+674");
		countryCodes.put("NU", "+683");
		countryCodes.put("NZ", "+64");
		countryCodes.put("OM", "+968");
		countryCodes.put("PA", "+507");
		countryCodes.put("PE", "+51");
		countryCodes.put("PF", "+689");
		countryCodes.put("PG", "+675");
		countryCodes.put("PH", "+63");
		countryCodes.put("PK", "+92");
		countryCodes.put("PL", "+48");
		countryCodes.put("PM", "+508");
		countryCodes.put("PR", "+1-787");
		countryCodes.put("PS", "+970");
		countryCodes.put("PT", "+351");
		countryCodes.put("PW", "+680");
		countryCodes.put("PY", "+595");
		countryCodes.put("QA", "+974");
		countryCodes.put("RE", "+262");
		countryCodes.put("RO", "+40");
		countryCodes.put("RS", "+381");
		// RU repeats the +7 that KZ holds above, another value shared by two keys.
		countryCodes.put("RU", "+7");
		countryCodes.put("RW", "+250");
		countryCodes.put("SA", "+966");
		countryCodes.put("SB", "+677");
		countryCodes.put("SC", "+248");
		countryCodes.put("SD", "+249");
		countryCodes.put("SE", "+46");
		countryCodes.put("SG", "+65");
		countryCodes.put("SH", "+290");
		countryCodes.put("SI", "+386");
		countryCodes.put("SJ", "+47");
		countryCodes.put("SK", "+421");
		countryCodes.put("SL", "+232");
		countryCodes.put("SM", "+378");
		countryCodes.put("SN", "+221");
		countryCodes.put("SO", "+252");
		countryCodes.put("SO", "+252");
		countryCodes.put("SR", "+597");
		countryCodes.put("ST", "+239");
		countryCodes.put("SV", "+503");
		countryCodes.put("SY", "+963");
		countryCodes.put("SZ", "+268");
		// TA reuses +290, the value SH holds above, and YT further down repeats the +262 of RE.
		countryCodes.put("TA", "+290");
		countryCodes.put("TC", "+1-649");
		countryCodes.put("TD", "+235");
		countryCodes.put("TG", "+228");
		countryCodes.put("TH", "+66");
		countryCodes.put("TJ", "+992");
		countryCodes.put("TK", "+690");
		countryCodes.put("TL", "+670");
		countryCodes.put("TM", "+993");
		countryCodes.put("TN", "+216");
		countryCodes.put("TO", "+676");
		countryCodes.put("TR", "+90");
		countryCodes.put("TT", "+1-868");
		countryCodes.put("TV", "+688");
		countryCodes.put("TW", "+886");
		countryCodes.put("TZ", "+255");
		countryCodes.put("UA", "+380");
		countryCodes.put("UG", "+256");
		countryCodes.put("US", "+1");
		countryCodes.put("UY", "+598");
		countryCodes.put("UZ", "+998");
		countryCodes.put("VA", "+379");
		countryCodes.put("VC", "+1-784");
		countryCodes.put("VE", "+58");
		countryCodes.put("VG", "+1-284");
		countryCodes.put("VI", "+1-340");
		countryCodes.put("VN", "+84");
		countryCodes.put("VU", "+678");
		countryCodes.put("WF", "+681");
		countryCodes.put("WS", "+685");
		countryCodes.put("YE", "+967");
		countryCodes.put("YT", "+262");
		countryCodes.put("ZA", "+27");
		countryCodes.put("ZM", "+260");
		countryCodes.put("ZW", "+263");

	}

	/**
	 * Returns the prefix for a code given in any letter case, so "gb" becomes "GB" and yields
	 * "+44". An unknown code such as "XX" yields null, because HashMap.get returns null for a
	 * missing key.
	 */
	public static String getPhone(String countryCode) {

		// Upper-casing comes before the lookup because every key is stored in upper case; calling
		// toUpperCase on a null argument throws NullPointerException, so the code passed in must
		// not be null.
		return countryCodes.get(countryCode.toUpperCase());
	}
	
	/**
	 * Returns the live map rather than a copy, so an entry added or removed through it changes
	 * what later getPhone calls return for every caller.
	 */
	public static Map<String, String> getAll() {
		return countryCodes;
	}
}
