/*
 * Shows one page of a quick tour and keeps its video background in step with the page's
 * visibility. createNewSubFlowPage stores the activity listener and builds the argument bundle,
 * which onCreateView reads to create a QuickTourPresenter and bind the tour data. The presenter
 * then fills the page through the view callbacks: title, background, arrow image and buttons.
 * Playback is started or paused by setUserVisibleHint, onResume, onPause and the presenter's
 * start/stop callbacks. A receiver registered in onResume passes page-selection broadcasts to the
 * presenter, and button clicks notify the presenter before asking the activity to finish.
 */
package com.daltaro.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.creator.unicornisland.R;
import com.daltaro.DisplayUtils;
import com.daltaro.UiHelper;
import com.daltaro.mvp.view.PlaybackScreenView;
import com.daltaro.model.Background;
import com.daltaro.model.Font;
import com.daltaro.model.QuickTour;
import com.daltaro.model.TemplateImage;
import com.daltaro.model.TemplateImageHelper;
import com.daltaro.presenters.QuickTourPresenter;
import com.daltaro.utils.VideoBackgroundController;

import java.io.Serializable;
import java.lang.ref.WeakReference;

public class QuickTourFragment extends Fragment
    implements PlaybackScreenView, View.OnClickListener
{
    /**
     * Bundle key under which the serialized tour data is stored by createNewSubFlowPage and read
     * back in onCreateView.
     */
    private static final String QUICK_TOUR_KEY            = "quickTourKey";
    /**
     * Used both as the arguments key for this page's component id and as the intent extra name
     * QuickTourBR reads, so broadcast senders must put the selected id under this same key.
     */
    public static final String  SUB_FLOW_COMPONENT_ID    = "sub flow component id";
    private QuickTourPresenter quickTourComponentPresenter;

    /**
     * The listener goes into a static field, so every instance shares whichever listener was
     * passed by the most recent call, and onClick uses that one.
     */
    public static QuickTourFragment createNewSubFlowPage(
        final Serializable quickTourData, final int componentId, final QuickTourActivityListener listener )
    {
        activityListener = listener;

        final QuickTourFragment fragmentPage = new QuickTourFragment();

        final Bundle args = new Bundle();
        args.putSerializable( QUICK_TOUR_KEY, quickTourData );
        args.putInt( SUB_FLOW_COMPONENT_ID, componentId );
        fragmentPage.setArguments( args );
        return fragmentPage;
    }

    @Override
    public View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState )
    {
        final View rootView = inflater.inflate( R.layout.sub_flow_component, container, false );

        final Bundle startingBundle = getArguments();

        // The cast requires the serialized data to be a QuickTour instance.
        final QuickTour quickTourData = (QuickTour) startingBundle.getSerializable( QUICK_TOUR_KEY );
        final int componentId = startingBundle.getInt( SUB_FLOW_COMPONENT_ID );

        // Views are looked up before the presenter is created and bound, so any view callbacks
        // made during bind find these fields already set.
        initViews( rootView );

        quickTourComponentPresenter = new QuickTourPresenter( this, componentId );

        quickTourComponentPresenter.bind( quickTourData );
        return rootView;
    }

    private RelativeLayout rootLayout;
    private TextView subFlowTitle;
    private ImageView subFlowIcon;
    private TextView subFlowExploreFirstButton;
    private Button subFlowVipButton;
    private VideoBackgroundController videoBackgroundHelper;
    private QuickTourBR quickTourBR;
    private static QuickTourActivityListener activityListener;


    private void initViews( final View rootView )
    {
        // The inflated root is a RelativeLayout; it later hosts the video background or receives
        // the static background style.
        rootLayout = (RelativeLayout) rootView;
        subFlowTitle = (TextView) rootView.findViewById( R.id.sub_flow_title );
        subFlowIcon = (ImageView) rootView.findViewById( R.id.sub_flow_arrow );
        subFlowExploreFirstButton = (TextView) rootView.findViewById( R.id.sub_flow_explore_first );
        subFlowVipButton = (Button) rootView.findViewById( R.id.sub_flow_vip_button );
        subFlowExploreFirstButton.setOnClickListener( this );
        subFlowVipButton.setOnClickListener( this );
    }

    /**
     * This can be called before onCreateView, while the presenter is still null, in which case
     * only the superclass is told.
     */
    @Override
    public void setUserVisibleHint( final boolean isVisibleToUser )
    {
        super.setUserVisibleHint( isVisibleToUser );

        if ( quickTourComponentPresenter != null )
        {
            // Playback is requested only when the page is both visible and resumed; for example,
            // visible but not yet resumed passes false.
            quickTourComponentPresenter.onPlaybackChanged( isVisibleToUser && isResumed() );
        }
    }

    @Override
    public void setTitle( final String titleText, final Font font, final int textColor )
    {
        subFlowTitle.setVisibility( View.VISIBLE );
        subFlowTitle.setText( titleText );
        // Clearing the transformation method shows the title exactly as given, so a style such as
        // all caps cannot reshape it.
        subFlowTitle.setTransformationMethod( null );
        UiHelper.applyStyle( subFlowTitle, font, textColor );
    }

    @Override
    public void setBackground( final Background background, final boolean isVisibleToUser )
    {
        // Only video backgrounds create a controller; for static ones videoBackgroundHelper stays
        // null, so the playback and release methods below do nothing.
        if ( background.isVideoBackground() )
        {
            videoBackgroundHelper = new VideoBackgroundController( getContext(), background,
                                                                           isVisibleToUser );
            videoBackgroundHelper.attach( rootLayout );
        }
        else
        {
            background.stylizeViewBackground( rootLayout );
        }
    }

    @Override
    public void setImageIndicator( final TemplateImage imageIndicator )
    {
        subFlowIcon.setVisibility( View.VISIBLE );
        imageIndicator.setImageUrl( imageIndicator.getImageUrl() );
        Drawable image = TemplateImageHelper.getImage( imageIndicator );
        subFlowIcon.setImageDrawable( image );
        // The slide animation starts again each time a new indicator image is set.
        Animation slideAnimation = AnimationUtils.loadAnimation( getContext(), R.anim.quicktour_slide_animation );
        subFlowIcon.startAnimation( slideAnimation );
    }

    @Override
    public void setGoVipButton( final com.daltaro.model.festival.Button vipButton )
    {
        subFlowVipButton.setVisibility( View.VISIBLE );
        vipButton.setupButton( new ButtonSetup( subFlowVipButton ) );
    }

    /**
     * Routes the model button's setup callbacks to a TextView; Button extends TextView, so this
     * one class serves both the VIP Button and the explore-first TextView, and the sub-text
     * callbacks are left empty.
     */
    static class ButtonSetup implements com.daltaro.model.festival.Button.ButtonSetupCallback
    {
        private TextView button;

        private ButtonSetup( final TextView button )
        {
            this.button = button;
        }

        @Override
        public void setButtonClickable( boolean isClickable )
        {
            button.setClickable( isClickable );
        }

        @Override
        public void setTextFontAndColor( final Font font, final int color )
        {
            UiHelper.applyStyle( button, font, color );
        }

        @Override
        public void setSubTextFontAndColor( final Font font, final int color )
        {
            // Not implemented.
        }

        @Override
        public void setButtonText( final String text )
        {
            button.setText( text );
            button.setTransformationMethod( null );
        }

        @Override
        public void setButtonSubText( final String text )
        {
            // Not implemented.
        }

        @Override
        public void setButtonBackground(
            final Background background, final boolean rounded, final int strokeWidth, final int strokeColor )
        {
            // The stroke width arrives in dp and is turned into pixels with the button's own
            // display metrics before being applied.
            final int widthInPixels = DisplayUtils.dpToPx( button.getContext().getResources().getDisplayMetrics(), strokeWidth );

            // Rounded buttons get radius 100 and square ones 0; the background is then drawn onto
            // the button with these settings.
            background.setRoundedCornerRadius( rounded ? 100 : 0 );
            background.setStrokeWidth( widthInPixels );
            background.setStrokeColor( strokeColor );

            background.stylizeViewBackground( button );
        }
    }

    @Override
    public void setExploreFirstButton( final com.daltaro.model.festival.Button exploreFirstButton )
    {
        subFlowExploreFirstButton.setVisibility( View.VISIBLE );
        subFlowExploreFirstButton.setTransformationMethod( null );
        exploreFirstButton.setupButton( new ButtonSetup( subFlowExploreFirstButton ) );
    }

    @Override
    public void unregisterBroadcastReceiver()
    {
        if ( quickTourBR != null )
        {
            getActivity().unregisterReceiver( quickTourBR );
        }
    }

    public void registerBroadcastReceiver()
    {
        // Creating the receiver only once keeps repeated onResume calls from registering it a
        // second time.
        if ( quickTourBR == null )
        {
            quickTourBR = new QuickTourBR( this );
            // Only broadcasts with this exact action string reach the receiver.
            getActivity().registerReceiver( quickTourBR, new IntentFilter( "sub flow action" ) );
        }
    }

    @Override
    public void onClick( final View v )
    {
        // The presenter is told about the click first, then the shared listener finishes the
        // activity; the VIP case also asks the listener to open the pay gate.
        switch ( v.getId() )
        {
            case R.id.sub_flow_explore_first:
                quickTourComponentPresenter.onExploreFirstClicked();
                activityListener.finishActivity();
                break;

            case R.id.sub_flow_vip_button:
                quickTourComponentPresenter.onGoVipClicked();
                activityListener.finishActivityAndStartPayGate();
                break;

            default:
                break;
        }
    }

    public interface QuickTourActivityListener
    {
        void finishActivity();

        void finishActivityAndStartPayGate();
    }

    @Override
    public void destroyBackground()
    {
        // A controller exists only for video backgrounds, so there is nothing to release for
        // static ones.
        if ( videoBackgroundHelper != null )
        {
            videoBackgroundHelper.release();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The presenter is released only after the superclass finishes its own destroy handling.
        quickTourComponentPresenter.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Video is paused whenever the fragment leaves the resumed state, whether or not this is
        // the current page.
        if ( videoBackgroundHelper != null )
        {
            videoBackgroundHelper.pausePlayback();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        registerBroadcastReceiver();
        if ( videoBackgroundHelper != null )
        {
            // Playback restarts only if it is paused and the presenter reports this page as
            // current, so pages that are not current stay paused after resuming.
            if ( videoBackgroundHelper.isPaused() && quickTourComponentPresenter.isCurrentPage() )
            {
                videoBackgroundHelper.startPlayback();
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStopPlayBack()
    {
        if ( videoBackgroundHelper != null )
        {
            videoBackgroundHelper.pausePlayback();
        }
    }

    @Override
    public void onStartPlayBack()
    {
        if ( videoBackgroundHelper != null )
        {
            videoBackgroundHelper.startPlayback();
        }
    }

    /**
     * Holds the fragment through a WeakReference, so the registered receiver does not keep the
     * fragment in memory; once it is collected, broadcasts are ignored.
     */
    static class QuickTourBR extends BroadcastReceiver
    {
        private final WeakReference<QuickTourFragment> ref;

        public QuickTourBR( final QuickTourFragment fragment )
        {
            ref = new WeakReference<>( fragment );
        }

        @Override
        public void onReceive( final Context context, final Intent intent )
        {
            final QuickTourFragment holder = ref.get();
            if ( holder != null )
            {
                // A broadcast without the extra yields -1, which is passed to onPageSelected
                // unchanged.
                final int position = intent.getIntExtra( SUB_FLOW_COMPONENT_ID, -1 );
                final QuickTourPresenter presenter = holder.quickTourComponentPresenter;
                presenter.onPageSelected( position );
            }
        }
    }
}
