/*
 * Runs either the main stage or a VIP forum stage, chosen by isMainStage. Alerts, forum refreshes
 * and forum answers start an ElapsedTimer from server and start times, then fetch content by id.
 * ContentFetchCallback routes each result by its action code to the stage, the question view or
 * the caption. Loaded content becomes StageMedia, whose stage type selects the renderer that
 * StageView creates, and renderers report start and stop through PlaybackCallbacks. When playback
 * starts, the renderer seeks to the timer's elapsed time. The flags isLoading, isPaused,
 * isContentReady and isPlaybackStarted are shared by these paths and by the connectivity listener
 * registered in the constructor.
 */
package com.daltaro.presenters;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.daltaro.AppUtils;
import com.daltaro.activities.CollapsibleStageController;
import com.daltaro.api.ViewedContentListener;
import com.daltaro.api.callback.ApiCallback;
import com.daltaro.api.callback.WeakCallerCallback;
import com.daltaro.model.Component;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.MainStageAlert;
import com.daltaro.model.Model;
import com.daltaro.model.Scaffold;
import com.daltaro.model.Screen;
import com.daltaro.model.Tracking;
import com.daltaro.model.festival.Content;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.ForumAnswer;
import com.daltaro.model.festival.ForumChat;
import com.daltaro.model.festival.ForumRefresh;
import com.daltaro.model.festival.ForumUser;
import com.daltaro.model.festival.Link;
import com.daltaro.model.festival.Media;
import com.daltaro.model.festival.NetworkResources;
import com.daltaro.model.festival.Preview;
import com.daltaro.model.festival.StageMedia;
import com.daltaro.model.festival.User;
import com.daltaro.model.festival.UserLogin;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.image.callback.ImageLoadingListener;
import com.daltaro.mvp.view.StageView;
import com.daltaro.net.Requests;
import com.daltaro.net.TrackingBuilder;
import com.daltaro.paygate.PayGateTracker;
import com.daltaro.utils.DeepLinkHandler;
import com.daltaro.utils.ElapsedTimer;
import com.daltaro.utils.EventBus;
import com.daltaro.utils.FeedTracker;
import com.daltaro.utils.StageMediaFactory;
import com.daltaro.utils.ViewedContentLoader;
import com.daltaro.utils.room.CurrentRoom;
import com.daltaro.view.StageRenderer;
import com.daltaro.vip.VipManager;

import java.lang.ref.WeakReference;

public class MainStagePresenter implements ViewedContentListener
{

    // CONSTANTS
    public static final int QUESTION_CONTENT_ID = 1;
    /**
     * Alert content is fetched with this same code, so alerts and forum refreshes both take the
     * full stage path in handleSuccess.
     */
    public static final int REFRESH_CONTENT_ID = 0;
    public static final int ANSWER_CONTENT_ID = 2;

    // INNER CLASSES ----

    public static class PlaybackCallbacks
    {
        /**
         * Held weakly so that renderers keeping these callbacks do not keep the presenter alive;
         * every method returns early once it is collected.
         */
        final WeakReference< MainStagePresenter > presenterRef;

        public PlaybackCallbacks( MainStagePresenter presenter )
        {
            presenterRef = new WeakReference<>( presenter );
        }

        public void onPlaybackStarted()
        {
            MainStagePresenter presenter = presenterRef.get();
            if ( presenter == null ) { return; }

            // Setting isContentReady first means a later showStageMedia takes the loading branch
            // instead of building a renderer straight away.
            presenter.isContentReady = true;
            presenter.setStageDisplay( true );

            // True only on the main stage with a current alert whose metadata has a non-empty
            // name.
            if ( presenter.isVipAlert( presenter.currentAlert ) )
            {
                presenter.updateTitleCardForAlert( presenter.currentContent );
            }

            if ( presenter.alertTimer != null )
            {
                // Seeks to the time the timer reports as elapsed since the alert, refresh or
                // answer started, so playback lines up with the server schedule.
                long position = presenter.alertTimer.getElapsedMillis();
                presenter.stageView.seekTo( position );
            }

            // The timer is used once. Content that arrives afterwards without a fresh alert,
            // refresh or answer is skipped by shouldSkipContent, which requires a timer.
            presenter.alertTimer = null;

            presenter.trackCellView( presenter.currentContent );
        }

        public void onPlaybackStopped()
        {
            MainStagePresenter presenter = presenterRef.get();
            if ( presenter == null ) { return; }

            // Clears both loading and ready, so the next showStageMedia builds a renderer at once
            // and setStageDisplay also animates the background.
            presenter.isLoading = false;
            presenter.isContentReady = false;
            presenter.setStageDisplay( false );
        }
    }

    // VARS
    private StageView view;

    /**
     * The current renderer. Null until createStageView first assigns one; every public stage
     * method checks for null before use.
     */
    public StageRenderer stageView;
    public final boolean isMainStage;
    /**
     * Built by a field initializer, which runs before the constructor body, so it exists for every
     * later call. StageVideoController receives it to report start and stop.
     */
    public PlaybackCallbacks playbackCallbacks = new PlaybackCallbacks( this );
    public CollapsibleStageController activityListener;
    /**
     * Set by applyAlert, applyForumRefresh and applyForumAnswer, and set back to null once
     * playback starts.
     */
    public ElapsedTimer alertTimer;
    /**
     * Image media built from stageUrl; it stays null while no non-empty stage URL has been set.
     */
    StageMedia fallbackMedia;
    private StageMedia currentMedia;
    private User currentUser;
    boolean isLoading, isPaused, isContentReady, isPlaybackStarted;
    private String stageUrl;
    /**
     * The content whose media is on the stage. It is null when fallback media is shown, so
     * tracking and title-card updates are skipped for it.
     */
    ViewedContent currentContent;
    /**
     * Id of the last content that passed shouldSkipContent. Together with currentAlert it decides
     * whether a cleared alert must reset the stage.
     */
    private String currentContentId;
    MainStageAlert currentAlert;
    private String userId;
    /**
     * Supplies the content fetch URL used for every viewed-content request.
     */
    private final NetworkResources networkResources;
    /** Kept for as long as this lives: its ViewedContentCallback holds it weakly. */
    private ViewedContentLoader viewedContentLoader;

    Screen.ForumScreen vipForumScreen;
    Scaffold scaffold;

    /**
     * Only stored and read back here; no stage logic in this class consults it.
     */
    private boolean isStageEnabled;

    // METHODS

    public MainStagePresenter( StageView view, boolean isMainStage )
    {
        this.view = view;
        this.isMainStage = isMainStage;

        this.networkResources = ComponentFacade.getNetworkResources();

        // The model is read once here, so bindStage uses the scaffold and VIP forum screen as they
        // were at construction time.
        initFromModel();
        // connectivityListener is declared at the end of the class but initialized before this
        // constructor body runs, so it is non-null here.
        registerConnectivityListener();

        Component.fetchAndTrackComponent( view.getClass() );
    }

    public void bindStage()
    {
        view.setStageClickListener();

        // The main stage takes its stage screen from the scaffold's main forum screen and adds a
        // title card. Other stages use the VIP forum screen, which must be non-null because its
        // live event is read directly.
        if ( isMainStage )
        {
            Screen.StageScreen stageScreen;
            stageScreen = stageScreenFromScaffold( scaffold );
            view.setStageScreenData( stageScreen );
            view.initTitleCard();
        }
        else
        {
            Screen.StageScreen stageScreen;
            stageScreen = stageScreenFromForum( vipForumScreen );
            view.setStageScreenData( stageScreen );
            view.initializeResponseView( vipForumScreen.getVipLiveEvent() );
            view.initializeQuestionView( vipForumScreen.getVipLiveEvent() );
        }
    }

    public void setStageUrl( String url )
    {
        stageUrl = url;
        if ( !AppUtils.isEmpty( stageUrl ) )
        {
            // Stage type 3 selects the image renderer in createStageView. The URL fills both URL
            // fields, and the duration is -1.
            fallbackMedia = new StageMedia( 3, stageUrl, stageUrl, null, -1L );
        }
    }

    public void setActivityListener( CollapsibleStageController listener )
    {
        activityListener = listener;
    }

    public void setStageEnabled( boolean enabled )
    {
        isStageEnabled = enabled;
    }

    public boolean isStageEnabled()
    {
        return isStageEnabled;
    }

    private Screen.StageScreen stageScreenFromScaffold( Scaffold scaffold )
    {
        if ( scaffold == null ) { return null; }

        Screen.ForumScreen forumScreen = scaffold.getMainForumScreen();
        if ( forumScreen == null ) { return null; }

        return forumScreen.getStageScreen();
    }

    private Screen.StageScreen stageScreenFromForum( Screen.ForumScreen forumScreen )
    {
        if ( forumScreen == null ) { return null; }

        return forumScreen.getStageScreen();
    }

    public void updateElevation( float slideOffset, float elevationThreshold )
    {
        // Offsets outside the range 0 to 1 are ignored. For example, with a threshold of 0.5, an
        // offset of 0.3 sets the elevation to zero and 0.7 sets it to fifty.
        if ( slideOffset < 0 || slideOffset > 1 ) { return; }

        if ( slideOffset < elevationThreshold )
        {
            view.setMainStageElevationToZero();
        }
        else
        {
            view.setMainStageElevationToFifty();
        }
    }

    private void createStageView()
    {
        // Type codes map to renderers: 0 video, 1 GIF, 2 YouTube, 3 image, 4 text, 5 link. Only
        // video, GIF and YouTube get playback callbacks. Any other code leaves stageView
        // unchanged. currentMedia must be non-null here.
        switch ( currentMedia.getStageType() )
        {
            case 0:
                stageView = view.createStageVideo( playbackCallbacks );
                break;
            case 1:
                stageView = view.createStageGif( playbackCallbacks );
                break;
            case 3:
                stageView = view.createStageImage();
                break;
            case 4:
                stageView = view.createStageText();
                break;
            case 2:
                stageView = view.createStageYoutube( playbackCallbacks );
                break;
            case 5:
                stageView = view.createStageLink();
                break;
        }

        if ( stageView != null )
        {
            view.generateStageView( stageView, currentMedia );
        }
    }

    public void releaseStageView( StageRenderer stageView )
    {
        if ( stageView != null )
        {
            stageView.clear();
        }
    }

    public void showFallbackMedia()
    {
        if ( !AppUtils.isEmpty( stageUrl ) )
        {
            showStageMedia( fallbackMedia, null );
        }
    }

    public void bindMediaToView( StageRenderer stageView, StageMedia stageMedia )
    {
        if ( stageView != null )
        {
            stageView.load( stageMedia );
        }
    }

    public void pauseStage()
    {
        if ( stageView != null )
        {
            stageView.hide();
        }
    }

    public void resumeStage()
    {
        isPaused = false;

        clearAlert();

        if ( stageView != null )
        {
            stageView.suspend();
        }
    }

    public void suspendStage()
    {
        isPaused = true;
        if ( stageView != null )
        {
            isPlaybackStarted = false;
            stageView.resume();
        }
    }

    public void setStagePaused( boolean paused )
    {
        if ( paused )
        {
            resumeStage();
        }
        else
        {
            suspendStage();
        }
    }

    public PlaybackCallbacks getPlaybackCallbacks()
    {
        return playbackCallbacks;
    }

    /**
     * Returns true when there is no content type or playback has already started, doing nothing
     * else. Returns false for text content. Otherwise it opens the content, marks playback as
     * started and records the paygate trigger, then returns true.
     */
    public boolean handleStageContent()
    {
        String contentType = FestivalComponentFacade.getContentType( currentContent );
        if ( contentType == null )
        {
            return true;
        }

        if ( isPlaybackStarted )
        {
            return true;
        }

        if ( "text".equalsIgnoreCase( contentType ) )
        {
            return false;
        }

        // Reached only with a non-null content type, so a renderer is expected to exist here.
        stageView.syncPosition();
        openStageLink();

        isPlaybackStarted = true;

        PayGateTracker.getInstance().setTriggerAndContent( "stage", currentContentId );

        return true;
    }

    public void onForumAnswer( ForumAnswer forumAnswer, long serverTime )
    {
        // Restarts the timer from the answer before either fetch. The answer content then feeds
        // the caption and the question content feeds the question view.
        applyForumAnswer( forumAnswer, serverTime );
        fetchViewedContent( forumAnswer.getAnswerContentId(), new ContentFetchCallback( this, ANSWER_CONTENT_ID ) );
        fetchViewedContent( forumAnswer.getQuestionContentId(), new ContentFetchCallback( this, QUESTION_CONTENT_ID ) );
    }

    public void onForumRefresh( ForumRefresh forumRefresh, long serverTime )
    {
        applyForumRefresh( forumRefresh, serverTime );
        fetchViewedContent( forumRefresh.getContentId(), new ContentFetchCallback( this, REFRESH_CONTENT_ID ) );
    }

    private void openStageLink()
    {
        Link link = currentContent.getContent().getLink();
        // A link counts as a content link only if it is non-null, is an app link, and its data
        // contains "content". Such content is loaded by id and reaches onViewed through the
        // loader's callback.
        boolean isContentLink = link != null && DeepLinkHandler.isAppLink( link.getData() ) && link.getData().contains( "content" );

        if ( isContentLink )
        {
            viewedContentLoader = new ViewedContentLoader( this );
            viewedContentLoader.loadContentById( link.getLink() );
        }
        else
        {
            stageView.syncPosition();
            onViewed( currentContent );
        }
    }

    @Override
    public void onViewed( ViewedContent viewedContent )
    {
        // The loader may deliver null, for example when a linked content cannot be loaded, and
        // then nothing opens.
        if ( viewedContent == null )
        {
            return;
        }

        trackCellClick( viewedContent );
        // VIP content may first need the paygate; other content opens its detailed page directly.
        if ( viewedContent.isVip() )
        {
            openVipContent( viewedContent );
        }
        else
        {
            view.startDetailedPage( viewedContent, "main_stage" );
        }
    }

    private void trackCellClick( ViewedContent viewedContent )
    {
        Tracking tracking = viewedContent.getContent().getTracking();
        TrackingBuilder trackingBuilder = new TrackingBuilder();
        // Fills the room and content-id macros in the cell-click tracking URLs before pinging
        // them.
        trackingBuilder.addTrackingMacro( "%%ROOM_ID%%", CurrentRoom.getInstance().getRoomName() )
                       .addTrackingMacro( "%%CONTENT_ID%%", viewedContent.getContent().getId() );

        Requests.sendTrackingPing( trackingBuilder.prepareTrackingUrls( tracking.getCellClick() ) );
    }

    private void trackCellView( ViewedContent content )
    {
        if ( content == null )
        {
            return;
        }

        Tracking tracking = content.getContent().getTracking();
        TrackingBuilder trackingBuilder = new TrackingBuilder();
        trackingBuilder.addTrackingMacro( "%%ROOM_ID%%", CurrentRoom.getInstance().getRoomName() )
                       .addTrackingMacro( "%%CONTENT_ID%%", content.getContent().getId() );

        // Called when playback starts, so a view ping is sent once per started item while a
        // current content exists.
        Requests.sendTrackingPing( trackingBuilder.prepareTrackingUrls( tracking.getCellView() ) );
    }

    public void loadImage( String url )
    {
        ImageLoader.getInstance().loadImage( url, new ImageLoadingListener( this ) );
    }

    private void openVipContent( ViewedContent vipContent )
    {
        // When VipManager says a paygate is needed, the paygate opens instead of the content;
        // otherwise the feed is tagged chat_stage before the detail page opens.
        if ( VipManager.needsPaygate() )
        {
            view.launchVipPayGate();
        }
        else
        {
            FeedTracker.setCurrentFeed( "chat_stage" );
            view.startDetailedPage( vipContent, "main_stage" );
        }
    }

    public void onAlertChanged( MainStageAlert alert )
    {
        // The alert becomes current only after applyAlert has started its fetch, so isNewAlert
        // compares against the previous alert.
        if ( shouldUpdateAlert( alert, currentAlert, isPaused ) )
        {
            applyAlert( alert );
            currentAlert = alert;
        }
    }

    public void resetStage()
    {
        clearAlert();
        stopAndReleaseStage();
    }

    void applyAlert( MainStageAlert alert )
    {
        alertTimer = new ElapsedTimer( alert.getServerTime(), alert.getStartTime() );
        fetchViewedContent( alert.getContentId(), new ContentFetchCallback( this, REFRESH_CONTENT_ID ) );
    }

    /**
     * Returns false unless isPaused is set. A null new alert never updates, but it resets the
     * stage when an alert or content is showing. Otherwise the result comes from isNewAlert.
     */
    boolean shouldUpdateAlert( MainStageAlert newAlert, MainStageAlert oldAlert, boolean isPaused )
    {
        if ( !isPaused )
        {
            return false;
        }

        if ( oldAlert == null && newAlert == null )
        {
            return false;
        }

        if ( newAlert == null )
        {
            resetStageIfNeeded();
            return false;
        }

        return isNewAlert( newAlert );
    }

    public void refreshStageVisibility( boolean isViewReady )
    {
        updateStageVisibility( isViewReady, isLoading );
    }

    public void updateStageVisibility( boolean isViewReady, boolean isLoading )
    {
        // Not ready while loading builds the renderer for currentMedia, the deferred half of
        // showStageMedia's loading branch.
        if ( !isViewReady && isLoading )
        {
            createStageView();
        }

        // Not ready and idle hides the stage, then shows the fallback image without a caption when
        // a stage URL is set.
        if ( !isViewReady && !isLoading )
        {
            view.setStageVisible( false );

            if ( !AppUtils.isEmpty( stageUrl ) )
            {
                showStageMedia( fallbackMedia, null );
                view.hideStageCaption();
            }
        }

        if ( isViewReady )
        {
            view.toggleLoadingViewVisibility( false );
        }
    }

    private void applyForumRefresh( ForumRefresh forumRefresh, long serverTime )
    {
        // Replaces any running timer, so only the latest refresh or answer sets the seek position.
        alertTimer = new ElapsedTimer( serverTime, forumRefresh.getStartTime() );
    }

    public void applyForumAnswer( ForumAnswer forumAnswer, long serverTime )
    {
        alertTimer = new ElapsedTimer( serverTime, forumAnswer.getStartTime() );
    }

    public void reopenCreatorProfile()
    {
        if ( currentUser != null )
        {
            openCreatorProfile( currentUser );
        }
    }

    /**
     * While content is ready, this only swaps state and shows the loading view; createStageView
     * then runs from updateStageVisibility once it is called not ready while loading. Otherwise
     * the renderer is built and shown immediately.
     */
    void showStageMedia( StageMedia stageMedia, ViewedContent fallbackContent )
    {
        currentMedia = stageMedia;

        if ( isContentReady )
        {
            showLoading();
            currentContent = fallbackContent;
        }
        else
        {
            currentContent = fallbackContent;
            createStageView();
            showStage();
        }
    }

    private void initFromModel()
    {
        Model model = Model.getInstance();
        UserLogin userLogin = model.getUserLogin();

        if ( userLogin != null )
        {
            userId = userLogin.getId();
        }

        vipForumScreen = ComponentFacade.getVipForumScreen();
        // Assumes the model's init data is present; a null value would throw here during
        // construction.
        scaffold = model.getInitData().getScaffold();
    }

    private void registerConnectivityListener()
    {
        EventBus.getInstance().register( 0, connectivityListener );
    }

    private void resetStageIfNeeded()
    {
        // Nothing to reset when neither an alert nor loaded content is current.
        if ( currentAlert != null || currentContentId != null )
        {
            clearAlert();
            stopAndReleaseStage();
        }
    }

    private void clearAlert()
    {
        currentAlert = null;
        isContentReady = false;
    }

    private void stopAndReleaseStage()
    {
        // The renderer is hidden but not cleared. The stop callback then clears the ready flag and
        // turns the stage display off.
        if ( view == null ) { return; }

        if ( stageView != null )
        {
            stageView.hide();
        }

        isLoading = false;
        playbackCallbacks.onPlaybackStopped();
    }

    boolean shouldSkipContent( ViewedContent viewedContent )
    {
        // No content, or no pending timer to say where playback would be, means the stage stops.
        if ( viewedContent == null || alertTimer == null )
        {
            stopAndReleaseStage();
            return true;
        }

        StageMedia stageMedia = StageMediaFactory.createStageMedia( viewedContent.getContent() );
        if ( stageMedia == null )
        {
            stopAndReleaseStage();
            return true;
        }

        long elapsedMillis = alertTimer.getElapsedMillis();
        // A duration equal to DURATION_NOT_IMPORTANT never expires. Otherwise content expires once
        // elapsed time exceeds its duration; for example, a duration of 30000 with 45000 elapsed
        // is skipped, while 20000 elapsed plays.
        boolean isValidDuration = Long.valueOf( stageMedia.getDuration() ).compareTo( Long.valueOf( StageMedia.DURATION_NOT_IMPORTANT ) ) != 0;
        boolean isContentExpired = Long.valueOf( stageMedia.getDuration() ).compareTo( elapsedMillis ) < 0;
        if ( isValidDuration && isContentExpired )
        {
            stopAndReleaseStage();
            return true;
        }

        return false;
    }

    private void showStage()
    {
        view.setStageVisible( true );
    }

    private void updateTitleCardForAlert( ViewedContent viewedContent )
    {
        // The title card changes only for alerts whose rule starts with Looping Show or Scheduled
        // Content.
        if ( currentAlert == null || !isLoopingOrScheduled( currentAlert ) )
        {
            return;
        }

        // Remembering the author lets reopenCreatorProfile open the same profile later. The author
        // and its VIP data are assumed non-null.
        currentUser = viewedContent.getAuthor();
        view.updateTitleCard( viewedContent, currentAlert.getMetaDataStageAlert().getName() );

        if ( currentUser.getVip().isActive() )
        {
            view.markUserVip();
        }

        view.scheduleStartAnimation( currentContent );
        view.scheduleStopAnimation( currentContent );
    }

    private boolean isLoopingOrScheduled( MainStageAlert alert )
    {
        String ruleEvaluated = alert.getMetaDataStageAlert().getRuleEvaluated();
        return !AppUtils.isEmpty( ruleEvaluated ) &&
               ( ruleEvaluated.startsWith( "Looping Show" ) ||
                 ruleEvaluated.startsWith( "Scheduled Content" ) );
    }

    private boolean isVipAlert( MainStageAlert alert )
    {
        return isMainStage && alert != null ? hasAlertName( alert ) : false;
    }

    private void showLoading()
    {
        isLoading = true;
        setStageDisplay( false );
        view.toggleLoadingViewVisibility( true );
    }

    private void openCreatorProfile( User user )
    {
        view.openCreatorProfile( user );
    }

    private boolean isNewAlert( MainStageAlert mainStageAlert )
    {
        // An alert is new when there is no current alert or the start times differ by at least 500
        // ms, and only when its server time is positive. For example, starts of 10000 and 10300
        // differ by 300, so the alert is not new.
        return ( currentAlert == null || Math.abs( mainStageAlert.getStartTime() - currentAlert.getStartTime() ) >= 500 )
               && mainStageAlert.getServerTime() > 0;
    }

    private boolean hasAlertName( MainStageAlert alert )
    {
        return alert.getMetaDataStageAlert() != null && !AppUtils.isEmpty( alert.getMetaDataStageAlert().getName() );
    }

    private void setStageDisplay( boolean visible )
    {
        view.setStageDisplayEnabled( visible );
        view.startAnimationLayout( visible );

        // The background animation is skipped while loading, so it is not toggled during the
        // loading view.
        if ( !isLoading )
        {
            view.startAnimationBackground( visible );
        }
    }

    private void updateQuestion( ViewedContent result )
    {
        if ( result == null || result.getContent() == null )
        {
            return;
        }

        view.updateStageQuestion( result.getAuthor(), result.getContent().getTitle() );
    }

    private void updateCaption( ViewedContent result )
    {
        if ( result == null || result.getContent() == null )
        {
            return;
        }

        Content content = result.getContent();
        // Only text content gets a caption from an answer; other types leave the caption as it is.
        if ( content == null || !"text".equals( content.getType() ) )
        {
            return;
        }

        ForumChat forumChat = buildCaptionChat( result );
        view.updateStageCaption( forumChat );
    }

    void onContentLoaded( ViewedContent result )
    {
        if ( shouldSkipContent( result ) )
        {
            return;
        }

        // Rebuilt from the same content that shouldSkipContent already checked, so it is non-null
        // here.
        currentMedia = StageMediaFactory.createStageMedia( result.getContent() );
        showStageMedia( currentMedia, result );
        Content content = result.getContent();
        // Set after the media is shown, so resetStageIfNeeded sees this content as current from
        // now on.
        currentContentId = content.getId();

        if ( isMainStage )
        {
            return;
        }

        // Only non-main stages show captions here: a non-empty title becomes a caption, otherwise
        // the caption is hidden.
        if ( !AppUtils.isEmpty( content.getTitle() ) )
        {
            ForumChat forumChat = buildCaptionChat( result );
            view.updateStageCaption( forumChat );
        }
        else
        {
            view.hideStageCaption();
        }
    }

    private ForumChat buildCaptionChat( ViewedContent viewedContent )
    {
        // Builds a chat entry whose text is the content title and whose user is the author, shown
        // with a media preview of the author's assets.
        ForumChat forumChat = new ForumChat();
        forumChat.setText( viewedContent.getContent().getTitle() );

        User user = viewedContent.getAuthor();

        Preview preview = new Preview();
        Media media = new Media();
        media.setAssets( FestivalComponentFacade.getAssets( user ) );
        preview.setType( "media" );
        preview.setMedia( media );

        ForumUser forumUser = new ForumUser.Builder().preview( preview )
                                                     .name( user.getName() ).build();

        forumChat.setUser( forumUser );
        return forumChat;
    }

    private void fetchViewedContent( String contentId, ApiCallback< ViewedContent > callback )
    {
        // userId stays null when no user was logged in at construction.
        Requests.getViewedContent( callback, networkResources.getContentFetchURL(), contentId, userId );
    }

    // LISTENERS ----

    public static class ContentFetchCallback extends WeakCallerCallback
    {
        private int action;

        public ContentFetchCallback( MainStagePresenter presenter, int action )
        {
            super( presenter );
            this.action = action;
        }

        @Override
        public void onSuccessCalled( Object result, Object caller )
        {
            handleSuccess( (ViewedContent) result, (MainStagePresenter) caller );
        }

        /**
         * Synchronized on this callback only, and each fetch creates its own callback, so results
         * of different fetches are not serialized against each other.
         */
        public synchronized void handleSuccess( ViewedContent result, MainStagePresenter presenter )
        {
            if ( result == null || result.getContent() == null )
            {
                return;
            }

            switch ( action )
            {
                case REFRESH_CONTENT_ID:
                    presenter.onContentLoaded( result );
                    // Refresh and alert results also hide any question left from an earlier
                    // answer.
                    presenter.view.hideStageQuestion();
                    break;
                case QUESTION_CONTENT_ID:
                    presenter.updateQuestion( result );
                    break;
                case ANSWER_CONTENT_ID:
                    presenter.updateCaption( result );
                    break;
            }
        }
    }

    /**
     * Connectivity events on type 0 map onto the stage: a repeatable payload calls suspendStage,
     * any other payload calls resumeStage.
     */
    private static class ConnectivityListener implements EventBus.EventListener
    {

        private final WeakReference< MainStagePresenter > presenterRef;

        private ConnectivityListener( MainStagePresenter presenter )
        {
            presenterRef = new WeakReference<>( presenter );
        }

        @Override
        public void onEvent( int type, EventBus.EventPayload payload )
        {
            MainStagePresenter presenter = presenterRef.get();

            if ( presenter != null && payload != null )
            {
                if ( payload.isRepeatable() )
                {
                    presenter.suspendStage();
                }
                else
                {
                    presenter.resumeStage();
                }
            }
        }
    }

    /**
     * Declared last, but like every field initializer it runs before the constructor body, which
     * registers it.
     */
    private EventBus.EventListener connectivityListener = new ConnectivityListener( this );
}
