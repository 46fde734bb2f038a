/*
 * Asks ShortLinkClient to shorten a long URL, passing the app's configured short-link domain and
 * scheme as one-element lists and itself as the callback. Each request uses a fresh instance as
 * its own callback. Responses are only logged. Errors are logged and then passed to
 * ShortLinkClient.handleError. The shortened link is never handed back to the caller of
 * createShortLink.
 */
package app.chat;

import android.content.Context;

import com.vocalocity.Administration.R;

import app.logging.LoggerProvider;
import app.logging.Logger2;

import shortlink.ShortLinkClient;
import shortlink.ShortLinkError;
import shortlink.ShortLinkResponse;

import java.util.Collections;

/**
 *
 * Class for manage the creation of the bitly links.
 *
 */
public class BitlyManager implements ShortLinkClient.Callback {

	private BitlyManager() {
	}

	public static void createShortLink(Context context, String longUrl, String accessToken) {
		new BitlyManager().requestShortLink(context, longUrl, accessToken);
	}

	private void requestShortLink(Context context, String longUrl, String accessToken) {
		ShortLinkClient.shorten(context,longUrl, accessToken,
				Collections.singletonList(context.getString(R.string.bitly_domain)),
				Collections.singletonList(context.getString(R.string.bitly_scheme)), this);
	}

	@Override
	public void onResponse(ShortLinkResponse response) {
		LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,"BitlyManager:onResponse() invoked.");
	}

	@Override
	public void onError(ShortLinkError error) {
		LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,"BitlyManager:onError() invoked.");
		ShortLinkClient.handleError(error);
	}
}
