/*
 * Activity that hosts the VIP pay gate screen, drawn through the PayGateView callbacks that
 * VipPayGatePresenter drives. createPage finds the views, then builds the presenter and starts it
 * with the access type and content reference taken from the launch intent. Product buttons are
 * inflated one per purchase option, and each gets the id the presenter supplies, so onClick can
 * send any id it does not recognise back as a product selection. On a successful purchase a
 * checkmark is revealed over the chosen button and kept as the pivot for the home screen reveal,
 * and a delayed task then asks the presenter to finish the flow.
 */
package com.daltaro.paygate;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.creator.unicornisland.R;
import com.daltaro.activities.BaseActivity;
import com.daltaro.activities.QuickTourActivity;
import com.daltaro.AppUtils;
import com.daltaro.UiHelper;
import com.daltaro.DisplayUtils;
import com.daltaro.model.Background;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Font;
import com.daltaro.model.PurchaseProduct;
import com.daltaro.model.TemplateImageHelper;
import com.daltaro.model.festival.ContentReference;
import com.daltaro.model.festival.ImageOnImageButton;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.utils.VideoBackgroundController;

import java.lang.ref.WeakReference;

public class VipPayGateActivity extends BaseActivity implements View.OnClickListener, PayGateView
{
	public static final String BACKGROUND_URL = "background_url";

	// Delay before the pay gate flow is finished
	public static final int PAY_GATE_CLOSE_DELAY = 700;

	public static final String IS_CALLED_FROM_TUTORIAL = "is_called_from_tutorial";
	public static final String REVEAL_ANIMATION_ENABLED = "reveal_home_screen";
	public static final String REVEAL_PIVOT_X = "reveal_pivot_x";
	public static final String REVEAL_PIVOT_Y = "reveal_pivot_y";
	/**
	 * Offset from a product button's id to the id of its checkmark image; for example, button 10
	 * gets checkmark 11.
	 */
	private static final int SUCCESS_BUTTON_ID = 1;

	/**
	 * Static but reassigned in each createPage; displaySuccessResult uses these, so they must be
	 * loaded before a success is shown.
	 */
	private static Animation animationFadeIn;
	private static Animation sizeDownAnimation;

	private ViewGroup rootLayout;
	private LinearLayout buttonProductContainer;
	private TextView vipPayGateTitle;
	private TextView vipPayGateSubTitle;
	private Button   vipPayGateTOS;
	private Button   vipPayGatePrivacy;
	private TextView vipPayGateExploreFirstButton;
	private TextView vipPayGateTakeATourButton;
	private VipPayGatePresenter presenter;
	/**
	 * Set only in displaySuccessResult; while it is null, finishPayGateAndRevealHomeScreen opens
	 * the home screen without a reveal.
	 */
	private View animationPivotPointView;
	/**
	 * Non-null only after stylizeVideoBackground, which is why the lifecycle methods check it
	 * first.
	 */
	private VideoBackgroundController videoBackgroundHelper;

	@Override
	protected void createPage(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_vip_paygate);

		// Views are found before startPayGate runs, so the view fields are set if the presenter
		// calls the stylize methods during it.
		initViews();
		setToolBar();

		Intent startIntent = getIntent();
		// The extra is cast to ContentReference and passed on to the presenter as is; when it is
		// absent the presenter receives null.
		ContentReference contentReference = (ContentReference) getIntent().getSerializableExtra("content_reference");

		boolean payGateOpenedFromWelcomeScreen = startIntent.getBooleanExtra(IS_CALLED_FROM_TUTORIAL, false);
		boolean isLoginFlow = getIntent().getBooleanExtra("load_from_login_screen", false);

		int accessType = getDestinationType(getIntent());
		presenter = new VipPayGatePresenter(this, payGateOpenedFromWelcomeScreen, isLoginFlow);
		presenter.startPayGate(accessType, contentReference);

		animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.vip_button_fade_in_anim);
		sizeDownAnimation = AnimationUtils.loadAnimation(this, R.anim.vip_buton_scale_animation);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Playback pauses and resumes with the activity's visibility.
		if (videoBackgroundHelper != null)
		{
			videoBackgroundHelper.pausePlayback();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (videoBackgroundHelper != null)
		{
			videoBackgroundHelper.startPlayback();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Billing is released only if createPage got far enough to build the presenter.
		if (presenter != null)
		{
			presenter.releaseBilling();
		}
	}

	private void initViews()
	{
		rootLayout = (ViewGroup) findViewById(R.id.vip_activity_layout);
		vipPayGateTitle = (TextView) findViewById(R.id.paygate_title);
		vipPayGateSubTitle = (TextView) findViewById(R.id.paygate_subtitle);
		vipPayGateTOS = (Button) findViewById(R.id.terms);
		vipPayGatePrivacy = (Button) findViewById(R.id.privacy);
		vipPayGateTakeATourButton = (TextView) findViewById(R.id.take_tour_button);
		vipPayGateExploreFirstButton = (TextView) findViewById(R.id.explore_first_button);
		buttonProductContainer = (LinearLayout) findViewById(R.id.pay_gate_button_container);

		vipPayGateTOS.setOnClickListener(this);
		vipPayGatePrivacy.setOnClickListener(this);
	}

	private void setToolBar()
	{
		// toolbar is a field of BaseActivity and is set here, so stylizeCloseIcon depends on
		// setToolBar having run first.
		toolbar = (Toolbar) findViewById(R.id.toolbar);
	}

	public void iconPressed(View v)
	{
		onBackPressed();
	}

	private Animator setupRevealAnimation(View target, int start)
	{
		// The reveal circle grows from radius 0 at the target's centre out to the given radius,
		// with a bouncing finish and a duration set in resources.
		int midX = target.getWidth() / 2;
		int midY = target.getHeight() / 2;

		Animator anim = ViewAnimationUtils.createCircularReveal(target, midX, midY, 0, start);
		anim.setInterpolator(new BounceInterpolator());
		anim.setDuration(getResources().getInteger(R.integer.vip_animation_half_duration));

		return anim;
	}

	private void closePayGateWithDelay()
	{
		// PayGateCloseTask holds the activity weakly, so the pending post does not keep a
		// destroyed activity in memory.
		Handler delay = new Handler();
		delay.postDelayed(new PayGateCloseTask(this), PAY_GATE_CLOSE_DELAY);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Called after the base class handles back, so the presenter can clear any progress it is
		// showing.
		presenter.hideProgress();
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent)
	{
		// Results go to the presenter first; the base implementation runs only through
		// handleActivityResult.
		presenter.onActivityResult(requestCode, responseCode, intent);
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Lets the presenter hand a result on to the base activity's own onActivityResult.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void finishPayGate()
	{
		finish();
	}

	@Override
	public void finishPayGateAndRevealHomeScreen(Background background)
	{
		// With no success checkmark shown there is no pivot, so the plain home screen launch is
		// used.
		if (animationPivotPointView == null)
		{
			finishPayGateAndOpenHomeScreen();
		}
		else
		{
			// Running animation from center of purchase button
			int[] location = new int[2];
			animationPivotPointView.getLocationInWindow(location);
			// The pivot is the checkmark's centre in window coordinates; a view at (100, 800)
			// sized 120 by 120 gives (160, 860).
			int pivotX = location[0] + animationPivotPointView.getWidth() / 2;
			int pivotY = location[1] + animationPivotPointView.getHeight() / 2;

			Class homeScreenClass = ComponentFacade.getHomeComponent().getHandler();
			Intent intent = new Intent(this, homeScreenClass);
			intent.putExtra(VipPayGateActivity.REVEAL_PIVOT_X, pivotX);
			intent.putExtra(VipPayGateActivity.REVEAL_PIVOT_Y, pivotY);
			intent.putExtra(VipPayGateActivity.REVEAL_ANIMATION_ENABLED, true);
			intent.putExtra(VipPayGateActivity.BACKGROUND_URL, background);

			// rootLayout is the shared element, matched by the paygate_shared_element_background
			// transition name, so the background carries across to the home screen.
			ActivityCompat.startActivity(this, intent,
				ActivityOptionsCompat.makeSceneTransitionAnimation(this, rootLayout, getString(R.string.paygate_shared_element_background)).toBundle());
			finishPayGate();
		}
	}

	@Override
	public void finishPayGateAndOpenHomeScreen()
	{
		AppUtils.startHomeActivity(this, getIntent());
		finishPayGate();
	}

	@Override
	public void launchActivity(Class clazz, ViewedContent viewedContent)
	{
		Intent intent = new Intent(this, clazz);
		intent.putExtra("viewed_content", viewedContent);
		startActivity(intent);
		finishPayGate();
	}

	private int getDestinationType(Intent intent)
	{
		// The access type defaults to 2 when the launch intent carries none.
		return intent.getIntExtra("access_type", 2);
	}

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case (R.id.take_tour_button):
            {
	            // The tour is started with FLAG_ACTIVITY_CLEAR_TOP before the flow is paused and
	            // then completed.
	            AppUtils.startActivityWithFlags(this, QuickTourActivity.class, getIntent(), Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            presenter.pauseFlow();
	            presenter.completeFlow();
	            break;
            }
            case (R.id.explore_first_button):
            {
	            // Explore first resumes the flow instead of pausing it, then completes it.
	            presenter.resumeFlow();
	            presenter.completeFlow();
	            break;
            }
            case (R.id.terms):
            {
	            presenter.loadTerms();
	            break;
            }
	        case (R.id.privacy):
	        {
		        presenter.openPrivacyPage();
		        break;
	        }
            default:
            {
	            // Any other id is taken to be a product button, because
	            // initAndStylizeSubscriptionButton gives those buttons the presenter's ids and
	            // this listener.
	            presenter.onProductSelected(v.getId());
	            break;
            }
        }
    }

	@Override
	public void initAndStylizeSubscriptionButton(com.daltaro.model.festival.Button buttonModel, int buttonId, PurchaseProduct purchaseProduct)
    {
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated without attaching so the container's layout params apply, then added by hand.
		View rootView = inflater.inflate(R.layout.pay_gate_button_layout, buttonProductContainer, false);
		buttonProductContainer.addView(rootView);

		Button displayButton = (Button) rootView.findViewById(R.id.button_vip_gate);
		ImageView result = (ImageView) rootView.findViewById(R.id.button_vip_gate_result);

		displayButton.setId(buttonId);
	    // The checkmark's id is derived from the button's id so displaySuccessResult can find both
	    // with only the button id.
	    result.setId(buttonId + SUCCESS_BUTTON_ID);
		displayButton.setOnClickListener(this);
	    // Clearing the transformation method stops the button from changing the case of its text,
	    // so it shows the model's text exactly.
	    displayButton.setTransformationMethod(null);
	    buttonModel.setupButton(new TextViewButtonCallback(displayButton));

	    buttonModel.getBackground().setStrokeColor(buttonModel.getColorBorder());
	    // The border width comes from the model in dp and is converted to pixels for the stroke.
	    int buttonBorderWidthInPx = DisplayUtils.dpToPx(getResources().getDisplayMetrics(),
			    buttonModel.getWidthBorder());
	    buttonModel.getBackground().setStrokeWidth(buttonBorderWidthInPx);

	    int buttonHeight = (int) getResources().getDimension(R.dimen.pay_gate_button_height);
	    // A corner radius equal to the full button height is more than half that height, which
	    // rounds the ends completely.
	    buttonModel.getBackground().setRoundedCornerRadius(buttonHeight);
	    // The styled background is applied to the checkmark image, not to the button itself.
	    buttonModel.getBackground().stylizeViewBackground(result);
    }

	@Override
	public void stylizeTakeTourButton(com.daltaro.model.festival.Button buttonModel)
	{
		vipPayGateTakeATourButton.setOnClickListener(this);
		vipPayGateTakeATourButton.setVisibility(View.VISIBLE);
		vipPayGateTakeATourButton.setTransformationMethod(null);
		buttonModel.setupButton(new TextViewButtonCallback(vipPayGateTakeATourButton));
	}

	@Override
	public void stylizeExploreFirstButton(com.daltaro.model.festival.Button buttonModel)
	{
		vipPayGateExploreFirstButton.setOnClickListener(this);
		vipPayGateExploreFirstButton.setVisibility(View.VISIBLE);
		vipPayGateExploreFirstButton.setTransformationMethod(null);
		buttonModel.setupButton(new TextViewButtonCallback(vipPayGateExploreFirstButton));
	}

	@Override
	public void stylizeTOS(CharSequence title, Font font, int color)
	{
		UiHelper.applyStyle(vipPayGateTOS, font, color);
		vipPayGateTOS.setTransformationMethod(null);
		vipPayGateTOS.setText(title);
	}

	@Override
	public void stylizePrivacy(CharSequence title, Font font, int color)
	{
		UiHelper.applyStyle(vipPayGatePrivacy, font, color);
		vipPayGatePrivacy.setTransformationMethod(null);
		vipPayGatePrivacy.setText(title);
	}

	@Override
	public void stylizeBackground(Background background)
	{
		background.stylizeViewBackground(rootLayout);
	}

	@Override
	public void stylizeVideoBackground(Background background)
	{
		videoBackgroundHelper = new VideoBackgroundController(this, background, true);
		videoBackgroundHelper.attach(rootLayout);
	}

	@Override
	public void stylizeCloseIcon(ImageOnImageButton modelCloseIcon)
	{
		Drawable image = TemplateImageHelper.getImage(modelCloseIcon.getImageForeground());
		toolbar.setNavigationIcon(image);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iconPressed(v);
			}
		});
	}

	@Override
	public void stylizeTitle(CharSequence title, Font font, int color)
	{
		vipPayGateTitle.setText(title);
		UiHelper.applyStyle(vipPayGateTitle, font, color);
	}

	@Override
	public void stylizeSubTitle(CharSequence subTitle, Font font, int color)
	{
		vipPayGateSubTitle.setText(subTitle);
		UiHelper.applyStyle(vipPayGateSubTitle, font, color);
	}

	@Override
	public void displaySuccessResult(int buttonId)
	{
		// An id of -1 means no button, so nothing is animated and no close is scheduled, unlike
		// displayFailResult, which always schedules one.
		if (buttonId != -1)
		{
			Button buttonClicked = (Button) findViewById(buttonId);
			View succesCheckMark = findViewById(buttonId + SUCCESS_BUTTON_ID);
			succesCheckMark.setVisibility(View.VISIBLE);

			buttonClicked.setAnimation(sizeDownAnimation);
			succesCheckMark.setAnimation(animationFadeIn);
			buttonClicked.setText("");

			// The reveal ends at half the button's height; a 120 px button gives a radius of 60
			// px.
			int endRadius = buttonClicked.getHeight() / 2;
			Animator revealAnimation = setupRevealAnimation(succesCheckMark, endRadius);
			revealAnimation.start();
			// The listener hides the shrunk button once the size-down animation ends, leaving the
			// checkmark in its place.
			sizeDownAnimation.setAnimationListener(new AnimationEndHider(this, buttonClicked));
			// Stored so that a later finishPayGateAndRevealHomeScreen can start its reveal from
			// this checkmark.
			animationPivotPointView = succesCheckMark;

			sizeDownAnimation.start();
			animationFadeIn.start();
			closePayGateWithDelay();
		}
	}

	@Override
	public void displayFailResult(int buttonId)
	{
		closePayGateWithDelay();
	}

	private static class PayGateCloseTask implements Runnable
	{
		private WeakReference<VipPayGateActivity> activityRef;

		private PayGateCloseTask(VipPayGateActivity activity)
		{
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void run()
		{
			VipPayGateActivity activity = activityRef.get();
			// The flow is finished only while the activity still exists and is not already
			// finishing.
			if (activity != null && !activity.isFinishing())
			{
				activity.presenter.finishFlow();
			}
		}
	}

	/**
	 * Adapts a TextView to the button model's setup callbacks so one Button model can style
	 * product, tour and explore buttons alike.
	 */
	static class TextViewButtonCallback implements com.daltaro.model.festival.Button.ButtonSetupCallback
	{
		private TextView textView;

		private TextViewButtonCallback(TextView textView)
		{
			this.textView = textView;
		}

		@Override
		public void setButtonClickable(boolean clickable)
		{
			textView.setClickable(clickable);
		}

		@Override
		public void setButtonText(String text)
		{
			textView.setText(text);
		}

		@Override
		public void setButtonSubText(String subText)
		{
			// The sub text goes on a new line after the main text, so setButtonText must run first
			// or the appended text would be replaced.
			textView.append("\n" + subText);
		}

		@Override
		public void setTextFontAndColor(Font font, int color)
		{
			UiHelper.applyStyle(textView, font, color);
		}

		@Override
		public void setSubTextFontAndColor(Font font, int color)
		{
			String buttonText = textView.getText().toString();
			// Styling covers the span from the first newline to the end; for "Yearly\nBest value"
			// that is indices 6 to 17, newline included. Without a newline nothing is styled, so
			// setButtonSubText must run before this call.
			if (buttonText.indexOf('\n') != -1)
			{
				int substringStartIndex = buttonText.indexOf('\n');
				int substringEndIndex = buttonText.length();

				CharSequence subTextStyled = UiHelper.buildStyledText(font, color, substringStartIndex,
						substringEndIndex, textView.getText());
				textView.setText(subTextStyled, TextView.BufferType.SPANNABLE);
			}
		}

		@Override
		public void setButtonBackground(Background backgroundModel, boolean isRounded, int borderWidth, int borderColor)
		{
			int buttonBorderWidthInPx = DisplayUtils.dpToPx(textView.getContext().getResources().getDisplayMetrics(), borderWidth);

			// A radius of 100 rounds the corners and 0 keeps them square; the border width is
			// converted from dp to pixels.
			backgroundModel.setRoundedCornerRadius(isRounded ? 100 : 0);
			backgroundModel.setStrokeWidth(buttonBorderWidthInPx);
			backgroundModel.setStrokeColor(borderColor);
			backgroundModel.stylizeViewBackground(textView);
		}
	}

	private static class AnimationEndHider implements Animation.AnimationListener
	{
		private WeakReference<VipPayGateActivity> activityRef;
		private View view;

		public AnimationEndHider(VipPayGateActivity activity, View view)
		{
			this.activityRef = new WeakReference<>(activity);
			this.view = view;
		}

		@Override
		public void onAnimationStart(Animation animation)
		{

		}

		@Override
		public void onAnimationEnd(Animation animation)
		{
			VipPayGateActivity activity = activityRef.get();
			// The button is hidden only while the activity is still reachable through the weak
			// reference.
			if (activity != null)
			{
				view.setVisibility(View.GONE);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{

		}
	}

	@Override
	public void displaySubscriptionVerified()
	{
		// Posted to the UI thread so that callers on other threads can trigger it; the product
		// buttons are hidden and the screen closes after the usual delay.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(VipPayGateActivity.this, R.string.vip_subscription_verified_successfully, Toast.LENGTH_SHORT).show();
				buttonProductContainer.setVisibility(View.GONE);

				closePayGateWithDelay();
			}
		});
	}

	@Override
	public void showTransactionErrorAndFinish()
	{
		// Same path as verification, with an error toast: hide the products, then close after
		// PAY_GATE_CLOSE_DELAY.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(VipPayGateActivity.this, R.string.error_issue_with_purchase, Toast.LENGTH_SHORT).show();
				buttonProductContainer.setVisibility(View.GONE);

				closePayGateWithDelay();
			}
		});
	}
}
