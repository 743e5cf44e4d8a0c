/*
 * Sets up app-wide services when the process starts: error reporting through Sentry, and one
 * shared OkHttp client.
 */
package nl.renrivan.ysis.android;

import android.app.Application;

import io.sentry.Sentry;
import io.sentry.android.core.SentryAndroid;

import java.util.concurrent.TimeUnit;

import nl.renrivan.android.BuildConfig;
import okhttp3.OkHttpClient;

public class YsisMobileApplication extends Application {

    /**
     * Shared client built once in onCreate with one-minute connect, read and write timeouts; it is
     * null until then.
     */
    public static OkHttpClient httpClient;

    @Override
    public void onCreate() {
        // If the superclass start-up throws, initSentry reports the error and rethrows it, so the
        // lines after it never run in that case.
        try {
            super.onCreate();
        } catch (RuntimeException e) {
            initSentry(BuildConfig.SENTRY_DSN, e);
        }
        initSentry(BuildConfig.SENTRY_DSN, null);
        httpClient = new OkHttpClient().newBuilder()
            .connectTimeout(1, TimeUnit.MINUTES)
            .readTimeout(1, TimeUnit.MINUTES)
            .writeTimeout(1, TimeUnit.MINUTES)
            .build();
    }

    /**
     * A null DSN skips Sentry setup. A non-null exception is captured inside the init callback and
     * then rethrown to the caller.
     */
    private void initSentry(final String sentryDsn, final RuntimeException e) throws RuntimeException {
        if (sentryDsn != null) {
            SentryAndroid.init(this, options -> {
                options.setDsn(sentryDsn);
                if (e != null) {
                    Sentry.captureException(e);
                }
            });
        }
        if (e != null) {
            throw e;
        }
    }
}
