package com.fenvilix.framework.analytics;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import com.fenvilix.R;

/**
 * A helper class to help create AnalyticsProvider implementations
 */
public class Analytics {
	/**
	 * Static facade that hands out a single wrapped analytics provider.
	 */
	public static final String TAG = "Analytics";
	private static volatile IAnalyticsProvider provider;
	private static volatile Class<? extends IAnalyticsProvider> providerClass;


	/**
	 * Replaces the provider class and rebuilds the instance under the class lock, so callers never
	 * see the old class with a new instance.
	 */
	public static void setProvider(Context context, Class<? extends IAnalyticsProvider> clazz) {
		synchronized (Analytics.class) {
			providerClass = clazz;
			provider = null;
			provider = getInstance(context);
		}
	}

	/**
	 * Double-checked lazy load; the volatile field makes the published instance visible to other
	 * threads.
	 */
	public static IAnalyticsProvider getInstance(Context context) {
		if (provider == null) {
			synchronized (Analytics.class) {
				if (provider == null) {
					provider = loadProvider(context);
				}
			}
		}
		return provider;
	}

	/**
	 * Never returns null. If no class is configured or it fails to load or construct, a wrapper
	 * around a null delegate is returned and every call on it becomes a no-op.
	 */
	private static IAnalyticsProvider loadProvider(Context context) {
        IAnalyticsProvider delegate = null;
		try {
			if (providerClass == null) {
				// Used only when setProvider was not called; the resource holds a fully qualified
				// class name.
				String pclass = context.getString(R.string.analyticsProvider);
				if (!TextUtils.isEmpty(pclass)) {
					providerClass = (Class<? extends IAnalyticsProvider>) Class.forName(pclass);
				}
			}

			if (providerClass != null) {
				// The provider class must have a public constructor taking a Context, and it
				// receives the application context.
				delegate = providerClass.getConstructor(Context.class).newInstance(context.getApplicationContext());
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
		}
        return new AnalyticsProvider(delegate);
	}


	/**
	 * Wrapper that drops calls when there is no delegate and posts most calls to the main thread.
	 */
	private static class AnalyticsProvider implements IAnalyticsProvider {

		private IAnalyticsProvider delegate;
        private Handler handler;
		private String lastScreen;

        AnalyticsProvider(IAnalyticsProvider delegate) {
			this.delegate = delegate;
            this.handler = new Handler(Looper.getMainLooper());
			this.lastScreen = "";
        }

        @Override
        public void sendScreenView(final AppCompatActivity activity, final String screen) {
            if (delegate != null && !TextUtils.isEmpty(screen) && activity != null) {
				// The same screen reported twice in a row is sent once. lastScreen is set only for
				// calls that pass these checks.
				if (!screen.equals(lastScreen)) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							delegate.sendScreenView(activity, screen);
						}
					});
					lastScreen = screen;
				}
            }
        }

        @Override
        public void sendAnalyticsEvent(final String category, final Enum action, final String label) {
            if (delegate == null) return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.sendAnalyticsEvent(category, action, label);
                }
            });
        }

		@Override
		public void sendAnalyticsEvent(final String category, final Enum action, final String label, final Bundle extras) {
			if (delegate == null) return;
			handler.post(new Runnable() {
				@Override
				public void run() {
					delegate.sendAnalyticsEvent(category, action, label, extras);
				}
			});
		}

		@Override
		public void sendException(String message, String xmlJson, Exception ex) {
			if (delegate != null) {
				delegate.sendException(message, xmlJson, ex);
			}
		}

		@Override
		public void sendCustomException(String message, String xmlJson, Exception ex) {
			if (delegate != null) {
				delegate.sendException(message, xmlJson, ex);
			}
		}

		@Override
		public void sendCustomEvent(final String category, final String action, final String label) {
			if (delegate == null) return;
			handler.post(new Runnable() {
				@Override
				public void run() {
					delegate.sendCustomEvent(category, action, label);
				}
			});
		}

    }

}
