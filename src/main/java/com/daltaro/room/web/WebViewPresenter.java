/*
 * Decides what a WebPageView shows and how its navigation behaves, calling the view only through
 * its interface. The HTML and URL constructor styles the toolbar, while the WebRoom constructor
 * sets a room header; both load content at once. A stack of visited URLs, fed by the host, backs
 * history for hosts that keep their own. Clicked links are sorted into app links, mailto links and
 * ordinary pages.
 */
package com.daltaro.room.web;

import com.daltaro.activities.SplashPage;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.room.WebRoom;
import com.daltaro.net.Requests;
import com.daltaro.room.content.RoomHeader;
import com.daltaro.utils.DeepLinkHandler;
import com.daltaro.utils.room.CurrentRoom;

import java.util.Stack;

public class WebViewPresenter
{
    private static final String HTTP_LEADING_STRING = "http://";
    private static final String HTTPS_LEADING_STRING = "https://";

    private WebPageView view;
    private String sourceUrl;
    private String sourceHtml;
    /**
     * The top entry is the current page. Hosts push through addToUrlHistory and read it back
     * through getPreviousUrlInUrlHistory.
     */
    private Stack<String> urlHistory = new Stack<>();

    /**
     * Null for the HTML and URL constructor; every room-only branch checks it.
     */
    WebRoom webRoom;

    public WebViewPresenter(WebPageView view, String sourceHtml, String sourceUrl)
    {
        this.view = view;
        this.sourceHtml = sourceHtml;
        this.sourceUrl = sourceUrl;
        setWebViewContent();
        view.styleToolbar(ComponentFacade.getNavBarIconTintColor());
    }

    public WebViewPresenter(WebPageView view, WebRoom webRoom)
    {
        this.view = view;
        this.webRoom = webRoom;
        setWebViewContent();
        RoomHeader roomHeader = new RoomHeader(webRoom);
        view.setRoomHeader(roomHeader);
    }

    public void clearUrlHistory()
    {
        urlHistory.clear();
    }

    public int urlHistorySize()
    {
        return urlHistory.size();
    }

    //Add all URLs except an https URL that repeats the previous http URL
    public void addToUrlHistory(String url)
    {
        String lastEntryOnStack = "";
        //Stack::peek will fail if the stack is empty
        if (!urlHistory.isEmpty())
        {
            lastEntryOnStack = urlHistory.peek();
        }

        //Do not allow the stack to add duplicate adjacent addresses
        if (!lastEntryOnStack.equals(url))
        {
            boolean lastEntryIsHttps = lastEntryOnStack.startsWith(HTTPS_LEADING_STRING);
            boolean currentEntryIsHttps = url.startsWith(HTTPS_LEADING_STRING);

            if (urlHistory.isEmpty()
                    || lastEntryIsHttps
                    || !currentEntryIsHttps
                    || !lastEntryOnStack.substring(HTTP_LEADING_STRING.length() - 1).equals(url.substring(HTTPS_LEADING_STRING.length() - 1)))
            {
                urlHistory.push(url);
            }
        }
    }

    public boolean canNavigateBack()
    {
        // More than one entry is needed because the top is the page now showing.
        return urlHistorySize() > 1;
    }

    public String getPreviousUrlInUrlHistory()
    {
        // Pops the current page and returns the new top without removing it, since that page
        // becomes current once loaded. With one entry it returns that entry, and on an empty stack
        // peek throws EmptyStackException.
        if (urlHistory.size() > 1)
        {
            urlHistory.pop();
        }
        return urlHistory.peek();
    }

    public void onBackPressed()
    {
        //Go back within the page history if possible
        if (view.canNavigateBack())
        {
            view.navigateBack();
        }
        //Otherwise defer to the host to handle the back press
        else
        {
            view.onBackPressed();
        }
    }

    public boolean tryHandleUri(String uri)
    {
        // The result serves as shouldOverrideUrlLoading: true stops the WebView from loading the
        // link itself.
        boolean handled = true;

        if (DeepLinkHandler.isAppLink(uri))
        {
            // App links go to the splash page in a cleared task.
            view.navigateToDestination(SplashPage.class, true, uri);
        }
        else if (uri.startsWith("mailto:"))
        {
            reloadIfOpenedFromFetchedUrl();
            view.navigateToEmail(uri);
        }
        else
        {
            view.loadUrl(uri);
            handled = false;
        }
        return handled;
    }

    public void sendComponentTracking()
    {
        //WebRoom is only set for room-backed views
        if (webRoom != null)
        {
            Requests.sendTrackingPing(webRoom.getTracking().getComponentViewTrackingUrls());
        }
    }

    public void viewVisible(boolean isVisible)
    {
        //WebRoom is only set for room-backed views
        if (webRoom != null)
        {
            if (isVisible)
            {
                view.resumeWebView();
                loadUrl();
                sendComponentTracking();
                // Records this room's id as the current room each time it becomes visible.
                CurrentRoom.getInstance().setRoomName(webRoom.getId());
            }
            else
            {
                view.pauseWebView();
            }
        }
    }

    private void setWebViewContent()
    {
        // HTML wins when both sources are set; a room presenter has no HTML and always takes
        // loadUrl.
        if (sourceHtml != null)
        {
            view.loadHtml(sourceHtml);
        }
        else
        {
            loadUrl();
        }
    }

    void loadUrl()
    {
        if (webRoom != null)
        {
            view.loadUrl(webRoom.getContentURL());
        }
        else
        {
            // An app link as the source URL navigates away at once and is never loaded in the
            // page.
            if (DeepLinkHandler.isAppLink(sourceUrl))
            {
                view.navigateToDestination(SplashPage.class, true, sourceUrl);
            }
            else
            {
                view.loadUrl(sourceUrl);
            }
        }
    }

    //Reloads the page before leaving for another activity (email) when it was opened from a source url
    private void reloadIfOpenedFromFetchedUrl()
    {
        if (sourceUrl != null)
        {
            view.reload();
        }
    }
}
