package com.fenvilix.framework.webservices.core.dto.provider;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One trade-in channel of a provider. Type is "ONLINE" or "RETAIL"; position 0 is the primary
 * channel and 1 the secondary. Serializable because TradeInfo keeps a list of these.
 */
public class ChannelDto implements Serializable {

    @Expose @SerializedName("Name")
    String name;
    @Expose @SerializedName("Type")
    String type;
    @Expose @SerializedName("Position")
    int position;
    @Expose @SerializedName("PunchOutUrl")
    String punchOutUrl;
    @Expose @SerializedName("StoreLocatorUrl")
    String storeLocatorUrl;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public int getPosition() {
        return position;
    }

    public String getPunchOutUrl() {
        return punchOutUrl;
    }

    public String getStoreLocatorUrl() {
        return storeLocatorUrl;
    }
}
