package com.fenvilix.framework.webservices.retrofit;

import android.content.Context;

import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.IHmac;

import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import retrofit.ErrorHandler;
import retrofit.RestAdapter;
import retrofit.converter.Converter;
import retrofit.converter.GsonConverter;

/**
 * Builder-style settings consumed by ServiceGenerator; every setter returns this so calls can be
 * chained.
 */
public class ServiceConfig {
    String endpointUrl;
    Context context;
    int timeoutSeconds;
    HashMap<String,String> headers;
    IHmac hmac;
    Converter converter;
    ErrorHandler errorHandler;
    RestAdapter.LogLevel logLevel;
    Executor callbackExecutor;
    Executor httpExecutor;

    /**
     * Initializes the service config with the default configuration
     * @param context android context
     */
    public ServiceConfig(Context context) {
        // Keeps the application context so a config that outlives an Activity does not hold that
        // Activity.
        this.context = context.getApplicationContext();
        // DeviceKeys is the default key provider; the ServiceGenerator convenience methods replace
        // it through hmac().
        this.hmac = new DeviceKeys(context);
        this.timeoutSeconds = 30;
        this.converter = new GsonConverter(ServiceGenerator.getGson());
        this.headers = new HashMap<>();
        // Null means "use the generator's global log level", which only applies when debug is on.
        this.logLevel = null;
    }

    /**
     * Sets the endpoint url that requests are based on
     * @param endpointUrl base url of the service
     * @return <b>this</b>
     */
    public ServiceConfig endPoint(String endpointUrl) {
        this.endpointUrl = endpointUrl;
        return this;
    }

    /**
     * Sets the hmac class to use for hmac authentication
     * @param hmac hmac key provider
     * @return <b>this</b>
     */
    public ServiceConfig hmac(IHmac hmac) {
        this.hmac = hmac;
        return this;
    }

    /**
     * Sets the seconds before the client times out. The timout get set on the http client for
     * connection, read, and write
     * @param timeoutSeconds seconds before the client times out
     * @return <b>this</b>
     */
    public ServiceConfig timeout(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
        return this;
    }

    /**
     * Sets the executor that is used for the http service call and the executor that is used to run
     * callbacks.
     * @param callbackExecutor Executor for the callback handling and setting to the main thread
     * @return <b>This</b>
     */
    public ServiceConfig callbackExecutor(Executor callbackExecutor) {
        // A new cached pool is built on every call and replaces any earlier one; its threads run
        // at background priority.
        this.httpExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(final Runnable r) {
                return new Thread(new Runnable() {
                    @Override
                    public void run() {
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                        r.run();
                    }
                }, "Retrofit-Idle");
            }
        });
        // Retrofit receives both executors only when both are set, so calling this is the only way
        // custom executors take effect.
        this.callbackExecutor = callbackExecutor;
        return this;
    }

    /**
     * Sets the converter that overrides the default gson converter
     * @param converter converter to use instead of the default
     * @return <b>this</b>
     */
    public ServiceConfig converter(Converter converter) {
        this.converter = converter;
        return this;
    }

    /**
     * Sets a custom error handler to handle errors
     * @param errorHandler the handler to deal with errors
     * @return <b>this</b>
     */
    public ServiceConfig errorHandler(ErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
        return this;
    }

    /**
     * Overrides the default log level of the generator
     * @param logLevel restadapter logging level
     * @return <b>this</b>
     */
    public ServiceConfig logLevel(RestAdapter.LogLevel logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    /**
     * Adds an additional header to the current set of headers.
     *
     * @param name Name of the header
     * @param value Value of the header
     * @return <b>this</b>
     */
    public ServiceConfig header(String name, String value) {
        // A later value for the same name replaces the earlier one.
        this.headers.put(name, value);
        return this;
    }

    public IHmac getHmac() {
        return hmac;
    }

    /**
     * Returns the live map, so changes made by callers affect this config.
     */
    public HashMap<String, String> getHeaders() {
        return headers;
    }

    /**
     * Creates a default config for the Service generator if custom settings aren't needed
     * @param context android context
     * @return default ServiceConfig
     */
    public static ServiceConfig Create(Context context) {
        return new ServiceConfig(context);
    }
}
