/*
 * Builds ServiceClient instances whose base URLs live in the "infrastructure_endpoints"
 * SharedPreferences, one entry per Environment2 name. Every environment-based getter ends in
 * getRetrofit2, which seeds a production default for any missing URL. buildForEnvironment then
 * formats the URL with accountId and pilot, and buildClient attaches OkHttp, the shared
 * authenticator and a Gson converter. setEnvironment and setAuthenticator change static state that
 * is read at build time, so they must run before the clients they should affect are built.
 */
package app.network;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.util.StringUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.Authenticator;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.logging.HttpLoggingInterceptor.Level;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import app.net.logging.ErrorLogInterceptor;
import app.account.InfrastructureManager;
import com.solvidor.infrastructure.servicelocator.RoutedServiceManager;

public class RetrofitFactory {

    /**
     * Constant names, through toString(), are the preference keys for each base URL, so renaming
     * one loses its stored URL and falls back to the default.
     */
    public enum Environment2 {
        VBS,
        UCaaS,
        UCaaS_HDAP,
        GUEST
    }

    private static final Level logLevel = Level.BODY;

    /**
     * Initialised when the class loads, so InfrastructureManager must already hold a context
     * before any member of this class is first used.
     */
    private static final SharedPreferences endpointPrefs = InfrastructureManager
            .getInstance()
            .getContext()
            .getSharedPreferences("infrastructure_endpoints", Context.MODE_PRIVATE);

    /**
     * getRetrofit2 returns this whenever it is non-null, whatever environment, converter or
     * account it is asked for.
     */
    private static ServiceClient cachedClient = null;

    /**
     * Read only while a client is being built, so clients built earlier keep whichever
     * authenticator was set at that time.
     */
    private static Authenticator authenticator = null;

    /**
     * Adds logging and error interceptors, 30-second connect, read and write timeouts, an optional
     * authenticator and a Gson converter to the given Retrofit.Builder, then wraps the result. An
     * empty or null baseUrl is skipped, so the caller's builder must already carry a base URL or
     * Retrofit's build() throws.
     */
    @VisibleForTesting
    public static ServiceClient buildClient(String baseUrl, boolean withAuthCreds, Retrofit.Builder retrofitBuilder, Gson converter, Level clientLoggingLevel) {
        if (!StringUtils.isEmpty(baseUrl)) {
            retrofitBuilder.baseUrl(!baseUrl.endsWith("/")? baseUrl.concat("/") : baseUrl);
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        Level logLevel = resolveLogLevel(clientLoggingLevel);

        //setup logging interceptor
        builder.addInterceptor(
                new HttpLoggingInterceptor(RetrofitFactory::logNetworkMessage)
                        .setLevel(logLevel)
        );

        //add error logging interceptor
        builder.addInterceptor(new ErrorLogInterceptor());

        //setup timeouts
        builder.connectTimeout(30000L, TimeUnit.MILLISECONDS)
                .readTimeout(30000L, TimeUnit.MILLISECONDS)
                .writeTimeout(30000L, TimeUnit.MILLISECONDS);

        //use the authenticator only if one has been set and credentials are requested
        if(null != authenticator && withAuthCreds) {
            // OkHttp consults the authenticator on 401 responses; getClientForUrl passes false, so
            // its clients never get one.
            builder.authenticator(authenticator);
        }
        retrofitBuilder.client(builder.build());

        if (converter != null) {
            // A null converter falls back to Gson's default instance, while callers that want
            // non-strict JSON pass a lenient Gson.
            retrofitBuilder.addConverterFactory(GsonConverterFactory.create(converter));
        } else {
            retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
        }

        return new ServiceClient(retrofitBuilder.build());
    }

    /**
     * The stored URL is used as a format string whose %s takes accountId plus "/", or nothing when
     * accountId is empty; a URL without %s is unchanged, and a literal % must be written %% or
     * format throws. For UCaaS_HDAP the stored UCaaS URL and pilot are then prefixed: with the
     * default "pilot/%sadminv2/api/ucaas", accountId "42" and pilot "/", the result is the UCaaS
     * URL followed by "/pilot/42/adminv2/api/ucaas".
     */
    @VisibleForTesting
    public static ServiceClient buildForEnvironment(Environment2 environment, boolean withAuthCreds, Retrofit.Builder retrofitBuilder, Gson converter, Level clientLoggingLevel, String accountId, String pilot) {
        //get the URL for this environment
        // (it should be retrieved from sharedpreferences)
        String environmentUrl = endpointPrefs.getString(environment.toString(), null);

        // add accountId to default endpoint
        environmentUrl = environmentUrl != null ? String.format(environmentUrl, (StringUtils.isEmpty(accountId) ? "" : accountId + "/")) : null;

        // HDAP Check
        environmentUrl = environment == Environment2.UCaaS_HDAP ? endpointPrefs.getString(Environment2.UCaaS.toString(), null) + pilot + environmentUrl : environmentUrl;

        //build client from environment
        return buildClient(environmentUrl, withAuthCreds, retrofitBuilder, converter, clientLoggingLevel);
    }

    /**
     * Returns the raw stored value, null when unset and still holding any %s placeholder, without
     * seeding a default.
     */
    public static String getEnvironmentUrl(Environment2 environment) {
        return endpointPrefs.getString(environment.toString(), null);
    }

    /**
     * Fallbacks written into preferences by getRetrofit2 when an environment has no URL; the
     * UCaaS_HDAP value is a relative format string that buildForEnvironment appends after the
     * UCaaS URL.
     */
    private static String getDefaultUrl(Environment2 environment) {
        String environmentUrl;
        switch (environment) {
            case VBS:
                environmentUrl = "https://dashboard.example";
                break;
            case UCaaS:
                environmentUrl = "https://api.backend.example";
                break;
            case UCaaS_HDAP:
                environmentUrl = "pilot/%sadminv2/api/ucaas";
                break;
            case GUEST:
                environmentUrl = "https://guest-api.example";
                break;
            // Reached only if a constant is added to Environment2 without a case here; storing the
            // null leaves that environment unset.
            default:
                environmentUrl = null;
                LoggerProvider.getLogger().logError(LogCategory.NETWORK, "RetrofitFactory:getDefaultEnvironment() - " + environment + " is invalid");
                break;
        }
        return environmentUrl;
    }

    private static Level resolveLogLevel(Level clientLoggingLevel) {
        return Level.NONE;
    }

    public static ServiceClient getClientForUrl(@NonNull String url) {
        return buildClient(url, false, new Retrofit.Builder(), null, logLevel);
    }

    public static ServiceClient getClient(Environment2 environment) {
        return getClientForPath(environment, "");
    }

    /**
     * A routed service's Retrofit (ContactsNetworkService): the UCaaS client's set-up at the URL the
     * service locator gives that service (RoutedServiceManager).
     */
    public static Retrofit getRetrofit(RoutedServiceManager.RoutedService service) throws RoutedServiceManager.RoutedServiceException {
        String url = RoutedServiceManager.Companion.getInstance().getRoutedServiceUrl(service);
        // newBuilder() keeps the UCaaS client's OkHttp client and converters and swaps only the
        // base URL, which must already end in "/" because it is not normalised here.
        return getClient(Environment2.UCaaS).getRetrofit().newBuilder().baseUrl(url).build();
    }

    public  static ServiceClient getClientForPath(Environment2 environment, String path) {
        // The path is passed on as accountId, so it fills the %s of the stored URL rather than
        // being appended to it.
        return getClientWithAuthForPath(environment, true, path);
    }

    public  static ServiceClient getClientWithAuth(Environment2 environment, boolean withAuthCreds) {
        return getClientWithAuthForPath(environment, withAuthCreds, "");
    }

    public static ServiceClient getClientWithConverter(Environment2 environment, boolean withAuthCreds, Gson converter) {
        return getClientWithConverterForPath(environment, withAuthCreds, converter, "");
    }

    public static ServiceClient getClientWithConverterForPath(Environment2 environment, boolean withAuthCreds, Gson converter, String accountId) {
        return getRetrofit2(environment, withAuthCreds, converter, logLevel, accountId, "");
    }

    public static ServiceClient getClientWithLogLevel(Environment2 environment, boolean withAuthCreds, Gson converter, Level logLevel) {
        return getRetrofit2(environment, withAuthCreds, converter, logLevel, "", "");
    }

    /**
     * Common end point for every environment-based client: returns cachedClient when set,
     * otherwise seeds missing URLs with defaults and builds a new client.
     */
    private static ServiceClient getRetrofit2(Environment2 environment, boolean withAuthCreds, Gson converter, Level logLevel, String accountId, String pilot) {
        if(cachedClient != null) {
            return cachedClient;
        }
        // UCaaS_HDAP also needs the UCaaS URL, because buildForEnvironment prefixes it, so that
        // URL is seeded first.
        if (environment == Environment2.UCaaS_HDAP && !isEnvironmentSet(Environment2.UCaaS)) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.NETWORK, "RetrofitFactory:getRetrofit() - " + Environment2.UCaaS + " environment was never initialized using production environment as default");
            // apply() updates the in-memory preferences at once, so buildForEnvironment reads the
            // seeded value in this same call even though the disk write is asynchronous.
            endpointPrefs.edit().putString(Environment2.UCaaS.toString(), getDefaultUrl(Environment2.UCaaS)).apply();
        }
        if (!isEnvironmentSet(environment)) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.NETWORK, "RetrofitFactory:getRetrofit() - " + environment + " environment was never initialized using production environment as default");
            endpointPrefs.edit().putString(environment.toString(), getDefaultUrl(environment)).apply();
        }
        return buildForEnvironment(environment, withAuthCreds, new Retrofit.Builder(), converter, logLevel, accountId, pilot);
    }

    public  static ServiceClient getClientWithAuthForPath(Environment2 environment, boolean withAuthCreds, String accountId) {
        return getClientWithOptionalGson(environment, withAuthCreds, false, accountId);
    }

    public static ServiceClient getGsonClient(Environment2 environment, boolean withAuthCreds, String accountId, String pilot) {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        return getRetrofit2(environment, withAuthCreds, gson, logLevel, accountId, pilot);
    }

    public  static ServiceClient getClientWithGsonFlag(Environment2 environment, boolean withAuthCreds, boolean useGson) {

        return getClientWithOptionalGson(environment, withAuthCreds, useGson, "");
    }

    public static ServiceClient getClientWithOptionalGson(Environment2 environment, boolean withAuthCreds, boolean useGson, String path) {

        Gson gson = useGson ?
                        new GsonBuilder()
                        .setLenient()
                        .create() :
                        null;

        return getClientWithConverterForPath(environment, withAuthCreds, gson, path);
    }

    public static Boolean isEnvironmentSet(Environment2 environment){
        // An empty stored string counts as unset, so getRetrofit2 overwrites it with the default.
        return !StringUtils.isEmpty(endpointPrefs.getString(environment.toString(), null));
    }

    /**
     * Forwards OkHttp log messages to the app's logger
     * @param message - the message to be logged
     */
    private static void logNetworkMessage(String message) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.NETWORK, message);
    }

    /**
     * Sets the authenticator for OkHttp to use when building future clients
     */
    public static void setAuthenticator(Authenticator authenticator) {
        RetrofitFactory.authenticator = authenticator;
    }

    /**
     * Allows caller to override the default environment.
     * @param environment - The Environment that is being updated
     * @param environmentUrl - The URL that should be linked to this environment
     */
    public static void setEnvironment(Environment2 environment, String environmentUrl) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.NETWORK, "RetrofitFactory:setEnvironment() - " + environment + " is now: " + environmentUrl);

        // Takes effect for clients built afterwards; a null or empty URL leaves the environment
        // unset, so the next build restores the default.
        endpointPrefs.edit().putString(environment.toString(), environmentUrl).apply();
    }
}
