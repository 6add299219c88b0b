package com.fenvilix.framework.analytics;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Analytics backend contract; implementations are loaded by class name and need a Context
 * constructor.
 */
public interface IAnalyticsProvider {
	void sendScreenView(AppCompatActivity activity, String screen);
	void sendAnalyticsEvent(String category, Enum action, String label);
	void sendAnalyticsEvent(String category, Enum action, String label, Bundle extras);
	void sendException(String message, String xmlJson, Exception ex);
	void sendCustomException(String message, String xmlJson, Exception ex);

	void sendCustomEvent(String category, String action, String label);
}
