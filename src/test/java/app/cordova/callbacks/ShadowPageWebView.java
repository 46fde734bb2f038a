package app.cordova.callbacks;

import android.net.Uri;
import android.webkit.WebMessage;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's WebView runs no page: this keeps what the app posts to the page
 * (postWebMessage), so a page's part can read what it got back.
 */
@Implements(WebView.class)
public class ShadowPageWebView extends ShadowWebView
{
    private final List<String> postedMessages = new ArrayList<>();

    @Implementation
    protected void postWebMessage(WebMessage message, Uri targetOrigin)
    {
        postedMessages.add(message.getData());
    }

    public List<String> getPostedMessages()
    {
        return postedMessages;
    }
}
