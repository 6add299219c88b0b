/*
 * Holds an access token and a user ID that Gson maps to the JSON keys AccessToken and UserID;
 * @Expose matters only when Gson is set to skip unexposed fields.
 */
package com.fenvilix.framework.webservices.core.dto.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.fenvilix.framework.webservices.core.dto.AccessTokenDTO;

import java.io.Serializable;

public class UserAccessDTO implements Serializable{



    @Expose
    @SerializedName("AccessToken")
    AccessTokenDTO accessTokenDTO;



    /**
     * Boxed, so a missing UserID stays null.
     */
    @Expose
    @SerializedName("UserID")
    Long userID;


    public void setUserID(Long userID){
        this.userID = userID;
    }


    public void setAccessTokenDTO(AccessTokenDTO accessTokenDTO){
        this.accessTokenDTO = accessTokenDTO;
    }

    public AccessTokenDTO getAccessTokenDTO(){
        return this.accessTokenDTO;
    }
}
