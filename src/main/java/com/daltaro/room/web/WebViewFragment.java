/*
 * Shows web content inside a fragment, for either a WebRoom given by setRoom or legacy HTML and
 * URL arguments. onCreateView picks the WebViewPresenter constructor by which argument is present.
 * Back navigation uses a URL stack in the presenter rather than the WebView: the WebClient pushes
 * every page that starts and wipes the WebView's own history when each one finishes, and
 * navigateBack loads the address below the top. Visibility from setUserVisibleHint is combined
 * with the resumed state so room pages load and send tracking only when shown, and pausing blanks
 * the page. Touches on the WebView stop parent views from taking over the gesture.
 */
package com.daltaro.room.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.creator.unicornisland.R;
import com.daltaro.UiHelper;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.room.WebRoom;
import com.daltaro.room.RoomReceiver;
import com.daltaro.room.content.RoomHeader;
import com.daltaro.view.VipAccessOverlay;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

public class WebViewFragment extends Fragment implements RoomReceiver<WebRoom>, WebPageView
{
    public static final String HTML = "html";
    public static final String URL = "url";
    /**
     * Argument key for a serialized WebRoom; when present it takes precedence over the HTML and
     * URL keys.
     */
    static final String WEB_ROOM = "webroom";
    private static final String HTML_MIME_TYPE = "text/html";
    private static final String DEFAULT_TEXT_ENCODING = "utf-8";

    WebView androidWebView;
    WebViewPresenter webViewPresenter;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private TextView toolbarDescription;
    /**
     * Last value from setUserVisibleHint, false until one arrives; onResume hands it to the
     * presenter.
     */
    private boolean isVisibleToUser;
    private Animatable swipeDrawable;

    /**
     * Replaces every argument with a bundle holding only the room, so legacy HTML or URL arguments
     * are dropped. It must run before onCreateView reads the arguments.
     */
    @Override
    public void setRoom(WebRoom room)
    {
        setArguments(createBundle(room));
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface WebType
    {
    }

    /**
     * The key should be HTML or URL, the only string keys the legacy presenter reads.
     */
    public static Fragment createWebViewFragment(String key, String value)
    {
        Fragment fragment = new WebViewFragment();
        Bundle bundle = createBundle(key, value);
        fragment.setArguments(bundle);
        return fragment;
    }

    static Bundle createBundle(String key, String value)
    {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    private static Bundle createBundle(WebRoom room)
    {
        Bundle bundle = new Bundle();
        bundle.putSerializable(WEB_ROOM, room);
        return bundle;
    }

    public WebViewFragment()
    {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_web_view, container, false);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarDescription = (TextView) toolbar.findViewById(R.id.toolbar_description);
        androidWebView = (WebView) rootView.findViewById(R.id.web_view);
        androidWebView.setOnTouchListener(new WebViewTouchListener());
        ImageView downSwipeIndicator = (ImageView) rootView.findViewById(R.id.swipe_indicator_top);
        // The layout's drawable must be Animatable, or this cast throws ClassCastException.
        swipeDrawable = (Animatable) downSwipeIndicator.getDrawable();
        // Runs before either presenter is built, because both constructors load content
        // immediately.
        initializeWebView();

        Bundle bundle = getArguments();
        Object object = bundle.get(WEB_ROOM);

        if (object != null)
        {
            final WebRoom webRoom = (WebRoom) object;
            initializeWebRoomPresenter(webRoom);
            FrameLayout accessOverlayView = (FrameLayout) rootView.findViewById(R.id.vip_access_overlay);
            // The overlay is built for its view with the room's VIP flag and is not kept
            // afterwards.
            new VipAccessOverlay(accessOverlayView, webRoom.isVip());
        }
        else
        {
            initializeLegacyURLPresenter(bundle);
        }

        return rootView;
    }

    @Override public void onStart()
    {
        super.onStart();
        // Emptying the stack on each start means history never spans a stop; the next page to
        // start becomes the only entry.
        webViewPresenter.clearUrlHistory();
    }

    @Override public void onResume()
    {
        super.onResume();
        // For room pages this resumes, loads and tracks when shown, or pauses and blanks the page
        // when not. Legacy presenters do nothing here.
        webViewPresenter.viewVisible(isVisibleToUser);
        resumeWebView();
        if (swipeDrawable != null)
        {
            swipeDrawable.start();
        }
    }

    @Override public void onPause()
    {
        super.onPause();
        // pauseWebView also loads about:blank, so the current page stops and is loaded again by
        // the next visible call.
        pauseWebView();
        if (swipeDrawable != null)
        {
            swipeDrawable.stop();
        }
    }

    @Override public void onDestroy()
    {
        super.onDestroy();
        // Clearing the field lets the WebClient and onSaveInstanceState see that the view is gone.
        androidWebView = null;
    }

    @Override public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (androidWebView != null)
        {
            androidWebView.saveState(outState);
        }
    }

    @Override public void onViewStateRestored(Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);
        // A first start has no state; Android's WebView ignores a null one, Robolectric's does not.
        if (androidWebView != null && savedInstanceState != null)
        {
            androidWebView.restoreState(savedInstanceState);
        }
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
    public boolean canNavigateBack()
    {
        // The presenter's stack decides, since the WebView's own history is cleared after every
        // page finishes.
        return webViewPresenter.canNavigateBack();
    }

    @Override
    public void navigateBack()
    {
        // Example: with stack [A, B] this pops B and returns A. Loading A starts a page whose URL
        // equals the new top, so addToUrlHistory does not push it again.
        String previousUrlInUrlHistory = webViewPresenter.getPreviousUrlInUrlHistory();
        if (previousUrlInUrlHistory != null)
        {
            androidWebView.loadUrl(previousUrlInUrlHistory);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Hands the back press to the hosting activity once the stack has one entry or fewer.
        getActivity().onBackPressed();
    }

    @Override
    public void setRoomHeader(RoomHeader roomHeader)
    {
        // Called from the WebRoom presenter constructor inside onCreateView, after the toolbar
        // text views are bound.
        toolbarTitle.setText(roomHeader.title);
        toolbarDescription.setText(roomHeader.description);
        toolbarDescription.setVisibility(roomHeader.descriptionVisibility);
        UiHelper.applyStyle(toolbarTitle, roomHeader.titleFont, roomHeader.titleColor);
        UiHelper.applyStyle(toolbarDescription, roomHeader.descriptionFont, roomHeader.descriptionColor);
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
                // The arrow uses the presenter's check, stepping back through the URL stack before
                // leaving.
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
        Intent intent = new Intent(getContext(), activityModel);
        intent.setData(uri);

        if (isPrimaryDestination)
        {
            // Primary destinations clear the task so the started activity becomes its root.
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
     * Pagers may call this before onCreateView, while webViewPresenter is still null. isResumed
     * gates the forward, and onResume replays the stored value.
     */
    @Override public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        this.isVisibleToUser = isVisibleToUser;

        if (isResumed())
        {
            webViewPresenter.viewVisible(isVisibleToUser);
        }
    }

    private static class WebClient extends WebViewClient
    {
        private WeakReference<WebViewFragment> ref;

        private WebClient(WebViewFragment weakReferenceItem)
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
            WebViewFragment webViewFragment = ref.get();
            // Also bails out once onDestroy has cleared androidWebView, leaving the link to the
            // WebView. A true result means the presenter handled it.
            if (webViewFragment != null && webViewFragment.androidWebView != null && !TextUtils.isEmpty(url))
            {
                shouldOverrideUrlLoading = webViewFragment.webViewPresenter.tryHandleUri(url);
            }

            return shouldOverrideUrlLoading;
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            if (view != null)
            {
                // Wiping WebView history after each page keeps the presenter's stack as the only
                // back history.
                view.clearHistory();
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            WebViewFragment webViewFragment = ref.get();
            if (webViewFragment != null)
            {
                // Every page start is offered to the stack, which skips a repeat of its top entry
                // and an https copy of an http top.
                webViewFragment.webViewPresenter.addToUrlHistory(url);
            }
        }
    }

    /**
     * Asks the parent not to intercept on every touch, so an enclosing scroller or pager does not
     * take the gesture. Returning false still lets the WebView handle the event.
     */
    private static class WebViewTouchListener implements View.OnTouchListener
    {
        @Override public boolean onTouch(View v, MotionEvent event)
        {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        }
    }

    @Override
    public void pauseWebView()
    {
        androidWebView.onPause();
        // Replacing the page with a blank one ends its scripts and media until content is loaded
        // again.
        androidWebView.loadUrl("about:blank");
    }

    @Override
    public void resumeWebView()
    {
        androidWebView.onResume();
    }

    /**
     * Both presenter builders load content from their constructor, so initializeWebView must
     * already have run.
     */
    void initializeWebRoomPresenter(WebRoom webRoom)
    {
        webViewPresenter = new WebViewPresenter(this, webRoom);
    }

    void initializeLegacyURLPresenter(Bundle bundle)
    {
        String html = bundle.getString(HTML);
        String urlString = bundle.getString(URL);
        webViewPresenter = new WebViewPresenter(this, html, urlString);
    }
}
