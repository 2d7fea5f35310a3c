/*
 * Shows a horizontal, paged list of trending GIFs that a search can replace. The first page of
 * either kind goes to GifImageCallback, which builds a new adapter. Later pages are requested by
 * the scroll listener and appended by GifPaginatorCallback. isLoadingAllowed stops the scroll
 * listener from requesting another page until a success callback reopens it, and page together
 * with searchTerm decides which list the next page continues. Tapping a GIF hands it to the
 * presenter, which downloads it and asks this fragment to hold a single download receiver.
 * Listeners and callbacks reach the fragment only through weak references.
 */
package com.daltaro.composer.gifsearch;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.creator.unicornisland.R;
import com.daltaro.AppUtils;
import com.daltaro.UiHelper;
import com.daltaro.api.ApiException;
import com.daltaro.api.callback.WeakCallerCallback;
import com.daltaro.model.GifImage;
import com.daltaro.model.MediaUpload;
import com.daltaro.net.Requests;
import com.daltaro.video.VideoDownloader;

import java.lang.ref.WeakReference;
import java.util.List;

public class GiphyFragment extends Fragment implements GifSearchView
{
    private static final boolean SHOW_SEARCH_BAR = true;

    private LinearLayoutManager layoutManager;

    private GifSearchAdapter gifAdapter;
    private RecyclerView recyclerView;

    private EditText editText;

    /**
     * The last page requested. It starts at 1, a search resets it to 1, and the scroll listener
     * raises it before each request.
     */
    private int page = 1;
    /**
     * Stays null until the first search. While it is null, paging continues the trending results.
     */
    private String searchTerm;
    private int totalItemCount;
    private int visibleItemCount;
    private int pastVisibleItems;

    private GifImageCallback gifImageApiCallback;
    private GifPaginatorCallback gifPaginatorApiCallback;

    private View progressBar;
    /**
     * Cleared when the scroll listener requests a page and set again only by a successful
     * response. A failed page request therefore leaves paging off until a new first page loads.
     */
    private boolean isLoadingAllowed = true;
    /**
     * Created during field initialisation with this fragment as its view, so the presenter exists
     * before onCreate gives it a room id.
     */
    private GifSearchPresenter gifSearchPresenter = new GifSearchPresenter(this);

    private BroadcastReceiver downloadCompleteReceiver;

    private TextView.OnEditorActionListener textViewListener = new EditorActionListener(this);
    private RecyclerView.OnScrollListener onScrollListener = new ScrollListener(this);
    private GifSearchAdapter.PreviewViewHolder.OnGifSelectedListener gifClickCallback = new WeakGifSelectedListener(this);

    public GifSearchPresenter getGifSearchPresenter()
    {
        return gifSearchPresenter;
    }

    /**
     * Replaces whatever is in fragment_container and adds the transaction to the back stack. No
     * arguments are set, so onCreate reads a null room id for fragments made here.
     */
    public static void createFragment(FragmentManager fm)
    {
        final GiphyFragment giphyFragment = new GiphyFragment();
        fm.beginTransaction().replace(R.id.fragment_container, giphyFragment).addToBackStack(null).commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // ROOM_ID is optional; without arguments the presenter gets a null room.
        String roomId = getArguments() != null ? getArguments().getString("ROOM_ID") : null;
        gifImageApiCallback = new GifImageCallback(this);
        gifPaginatorApiCallback = new GifPaginatorCallback(this);

        gifSearchPresenter.setRoomId(roomId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.fragment_gif_linear_search, container, false);

        bindViews(rootView);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        setPagination();

        editText.setTypeface(UiHelper.getTypeface(UiHelper.lightFont));
        editText.setOnEditorActionListener(textViewListener);

        // Requests trending results for the current page value. The spinner stays visible until
        // the first-page callback hides it.
        Requests.trendingGifs(gifImageApiCallback, page);
        progressBar.setVisibility(View.VISIBLE);

        return rootView;
    }

    /**
     * Clean up any active downloadCompleteReceiver if the associated view is destroyed.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (downloadCompleteReceiver != null)
        {
            getActivity().unregisterReceiver(downloadCompleteReceiver);
            downloadCompleteReceiver = null;
        }
    }

    /**
     * Ensures that download complete receiver is only listening for one download at a time, and that
     * the request is linked with proper presenter so that when download completes, the gif file is posted or uploaded.
     *
     * @see GifSearchPresenter.DownloadCompleteReceiver
     */
    @Override
    public void registerDownloadReceiver(MediaUpload mediaUpload, GifImage gifImage)
    {
        if (downloadCompleteReceiver != null)
        {
            getActivity().unregisterReceiver(downloadCompleteReceiver);
        }
        downloadCompleteReceiver = new GifSearchPresenter.DownloadCompleteReceiver(gifSearchPresenter, mediaUpload.getRemoteId(),
                mediaUpload.getRemoteUrl(), gifImage);
        // Listens for every download-complete broadcast; the receiver itself checks whether a path
        // is pending.
        getActivity().registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public void unregisterDownloadReceiver()
    {
        // Called by the receiver on completion and assumes a receiver is registered, since
        // unregistering one that is not registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(downloadCompleteReceiver);
        downloadCompleteReceiver = null;
    }

    private void bindViews(ViewGroup rootView)
    {
        recyclerView = (RecyclerView)rootView.findViewById(R.id.fragment_gifsearch_list);
        editText = (EditText) rootView.findViewById(R.id.search_field);
        progressBar = rootView.findViewById(R.id.fragment_gifsearch_progress);
        // Shows the search bar regardless of the layout's default visibility.
        rootView.findViewById(R.id.search_bar_container).setVisibility(View.VISIBLE);
    }

    private void setPagination()
    {
        recyclerView.addOnScrollListener(onScrollListener);
    }

    /**
     * Builds a new downloader for each selection. The fragment must be attached, because
     * getActivity supplies the downloader's context.
     */
    private void onVideoSelected(GifImage gifImage)
    {
        final VideoDownloader videoDownloader = new VideoDownloader(getActivity());

        gifSearchPresenter.downloadGif(gifImage, videoDownloader);
    }

    /**
     * Removes the layout manager's child views and drops the reference when the fragment is torn
     * down.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (layoutManager != null)
        {
            layoutManager.removeAllViews();
            layoutManager = null;
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Tells the presenter to send cancel tracking for the room.
        gifSearchPresenter.onDetach();
    }

    /**
     * Listener to scrolling of horizontal RecyclerView that responds appropriately to attempt to paginate through additional gifs.
     *
     * @see GiphyFragment#EditorActionListener
     * @see GiphyFragment#ScrollListener
     */
    private static class ScrollListener extends RecyclerView.OnScrollListener
    {
        private WeakReference<GiphyFragment> fragmentRef;

        public ScrollListener(GiphyFragment fragment)
        {
            fragmentRef = new WeakReference<GiphyFragment>(fragment);
        }

        /**
         * Recomputes the counts on every scroll and asks for the next page once the last item is
         * in view. For example, 5 visible rows starting at position 16 in a 21-item list give 5+16
         * >= 21. A search page reads the query from the text field, not from searchTerm, so edited
         * text changes which results get appended.
         */
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            GiphyFragment fragment = fragmentRef.get();
            if (fragment == null)
            {
                return;
            }

            LinearLayoutManager layoutManager = fragment.layoutManager;

            fragment.visibleItemCount = layoutManager.getChildCount();
            fragment.totalItemCount = layoutManager.getItemCount();
            fragment.pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

            // Stays closed until the request's success callback reopens it, so repeated scroll
            // events do not request the same page again.
            if (fragment.isLoadingAllowed)
            {
                if ((fragment.visibleItemCount + fragment.pastVisibleItems) >= fragment.totalItemCount)
                {
                    fragment.isLoadingAllowed = false;
                    if (fragment.searchTerm == null)
                    {
                        Requests.trendingGifs(fragment.gifPaginatorApiCallback, ++fragment.page);
                    }
                    else
                    {
                        Requests.searchGif(fragment.gifPaginatorApiCallback, fragment.editText.getText().toString(), ++fragment.page);
                    }
                }
            }
        }
    }

    /**
     * Listener for the search action on the keyboard.
     *
     * @see GiphyFragment#ScrollListener
     */
    private static class EditorActionListener implements TextView.OnEditorActionListener
    {
        private WeakReference<GiphyFragment> fragmentRef;

        private EditorActionListener(GiphyFragment fragment)
        {
            fragmentRef = new WeakReference<GiphyFragment>(fragment);
        }

        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
        {
            GiphyFragment fragment = fragmentRef.get();
            if (fragment == null)
            {
                return false;
            }

            // Handles both the search action and IME_NULL. A new search restarts at page 1 and
            // replaces the list, and it leaves isLoadingAllowed unchanged.
            if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_NULL))
            {
                fragment.page = 1;
                fragment.searchTerm = fragment.editText.getText().toString();
                Requests.searchGif(fragment.gifImageApiCallback, fragment.searchTerm, fragment.page);
                AppUtils.hideKeyboard(fragment.getActivity(), fragment.editText);

                return true;
            }
            return false;
        }
    }

    /**
     * Callback for the first page of gifs.
     * This replaces the adapter with a new one holding the results.
     *
     * @see GiphyFragment#GifPaginatorCallback
     */
    private static class GifImageCallback extends WeakCallerCallback
    {
        @Override
        public void onFailureCalled(ApiException e, Object caller)
        {
            handleFailure(e, (GiphyFragment) caller);
        }

        @Override
        public void onSuccessCalled(Object response, Object caller)
        {
            onSuccess((List) response, (GiphyFragment) caller);
        }

        private GifImageCallback(GiphyFragment fragment)
        {
            super(fragment);
        }

        /**
         * Ignores responses that arrive after the fragment is gone or detached. A fresh adapter
         * discards any earlier pages.
         */
        public void onSuccess(List<GifImage> response, GiphyFragment fragment)
        {
            if (fragment == null || fragment.getActivity() == null)
            {
                return;
            }

            // UiHelper.dpHundred sets the fixed preview height that the adapter scales widths
            // from.
            fragment.gifAdapter = new GifSearchAdapter(response, fragment.gifClickCallback, UiHelper.dpHundred);

            fragment.recyclerView.setAdapter(fragment.gifAdapter);
            fragment.progressBar.setVisibility(View.GONE);

            AppUtils.hideKeyboard(fragment.getActivity(), fragment.editText);
            // Re-enables paging, including after a failed page request had left it off.
            fragment.isLoadingAllowed = true;
        }

        public void handleFailure(ApiException e, GiphyFragment fragment)
        {
            AppUtils.handleError(e);
        }
    }

    /**
     * Callback on GifSearchAdapter that follows the initial gif images.
     * This appends to the existing adapter on success.
     *
     * @see GiphyFragment#GifImageCallback
     */
    private static class GifPaginatorCallback extends WeakCallerCallback
    {
        @Override
        public void onFailureCalled(ApiException e, Object caller)
        {
            handleFailure(e, (GiphyFragment) caller);
        }

        @Override
        public void onSuccessCalled(Object response, Object caller)
        {
            onSuccess((List) response, (GiphyFragment) caller);
        }

        private GifPaginatorCallback(GiphyFragment fragment)
        {
            super(fragment);
        }

        /**
         * Appends to the current adapter, so a first page must already have loaded.
         * notifyDataSetChanged rebinds the rows, and each rebind rebuilds that row's player.
         */
        public void onSuccess(List<GifImage> response, GiphyFragment fragment)
        {
            fragment.gifAdapter.addGifs(response);
            fragment.gifAdapter.notifyDataSetChanged();
            fragment.isLoadingAllowed = true;
        }

        public void handleFailure(ApiException e, GiphyFragment fragment)
        {
            AppUtils.handleError(e);
        }
    }

    /**
     * Holds the fragment weakly so adapter rows do not keep it alive; selections made after it is
     * collected are dropped.
     */
    private static class WeakGifSelectedListener implements GifSearchAdapter.PreviewViewHolder.OnGifSelectedListener
    {
        private WeakReference<GiphyFragment> fragmentRef;

        private WeakGifSelectedListener(GiphyFragment fragment)
        {
            this.fragmentRef = new WeakReference<GiphyFragment>(fragment);
        }

        @Override
        public void onGifSelected(GifImage gifImage)
        {
            GiphyFragment fragment = fragmentRef.get();
            if (fragment != null)
            {
                fragment.onVideoSelected(gifImage);
            }
        }
    }
}
