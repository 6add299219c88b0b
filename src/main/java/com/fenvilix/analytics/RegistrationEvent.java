package com.fenvilix.analytics;

/**
 * Analytics actions sent during registration. The string passed to each constant is what
 * toString returns, so it is the text sent as the action.
 */
public enum RegistrationEvent {
    Code_Requested("Code_Requested"),
    Create_Account("Create_Account"),
    Login("Login"),
    Registration_Skipped("Registration_Skipped"),
    TAG_CODE_CREATED("TAG_CODE_CREATED");

    String name;
    RegistrationEvent(String name){
        this.name = name;
    }

    public String toString(){
        return this.name;
    }
}
