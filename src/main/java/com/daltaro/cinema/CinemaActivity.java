/*
 * Drives a paged RecyclerView from the injected presenter. The presenter calls the
 * CinemaActivityView methods to theme the page, build the list and add or remove rows, and it
 * reads the list's ends and flags through them. Every change to the rows posts a focus update.
 * Until the user first drags, that update keeps the opened item centred; in every case it picks
 * the content row nearest the middle, masks and pauses other playing rows and resumes the new one.
 * Pause, resume and release also follow the activity's lifecycle, and initRecyclerView must run
 * before any adapter method because it creates the adapter.
 */
package com.daltaro.cinema;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.creator.unicornisland.R;
import com.daltaro.UiHelper;
import com.daltaro.activities.BaseActivity;
import com.daltaro.cinema.holders.CinemaVideoHolder;
import com.daltaro.cinema.holders.CinemaViewHolder;
import com.daltaro.cinema.holders.CinemaYoutubeViewHolder;
import com.daltaro.cinema.rows.VideoRowFactory;
import com.daltaro.cinema.rows.ContentRowFactory;
import com.daltaro.cinema.rows.EmptyRowFactory;
import com.daltaro.cinema.rows.LoadingRowFactory;
import com.daltaro.cinema.rows.YoutubeRowFactory;
import com.daltaro.model.Background;
import com.daltaro.model.ComponentAwareHandler;
import com.daltaro.model.Screen;
import com.daltaro.model.TemplateImageHelper;
import com.daltaro.model.festival.Content;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.ImageOnImageButton;
import com.daltaro.model.festival.RemoteAsset;
import com.daltaro.model.festival.User;
import com.daltaro.model.festival.Video;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.profile.ProfileWrapperActivity;
import com.daltaro.utils.network.NetworkUtils;
import com.daltaro.net.TrackingRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import dagger.android.AndroidInjection;

/**
 * The content viewer ("close-up"): a vertical feed around the item it was opened on, paged older
 * above and newer below by the injected CinemaPresenter. The row nearest the middle of the screen
 * is the focused one; the others are masked.
 */
public class CinemaActivity extends BaseActivity implements CinemaActivityView, ComponentAwareHandler
{
    /**
     * The opened item, read as a Serializable; initRecyclerView adds this same object as the first
     * row, and centring finds it again with indexOf.
     */
    public static final String EXTRA_VIEWED_CONTENT = "viewed_content";

    /**
     * Name of the feed the viewer was opened from, handed to the presenter as it stands, null when
     * absent.
     */
    public static final String EXTRA_SOURCE = "source";

    // Row commands of CinemaViewHolder.setPosition: pause, resume, release.
    static final int COMMAND_PAUSE = 0;
    static final int COMMAND_RESUME = 1;
    static final int COMMAND_RELEASE = 2;

    /**
     * Set by CinemaActivityMembersInjector.
     */
    CinemaPresenter presenter;

    private View root;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private LinearSnapHelper snapHelper;
    private TextView errorText;
    private ImageView closeButton;
    private CinemaAdapter adapter;
    private ViewedContent viewedContent;
    /**
     * Id of the content last given onContentFocused; it lets updateFocus leave alone a row that is
     * already playing the same content.
     */
    private String focusedContentId;
    /**
     * Until the user moves the list, the item the viewer was opened on is kept in the middle as
     * the pages around it come in.
     */
    private boolean userScrolled;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The presenter comes from the application's activity injector before the page is built.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void createPage(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_cinema);
        root = findViewById(R.id.cinema_root);
        recyclerView = (RecyclerView) findViewById(R.id.cinema_recycler_view);
        errorText = (TextView) findViewById(R.id.cinema_error_text);
        closeButton = (ImageView) findViewById(R.id.cinema_close);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The tap is tracked before the presenter handles the close.
                presenter.trackCloseTap();
                presenter.onCloseClicked();
            }
        });

        viewedContent = (ViewedContent) getIntent().getSerializableExtra(EXTRA_VIEWED_CONTENT);
        presenter.setFeedName(getIntent().getStringExtra(EXTRA_SOURCE));

        // start gets the screen even when the template has none for this page; only with a screen
        // does the viewer go on to load the item and track the view.
        Screen.CinemaScreen screen = (Screen.CinemaScreen) model.getComponent(getClass());
        presenter.start(screen, viewedContent);
        if (screen != null)
        {
            presenter.onViewedContentLoaded(viewedContent);
            presenter.trackCloseupView();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Rows resume after the base class has resumed; onPause mirrors this by pausing them
        // first.
        commandFocusedRow(COMMAND_RESUME);
    }

    @Override
    protected void onPause()
    {
        commandFocusedRow(COMMAND_PAUSE);
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // The list is null when createPage never ran. Every attached row, of any type, gets the
        // release; rows already recycled had theirs in onViewRecycled.
        if (recyclerView != null)
        {
            for (int i = 0; i < recyclerView.getChildCount(); i++)
            {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
                ((CinemaViewHolder) holder).dispatchCommand(COMMAND_RELEASE);
            }
        }
        // The presenter stops listening before the activity is torn down.
        presenter.unregisterListener();
        super.onDestroy();
    }

    // region CinemaActivityView

    @Override
    public void setTemplate(Screen.CinemaScreen screen)
    {
        Background background = screen.getBackground();
        // A screen without a background leaves the root's own background.
        if (background != null)
        {
            background.stylizeViewBackground(root);
        }
        ImageOnImageButton close = screen.getClose();
        if (close != null && close.getImageForeground() != null)
        {
            Drawable closeDrawable = TemplateImageHelper.getRemoteImage(close.getImageForeground(), R.drawable.x_icon);
            closeButton.setImageDrawable(closeDrawable);
        }
    }

    @Override
    public void initForNoViewedContent()
    {
        recyclerView.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
    }

    @Override
    public void initForViewedContent()
    {
        errorText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void deleteContent(String contentId)
    {
        // Walks backwards so a removal does not shift rows still to be checked; every row with the
        // id goes, duplicates included.
        for (int i = adapter.items.size() - 1; i >= 0; i--)
        {
            if (contentId.equals(getContentIdAtIndex(i)))
            {
                removeFromAdapter(i);
            }
        }
    }

    @Override
    public void closeActivity()
    {
        finish();
    }

    @Override
    public void startUserProfileActivity(User user)
    {
        ProfileWrapperActivity.startProfileWrapperActivity(user, "cinema", this, true);
    }

    @Override
    public void finishActivityWithError()
    {
        Toast.makeText(this, R.string.default_error, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void showToastInternetNotConnected()
    {
        Toast.makeText(this, R.string.internet_not_connected, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToastContentFail()
    {
        Toast.makeText(this, R.string.cinema_content_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void applyThemeToErrorText(Screen.CinemaScreen screen)
    {
        UiHelper.applyFontAndColor(errorText, screen.getFontCaption(), screen.getColorCaptionText());
    }

    @Override
    public void initRecyclerView(Screen.CinemaScreen screen)
    {
        // The adapter exists only from here on, and the adapter methods of this view all need it.
        adapter = new CinemaAdapter(screen, presenter);
        if (viewedContent != null && viewedContent.getContent() != null)
        {
            // Without content the opened item is not added, and the list starts empty.
            adapter.items.add(viewedContent);
        }
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Rows come to rest in the middle of the screen, where the focused row is.
        snapHelper = new LinearSnapHelper()
        {
            @Override
            public View findSnapView(RecyclerView.LayoutManager manager)
            {
                // An end row is no page of its own: the row beside it comes to the middle instead.
                View view = super.findSnapView(manager);
                int position = view == null ? RecyclerView.NO_POSITION : manager.getPosition(view);
                // Example: when the snap view is the end row at 0 the list snaps to row 1; an end
                // row at position 9 gives row 8.
                if (position != RecyclerView.NO_POSITION && adapter.getItemViewType(position) == CinemaAdapter.TYPE_EMPTY)
                {
                    return manager.findViewByPosition(position == 0 ? 1 : position - 1);
                }
                return view;
            }
        };
        snapHelper.attachToRecyclerView(recyclerView);
        // The end rows fit an image beside them, not every row: half the list's height more at each end lets the
        // first and last rows come to the middle too.
        recyclerView.setClipToPadding(false);
        // Runs on every layout change, so the padding follows the list's height: 1600 pixels gives
        // 800 at top and bottom.
        recyclerView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                v.setPadding(0, (bottom - top) / 2, 0, (bottom - top) / 2));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy)
            {
                // Only the user's scrolling asks for the next page: layout passes and the
                // centring of the opened item do not, the first pages around the item are asked
                // for by the presenter itself.
                if ((dx != 0 || dy != 0) && view.getScrollState() != RecyclerView.SCROLL_STATE_IDLE)
                {
                    // Positions of the first and last rows that are at least partly visible.
                    presenter.onScrolled(layoutManager.findFirstVisibleItemPosition(),
                            layoutManager.findLastVisibleItemPosition());
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView view, int newState)
            {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
                {
                    // Once set it is never cleared, so the opened item is no longer pulled back to
                    // the middle as pages come in.
                    userScrolled = true;
                }
                else if (newState == RecyclerView.SCROLL_STATE_IDLE)
                {
                    // A drag or fling has come to rest and snapped to the middle, so the focus is
                    // chosen again.
                    updateFocus();
                }
            }
        });
        // Runs after the first layout, centring the opened item and focusing it.
        postFocusUpdate();
    }

    @Override
    public boolean hasConnectivity()
    {
        return NetworkUtils.isConnected();
    }

    @Override
    public int getAdapterSize()
    {
        // Counts spinner and end rows too, as they are items of the list.
        return adapter.items.size();
    }

    @Override
    public boolean hasAdapterReachedTop()
    {
        return adapter.reachedTop;
    }

    @Override
    public ViewedContent getAdapterFirstItem()
    {
        // The first item may be a spinner or end row, not only content.
        return adapter.items.isEmpty() ? null : adapter.items.get(0);
    }

    /**
     * A page is in flight while a spinner row is in the list.
     */
    @Override
    public boolean isAdapterPaginating()
    {
        for (int i = 0; i < adapter.items.size(); i++)
        {
            if (CinemaAdapter.TYPE_NAME_SPINNER.equals(getContentTypeAtIndex(i)))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public void addSpinner(int direction, int index)
    {
        // The direction is not used; the spinner is a placeholder item with SPINNER_ID and the
        // spinner type, placed at index.
        addToAdapter(index, ViewedContent.getEmptyViewedContent(CinemaAdapter.SPINNER_ID, CinemaAdapter.TYPE_NAME_SPINNER));
    }

    @Override
    public boolean hasAdapterReachedBottom()
    {
        return adapter.reachedBottom;
    }

    @Override
    public ViewedContent getAdapterLastItem()
    {
        return adapter.items.isEmpty() ? null : adapter.items.get(adapter.items.size() - 1);
    }

    @Override
    public void setAdapterReachedTop()
    {
        adapter.reachedTop = true;
    }

    @Override
    public void addToAdapter(int index, ViewedContent content)
    {
        // Each single or bulk insert notifies the adapter of just the changed range and posts a
        // focus update, so the opened item stays centred while pages arrive.
        adapter.items.add(index, content);
        adapter.notifyItemInserted(index);
        postFocusUpdate();
    }

    @Override
    public void setAdapterReachedBottom()
    {
        adapter.reachedBottom = true;
    }

    @Override
    public void addToAdapter(ViewedContent content)
    {
        addToAdapter(adapter.items.size(), content);
    }

    @Override
    public void addAllToAdapter(int index, Collection<ViewedContent> contents)
    {
        adapter.items.addAll(index, contents);
        adapter.notifyItemRangeInserted(index, contents.size());
        postFocusUpdate();
    }

    @Override
    public void addAllToAdapter(Collection<ViewedContent> contents)
    {
        addAllToAdapter(adapter.items.size(), contents);
    }

    @Override
    public String getContentIdAtIndex(int index)
    {
        return FestivalComponentFacade.getContentId(adapter.items.get(index));
    }

    @Override
    public void removeFromAdapter(int index)
    {
        // The posted focus update moves focus to the new nearest row when the focused row is
        // removed.
        adapter.items.remove(index);
        adapter.notifyItemRemoved(index);
        postFocusUpdate();
    }

    @Override
    public String getContentTypeAtIndex(int index)
    {
        Content content = adapter.items.get(index).getContent();
        return content == null ? null : content.getType();
    }

    // endregion

    private void postFocusUpdate()
    {
        // Posted so it runs after the RecyclerView has laid out the change just notified.
        recyclerView.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (!userScrolled)
                {
                    // When the opened item is on screen it is centred before the focus is chosen,
                    // so it is the row picked.
                    centerOpenedItem();
                }
                updateFocus();
            }
        });
    }

    /**
     * Scrolls the item the viewer was opened on to the middle of the list.
     */
    void centerOpenedItem()
    {
        if (isFinishing() || adapter == null || viewedContent == null)
        {
            return;
        }
        // indexOf finds the item by equals; once deleteContent has removed it, nothing is
        // scrolled.
        int index = adapter.items.indexOf(viewedContent);
        if (index < 0)
        {
            return;
        }
        // Off screen: scrollToPosition only brings the row into view, so a posted pass centres it
        // once that layout is done.
        View view = layoutManager.findViewByPosition(index);
        if (view == null)
        {
            layoutManager.scrollToPosition(index);
            recyclerView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // The index is looked up again, as rows may have been added or removed before
                    // this runs.
                    View laidOut = layoutManager.findViewByPosition(adapter.items.indexOf(viewedContent));
                    if (laidOut != null)
                    {
                        scrollToMiddle(laidOut);
                    }
                    // Focus is chosen again once the scrolled-to row is centred.
                    updateFocus();
                }
            });
        }
        else
        {
            scrollToMiddle(view);
        }
    }

    private void scrollToMiddle(View view)
    {
        // The snap helper gives the distance from the row's centre to the list's centre: a row
        // centred at 1200 in a list centred at 800 gives dy 400.
        int[] distance = snapHelper.calculateDistanceToFinalSnap(layoutManager, view);
        if (distance != null && (distance[0] != 0 || distance[1] != 0))
        {
            recyclerView.scrollBy(distance[0], distance[1]);
        }
    }

    /**
     * Focuses the content row whose middle is nearest the middle of the list and masks the others.
     */
    void updateFocus()
    {
        if (isFinishing() || adapter == null)
        {
            return;
        }
        // Middle of the list in its own coordinates, the ones child top and bottom use.
        int middle = recyclerView.getHeight() / 2;
        CinemaViewHolder nearest = null;
        int nearestDistance = Integer.MAX_VALUE;
        List<CinemaViewHolder> contentRows = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++)
        {
            View child = recyclerView.getChildAt(i);
            CinemaViewHolder holder = (CinemaViewHolder) recyclerView.getChildViewHolder(child);
            // End rows and spinners are never focused, nor are rows on their way out that no
            // longer have an adapter position.
            if (!CinemaAdapter.isContentRow(holder.getItemViewType()) || holder.getAdapterPosition() == RecyclerView.NO_POSITION)
            {
                continue;
            }
            contentRows.add(holder);
            // Example: list height 1600, middle 800; a row from 500 to 1100 is 0 away, one from
            // 1100 to 1700 is 600 away. On a tie the first child wins, as the comparison is
            // strict.
            int distance = Math.abs((child.getTop() + child.getBottom()) / 2 - middle);
            if (distance < nearestDistance)
            {
                nearestDistance = distance;
                nearest = holder;
            }
        }
        for (CinemaViewHolder holder : contentRows)
        {
            // Only other rows that are playing are masked and paused; the rest are left as they
            // are.
            if (holder != nearest && holder.isPlaying())
            {
                holder.showFocusMask();
                // The mask pauses only a video whose player is ready; the command also holds one still loading.
                holder.dispatchCommand(COMMAND_PAUSE);
            }
        }
        if (nearest != null)
        {
            Content content = adapter.items.get(nearest.getAdapterPosition()).getContent();
            // The nearest row is refocused when it is not playing or holds other content than last
            // time; a row already playing the same content gets no repeated resume.
            if (!nearest.isPlaying() || !content.getId().equals(focusedContentId))
            {
                focusedContentId = content.getId();
                nearest.onContentFocused(content);
                // Focus resumes only a video whose player is ready; the command also starts one still loading.
                nearest.dispatchCommand(COMMAND_RESUME);
            }
        }
    }

    private void commandFocusedRow(int command)
    {
        if (recyclerView == null || adapter == null)
        {
            return;
        }
        for (int i = 0; i < recyclerView.getChildCount(); i++)
        {
            CinemaViewHolder holder = (CinemaViewHolder) recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            // Only content rows that are playing get the lifecycle command.
            if (CinemaAdapter.isContentRow(holder.getItemViewType()) && holder.isPlaying())
            {
                holder.dispatchCommand(command);
            }
        }
    }

    /**
     * The rows of the viewer: content (image and text), video, YouTube, the end row ("empty") and the
     * spinner of a page in flight.
     */
    static class CinemaAdapter extends RecyclerView.Adapter<CinemaViewHolder>
    {
        /**
         * Id of the placeholder item that addSpinner inserts.
         */
        static final String SPINNER_ID = "-100";
        /**
         * Content types that make a row a spinner or an end row instead of content.
         */
        static final String TYPE_NAME_SPINNER = "spinner";
        static final String TYPE_NAME_EMPTY = "empty";

        /**
         * View types; isContentRow groups the first three, the only ones focused, shown, hidden
         * and released.
         */
        static final int TYPE_CONTENT = 0;
        static final int TYPE_VIDEO = 1;
        static final int TYPE_YOUTUBE = 2;
        static final int TYPE_EMPTY = 3;
        static final int TYPE_SPINNER = 4;

        final List<ViewedContent> items = new ArrayList<>();
        /**
         * Set through setAdapterReachedTop and setAdapterReachedBottom and never reset here.
         */
        boolean reachedTop;
        boolean reachedBottom;

        private final Screen.CinemaScreen screen;
        private final CinemaPresenter presenter;

        CinemaAdapter(Screen.CinemaScreen screen, CinemaPresenter presenter)
        {
            this.screen = screen;
            this.presenter = presenter;
        }

        static boolean isContentRow(int viewType)
        {
            return viewType == TYPE_CONTENT || viewType == TYPE_VIDEO || viewType == TYPE_YOUTUBE;
        }

        @Override
        public int getItemCount()
        {
            return items.size();
        }

        /**
         * Videos and GIFs play in the video row, except a video whose first remote asset is a
         * YouTube one; every other kind (image, text) is a content row.
         */
        @Override
        public int getItemViewType(int position)
        {
            // Example: a video item whose video type is remote_assets and whose first asset's
            // source is youtube gives TYPE_YOUTUBE; the same item with any other first source
            // gives TYPE_VIDEO.
            ViewedContent viewedContent = items.get(position);
            String type = viewedContent.getContent().getType();
            if (TYPE_NAME_SPINNER.equals(type))
            {
                return TYPE_SPINNER;
            }
            if (TYPE_NAME_EMPTY.equals(type))
            {
                return TYPE_EMPTY;
            }
            if (viewedContent.isVideo())
            {
                Content content = viewedContent.getContent();
                // A gif keeps its clip under getGif, any other video type under getVideo.
                Video video = "gif".equals(type) ? content.getGif() : content.getVideo();
                if (video != null && "remote_assets".equals(video.getType()))
                {
                    List<RemoteAsset> assets = video.getRemoteAssets();
                    // Only the first remote asset's source decides: a YouTube first asset makes
                    // the whole item a YouTube row.
                    if (assets != null && !assets.isEmpty() && "youtube".equals(assets.get(0).getSource()))
                    {
                        return TYPE_YOUTUBE;
                    }
                }
                return TYPE_VIDEO;
            }
            return TYPE_CONTENT;
        }

        @Override
        public CinemaViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            switch (viewType)
            {
                case TYPE_VIDEO:
                    return VideoRowFactory.createVideoHolder(inflater, parent, screen, presenter);
                case TYPE_YOUTUBE:
                    return YoutubeRowFactory.createYoutubeHolder(inflater, parent, screen, presenter);
                case TYPE_EMPTY:
                    return EmptyRowFactory.createEmptyHolder(inflater, parent);
                case TYPE_SPINNER:
                    return LoadingRowFactory.createLoadingHolder(inflater, parent);
                case TYPE_CONTENT:
                    return ContentRowFactory.createContentHolder(inflater, parent, screen, presenter);
                default:
                    // The bad type is reported before the throw ends the row's creation.
                    CinemaPresenter.reportError(TrackingRequest.CLIENT_ERROR_CINEMA_ADAPTER_ILLEGAL_VIEWTYPE, "Illegal cinema view type " + viewType);
                    throw new IllegalArgumentException("Illegal cinema view type " + viewType);
            }
        }

        @Override
        public void onBindViewHolder(CinemaViewHolder holder, int position)
        {
            ViewedContent viewedContent = items.get(position);
            switch (holder.getItemViewType())
            {
                case TYPE_VIDEO:
                    // Each row type binds through its own factory; the holder casts match the
                    // types onCreateViewHolder built.
                    VideoRowFactory.bindVideo((CinemaVideoHolder) holder, viewedContent);
                    break;
                case TYPE_YOUTUBE:
                    YoutubeRowFactory.bindYoutube((CinemaYoutubeViewHolder) holder, viewedContent);
                    break;
                case TYPE_EMPTY:
                    // The end rows take the height that lets their neighbour stop mid-screen.
                    int count = items.size();
                    // The neighbours of the end rows are items 1 and count - 2: with 5 items they
                    // are 1 and 3; with a single item both are null.
                    ViewedContent first = count > 1 ? items.get(1) : null;
                    ViewedContent last = count > 1 ? items.get(count - 2) : null;
                    EmptyRowFactory.bindBoundaryRow(holder, position, count, first, last);
                    break;
                case TYPE_SPINNER:
                    // A spinner row has nothing to bind.
                    break;
                default:
                    // Content rows land here.
                    ContentRowFactory.bindContent(holder, viewedContent);
                    break;
            }
        }

        @Override
        public void onViewAttachedToWindow(CinemaViewHolder holder)
        {
            super.onViewAttachedToWindow(holder);
            if (isContentRow(holder.getItemViewType()))
            {
                // Only content rows hear when they enter or leave the window.
                holder.onShow();
            }
        }

        @Override
        public void onViewDetachedFromWindow(CinemaViewHolder holder)
        {
            if (isContentRow(holder.getItemViewType()))
            {
                holder.onHide();
            }
            super.onViewDetachedFromWindow(holder);
        }

        @Override
        public void onViewRecycled(CinemaViewHolder holder)
        {
            if (isContentRow(holder.getItemViewType()))
            {
                // A content row being recycled gets the release command before its holder serves
                // another item.
                holder.dispatchCommand(COMMAND_RELEASE);
            }
            super.onViewRecycled(holder);
        }
    }
}
