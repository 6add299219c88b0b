package com.fenvilix.features.engagement.database.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class Message implements Serializable {

    public static final String MESSAGE_TYPE_MARKETING = "MARKT";
    public static final String MESSAGE_TYPE_TRADE = "TRADEIN";
    public static final String MESSAGE_TYPE_LEASE = "LEASE";
    public static final String MESSAGE_TYPE_DIAGNOSTICS = "DIAGNOSTIC";
    public static final String MESSAGE_DISPLAY_TYPE_NOTIFICATION = "NOTI";
    public static final String MESSAGE_DISPLAY_TYPE_LOCK = "LOCKED";

    @SerializedName("id")
    public long id = 0;

    /**
     * Message type (e.g. trade, lease, marketing), one of the MESSAGE_TYPE_* strings
     */
    @SerializedName("type")
    public String type = "";

    /**
     * Server generated ID
     */
    @SerializedName("serverId")
    public String serverId;

    /**
     * Optional expiry date for this message
     */
    @SerializedName("expiry")
    @Expose
    public Date expiry;

    /**
     * Message Title
     * this value may be null
     */
    @SerializedName("title")
    @Expose
    public String title = "";

    /**
     * Message Body
     * this value may be null
     */
    @SerializedName("body")
    @Expose
    public String body;

    /**
     * Message button text to be displayed to user
     * this value may be null
     */
    @SerializedName("buttonText")
    @Expose
    public String buttonText;

    /**
     * Message action
     * this value may be null
     */
    @SerializedName("action")
    @Expose
    public String action = "";

    /**
     * Message subAction
     * this value may be null
     */
    @SerializedName("subAction")
    @Expose
    public String subAction = "";

    /**
     * Date/Time when the message was received
     */
    @SerializedName("datetime")
    @Expose
    public Date datetime;

    /**
     * View this message is to be displayed in
     * this value may be null
     */
    @SerializedName("view")
    @Expose
    String view;

    /**
     * Type of view to display the message, one of the MESSAGE_DISPLAY_TYPE_* strings
     */
    @SerializedName("displayType")
    @Expose
    public String displayType = "NOTI";

    /**
     * Priority determines how & when a message is displayed to a user
     */
    @SerializedName("priority")
    @Expose
    public int priority = 0;

    /**
     * Message has been read
     */
    @SerializedName("read")
    @Expose
    public boolean read = false;

    public String getView() {
        return view;
    }

    public void setView(String view) {
        this.view = view;
    }

    public String toJson() {
        return getGson().toJson(this);
    }

    /**
     * Returns null for null or empty input and for JSON Gson rejects, so callers must check for
     * null.
     */
    public static Message fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            return getGson().fromJson(json, Message.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    private static Gson getGson() {
        return new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                .create();
    }

    /**
     * Resets the display text fields to empty strings and drops expiry and view; id, type,
     * serverId, datetime, displayType, priority and read keep their values.
     */
    public void clear() {
        title = "";
        body = "";
        buttonText = "";
        action = "";
        subAction = "";
        expiry = null;
        view = null;
    }

    @Override
    public String toString() {
        return "" +
                "Message{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", serverId='" + serverId + '\'' +
                ", expiry=" + expiry +
                ", title='" + title + '\'' +
                ", body='" + body + '\'' +
                ", buttonText='" + buttonText + '\'' +
                ", action='" + action + '\'' +
                ", subAction='" + subAction + '\'' +
                ", datetime=" + datetime +
                ", view='" + view + '\'' +
                ", displayType='" + displayType + '\'' +
                ", priority=" + priority +
                ", read=" + read +
                '}';
    }
}
