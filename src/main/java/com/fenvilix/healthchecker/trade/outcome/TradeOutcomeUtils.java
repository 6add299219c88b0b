/*
 * Turns stored trade-in outcome values and TradeInfo objects into state checks and display text.
 * Outcome values are read by the keys in TradeConstants, and prices are parsed with
 * Double.valueOf. A price is then either trimmed to at most two decimals or rounded up to a whole,
 * locale-grouped number, and prefixed with the currency symbol. The result comes back as a plain
 * string, as HTML markup converted to a Spanned, or as a Spannable with colour, bold and size
 * spans. A separate path builds the store locator URL from the device's last known location. All
 * methods are static and share no state.
 */
package com.fenvilix.healthchecker.trade.outcome;

import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;

import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.common.utils.HtmlUtils;
import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.upload.dto.TradeInfo;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Trade in value helper class
 *
 */
public class TradeOutcomeUtils {


    /**
     * Is quote expired?
     *
     * @param  outcome Trade in outcome
     *
     * @return expiry state
     */
    public static boolean isExpired(Outcome outcome)
    {
        // The stored value must be a Date or null; any other type makes the cast throw
        // ClassCastException.
        Date expiryDate = (Date) outcome.getValue(TradeConstants.TRADE_IN_VALUE_EXPIRY);

        // A missing expiry counts as not expired; an expiry equal to the current millisecond
        // already counts as expired, since a difference of 0 passes the <= 0 test.
        return expiryDate != null && expiryDate.getTime() - System.currentTimeMillis() <= 0;
    }


    /**
     * Is trade in value finally synched
     *
     * @param  outcome Trade in outcome
     *
     * @return true if the stored in-sync flag is "TRUE", false otherwise
     */
    public static boolean isInSync(Outcome outcome) {
        String value = (String) outcome.getValue(TradeConstants.TRADE_IN_OUTCOME_IS_IN_SYNCH);

        // Calling equalsIgnoreCase on the literal makes a null value give false instead of
        // throwing, and accepts true, True or TRUE alike.
        return "TRUE".equalsIgnoreCase(value);
    }


    /**
     * Formatted trade in price
     *
     * @param outcome The trade in outcome containing both currency and value
     * @return formatted price with currency symbol
     */
    public static String formatOutcomePrice(Outcome outcome) {
        String currencyCode = (String) outcome.getValue(TradeConstants.TRADE_IN_VALUE_CURRENCY_CODE);
        String price = (String) outcome.getValue(TradeConstants.TRADE_IN_VALUE_PRICE);

        // An absent or empty price returns an empty string before the currency code is used, so
        // the code only matters when a price exists.
        if (price == null || price.equals(""))
            return "";

        DecimalFormat formatter = new DecimalFormat("0.00");
        // The pattern caps the fraction at two digits, and lowering the minimum to zero drops
        // trailing zeros: 12.50 prints as 12.5, 12.00 as 12, and 12.999 rounds to 13.
        formatter.setMinimumFractionDigits(0);

        // The code must be a valid ISO 4217 code, since Currency.getInstance throws on an unknown
        // one; unlike formatPriceHtml, this method does not skip a null or empty code.
        Currency currency = Currency.getInstance(currencyCode);
        // A price that is not numeric makes Double.valueOf throw NumberFormatException.
        Double value = Double.valueOf(price);

        // The symbol depends on the default locale, so USD with a price of 12.5 in a US English
        // locale gives $12.5.
        return currency.getSymbol() + formatter.format(value);
    }

    /**
     * Formatted TradeInfo price
     *
     * @param info The trade in outcome containing both currency and value
     * @return formatted price with currency symbol
     */
    public static String formatTradeInfoPrice(TradeInfo info) {
        String currencyCode = info.getCurrencyCode();
        String value = info.getValue();

        // The formatting matches formatOutcomePrice, but value and currency come from the
        // TradeInfo instead of outcome keys.
        if (TextUtils.isEmpty(value)) {
            return "";
        }

        DecimalFormat formatter = new DecimalFormat("0.00");
        formatter.setMinimumFractionDigits(0);

        Currency currency = Currency.getInstance(currencyCode);
        Double price = Double.valueOf(value);

        return currency.getSymbol() + formatter.format(price);
    }

    /**
     * Get display text from html
     * @param context
     * @param info
     */
    public static Spanned getTradeInfoHtml(Context context, TradeInfo info){
       // This method and getTradeInfoPriceHtml pass the same value and currency to
       // formatPriceHtml, so both return the same text, or null when the value is empty.
       return formatPriceHtml(context, info.getValue(), info.getCurrencyCode());
    }

    /**
     * Get display text from html
     * @param context
     * @param info
     */
    public static Spanned getTradeInfoPriceHtml(Context context, TradeInfo info){
        return formatPriceHtml(context, info.getValue(), info.getCurrencyCode());
    }

    /**
     * Get device worth up to with name and carrier name(if available)
     * @param context
     */
    public static Spanned getDeviceWorthUpTo(Context context) {
        String productName = Hub.getSettings(context).getMarketingName();
        String operatorName = DeviceUtils.getNetworkOperator(context);
        // The operator wording is used only when an operator name exists and the showOperatorName
        // boolean resource is true; otherwise the template with only the product name is used.
        if (!TextUtils.isEmpty(operatorName) && context.getResources().getBoolean(R.bool.showOperatorName)) {
            String text = String.format(context.getString(R.string.health_checker__device_with_operator_worth_up_to), productName, operatorName);
            Spannable plainText = new SpannableString(text);
            // Each colour span covers the first occurrence of the name in the formatted text, so
            // if the template's own wording contains the same characters earlier, the colour lands
            // there.
            plainText.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(context.getResources(), R.color.device_name_text_color, null)), text.indexOf(productName), text.indexOf(productName) + productName.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            plainText.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(context.getResources(), R.color.device_name_text_color, null)), text.indexOf(operatorName), text.indexOf(operatorName) + operatorName.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // This branch returns without applyHastaStyle, so only the product-only text can
            // receive the bold, enlarged label.
            return plainText;
        }

        String text = String.format(context.getString(R.string.health_checker__device_worth_up_to), productName);
        Spannable plainText = new SpannableString(text);
        plainText.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(context.getResources(), R.color.device_name_text_color, null)), text.indexOf(productName), text.indexOf(productName) + productName.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        return applyHastaStyle(context, text, plainText);
    }

    private static Spannable applyHastaStyle(Context context, String text, Spannable plainText) {
        String result = context.getResources().getString(R.string.health_checker__device_with_operator_worth_up_to_with_third_argument);
        // The presence check reads the third-argument template resource, but the spans are placed
        // by searching the passed text for its first occurrence of the literal.
        if (!TextUtils.isEmpty(result) && result.contains("hasta:")) {
            plainText.setSpan(new StyleSpan(Typeface.BOLD), text.indexOf("hasta:"), text.indexOf("hasta:") + "hasta:".length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            plainText.setSpan(new RelativeSizeSpan(1.2f), text.indexOf("hasta:"), text.indexOf("hasta:") + "hasta:".length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        return plainText;
    }


    private static Spanned formatPriceHtml(Context context, String price, String currencyCode) {
        if (TextUtils.isEmpty(price)) {
            // Unlike the string formatters, an empty price yields null here, so callers of both
            // TradeInfo HTML methods must handle null.
            return null;
        }

        DecimalFormat formatter = new DecimalFormat("0.00");
        formatter.setMinimumFractionDigits(0);
        Double value = Double.valueOf(price);
        String formattedPrice = formatter.format(value);

        String currencySymbol = "";
        // A null or empty currency code leaves the symbol empty rather than failing, so only the
        // number is shown.
        if (!TextUtils.isEmpty(currencyCode)) {
            Currency currency = Currency.getInstance(currencyCode);
            currencySymbol = currency.getSymbol();
        }

        // For USD and 12.50 in a US English locale, this builds a grey small $ followed by a big
        // 12.5, which HtmlUtils then converts.
        String formattedCurrency = "<font color='#95959A'><small>" + currencySymbol + "</small></font>";

        return HtmlUtils.fromHtml(context, formattedCurrency + "<font><big>" + formattedPrice + "</big></font>");
    }

    /**
     * Get the product name from the quote or if this is missing - the product name in the app itself
     *
     * @param context - application context
     * @param outcome Trade in outcome
     * @return product name to use
     */
    public static String getProductName(Context context, Outcome outcome) {
        String quoteProductName = (String) outcome.getValue(TradeConstants.TRADE_IN_VALUE_PRODUCT_NAME);

        // A missing or empty product name on the quote falls back to the marketing name from the
        // hub settings.
        if (!TextUtils.isEmpty(quoteProductName)) {
            return quoteProductName;
        }

        return Hub.getSettings(context).getMarketingName();
    }

    /**
     * Format trade in value rounded up to a whole number
     *
     * @param value trade in index value
     * @return rounded and formatted trade in value
     */
    private static String formatRoundedPrice(String value) {
        // Math.ceil always rounds up, so 299.01 becomes 300 before the cast to int.
        Integer roundedValue = (int) Math.ceil(Double.valueOf(value));

        // Grouping follows the default locale: 1234.5 rounds to 1235 and prints as 1,235 in a US
        // English locale and 1.235 in a German one.
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
        return numberFormat.format(roundedValue);
    }

    /**
     * Formatted price styled with a bold, coloured price value and a smaller currency symbol
     *
     * @param context
     * @param price
     * @return
     */
    public static Spannable getStyledPrice(Context context, String price, String currencyCode) {
        // An empty price yields null; otherwise the price is rounded up and grouped by
        // formatRoundedPrice before styling.
        if (TextUtils.isEmpty(price)) {
            return null;
        }

        String formattedPrice = formatRoundedPrice(price);

        String currencySymbol = "";
        if (!TextUtils.isEmpty(currencyCode)) {
            Currency currency = Currency.getInstance(currencyCode);
            currencySymbol = currency.getSymbol();
        }

        String valueWithCurrency = currencySymbol + formattedPrice;
        Spannable styledPriceWithCurrency = new SpannableString(valueWithCurrency);
        // The price part starts right after the symbol. With USD and 299.2 in a US English locale,
        // the text is $300, and indexes 1 to 4 covering 300 get the price colour and bold.
        styledPriceWithCurrency.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(context.getResources(), R.color.styled_price_color, null)), valueWithCurrency.indexOf(formattedPrice), valueWithCurrency.indexOf(formattedPrice) + formattedPrice.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        styledPriceWithCurrency.setSpan(new StyleSpan(Typeface.BOLD), valueWithCurrency.indexOf(formattedPrice), valueWithCurrency.indexOf(formattedPrice) + formattedPrice.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        if(!TextUtils.isEmpty(currencySymbol)) {
            // The symbol at the start of the text is drawn at half size; with no currency code
            // there is no symbol and so no size span.
            styledPriceWithCurrency.setSpan(new RelativeSizeSpan(0.5f), 0, currencySymbol.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        return styledPriceWithCurrency;
    }

    /**
     * Same as getStyledPrice except for the trailing asterisk on the price.
     */
    public static Spannable getStyledPriceWithAsterisk(Context context, String price, String currencyCode) {
        if (TextUtils.isEmpty(price)) {
            return null;
        }

        // The asterisk is appended before the spans are placed, so it shares the price colour and
        // bold: 299.2 gives $300* with 300* styled.
        String formattedPrice = formatRoundedPrice(price).concat("*");

        String currencySymbol = "";
        if (!TextUtils.isEmpty(currencyCode)) {
            Currency currency = Currency.getInstance(currencyCode);
            currencySymbol = currency.getSymbol();
        }

        String valueWithCurrency = currencySymbol + formattedPrice;

        Spannable styledPriceWithCurrency = new SpannableString(valueWithCurrency);
        styledPriceWithCurrency.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(context.getResources(), R.color.styled_price_color, null)),
                valueWithCurrency.indexOf(formattedPrice), valueWithCurrency.indexOf(formattedPrice)
                        + formattedPrice.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        styledPriceWithCurrency.setSpan(new StyleSpan(Typeface.BOLD), valueWithCurrency.indexOf(formattedPrice),
                valueWithCurrency.indexOf(formattedPrice)
                        + formattedPrice.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        if(!TextUtils.isEmpty(currencySymbol)) {
            styledPriceWithCurrency.setSpan(new RelativeSizeSpan(0.5f), 0, currencySymbol.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        return styledPriceWithCurrency;
    }


    /**
     * Styles the first occurrence of formattedPrice inside combinedString, which must contain it;
     * an empty formattedPrice returns null without reading combinedString.
     */
    public static Spannable getStyledSecondaryPrice(Context context, String formattedPrice, String combinedString) {
        if (TextUtils.isEmpty(formattedPrice)) {
            return null;
        }

        Spannable styledPrice = new SpannableString(combinedString);
        styledPrice.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(context.getResources(), R.color.styled_secondary_price_color, null)), combinedString.indexOf(formattedPrice), combinedString.indexOf(formattedPrice) + formattedPrice.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        styledPrice.setSpan(new StyleSpan(Typeface.BOLD), combinedString.indexOf(formattedPrice), combinedString.indexOf(formattedPrice) + formattedPrice.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // A relative size of 1 keeps the text at the surrounding size.
        styledPrice.setSpan(new RelativeSizeSpan(1f), combinedString.indexOf(formattedPrice), combinedString.indexOf(formattedPrice) + formattedPrice.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        return styledPrice;
    }


    /**
     * Generate URL to mobile store locator web page using GPS coords if known or a default location otherwise
     * @param context
     * @return Url to mobile store locator page
     */
    public static String getStoreLocatorUrl(final Context context) {
        // The store locator path resource is appended directly after the server URL, so any
        // separator between them must already be in one of the two strings.
        String url = Hub.getSettings(context).getServerUrl() + context.getString(R.string.store_locator__store_locator_url);

        try {
            LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            // GPS is tried first, and the network provider only when GPS has no last known fix;
            // both can return null.
            Location loc = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (loc == null)
                loc = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            // When neither provider has a fix, fixed default coordinates are sent instead, the
            // same ones used when location access is refused.
            final String lat = loc == null ? "40.792240" : "" + loc.getLatitude();
            final String lon = loc == null ? "-73.1" : "" + loc.getLongitude();

            // The double-brace idiom builds an anonymous HashMap subclass; HashMap does not define
            // its iteration order, so the order of the query parameters is not fixed.
            return appendQueryParams(url, new HashMap<String, String>() {{
                put("reqSrc", "ExampleSource");
                put("latitude", lat);
                put("longitude", lon);
            }});
        } catch(SecurityException e) {
            // getLastKnownLocation throws SecurityException without location permission; a URL is
            // still returned, carrying the default coordinates.
            Log.e("TradeUtils", "Returning url with default location");
            return appendQueryParams(url, new HashMap<String, String>() {{
                put("reqSrc", "ExampleSource");
                put("latitude", "40.792240");
                put("longitude", "-73.1");
            }});
        }
    }


    /**
     * Append query parameter list to a url
     *
     * @param url base url
     * @param queryParams query parameters
     * @return appended url query parameters
     */
    private static String appendQueryParams(String url, HashMap<String,String> queryParams) {
        Uri.Builder builder = Uri.parse(url).buildUpon();

        // A null map returns the URL as parsed and rebuilt; appendQueryParameter encodes each key
        // and value.
        if (queryParams != null) {
            for (String key : queryParams.keySet()) {
                builder.appendQueryParameter(key, queryParams.get(key));
            }
        }

        return builder.toString();
    }

}
