/*
 * Shows a live video room with a chat feed, a tap-to-open comment composer, fan reactions, a
 * running duration label and a stream-ended animation. The video presenter and chat presenter call
 * back into this fragment through its view interface. Those callbacks drive one OpenTok session
 * and its single subscriber, the chat layout and the composer state. The same fragment runs either
 * in portrait or in a landscape wrapper activity, chosen by an intent extra. The two instances
 * pass chat items and an unsent comment to each other through static caches keyed by room id.
 * Visibility changes fan out to every presenter and the tilt detector, so video, socket and sensor
 * work only while the page is shown and resumed.
 */
package com.daltaro.room.livestream;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.creator.unicornisland.R;
import com.daltaro.AppUtils;
import com.daltaro.DisplayUtils;
import com.daltaro.UiHelper;
import com.daltaro.application.VictoriousApp;
import com.daltaro.chat.ForumChatFragment;
import com.daltaro.composer.ComposerEditText;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Font;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.ErrorToast;
import com.daltaro.model.festival.ForumChat;
import com.daltaro.model.festival.ForumReaction;
import com.daltaro.model.room.LiveStreamRoom;
import com.daltaro.room.RoomReceiver;
import com.daltaro.utils.TiltDetector;
import com.daltaro.view.PercentView;
import com.opentok.android.BaseVideoRenderer;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.opentok.android.SubscriberKit;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LiveStreamFragment extends Fragment implements RoomReceiver<LiveStreamRoom>, LiveRoomView
{
	/**
	 * Key under which the room is stored in the arguments bundle; the landscape intent also
	 * carries the whole arguments bundle under this key.
	 */
	public static final String ROOM_KEY = "ROOM_KEY";
	private static final String SCREEN_ORIENTATION = "screen_orientation";
	private static final String STREAM_START_TIME = "stream_start_time";
	/**
	 * Delay in ms before the reconnection bar is hidden, so a quick reconnect does not make it
	 * flicker.
	 */
	private static final int PROGRESS_BAR_HIDE_DELAY = 1000;
	private static final int VIDEO_STREAM_VIEW_FADING_OUT_TIME = 1000;
	private static final int CHAT_FADE_OUT_LENGTH_DP = 60;
	private static final int BORDER_ANIMATION_DURATION = 3000;
	/**
	 * Static so that a portrait instance and the landscape instance of the same room can hand chat
	 * items to each other; an entry is consumed and removed by resetLiveChatMessages.
	 */
	private static final Map<String, List<ForumChat>> chatCache = new HashMap<String, List<ForumChat>>();
	/**
	 * Same handoff for unsent composer text, consumed by resetComment and cleared in onDestroy.
	 */
	protected static final Map<String, String> commentCache = new HashMap<>();
	private static final int DURATION_TEXT_SIZE = 10;
	private static final int TIMER_UPDATE_PERIOD = 1000;
	protected Timer liveTimer;
	protected TextView liveTimerView;
	protected View reconnectionProgressBar;
	private LiveVideoPresenter liveStreamVideoManager;
	private LiveChatPresenter liveStreamSocketManager;
	private LiveStreamPresenter liveStreamPresenter;
	private ForumChatFragment forumChatFragment;
	private TextView errorView;
	/**
	 * Orientation of the video when the subscriber view was last laid out; null means not laid out
	 * yet for the current stream.
	 */
	private Boolean lastVideoInLandscapeMode = null;
	/**
	 * Lazily computed orientation of the current video, reset to null whenever a new stream
	 * arrives.
	 */
	private Boolean currentVideoInLandscapeMode = null;
	private Subscriber subscriber;
	private Session session;
	private String liveStreamVideoSessionId;
	private RelativeLayout liveStreamContainer;
	private String roomId;
	private AnimatorSet endingStreamAnimatorSet;
	private ViewGroup liveStreamStartEndDialog;
	private PercentView percentView;
	private View rootView;
	private View composerCover;
	protected ComposerEditText composerEditText;
	private LiveStreamChatSender liveStreamMessageDispatcher;
	private NonChatReactionHelper liveStreamNonChatReactionHelper;
	/**
	 * A value of 0 means unknown; the getters then read the size from the subscriber's stream.
	 */
	private int videoWidth = 0;
	private int videoHeight = 0;
	protected TiltDetector victoriousSensorManager;
	protected boolean composerEnabled = false;
	private Date streamStartTime;
	/**
	 * Latest requested connection state, read by the delayed runnable in
	 * showConnectionProgressCircle so that the most recent request wins.
	 */
	private boolean websocketConnected = false;

	protected ComposerDialog commentDialogWrapper = null;

	@Override
	public void setRoom( LiveStreamRoom room )
	{
		// Replaces any existing arguments, so the room must be set before the fragment is added.
		Bundle bundle = new Bundle();
		bundle.putSerializable( ROOM_KEY, room );
		this.setArguments( bundle );
	}

	/**
	 * Returns null when there are no arguments or no room under ROOM_KEY.
	 */
	private LiveStreamRoom getRoomFromFragmentArgs()
	{

		Bundle arguments = getArguments();
		if ( arguments != null )
		{
			Object room = arguments.get( ROOM_KEY );
			if ( room != null )
			{
				return ( LiveStreamRoom ) room;
			}
		}
		return null;
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		// The order matters: initViews creates the chat fragment and the reaction helper that
		// setPresenter, setLiveChat and the tracking setup below all use.
		this.rootView = inflater.inflate( R.layout.fragment_live_stream, container, false );

		LiveStreamRoom room = getRoomFromFragmentArgs();
		this.roomId = room.getId();
		this.liveStreamVideoSessionId = room.getLiveStreamVideoSessionId();
		this.initViews();

		if ( getVipForumScreen() != null )
		{
			getVipForumScreen().getBackground().stylizeViewBackground( this.rootView );
		}
		this.setPresenter( room );
		this.setLiveStream();
		this.setLiveChat();

		if ( victoriousSensorManager == null )
		{
			// The detector is created once and only starts listening when updateVisibilityHint
			// turns it on.
			victoriousSensorManager = new TiltDetector( new OrientationListener(), getContext() );
		}

		liveStreamNonChatReactionHelper.setTrackingUrls( room.getTracking().getNonchatReactionUrls(), roomId );

		return this.rootView;
	}

	protected void setPresenter( LiveStreamRoom room )
	{
		liveStreamPresenter = new LiveStreamPresenter( forumChatFragment.getFeedAdapter(), this, room );
	}

	protected Screen.ForumScreen getVipForumScreen()
	{
		return ComponentFacade.getVipForumScreen();
	}

	/**
	 * Stores the start time for the timer task and for the landscape intent. It cancels any
	 * earlier Timer so only one ticks, then updates the label immediately and every 1000 ms.
	 */
	protected void setupLiveTimer( Date streamStartTime )
	{
		this.streamStartTime = streamStartTime;
		liveTimerView = ( TextView ) rootView.findViewById( R.id.live_stream_duration );
		liveTimerView.setVisibility( View.VISIBLE );
		Font font = new Font();
		font.setFontName( "Roboto-Bold" );
		font.setFontSize( DURATION_TEXT_SIZE );
		UiHelper.applyFont( liveTimerView, font );

		if ( liveTimer != null )
		{
			liveTimer.cancel();
			liveTimer = null;
		}
		liveTimer = new Timer();
		liveTimer.scheduleAtFixedRate( new LiveTimerTask(), 0, TIMER_UPDATE_PERIOD );
	}

	/**
	 * Safe to call repeatedly; it clears the timer and hides the label.
	 */
	protected void stopLiveTimer()
	{
		if ( liveTimer != null )
		{
			liveTimer.cancel();
			liveTimer = null;
		}
		if ( liveTimerView != null )
		{
			liveTimerView.setVisibility( View.GONE );
		}
	}

	/**
	 * Collapses the chat anchor to the swipe indicator's height at the top of the parent. It also
	 * asks for the reconnection bar to be hidden after the usual delay.
	 */
	private void setLiveChatFullScreen()
	{
		this.showConnectionProgressCircle( false );

		View chatView = rootView.findViewById( R.id.live_chat_feed_top );
		View swipeIndicator = rootView.findViewById( R.id.swipe_indicator_top );
		int swipeIndicatorHeight = swipeIndicator.getMeasuredHeight();
		// Before the first layout pass the measured height is 0, so the indicator is measured with
		// unspecified specs to get its natural height.
		if ( swipeIndicatorHeight == 0 )
		{
			swipeIndicator.measure( 0, 0 );
			swipeIndicatorHeight = swipeIndicator.getMeasuredHeight();
		}
		// Width 0 because only the anchor's vertical position matters here.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( 0, swipeIndicatorHeight );
		params.addRule( RelativeLayout.ALIGN_PARENT_TOP );
		chatView.setLayoutParams( params );
		rootView.requestLayout();
	}

	/**
	 * A zero-size anchor centred vertically, which puts the chat's top edge at mid screen.
	 */
	private void setLiveChatHalfScreen()
	{
		View chatView = rootView.findViewById( R.id.live_chat_feed_top );
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( 0, 0 );
		params.addRule( RelativeLayout.CENTER_VERTICAL );
		chatView.setLayoutParams( params );
		rootView.requestLayout();
	}

	@Override
	public void runOnUIThread( Runnable runnable )
	{
		// When the fragment is detached from its activity the runnable is dropped silently.
		if ( getActivity() != null )
		{
			getActivity().runOnUiThread( runnable );
		}
	}

	@Override
	public void onResume()
	{

		super.onResume();

		// Only resumes work when the presenter already exists and the page is the visible one;
		// setUserVisibleHint covers the other order of events.
		if ( liveStreamPresenter != null && getUserVisibleHint() )
		{
			updateVisibilityHint( true );
		}

		// In the landscape instance the timer resumes from the start time passed in the intent. A
		// missing extra gives 0, so no timer is started.
		if ( isIntendedOrientationLandscape() )
		{
			setLiveChatHalfScreen();

			// Resume stream timer
			long streamStartTimeValue = getActivity().getIntent().getLongExtra( STREAM_START_TIME, 0l );

			if ( streamStartTimeValue > 0 )
			{
				setupLiveTimer( new Date( streamStartTimeValue ) );
			}

			liveStreamNonChatReactionHelper.showReactions();
		}
		else
		{
			setLiveChatFullScreen();
		}
		// Restores any comment and chat items cached by the other orientation's instance, then
		// keeps the soft keyboard hidden.
		resetComment();
		resetLiveChatMessages();
		getActivity().getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
	}

	@Override
	public void onPause()
	{
		super.onPause();

		if ( getUserVisibleHint() )
		{
			updateVisibilityHint( false );
		}

		// Lets the open composer dialog commit its text into the edit text before the fragment
		// goes to the background.
		if ( commentDialogWrapper != null )
		{
			commentDialogWrapper.confirmComment();
		}

		getActivity().getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE );
	}

	@Override
	public void onStop()
	{

		super.onStop();
		if ( liveStreamSocketManager != null )
		{
			liveStreamSocketManager.shutdown();
		}
		// Detaches the chat presenter from the reaction helper; updateVisibilityHint attaches it
		// again.
		liveStreamNonChatReactionHelper.setChatPresenter( ( LiveChatPresenter ) null );
	}

	@Override
	public void onDestroy()
	{

		super.onDestroy();
		if ( liveStreamVideoManager != null )
		{
			liveStreamVideoManager.stop();
		}
		stopLiveTimer();

		if ( endingStreamAnimatorSet != null && endingStreamAnimatorSet.isRunning() )
		{
			endingStreamAnimatorSet.cancel();
		}

		liveStreamPresenter.destroy();

		// The landscape instance leaves the chat cache entry in place, because it writes that
		// entry for the portrait instance to read in onResume.
		if ( !isIntendedOrientationLandscape() )
		{
			chatCache.remove( roomId );
		}
		commentCache.remove( roomId );
	}

	@Override
	public void setUserVisibleHint( final boolean isVisibleToUser )
	{
		super.setUserVisibleHint( isVisibleToUser );
		// Work is enabled only when the page is both visible to the user and resumed.
		updateVisibilityHint( isVisibleToUser && isResumed() );
	}

	/**
	 * Single switch for all background activity: presenter, video publishing, socket connection
	 * and tilt sensing. It also attaches the chat presenter to the reaction helper again, since
	 * onStop clears it.
	 */
	protected void updateVisibilityHint( boolean isVisibleToUser )
	{
		if ( liveStreamPresenter != null )
		{
			liveStreamPresenter.setVisible( isVisibleToUser );
		}
		if ( liveStreamVideoManager != null )
		{
			liveStreamVideoManager.setPublishing( isVisibleToUser );
		}
		if ( liveStreamSocketManager != null )
		{
			liveStreamSocketManager.setConnected( isVisibleToUser );
			liveStreamNonChatReactionHelper.setChatPresenter( liveStreamSocketManager );
		}
		if ( victoriousSensorManager != null )
		{
			victoriousSensorManager.setListening( isVisibleToUser );
		}
	}

	private void initViews()
	{
		this.addForumChatFragment();

		View contentContainerAtBottom = rootView.findViewById( R.id.composer_at_bottom );
		// The edit text itself is disabled; taps are caught by the cover view above it, which
		// opens the composer dialog.
		composerEditText = ( ComposerEditText ) contentContainerAtBottom.findViewById( R.id.comment_text );
		composerEditText.setClickable( false );
		composerEditText.setEnabled( false );

		errorView = ( TextView ) rootView.findViewById( R.id.connection_progress_view );
		String textData = getResources().getString( R.string.live_stream_failed_to_connect );
		errorView.setText( textData );

		liveStreamContainer = ( RelativeLayout ) rootView.findViewById( R.id.live_stream_container );
		liveStreamStartEndDialog = ( ViewGroup ) rootView.findViewById( R.id.live_stream_dialog_container );

		reconnectionProgressBar = rootView.findViewById( R.id.reconnect_progress_bar_container );

		ViewGroup reactionContainer = ( ViewGroup ) rootView.findViewById( R.id.live_stream_non_chat_reaction_view );
		// The second argument is true only for the portrait instance.
		liveStreamNonChatReactionHelper = new NonChatReactionHelper( reactionContainer, !isIntendedOrientationLandscape() );
		liveStreamNonChatReactionHelper.hideReactions();

		if ( isIntendedOrientationLandscape() )
		{
			rootView.findViewById( R.id.swipe_indicator_top ).setVisibility( View.GONE );
			adjustComposerView( false );
		}

		// add onclick listener
		composerCover = rootView.findViewById( R.id.composer_cover );
		composerCover.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// Taps are ignored until the socket reports a connection, and while the
				// reconnection bar is showing.
				if ( !composerEnabled  || reconnectionProgressBar.getVisibility() ==  View.VISIBLE )
				{
					return;
				}

				// The dialog and its sender are created on first tap and reused afterwards; the
				// dialog writes into composerEditText.
				if ( commentDialogWrapper == null )
				{
					liveStreamMessageDispatcher = new LiveStreamChatSender();
					Screen.ComposerScreen composerScreen = null;
					if ( getVipForumScreen() != null )
					{
						composerScreen = getVipForumScreen().getComposer();
					}

					commentDialogWrapper = new ComposerDialog( getActivity(),
							liveStreamMessageDispatcher,
							composerScreen,
							composerEditText );
				}
				commentDialogWrapper.show();
			}
		} );

		// The composer starts disabled; socketConnectionEnabled or onWebsocketStateChanged enables
		// it.
		enableComposer( false );
	}

	protected void addForumChatFragment()
	{
		FragmentManager fragmentManager = getChildFragmentManager();
		forumChatFragment = new ForumChatFragment();

		// The transaction commits asynchronously, yet the feed mode is set right away on the same
		// instance.
		fragmentManager.beginTransaction().replace( R.id.livechat_fragment_container, forumChatFragment, "livechat" ).commit();
		forumChatFragment.setFeedMode( 2 );
	}

	/**
	 * Only applies in the landscape instance. It narrows the composer to leave room for the heart
	 * reaction, or widens it when reactions are hidden.
	 */
	private void adjustComposerView( boolean reactionShown )
	{
		if ( !isIntendedOrientationLandscape() || rootView == null )
		{
			return;
		}

		ViewGroup reactionContainer = ( ViewGroup ) rootView.findViewById( R.id.live_stream_non_chat_reaction_view );
		View contentContainerAtBottom = rootView.findViewById( R.id.composer_at_bottom );
		RelativeLayout.LayoutParams composerLayoutParams = ( RelativeLayout.LayoutParams ) contentContainerAtBottom.getLayoutParams();
		int containerWidth;
		if ( reactionShown )
		{
			View heartIcon = reactionContainer.findViewById( R.id.heart_reaction );
			heartIcon.measure( 0, 0 );

			// Example: with a 1920 px window, a 96 px heart, 40 px of side margins and a 75 px
			// resource gap, the width is 1920 - (96 + 40 + 75) = 1709.
			containerWidth = getWindowSize().x;
			containerWidth -= ( heartIcon.getMeasuredWidth() + composerLayoutParams.leftMargin
					+ composerLayoutParams.rightMargin + VictoriousApp.getAppResources().getDimensionPixelSize( R.dimen.dp_twenty_five ) );
		}
		else
		{
			// getWindowSize already returns the long side as x in landscape, so this is the full
			// landscape width minus one small gap.
			containerWidth = getWindowSize().x - VictoriousApp.getAppResources().getDimensionPixelSize( R.dimen.dp_fourteen );
		}

		composerLayoutParams.width = containerWidth;
		contentContainerAtBottom.setLayoutParams( composerLayoutParams );

		View separator = rootView.findViewById( R.id.composer_separator );
		RelativeLayout.LayoutParams separatorLayoutParams = ( RelativeLayout.LayoutParams ) separator.getLayoutParams();
		if ( reactionShown )
		{
			// With reactions shown, the separator ends a fixed gap short of the composer's right
			// edge.
			separatorLayoutParams.rightMargin = VictoriousApp.getAppResources().getDimensionPixelSize( R.dimen.dp_thirty );
			separatorLayoutParams.width = containerWidth - separatorLayoutParams.rightMargin;
		}
		else
		{
			// Without reactions, the separator gets equal margins on both sides and spans the rest
			// of the window.
			separatorLayoutParams.rightMargin = VictoriousApp.getAppResources().getDimensionPixelSize( R.dimen.dp_fourteen );
			separatorLayoutParams.leftMargin = separatorLayoutParams.rightMargin;
			separatorLayoutParams.width = getWindowSize().x - separatorLayoutParams.leftMargin - separatorLayoutParams.rightMargin;
		}
		separator.setLayoutParams( separatorLayoutParams );
	}

	private void setLiveChat()
	{
		// Without a forum screen configuration no chat presenter is made; the composer then stays
		// disabled and LiveStreamChatSender sends nothing.
		Screen.ForumScreen forumScreen = getVipForumScreen();
		if ( forumScreen != null )
		{
			forumChatFragment.getFeedAdapter().showEmptyView();
			// A socket chat presenter is created only when the network layer source has exactly
			// this name.
			if ( "webSocket.networkLayer".equals( forumScreen.getNetworkLayerSource().getName() ) )
			{
				liveStreamSocketManager = new LiveChatPresenter( AppUtils.getAndroidId( getContext().getApplicationContext() ),
						roomId, forumScreen.getNetworkResources(), this );
				liveStreamNonChatReactionHelper.setChatPresenter( liveStreamSocketManager );
			}
			this.stylizeCommentTextView( getVipForumScreen().getComposer() );
		}
	}

	/**
	 * Applies the composer configuration's background, font, text colour, hint and hint colour to
	 * the edit text.
	 */
	protected void stylizeCommentTextView( Screen.ComposerScreen composerData )
	{
		composerEditText.setBackgroundColor( composerData.getColorInputTextArea() );
		UiHelper.applyFontAndColor( composerEditText, composerData.getFontText(), composerData.getColorText() );
		composerEditText.setHint( composerData.getInputTextPrompt() );
		composerEditText.setHintTextColor( composerData.getColorTextPlaceholder() );
	}

	/**
	 * One-shot handoff: cached items replace the feed and are then removed, so a later resume does
	 * not apply them again.
	 */
	private void resetLiveChatMessages()
	{
		List<ForumChat> chatList = chatCache.get( roomId );
		if ( chatList != null && !chatList.isEmpty() && forumChatFragment != null )
		{
			forumChatFragment.getFeedAdapter().showEmptyView();
			forumChatFragment.getFeedAdapter().setItems( chatList );
			forumChatFragment.setFeedMode( 2 );
			chatCache.remove( roomId );
		}
	}

	protected void resetComment()
	{
		String comment = commentCache.get( roomId );
		// Null or empty cached text is ignored; otherwise it is applied once and removed.
		if ( !TextUtils.isEmpty( comment ) )
		{
			composerEditText.setText( comment );
			commentCache.remove( roomId );
		}
	}

	/**
	 * Called before switching between portrait and landscape instances. The counterpart instance
	 * restores the state in onResume.
	 */
	protected void updateChatCache()
	{
		if ( forumChatFragment != null )
		{
			List<ForumChat> chatList = forumChatFragment.getFeedAdapter().getCurrentItems();
			chatCache.put( roomId, chatList );
		}

		// Blank text is not cached. Non-blank text is cached untrimmed and the field is cleared.
		if ( !composerEditText.getText().toString().trim().isEmpty() )
		{
			commentCache.put( roomId, composerEditText.getText().toString() );
			composerEditText.setText( "" );
		}
	}

	private void setLiveStream()
	{
		// The video presenter gets the API key from resources and the session id from the room.
		String apiKey = getResources().getString( R.string.tokbox_api_key );
		liveStreamVideoManager = new LiveVideoPresenter( this, apiKey, liveStreamVideoSessionId );
	}

	@Override
	public void onWebsocketStateChanged( boolean shouldShowProgressBar )
	{

		// hide error toast view in case it is still showing
		if ( errorView.getVisibility() == View.VISIBLE )
		{
			errorView.setVisibility( View.GONE );
		}

		// True means the socket is connecting: the timer stops, reactions hide and the chat moves
		// to half screen with the composer widened.
		if ( shouldShowProgressBar )
		{
			stopLiveTimer();
			liveStreamNonChatReactionHelper.hideReactions();
			setLiveChatHalfScreen();
			adjustComposerView( false );
		}
		else
		{
			// Once connected, the landscape instance keeps half-screen chat; portrait goes full
			// screen only while no video is subscribed.
			if ( isIntendedOrientationLandscape() )
			{
				setLiveChatHalfScreen();
			}
			else if ( subscriber == null )
			{
				setLiveChatFullScreen();
			}
		}

		// The composer is enabled exactly when no progress bar is requested.
		enableComposer( !shouldShowProgressBar );
		this.showConnectionProgressCircle( shouldShowProgressBar );
	}

	private void enableComposer( boolean isEnabled )
	{
		composerCover.setClickable( isEnabled );
		this.composerEnabled = isEnabled;
	}

	private void setErrorToastVisibility( final boolean visibility )
	{
		// Presenter callbacks may arrive off the main thread, so the change is posted to the UI
		// thread there.
		if ( AppUtils.isMainThread() )
		{
			errorView.setVisibility( visibility ? View.VISIBLE : View.GONE );
		}
		else
		{
			getActivity().runOnUiThread( new Runnable()
			{
				@Override
				public void run()
				{
					errorView.setVisibility( visibility ? View.VISIBLE : View.GONE );
				}
			} );
		}
	}

	@Override
	public void showConnectionProgressCircle( final boolean shouldShowProgressBar )
	{

		websocketConnected = !shouldShowProgressBar;
		// Showing takes effect on the next frame, while hiding waits 1000 ms.
		int connectionProgressBarVisibilityDelayTime = shouldShowProgressBar ? 0 : PROGRESS_BAR_HIDE_DELAY;

		rootView.postDelayed( new Runnable()
		{
			@Override
			public void run()
			{
				// The runnable reads the latest flag, not the one captured at posting. Example: a
				// hide at 0 ms and a show at 300 ms leave the bar visible, because at 1000 ms the
				// flag is false and the bar is already visible, so the hide does nothing.
				if ( websocketConnected || reconnectionProgressBar.getVisibility() != View.VISIBLE )
				{
					reconnectionProgressBar.setVisibility( websocketConnected ? View.GONE : View.VISIBLE );
				}
			}
		}, connectionProgressBarVisibilityDelayTime );
	}

	@Override
	public void onConnectionFailed()
	{
		// On failure the reconnection bar gives way to the error label, and live extras are
		// removed.
		showConnectionProgressCircle( false );
		setErrorToastVisibility( true );

		stopLiveTimer();
		liveStreamNonChatReactionHelper.hideReactions();
		adjustComposerView( false );

		// The subscriber is kept; only its view fades out over 1000 ms.
		fadingOutVideoStreamView();
	}

	private void fadingOutVideoStreamView()
	{
		if ( subscriber != null )
		{
			if ( subscriber.getView() != null )
			{
				subscriber.getView().animate().alpha( 0.0f ).
						setDuration( VIDEO_STREAM_VIEW_FADING_OUT_TIME ).
						start();
			}
		}
	}

	/**
	 * stylizes the connection error label
	 *
	 * @param errorToast toast (error message) to be applied on the connection error label
	 */
	@Override
	public void stylizeErrorView( ErrorToast errorToast )
	{
		if ( errorToast != null )
		{
			UiHelper.applyStyle( errorView, errorToast.getFontTitle(), errorToast.getColorTitle() );
			errorToast.getBackground().stylizeViewBackground( errorView );
		}
	}

	/**
	 * tears down the live stream video session
	 */
	@Override
	public void destroyLiveSessionScreen()
	{

		// Unsubscribes before disconnecting so the subscriber is released from a still-open
		// session. The session field is not cleared here; resetLiveSession does that.
		if ( session != null )
		{
			if ( subscriber != null )
			{
				session.unsubscribe( subscriber );
			}
			session.disconnect();
		}

		removeSubscriber();
		stopLiveTimer();
		setLiveChatFullScreen();
		liveStreamNonChatReactionHelper.hideReactions();
		adjustComposerView( false );
	}

	@Override
	public void setupLiveSessionScreen()
	{

		// Nothing to lay out without a subscriber, or when the video's orientation matches the
		// last layout. lastVideoInLandscapeMode is null only before the first layout of a stream.
		if ( subscriber == null || ( lastVideoInLandscapeMode != null && lastVideoInLandscapeMode == isLandscapeVideo() ) )
		{
			return;
		}

		Point screenDimension = getWindowSize();
		// A portrait video in a landscape window ends the landscape activity, returning to the
		// portrait instance.
		boolean shouldStartNewActivity = !isLandscapeVideo() && screenDimension.x > screenDimension.y;

		if ( shouldStartNewActivity )
		{
			finishLandscapeActivity();
		}
		else
		{
			// The subscriber view is re-added so the new container size and the fill scale style
			// take effect.
			liveStreamContainer.removeAllViews();
			setVideoContainerLayoutParams();
			subscriber.setStyle( BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FILL );
			liveStreamContainer.addView( subscriber.getView() );
			this.adjustChatViewTop();
			// Recording the orientation makes later dimension callbacks with the same orientation
			// no-ops.
			lastVideoInLandscapeMode = currentVideoInLandscapeMode;
		}
	}

	@Override
	public void onStreamReceived( Stream stream, SubscriberKit.VideoListener videoListener )
	{

		if ( isDetached() || !isVisible() ) // the fragment may be in a invalid state when callback called
		{
			return;
		}

		// Only a different stream triggers a subscription. The cached size and orientation are
		// reset so they are read from the new stream.
		if ( subscriber == null || subscriber.getStream() != stream )
		{
			lastVideoInLandscapeMode = null;
			currentVideoInLandscapeMode = null;
			videoWidth = 0;
			videoHeight = 0;

			setErrorToastVisibility( false );
			subscribeToStream( stream, videoListener );
			liveStreamPresenter.setStream( stream );
			// The duration label counts from the stream's creation time, not from when this device
			// subscribed.
			setupLiveTimer( stream.getCreationTime() );
			liveStreamNonChatReactionHelper.showReactions();
			adjustComposerView( true );
		}
	}

	/**
	 * Sizes the video container from the real screen size, without the landscape swap that
	 * getWindowSize applies.
	 */
	private void setVideoContainerLayoutParams()
	{
		Point windowSize = AppUtils.getScreenSize( getContext() );
		RelativeLayout.LayoutParams params;
		if ( isLandscapeVideo() && windowSize.x < windowSize.y )
		{ // landscape video in portrait mode device
			int width = windowSize.x; // fill device in width

			// set video view height according to the video aspect ratio
			int height = getVideoHeight() * width / getVideoWidth();
			params = new RelativeLayout.LayoutParams( width, height );

			Resources resources = VictoriousApp.getAppResources();
			params.bottomMargin = resources.getDimensionPixelOffset( R.dimen.dp_ten );

			// Tells the reaction helper where the video ends on screen.
			int containerBottom = ( int ) ( height + liveStreamContainer.getY() );
			liveStreamNonChatReactionHelper.setVideoBottom( containerBottom );
			rootView.findViewById( R.id.swipe_indicator_top ).setVisibility( View.GONE );
		}
		else if ( !( isLandscapeVideo() ) && windowSize.x > windowSize.y )
		{ // portrait video in landscape mode device
			int height = windowSize.y;
			// Example: a 720x1280 video on a 1920x1080 screen gives a width of 720 * 1080 / 1280 =
			// 607.
			int width = getVideoWidth() * height / getVideoHeight();
			params = new RelativeLayout.LayoutParams( width, height );
		}
		else
		{ // other cases, set full screen
			params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
			liveStreamNonChatReactionHelper.resetPosition();
			if ( windowSize.x < windowSize.y )
			{
				rootView.findViewById( R.id.swipe_indicator_top ).setVisibility( View.VISIBLE );
			}
		}
		params.addRule( RelativeLayout.CENTER_HORIZONTAL );
		liveStreamContainer.setLayoutParams( params );

	}

	/**
	 * Requires a subscriber with a stream when the cached value is 0.
	 */
	private int getVideoWidth()
	{
		if ( videoWidth == 0 )
		{
			videoWidth = subscriber.getStream().getVideoWidth();
		}
		return videoWidth;
	}

	private int getVideoHeight()
	{
		if ( videoHeight == 0 )
		{
			videoHeight = subscriber.getStream().getVideoHeight();
		}
		return videoHeight;
	}

	private void adjustChatViewTop()
	{

		View chatView = rootView.findViewById( R.id.live_chat_feed_top );
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( 0, 0 );

		Point windowSize = getWindowSize();
		// The chat sits below the video only for a landscape video in a portrait window; in every
		// other case it uses the centred anchor.
		if ( !isLandscapeVideo() || windowSize.x >= windowSize.y ) // portrait video, or video in landscape mode device
		{
			params.addRule( RelativeLayout.CENTER_VERTICAL );
		}
		else
		{
			params.addRule( RelativeLayout.BELOW, R.id.live_stream_container );
		}

		chatView.setLayoutParams( params );
	}

	/**
	 * Returns false without a stream. Square video counts as portrait, as in the dimension
	 * handler's width > height test.
	 */
	private boolean isLandscapeVideo()
	{
		if ( subscriber == null || subscriber.getStream() == null )
		{
			return false;
		}
		else if ( currentVideoInLandscapeMode == null )
		{
			currentVideoInLandscapeMode = getVideoHeight() < getVideoWidth();
		}
		return currentVideoInLandscapeMode;
	}

	/**
	 * subscribe to video stream
	 *
	 * @param stream        the video stream
	 * @param videoListener listener for a video subscriber client
	 */
	private void subscribeToStream( Stream stream, SubscriberKit.VideoListener videoListener )
	{
		// Subscribes only when a session exists and the page is visible and resumed; otherwise the
		// stream is not shown.
		if ( session != null && getUserVisibleHint() && isResumed() )
		{
			if ( subscriber != null )
			{
				removeSubscriber();
			}
			subscriber = new Subscriber( getContext(), stream );
			subscriber.setVideoListener( videoListener );
			session.subscribe( subscriber );
		}
	}

	@Override
	public void onStreamDropped( Session session, Stream stream )
	{

		if ( subscriber != null )
		{
			// Only the current stream's subscriber is removed. The ending animation, timer stop
			// and reaction hiding run for any dropped stream while a subscriber exists.
			if ( subscriber.getStream().equals( stream ) )
			{
				removeSubscriber();
			}

			startEndingStreamAnimation();

			stopLiveTimer();
			liveStreamNonChatReactionHelper.hideReactions();
			adjustComposerView( false );
		}
	}

	/**
	 * The view is removed before the subscriber is destroyed. The null marks that no video is
	 * shown, which other methods check.
	 */
	private void removeSubscriber()
	{
		if ( subscriber != null )
		{
			liveStreamContainer.removeView( subscriber.getView() );
			subscriber.destroy();
			subscriber = null;
		}
	}

	private void startEndingStreamAnimation()
	{

		CircleImageView imageView = ( CircleImageView ) liveStreamStartEndDialog.findViewById( R.id.live_stream_creator_avatar );
		// Falls back to the launcher icon when the creator avatar is missing or its bitmap has
		// been recycled.
		if ( liveStreamPresenter.getCreatorAvatar() != null && !liveStreamPresenter.getCreatorAvatar().isRecycled() )
		{
			imageView.setImageBitmap( liveStreamPresenter.getCreatorAvatar() );
		}
		else
		{
			imageView.setImageResource( R.mipmap.ic_launcher );
		}

		liveStreamStartEndDialog.setVisibility( View.VISIBLE );

		ObjectAnimator showEndingStreamDialog = createFadeInOutDialogAnimator( true );

		percentView = ( PercentView ) liveStreamStartEndDialog.findViewById( R.id.percent_view );
		// The percent view starts from white on a transparent colour.
		percentView.setColors( Color.WHITE, 0 );

		ValueAnimator videoProgressUpdater = ValueAnimator.ofFloat( 0, 100.0f );
		videoProgressUpdater.addUpdateListener( new VideoProgressUpdater() );
		videoProgressUpdater.setDuration( BORDER_ANIMATION_DURATION );

		ObjectAnimator hideEndingStreamDialog = createFadeInOutDialogAnimator( false );

		endingStreamAnimatorSet = new AnimatorSet();
		// Runs in sequence: fade in for 1000 ms, progress 0 to 100 over 3000 ms, fade out for 1000
		// ms, 5 s in all. onDestroy cancels the set if it is still running.
		endingStreamAnimatorSet.playSequentially( showEndingStreamDialog, videoProgressUpdater, hideEndingStreamDialog );
		endingStreamAnimatorSet.start();
	}

	@Override
	public void connectToSession( String apiKey, String sessionId, String token, Session.SessionListener sessionListener )
	{
		// The listeners hold the fragment only weakly, so the session does not keep a destroyed
		// fragment reachable. They are registered before connect so that no callback is missed.
		session = new Session( getContext(), apiKey, sessionId );
		session.setSessionListener( sessionListener );
		session.setReconnectionListener( new ReconnectionHandler( this ) );
		session.setStreamPropertiesListener( new StreamPropertiesHandler( this ) );
		session.connect( token );
	}

	@Override
	public void resetLiveSession()
	{
		// Disconnects and forgets the session, so subscribeToStream does nothing until
		// connectToSession runs again.
		if ( session != null )
		{
			session.disconnect();
			session = null;
		}
	}

	@Override
	public void socketConnectionEnabled()
	{
		enableComposer( true );
	}

	@Override
	public void socketConnectionDisabled()
	{
		enableComposer( false );
	}

	@Override
	public void displaySocketMessage( ForumChat message )
	{
		// Incoming socket messages go through the presenter, which owns the feed adapter.
		liveStreamPresenter.addChatMessage( message );
	}

	@Override
	public void updateFanReaction( ForumReaction fanReaction )
	{
		// Reactions can arrive before initViews has created the helper, hence the null check.
		if ( liveStreamNonChatReactionHelper != null )
		{
			liveStreamNonChatReactionHelper.showFanReaction( fanReaction );
		}
	}

	/**
	 * Turning the connection off and on again forces the socket to reconnect, for example after
	 * the video session reconnects.
	 */
	private void restartWebsocket()
	{
		if ( liveStreamSocketManager != null )
		{
			liveStreamSocketManager.setConnected( false );
			liveStreamSocketManager.setConnected( true );
		}
	}

	/**
	 * creates the ObjectAnimator to fade in/out the dialog which displays before/after the video stream
	 *
	 * @param isFadeIn whether to fade in or fade out the dialog
	 * @return an ObjectAnimator represent the fade-in/out animation
	 */
	private ObjectAnimator createFadeInOutDialogAnimator( boolean isFadeIn )
	{
		// Defaults to a fade out from 1 to 0 and is replaced by the reverse for a fade in.
		PropertyValuesHolder fadeIn = PropertyValuesHolder.ofFloat( "alpha", 1.0f, 0.0f );

		if ( isFadeIn )
		{
			fadeIn = PropertyValuesHolder.ofFloat( "alpha", 0.0f, 1.0f );
		}

		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder( liveStreamStartEndDialog, fadeIn );
		animator.setDuration( VIDEO_STREAM_VIEW_FADING_OUT_TIME );
		// Only the fade-out listener does any cleanup, in FadeAnimatorListener.onAnimationEnd.
		animator.addListener( new FadeAnimatorListener( isFadeIn ) );

		return animator;
	}

	@Override
	public int getFadeOutLength()
	{
		// Converts the 60 dp constant to pixels with the current display metrics.
		return DisplayUtils.dpToPx( getResources().getDisplayMetrics(), CHAT_FADE_OUT_LENGTH_DP );
	}

	/**
	 * Starts the full screen fragment activity
	 */
	private void startLandscapeActivity()
	{
		// Stops all work here, commits the dialog text and caches chat and comment before the
		// landscape instance starts and reads them.
		updateVisibilityHint( false );
		if ( commentDialogWrapper != null )
		{
			commentDialogWrapper.confirmComment();
		}
		updateChatCache();

		Intent intent = new Intent();
		intent.setClassName( getContext(), LiveStreamWrapperActivity.class.getName() );
		// CLEAR_TOP keeps a single landscape wrapper on top of any existing one for this task.
		intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
		// Passes the whole arguments bundle, so the new instance can find the room inside it under
		// ROOM_KEY.
		intent.putExtra( LiveStreamFragment.ROOM_KEY, this.getArguments() );
		intent.putExtra( SCREEN_ORIENTATION, Configuration.ORIENTATION_LANDSCAPE );

		if ( streamStartTime != null )
		{
			// Sent as epoch milliseconds, which onResume reads back to continue the duration
			// label.
			intent.putExtra( STREAM_START_TIME, streamStartTime.getTime() );
		}

		getActivity().startActivity( intent );
	}

	/**
	 * Ends the full screen fragment activity
	 */
	private void finishLandscapeActivity()
	{
		// Mirror of startLandscapeActivity: saves state for the portrait instance, then stops work
		// and finishes this activity.
		if ( commentDialogWrapper != null )
		{
			commentDialogWrapper.confirmComment();
		}
		updateChatCache();
		updateVisibilityHint( false );
		getActivity().finish();
	}

	/**
	 * Uses the swapped window size, so in the landscape instance this is false even if the device
	 * reports portrait.
	 */
	private boolean isWindowInPortraitMode()
	{
		Point screenSize = getWindowSize();
		return screenSize.x < screenSize.y;
	}

	/**
	 * whether desired orientation of this activity is landscape
	 *
	 * @return whether this activity is landscape mode or not
	 */
	private boolean isIntendedOrientationLandscape()
	{
		// Reads the extra set by startLandscapeActivity. Without an activity, or without the
		// extra, the instance is treated as portrait.
		return getActivity() != null && getActivity().getIntent().getIntExtra( SCREEN_ORIENTATION, Configuration.ORIENTATION_PORTRAIT ) == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Returns the window size, swapped to landscape when landscape orientation is intended
	 *
	 * @return window size
	 */
	private Point getWindowSize()
	{
		// Example: a reported 1080x1920 in the landscape instance becomes 1920x1080, and a
		// relayout is requested.
		Point screenSize = AppUtils.getScreenSize( getContext() );
		if ( screenSize.x < screenSize.y && isIntendedOrientationLandscape() )
		{
			int temp = screenSize.x;
			screenSize.x = screenSize.y;
			screenSize.y = temp;
			rootView.requestLayout();
		}

		return screenSize;
	}

	/**
	 * Switches instances when the device tilts: portrait to landscape for a landscape video, and
	 * back out of the landscape instance when the detector reports isLandscape true.
	 */
	private class OrientationListener implements TiltDetector.TiltListener
	{
		@Override
		public void onTiltChanged( boolean isLandscape )
		{

			// Tilt callbacks can arrive after the fragment has left its activity.
			if ( isDetached() || getActivity() == null )
			{
				return;
			}

			// Requires a portrait window and a landscape video; portrait videos never open the
			// landscape instance.
			if ( !isLandscape && isWindowInPortraitMode() && isLandscapeVideo() )
			{ // portrait mode and landscape video
				startLandscapeActivity();
			}
			else if ( isLandscape && isIntendedOrientationLandscape() )
			{
				finishLandscapeActivity();
			}
		}
	}

	private class VideoProgressUpdater implements ValueAnimator.AnimatorUpdateListener
	{
		@Override
		public void onAnimationUpdate( ValueAnimator animation )
		{
			// Draws the ending dialog's border progress from 0 to 100 as the animator advances.
			Float animatedValue = ( Float ) animation.getAnimatedValue();
			percentView.setPercentage( animatedValue );
		}
	}

	private class FadeAnimatorListener implements Animator.AnimatorListener
	{
		private final boolean fadeIn;

		private FadeAnimatorListener( boolean fadeIn )
		{
			this.fadeIn = fadeIn;
		}

		@Override
		public void onAnimationStart( Animator animation )
		{
		}

		@Override
		public void onAnimationEnd( Animator animation )
		{

			// After the final fade out, the progress is reset for next time, the dialog is hidden
			// and chat returns to full screen.
			if ( !fadeIn )
			{
				percentView.setPercentage( 0.0f );

				liveStreamStartEndDialog.setVisibility( View.GONE );

				setLiveChatFullScreen();
			}
		}

		@Override
		public void onAnimationCancel( Animator animation )
		{
		}

		@Override
		public void onAnimationRepeat( Animator animation )
		{
		}
	}

	private class LiveStreamChatSender implements ComposerDialog.CommentSubmitListener
	{
		@Override
		public void onCommentSubmitted(ForumChat chat )
		{
			// Chats are dropped when no socket chat presenter was created.
			if ( liveStreamSocketManager != null )
			{
				liveStreamSocketManager.sendChat( chat );
			}
		}
	}

	/**
	 * Static with a weak reference so the session cannot keep the fragment alive; callbacks after
	 * collection are ignored.
	 */
	private static class ReconnectionHandler implements Session.ReconnectionListener
	{
		private final WeakReference<LiveStreamFragment> fragmentRef;

		private ReconnectionHandler( LiveStreamFragment fragment )
		{
			this.fragmentRef = new WeakReference<>( fragment );
		}

		@Override
		public void onReconnecting( Session session )
		{
		}

		@Override
		public void onReconnected( Session session )
		{
			// After a video reconnect the chat socket is restarted, and the timer restarts from
			// the saved stream start time.
			LiveStreamFragment fragment = fragmentRef.get();
			if ( fragment != null )
			{
				fragment.restartWebsocket();
				fragment.setupLiveTimer( fragment.streamStartTime );
				fragment.liveStreamNonChatReactionHelper.showReactions();
				fragment.adjustComposerView( true );
			}
		}
	}

	/**
	 * Runs on the Timer's own thread, so the label update is posted to the UI thread.
	 */
	private class LiveTimerTask extends TimerTask
	{
		@Override
		public void run()
		{
			// The update is skipped until the presenter exists.
			if ( liveStreamPresenter != null )
			{
				runOnUIThread( new Runnable()
				{
					@Override
					public void run()
					{
						liveTimerView.setText( liveStreamPresenter.getElapsedTime( streamStartTime ) );
					}
				} );
			}
		}
	}

	private static class StreamPropertiesHandler implements Session.StreamPropertiesListener
	{
		private final WeakReference<LiveStreamFragment> fragmentRef;

		private StreamPropertiesHandler( LiveStreamFragment fragment )
		{
			this.fragmentRef = new WeakReference<>( fragment );
		}

		@Override
		public void onStreamHasAudioChanged( Session session, Stream stream, boolean audioEnabled )
		{
		}

		@Override
		public void onStreamHasVideoChanged( Session session, Stream stream, boolean videoEnabled )
		{
		}

		/**
		 * Caches the new size and orientation, then relayouts. setupLiveSessionScreen does nothing
		 * if the orientation has not changed.
		 */
		@Override
		public void onStreamVideoDimensionsChanged( Session session, Stream stream, int width, int height )
		{
			if ( isFragmentGone() )
			{
				return;
			}

			LiveStreamFragment fragment = fragmentRef.get();
			fragment.currentVideoInLandscapeMode = width > height;
			fragment.videoWidth = width;
			fragment.videoHeight = height;
			fragment.setupLiveSessionScreen();
		}

		@Override
		public void onStreamVideoTypeChanged( Session session, Stream stream, Stream.StreamVideoType videoType )
		{
		}

		private boolean isFragmentGone()
		{
			return ( fragmentRef.get() == null );
		}
	}
}
