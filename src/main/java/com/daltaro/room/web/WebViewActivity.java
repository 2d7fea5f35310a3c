/*
 * Shows web content in a full-screen activity. createPage binds the views, configures the WebView
 * and then builds a WebViewPresenter from the HTML or URL intent extra, and the presenter drives
 * everything else through the WebPageView methods. Lifecycle events go straight to the WebView,
 * including saving and restoring its state. Clicked links pass through a WebViewClient that asks
 * the presenter first, so app links and mailto links leave the page. Back navigation relies on the
 * WebView's own history.
 */
package com.daltaro.room.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.creator.unicornisland.R;
import com.daltaro.UiHelper;
import com.daltaro.activities.BaseActivity;
import com.daltaro.model.ComponentFacade;
import com.daltaro.room.content.RoomHeader;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

@Deprecated
public class WebViewActivity extends BaseActivity implements WebPageView
{
    /**
     * Intent extra keys read by createPage; pass one of them as the key to openUrl.
     */
    public static final String HTML = "html";
    public static final String URL = "url";
    private static final String HTML_MIME_TYPE = "text/html";
    private static final String DEFAULT_TEXT_ENCODING = "utf-8";

    WebView androidWebView;
    WebViewPresenter webViewPresenter;

    @Retention(RetentionPolicy.SOURCE)
    public @interface WebType
    {
    }

    /**
     * Starts this activity with one string extra. FLAG_ACTIVITY_NEW_TASK lets a context that is
     * not an activity start it.
     */
    public static void openUrl(Context fromContext, String key, String value)
    {
        Intent intent = new Intent(fromContext, WebViewActivity.class);
        intent.putExtra(key, value);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        fromContext.startActivity(intent);
    }

    @Override
    protected void createPage(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_web_view);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        androidWebView = (WebView) findViewById(R.id.web_view);

        // Must come before the presenter is built, because its constructor loads content at once
        // and links in that page must already reach the WebViewClient.
        initializeWebView();

        Bundle bundle = getIntent().getExtras();
        String html = bundle.getString(HTML);
        String urlString = bundle.getString(URL);

        // When both extras are set, the presenter loads the HTML and ignores the URL. It also
        // styles the toolbar, so toolbar must be bound by now.
        webViewPresenter = new WebViewPresenter(this, html, urlString);
    }

    @Override protected void onResume()
    {
        super.onResume();
        androidWebView.onResume();
    }

    @Override protected void onPause()
    {
        super.onPause();
        androidWebView.onPause();
    }

    @Override protected void onDestroy()
    {
        super.onDestroy();
        if (androidWebView != null)
        {
            androidWebView.destroy();
        }
    }

    @Override protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Stores the WebView's back and forward list in the activity's bundle so
        // onRestoreInstanceState can rebuild it.
        androidWebView.saveState(outState);
    }

    @Override protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        androidWebView.restoreState(savedInstanceState);
    }

    @Override
    public void loadHtml(String content)
    {
        androidWebView.loadDataWithBaseURL(null, content, HTML_MIME_TYPE, DEFAULT_TEXT_ENCODING, null);
    }

    @Override
    public void loadUrl(String uri)
    {
        androidWebView.loadUrl(uri);
    }

    @Override
    public void reload()
    {
        androidWebView.reload();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public boolean canNavigateBack()
    {
        return androidWebView.canGoBack();
    }

    @Override
    public void navigateBack()
    {
        androidWebView.goBack();
    }

    /**
     * Only the WebRoom presenter constructor calls this, and this activity never builds one.
     */
    @Override
    public void setRoomHeader(RoomHeader roomHeader)
    {
    }

    @Override
    public void styleToolbar(int iconTintColor)
    {
        toolbar.setNavigationIcon(R.drawable.top_bar_back_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The arrow goes through the presenter, which steps back in WebView history before
                // closing the activity.
                webViewPresenter.onBackPressed();
            }
        });
        toolbar.setBackgroundColor(ComponentFacade.getNavBarBackgroundColor());
        UiHelper.tintToolbar(toolbar, iconTintColor);
    }

    @Override
    public void navigateToDestination(Class<? extends Activity> activityModel, boolean isPrimaryDestination,
            String link)
    {
        Uri uri = Uri.parse(link);
        Intent intent = new Intent(this, activityModel);
        intent.setData(uri);

        // Primary destinations clear the task so the target becomes its root and back does not
        // return here.
        if (isPrimaryDestination)
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(intent);
    }

    @Override
    public void navigateToEmail(String link)
    {
        Uri uri = Uri.parse(link);
        startActivity(new Intent(Intent.ACTION_SENDTO, uri));
    }

    /**
     * Used by the presenter only for room-backed views; this activity's own lifecycle calls the
     * WebView directly.
     */
    @Override
    public void pauseWebView()
    {
        androidWebView.onPause();
    }

    @Override
    public void resumeWebView()
    {
        androidWebView.onResume();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initializeWebView()
    {
        WebSettings webSettings = androidWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        //Set the default text encoding
        webSettings.setDefaultTextEncodingName(DEFAULT_TEXT_ENCODING);
        androidWebView.setWebViewClient(new WebClient(this));
    }

    /**
     * Static with a weak reference so the WebView's client does not keep the activity alive.
     */
    private static class WebClient extends WebViewClient
    {
        private WeakReference<WebViewActivity> ref;

        public WebClient(WebViewActivity weakReferenceItem)
        {
            ref = new WeakReference<>(weakReferenceItem);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            return shouldOverrideUrlLoading(request.getUrl().toString());
        }

        private boolean shouldOverrideUrlLoading(String url)
        {
            boolean shouldOverrideUrlLoading = false;
            WebViewActivity webViewActivity = ref.get();
            // Returns true when the presenter handled the link, telling the WebView not to load
            // it. If the activity is gone or the URL is null, it returns false and the WebView
            // loads the link itself.
            if (webViewActivity != null && url != null)
            {
                shouldOverrideUrlLoading = webViewActivity.webViewPresenter.tryHandleUri(url);
            }
            return shouldOverrideUrlLoading;
        }
    }
}
