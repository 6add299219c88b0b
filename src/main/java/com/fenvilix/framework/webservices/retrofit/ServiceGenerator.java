/*
 * Builds Retrofit service implementations backed by an OkHttp client configured from a
 * ServiceConfig. The convenience overloads fill a default config with keys and an endpoint, and
 * all of them funnel into createService(Class, ServiceConfig). That method calls getOkHttpClient
 * to set TLS, timeouts and network interceptors, then wraps the client in a RestAdapter. The
 * static debug flag and default log level are process-wide and are read at creation time, so
 * changing them affects only services created afterwards.
 */
package com.fenvilix.framework.webservices.retrofit;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.state.GsonProvider;
import com.fenvilix.framework.webservices.retrofit.hmac.HmacInterceptor;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.CustomerKeys;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.IHmac;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class ServiceGenerator {
    /**
     * Volatile, so a value set on one thread is seen when services are built on another.
     */
    static volatile boolean DEBUG = false;

    static volatile RestAdapter.LogLevel logLevel = RestAdapter.LogLevel.FULL;

    public static void setDebug(boolean debug) {
        DEBUG = debug;
    }

    public static boolean getDebug() {
        return DEBUG;
    }

    public static void setLogLevel(RestAdapter.LogLevel logLevel) {
        ServiceGenerator.logLevel = logLevel;
    }

    public static RestAdapter.LogLevel getLogLevel() {
        return logLevel;
    }

    /**
     * CustomerKeys replaces the DeviceKeys default that the ServiceConfig constructor sets, and
     * the endpoint comes from the Hub settings' server URL.
     */
    public static <S> S createService(Context context, Class<S> serviceClass) {
        return createService(serviceClass, ServiceConfig.Create(context)
                .hmac(new CustomerKeys(context))
                .endPoint(Hub.getSettings(context).getServerUrl()));
    }

    public static <S> S createService(Context context, String endpointUrl, Class<S> serviceClass) {
        return createService(serviceClass, ServiceConfig.Create(context)
                .hmac(new CustomerKeys(context))
                .endPoint(endpointUrl));
    }

    public static <S> S createService(Context context, IHmac hmac, Class<S> serviceClass) {
        return createService(serviceClass, ServiceConfig.Create(context)
                .hmac(hmac)
                .endPoint(Hub.getSettings(context).getServerUrl()));
    }

    /**
     * callbackExecutor also creates a background-priority cached pool for HTTP calls; if executor
     * is null, createService skips setExecutors and Retrofit's own executors stay in use.
     */
    public static <S> S createService(Context context, IHmac hmac, Executor executor, Class<S> serviceClass) {
        return createService(serviceClass, ServiceConfig.Create(context)
                .callbackExecutor(executor)
                .hmac(hmac)
                .endPoint(Hub.getSettings(context).getServerUrl()));
    }

    public static <S> S createService(Context context, String endpointUrl, IHmac hmac, Class<S> serviceClass) {
        return createService(serviceClass, ServiceConfig.Create(context)
                .hmac(hmac)
                .endPoint(endpointUrl));
    }

    /**
     * A factory method for generating a service implementation from the given config
     * @param serviceClass service interface to implement
     * @param config settings for the client and adapter
     * @param <S> service type
     * @return the service implementation
     */
    public static <S> S createService(Class<S> serviceClass, ServiceConfig config) {
        OkClient client = new OkClient(getOkHttpClient(config));
        // With DEBUG false the level is NONE whatever the config says; with DEBUG true a config
        // level such as BASIC wins, otherwise the static default FULL applies.
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setClient(client)
                .setLogLevel(DEBUG ? (config.logLevel != null ? config.logLevel : logLevel) : RestAdapter.LogLevel.NONE)
                .setEndpoint(config.endpointUrl);

        if (config.converter != null) {
            builder.setConverter(config.converter);
        }

        if (config.errorHandler != null) {
            builder.setErrorHandler(config.errorHandler);
        }

        // The executors are set only as a pair, so a config without a callback executor keeps
        // Retrofit's defaults.
        if (config.httpExecutor != null && config.callbackExecutor != null) {
            builder.setExecutors(config.httpExecutor, config.callbackExecutor);
        }

        RestAdapter adapter = builder.build();
        return adapter.create(serviceClass);
    }

    public static OkHttpClient getOkHttpClient(ServiceConfig config) {
        OkHttpClient okClient = new OkHttpClient();
        // Only API levels 16 through 20 get the TLSSocketFactory; if it can't be built, the error
        // is printed and the client keeps its default socket factory.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN
                && android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT_WATCH) {
            try {
                okClient.setSslSocketFactory(new TLSSocketFactory());
            } catch (KeyManagementException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        //set up timeouts
        okClient.setConnectTimeout(config.timeoutSeconds, TimeUnit.SECONDS); // connect timeout
        // All three timeouts share one value: the default of 30 gives 30 seconds each for connect,
        // read and write.
        okClient.setReadTimeout(config.timeoutSeconds, TimeUnit.SECONDS);    // socket timeout
        okClient.setWriteTimeout(config.timeoutSeconds, TimeUnit.SECONDS);   // socket timeout

        //add the hmac interceptor
        okClient.networkInterceptors().add(new HmacInterceptor(config));
        // Network interceptors run in list order, so the HMAC interceptor comes before the
        // optional Stetho one.
        addStethoInterceptor(okClient); //add stetho via reflection if available
        return okClient;
    }

    /**
     * Gets the gson object that is used for the converter for the restadapter.
     * @return the shared gson instance
     */
    public static Gson getGson() {
        return GsonProvider.getGson();
    }

    /**
     * Loading by name lets Stetho be absent: a missing class is ignored silently, while
     * instantiation or cast failures are printed and the client is returned without it.
     */
    private static void addStethoInterceptor(OkHttpClient okClient) {
        try {
            Class stetho = Class.forName("com.facebook.stetho.okhttp.StethoInterceptor");
            if(stetho != null) {
                okClient.networkInterceptors().add((Interceptor) stetho.newInstance());
            }
        } catch (ClassNotFoundException ignore) {
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
