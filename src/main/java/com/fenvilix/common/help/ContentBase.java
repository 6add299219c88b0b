/*
 * Base for the help and about screens. It holds a context, its resources and query fragments taken
 * from settings and the default locale at construction, and builds page URLs from them. Example
 * with server S, path P, tag code T and locale en_US: getTranslation gives SP?lang=en_US and
 * getTranslationWithTagcode gives SP?tagcode=T&lang=en_US.
 */
package com.fenvilix.common.help;

import android.content.Context;
import android.content.res.Resources;

import com.fenvilix.framework.hub.Hub;

import java.util.Locale;

public abstract class ContentBase {

	protected Context context;
	protected String baseURl;
	private String langQuery;
	private String tagcodeQuery;
	private Resources resources;

	public ContentBase(Context context) {
		this.context = context;
		this.resources = context.getResources();
		this.baseURl = Hub.getSettings(context).getServerUrl();
		this.langQuery     = "?lang=" + Locale.getDefault();
		this.tagcodeQuery = "?tagcode=" + Hub.getSettings(context).getTagCode();
	}

	private String buildLangUrl(String urlPath) {
		return String.format("%s%s%s", baseURl, urlPath, langQuery);
	}

	public String getTranslation(String overrideUrl, String pagePath) {
		return String.format("%s%s%s", overrideUrl, pagePath, langQuery);
	}

	private String buildTagcodeUrl(String urlPath) {
		// substring(1) drops the leading question mark of the language query, so it joins as a
		// second parameter after the ampersand.
		return String.format("%s%s%s&%s", baseURl, urlPath, tagcodeQuery, langQuery.substring(1));
	}

	public String getTranslationWithTagcode(int resId) {
		return buildTagcodeUrl(resources.getString(resId));
	}

	public String getTranslation(int resId) {
		return buildLangUrl(resources.getString(resId));
	}

	public String res(int value) {
		// Falls back to the context's resources when the field is null.
		if (this.resources == null) {
			this.resources = context.getResources();
		}

		return resources.getString(value);
	}
}
