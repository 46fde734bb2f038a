package app.login;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import account.AccountManager;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import app.network.RetrofitFactory;

/**
 * The OAuth2 sign-in (authorization code with PKCE) against the account server: the login page
 * the sign-in web view opens, and the callback that brings the code back to the app, which the
 * session then exchanges for tokens.
 */
public final class Oauth2LoginManager
{
    static final String CLIENT_ID = "mobile";

    static final String REDIRECT_URI = "com.vocalocity.administration://oauth2/callback";

    private static String codeVerifier;

    private static String state;

    private Oauth2LoginManager()
    {
    }

    /** The account server the code is exchanged at, with a trailing slash. */
    private static String getBaseUrl()
    {
        String url = RetrofitFactory.getEnvironmentUrl(RetrofitFactory.Environment2.UCaaS);
        if (url == null)
        {
            url = "";
        }
        return url.endsWith("/") ? url : url + "/";
    }

    private static String random()
    {
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private static String challenge(String verifier)
    {
        try
        {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** A new login page address; each one starts a new attempt with its own verifier and state. */
    @NonNull
    public static synchronized Uri getLoginUri()
    {
        codeVerifier = random();
        state = random();
        return Uri.parse(getBaseUrl() + "authorize").buildUpon()
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("client_id", CLIENT_ID)
                .appendQueryParameter("redirect_uri", REDIRECT_URI)
                .appendQueryParameter("scope", "openid")
                .appendQueryParameter("code_challenge", challenge(codeVerifier))
                .appendQueryParameter("code_challenge_method", "S256")
                .appendQueryParameter("state", state)
                .build();
    }

    public static boolean isCallbackUri(Uri uri)
    {
        return uri != null && uri.toString().startsWith(REDIRECT_URI);
    }

    public static boolean isCallbackIntent(Intent intent)
    {
        return intent != null && isCallbackUri(intent.getData());
    }

    /** Hands the code of a callback from the current attempt to the session. */
    public static synchronized void login(@NonNull Intent intent)
    {
        Uri uri = intent.getData();
        String code = uri == null ? null : uri.getQueryParameter("code");
        if (code == null || codeVerifier == null || !String.valueOf(state).equals(uri.getQueryParameter("state")))
        {
            LoggerProvider.getLogger().logError(LogCategory.ACCOUNT, "Oauth2LoginManager:login() callback without a code of the current attempt: " + uri);
            return;
        }
        String verifier = codeVerifier;
        codeVerifier = null;
        AccountManager.getInstance().getSession().loginOauth2(getBaseUrl(), CLIENT_ID, code, REDIRECT_URI, verifier);
    }
}
