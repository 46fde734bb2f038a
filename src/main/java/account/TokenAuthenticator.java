/*
 * Lets OkHttp retry a request that got an authentication challenge: it refreshes the access token
 * through the shared session and resends the request with the new bearer token. Returning null
 * tells OkHttp to give up, which happens for proxied routes, a failed refresh or an empty token.
 */
package account;

import android.text.TextUtils;

import app.logging.Logger2;
import app.logging.LoggerProvider;

import com.solvidor.vbs.account.network.login.UCaaSAuthResponse;

import java.net.Proxy;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public class TokenAuthenticator implements Authenticator {

    @Override
    public Request authenticate(Route route, Response response){

        // Any route through a proxy other than a direct connection gets no retry.
        if ( route != null && route.proxy() != Proxy.NO_PROXY ) {

            return null;
        }

        LoggerProvider.getLogger().logDebugMessage( Logger2.LogCategory.ACCOUNT,
                "TokenAuthenticator.authenticate() - trying to replace refresh token");

        // This refresh runs synchronously on OkHttp's calling thread.
        UCaaSAuthResponse refreshTokenResponse = AccountManager
                .getInstance()
                .getSession()
                .refreshAccessToken();

        if ( refreshTokenResponse == null ) {

            return null;
        }

        String newAccessToken = refreshTokenResponse.getAccessToken();

        if ( TextUtils.isEmpty( newAccessToken )) {

            return null;
        }

        // header() replaces any existing Authorization value, so the stale token is not sent
        // again.
        return response.request().newBuilder()
                .header( "Authorization", String.format( "bearer %s", newAccessToken ))
                .build();
    }
}
