/*
 * Mutable holder for a provider's region and name strings, both null until set.
 */
package com.fenvilix.framework.provider;

/**
 * Generic information about a provider.
 */
public class BaseProvider {
    private String region;
    private String name;

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
