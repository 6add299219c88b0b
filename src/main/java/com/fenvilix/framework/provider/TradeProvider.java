/*
 * Provider that adds a channel type string and a tests-enabled flag to the base region and name.
 */
package com.fenvilix.framework.provider;

public class TradeProvider extends BaseProvider {
    /**
     * Package-private, so same-package code can read these directly; the flag defaults to false.
     */
    String channelType;
    boolean testsEnabled;

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public boolean isTestsEnabled() {
        return testsEnabled;
    }

    public void setTestsEnabled(boolean testsEnabled) {
        this.testsEnabled = testsEnabled;
    }
}
