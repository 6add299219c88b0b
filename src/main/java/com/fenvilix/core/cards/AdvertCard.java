/*
 * Holds the three string fields of an advert card, each bound by Gson to a JSON key of the same
 * name.
 */
package com.fenvilix.core.cards;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AdvertCard
{
    static class CardDto implements Serializable
    {
        @SerializedName("advertUri")
        public String advertUri;

        @SerializedName("imageUri")
        public String imageUri;

        @SerializedName("title")
        public String title;
    }
}
