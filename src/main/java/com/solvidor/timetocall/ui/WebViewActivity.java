/*
 * Shows a web page in an in-app WebView, with JavaScript and DOM storage enabled. The address
 * arrives as an intent extra and is rewritten to carry the account's username, an "android"
 * origin, and the access token in the URL fragment. An optional initial-pages count sets how far
 * the back key may walk through web history before the activity itself closes.
 */
package com.solvidor.timetocall.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import app.account.InfrastructureManager;
import app.databinding2.HelpWebBinding;
import app.logging.Logger2;
import app.logging.LoggerProvider;

import com.vocalocity.Administration.R;
import com.solvidor.api.account.IAccountData;

public class WebViewActivity extends AppCompatActivity {

    /**
     * Set in onCreate before initWebView runs, because initWebView and onBackPressed both read it.
     */
    private HelpWebBinding binding;
    /**
     * Defaults to 1 when the extra is absent; onBackPressed compares the history index against it.
     */
    private int initialPagesCount;

    public static void start(@NonNull Activity source, @NonNull String address) {
        Intent intent = createIntent(source, address);
        source.startActivity(intent);
    }

    /**
     * Starts the page with a number of initially loaded pages; pressing back does not
     * navigate into those pages but closes the activity.
     *
     * @param source   -- activity
     * @param address  -- url to load
     * @param pagesNum -- number of initially loaded pages
     */
    public static void startWithInitialPages(@NonNull Activity source, @NonNull String address, final int pagesNum) {
        Intent intent = createIntent(source, address);
        intent.putExtra("initial_pages_count", pagesNum);
        source.startActivity(intent);
    }

    /**
     * Every start path builds its intent here, which guarantees that initWebView finds a
     * "page_address" extra.
     */
    public static Intent createIntent(@NonNull Activity source, @NonNull String address) {
        Intent intent = new Intent(source, WebViewActivity.class);
        intent.putExtra("page_address", address);
        return intent;
    }

    private void onCloseClicked(View view) {
        finish();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(Intent intent) {
        String pageAddress;
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "WebViewActivity:initWebView() invoked.");
        binding.webView.getSettings().setJavaScriptEnabled(true);
        binding.webView.getSettings().setDomStorageEnabled(true);
        // getExtras() is non-null only when the intent came from createIntent or otherwise carries
        // extras.
        pageAddress = prepareUrl(intent.getExtras().getString("page_address"));
        initialPagesCount = intent.getExtras().getInt("initial_pages_count", 1);
        binding.webView.loadUrl(pageAddress);
    }

    /**
     * Rebuilds the URI, keeping scheme, authority, encoded path and query. It appends username and
     * origin=android, then replaces any fragment with access_token=<token>. For example,
     * path?x=1#top becomes path?x=1&username=<name>&origin=android#access_token=<token>.
     */
    private String prepareUrl(String basicUri) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "WebViewActivity:prepareUrl() invoked. basicUri = " + basicUri);
        String url = basicUri;
        final IAccountData accountData = InfrastructureManager.getInstance().getAccountData();
        final String username = accountData.getUsername();
        final String accessToken = accountData.getAccessToken();
        Uri init = Uri.parse(url);
        Uri modifiedUri = new Uri.Builder().scheme(init.getScheme()).authority(init.getAuthority())
                .encodedPath(init.getEncodedPath()).encodedQuery(init.getEncodedQuery())
                .appendQueryParameter("username", username)
                .appendQueryParameter("origin", "android")
                .encodedFragment("access_token=" + accessToken)
                .build();

        url = modifiedUri.toString();
        return url;
    }

    @Override
    public void onBackPressed() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "WebViewActivity:onBackPressed() invoked.");
        // Go back in the web history only past the initially loaded pages
        if (binding.webView.copyBackForwardList().getCurrentIndex() > initialPagesCount) {
            binding.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "WebViewActivity:onCreate() invoked.");
        binding = DataBindingUtil.setContentView(this, R.layout.activity_web_view);
        setSupportActionBar(binding.toolbar);
        initWebView(getIntent());

        // Returning false keeps every link loading inside this WebView rather than handing it to
        // another app.
        binding.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });

        // The toolbar's back button closes the activity directly, without walking web history.
        binding.backButton.setOnClickListener(this::onCloseClicked);
    }

}
