package com.fenvilix.framework.webservices.core.dto.provider;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A trade-in provider for one region. Every field carries its JSON key, because the same JSON is
 * read from the server and also saved and read locally with a plain Gson (inside ProviderList).
 */
public class ProviderDto {

    /**
     * Also serves as the provider id.
     */
    @Expose @SerializedName("Name")
    String name;
    /**
     * ISO country code.
     */
    @Expose @SerializedName("Region")
    String region;
    @Expose @SerializedName("Channels")
    List<ChannelDto> channels;
    @Expose @SerializedName("DisplayTradeId")
    boolean displayTradeId;
    @Expose @SerializedName("ExtraStrings")
    ExtraStrings extraStrings;
    @Expose @SerializedName("ColourRequired")
    boolean colourRequired;

    public String getName() {
        return name;
    }

    public String getRegion() {
        return region;
    }

    public List<ChannelDto> getChannels() {
        return channels;
    }

    public boolean getDisplayTradeId() {
        return displayTradeId;
    }

    public ExtraStrings getExtraStrings() {
        return extraStrings;
    }

    public boolean isColourRequired() {
        return colourRequired;
    }
}
