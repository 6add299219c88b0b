/*
 * Gson-mapped registration settings. They combine a list of FieldDTO rules, four boolean policy
 * flags and a list of social sign-in names. A missing boolean key leaves false, and a missing list
 * stays null.
 */
package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RegistrationConfigDTO implements Serializable {

    /**
     * One FieldDTO per registration field, each with its own show, mandatory, validate and explain
     * flags.
     */
    @Expose
    @SerializedName(value = "Fields")
    private List<FieldDTO> fields;

    @Expose
    @SerializedName(value = "PhoneAsPolicy")
    boolean phoneAsPolicy;

    @Expose
    @SerializedName(value = "PhoneValidationRequired")
    boolean phoneValidationRequired;

    @Expose
    @SerializedName(value = "SkipAllowed")
    boolean skipAllowed;

    /**
     * The field name starts with a capital S, unlike the others. Gson still reads it from
     * SignUpAllowed through the annotation, not the field name.
     */
    @Expose
    @SerializedName(value = "SignUpAllowed")
    boolean SignUpAllowed;

    @Expose
    @SerializedName(value = "SocialSignIns")
    private List<String> socialSignIns;

    public boolean isPhoneAsPolicy() {
        return phoneAsPolicy;
    }

    public void setPhoneAsPolicy(boolean phoneAsPolicy) {
        this.phoneAsPolicy = phoneAsPolicy;
    }

    public boolean isPhoneValidationRequired() {
        return phoneValidationRequired;
    }

    public void setPhoneValidationRequired(boolean phoneValidationRequired) {
        this.phoneValidationRequired = phoneValidationRequired;
    }

    public boolean isSkipAllowed() {
        return skipAllowed;
    }

    public void setSkipAllowed(boolean skipAllowed) {
        this.skipAllowed = skipAllowed;
    }

    public boolean isSignUpAllowed() {
        return SignUpAllowed;
    }

    public void setSignUpAllowed(boolean signUpAllowed) {
        // No "this." is needed, because the parameter name differs from the field in the case of
        // its first letter.
        SignUpAllowed = signUpAllowed;
    }

    public List<FieldDTO> getFields() {
        return fields;
    }

    public void setFields(List<FieldDTO> fields) {
        this.fields = fields;
    }

    public List<String> getSocialSignIns() {
        return socialSignIns;
    }

    public void setSocialSignIns(List<String> socialSignIns) {
        this.socialSignIns = socialSignIns;
    }
}
