/*
 * Shows the registration screen that asks for a profile picture and uploads the chosen image as
 * the account preview. The host activity must implement ProfilePictureCallback; onAttach checks
 * this, and the activity takes the photo when the camera area is tapped. The activity then passes
 * the image to applyPicture, which displays it through a FileProvider content URI and switches the
 * texts to their success versions. Later, submit sends the account update through the model. The
 * ACCOUNT_UPDATE listener is added in create and removed in onDestroy. It reports the outcome to
 * the activity and hides the progress overlay.
 */
package com.daltaro.registration.profilepicture;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.creator.unicornisland.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daltaro.AppUtils;
import com.daltaro.DisplayUtils;
import com.daltaro.UiHelper;
import com.daltaro.fragments.AbstractFragment;
import com.daltaro.model.Background;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Font;
import com.daltaro.model.Model;
import com.daltaro.model.festival.Asset;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.User;
import com.daltaro.model.festival.UserLogin;
import com.daltaro.model.registration.registration.ProfilePicture;
import com.daltaro.net.Requests;
import com.daltaro.utils.AvatarManager;

import java.io.File;

public class ProfilePictureFragment extends AbstractFragment
{
	/**
	 * Substring looked for in FileProvider's IllegalArgumentException message, to recognise an
	 * image file that lies outside every root configured for the provider.
	 */
	private static final String ERROR_ROOT_PATH_MISSING = "Failed to find configured root that contains";

	/**
	 * Implemented by the host activity. onTakePictureClicked asks it to capture an image, and the
	 * two upload methods report the result of the account update that submit starts.
	 */
	public interface ProfilePictureCallback
	{
		void onTakePictureClicked ();
		void onUploadSucceeded();
		void onUploadFailed();
	}

	private ProfilePictureCallback callback;

	private RelativeLayout root;

	private TextView descriptionText;
	private TextView takePicturePrompt;
	private FrameLayout takeProfileContainer;
	private FrameLayout progressContainer;
	private ImageView cameraIcon;
	/**
	 * The inherited screen cast to its profile-picture type for colors and fonts. It is read when
	 * the fragment instance is constructed, so it holds whatever screen was at that moment.
	 */
	private ProfilePicture profilePictureData = (ProfilePicture) screen;
	/**
	 * Image last accepted by applyPicture; it stays null until a content URI has been built for a
	 * file.
	 */
	private File profilePictureSource;

	private View.OnClickListener takeProfileListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			callback.onTakePictureClicked();
		}
	};

	/**
	 * Handles ACCOUNT_UPDATE events, such as the one submit triggers. Both paths hide the progress
	 * overlay first so it does not stay over the screen once an answer arrives.
	 */
	private Model.ModelListener profilePicUpdateListener = new Model.ModelListener()
	{
		@Override
		public void onModelChanged(Model model, Model.Event event, Object modified)
		{
			progressContainer.setVisibility(View.GONE);
			callback.onUploadSucceeded();
		}

		@Override
		public void onModelFailure(Model model, Model.Event event, Throwable error)
		{
			progressContainer.setVisibility(View.GONE);
			callback.onUploadFailed();
			Activity activity = getActivity();
			// The error goes to the app-wide handler first, and then a generic network-failure
			// toast is shown in the same activity.
			AppUtils.handleErrorInActivity(error, activity);
			String failureText = getResources().getString(R.string.modreg_failure_network_toast);
			Toast.makeText(activity, failureText, Toast.LENGTH_LONG).show();
		}
	};

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		try
		{
			// A host activity that does not implement the callback fails here, at attach time,
			// with its own name in the message, rather than at the first click.
			this.callback = (ProfilePictureCallback) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement ProfileAskCallback");
		}
	}

	@Override
	protected void create(Bundle savedState)
	{
		model.addListener(profilePicUpdateListener, Model.Event.ACCOUNT_UPDATE);
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		root = (RelativeLayout) inflater.inflate(R.layout.fragment_modreg_profile_ask, container, false);

		this.takeProfileContainer = (FrameLayout) root.findViewById(R.id.take_profile_container);
		this.descriptionText = (TextView) root.findViewById(R.id.description_text);
		this.cameraIcon = (ImageView) root.findViewById(R.id.profile_view);

		// The default asset's image replaces the camera icon only when an asset exists and its URL
		// is non-empty; otherwise the layout's own image stays.
		Asset defaultAsset = DisplayUtils.getDefaultAsset(FestivalComponentFacade.getAssets(model.getUserLogin()));
		if(defaultAsset != null)
		{
			String defaultImageUrl = defaultAsset.getImageUrl();
			if(!AppUtils.isEmpty(defaultImageUrl))
			{
				ImageLoader.getInstance().displayImage(defaultImageUrl, cameraIcon);
			}
		}

		this.takePicturePrompt = (TextView)root.findViewById(R.id.take_picture);
		this.progressContainer = (FrameLayout) root.findViewById(R.id.progress_container);

		return root;
	}

	@Override
	protected void activityCreated(Bundle savedState)
	{
		// Runs after createView, so every view field these helpers touch has already been looked
		// up.
		applyPrompt();
		applyBackground();
		applyTextStylings();
		applyProgressColor();

		this.takeProfileContainer.setOnClickListener(takeProfileListener);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		model.removeListener(profilePicUpdateListener, Model.Event.ACCOUNT_UPDATE);
	}

	private void applyPrompt()
	{
		// Prompts that are null, empty or whitespace-only leave the layout's texts in place.
		CharSequence description = ComponentFacade.getScreenPrompt(screen);
		if (description != null && !description.toString().trim().isEmpty())
		{
			this.descriptionText.setText(description);
		}

		CharSequence takePicturePrompt = ComponentFacade.getButtonPrompt(screen);
		if (takePicturePrompt != null && !takePicturePrompt.toString().trim().isEmpty())
		{
			this.takePicturePrompt.setText(takePicturePrompt);
		}
	}

	/**
	 * Unlike applyPrompt, this falls back to built-in string resources, so both texts always
	 * change once a picture has been applied.
	 */
	private void applySuccessPrompt()
	{
		CharSequence successMessage = ComponentFacade.getScreenSuccessMessage(screen);

		if (successMessage != null && !successMessage.toString().trim().isEmpty())
		{
			descriptionText.setText(successMessage);
		}
		else
		{
			descriptionText.setText(R.string.modreg_profileask_description_success);
		}

		CharSequence takePicturePrompt = ComponentFacade.getButtonSuccessMessage(screen);

		if (takePicturePrompt != null && !takePicturePrompt.toString().trim().isEmpty())
		{
			this.takePicturePrompt.setText(takePicturePrompt);
		}
		else
		{
			this.takePicturePrompt.setText(R.string.modreg_edit_profile_picture);
		}
	}

	private void applyBackground()
	{
		Background background = screen.getBackground();

		// Only solid-color backgrounds are applied; any other kind leaves the layout's background
		// unchanged.
		if(background != null && background instanceof Background.SolidColorBackground)
		{
			Background.SolidColorBackground solidColor = (Background.SolidColorBackground)background;
			int color = solidColor.getColor();
			root.setBackgroundColor(color);
		}
	}

	private void applyProgressColor()
	{
		ProgressBar bar = (ProgressBar)progressContainer.findViewById(R.id.progress_bar);
		Drawable indeterminateDrawable = bar.getIndeterminateDrawable();
		int accentSecondary = UiHelper.accentSecondaryColor;
		// SRC_IN recolours the spinner's indeterminate drawable with the app's secondary accent
		// color.
		indeterminateDrawable.setColorFilter(accentSecondary, PorterDuff.Mode.SRC_IN);
	}

	private void applyTextStylings()
	{
		int color = profilePictureData.getColorTextContent().getColor();
		descriptionText.setTextColor(color);
		Font fontHeading1 = profilePictureData.getFontHeading1();
		UiHelper.applyFont(descriptionText, fontHeading1);

		int colorLink = profilePictureData.getColorLink().getColor();
		takePicturePrompt.setTextColor(colorLink);
		Font fontButton1 = profilePictureData.getFontButton1();
		UiHelper.applyFont(takePicturePrompt, fontButton1);
	}

	public void applyPicture(File image)
	{
		try
		{
			Context context = getActivity().getApplicationContext();
			// The authority is the package name plus ".provider", and FileProvider accepts it only
			// if a provider with that authority is declared for the app.
			String authority = context.getPackageName() + ".provider";
			Uri imageUri = FileProvider.getUriForFile(context, authority, image);

			ImageLoader.getInstance().displayImage(imageUri.toString(), cameraIcon);
			applySuccessPrompt();
			// Stored only after the URI was built, so a file outside the provider roots is never
			// picked up by submit.
			profilePictureSource = image;
		}
		catch (IllegalArgumentException e)
		{
			// Only the root-path case is reported, with an app-error tracking ping carrying the
			// message and a short toast. Any other IllegalArgumentException leaves the screen as
			// it was, with no message.
			if(e.getMessage().contains(ERROR_ROOT_PATH_MISSING))
			{
				Requests.sendTrackingPingForAppError(15, e.getMessage());
				Toast.makeText(getActivity(), R.string.external_storage_error, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * With a picture, this shows the progress overlay, caches the avatar, and puts the file URI as
	 * the preview on the login, creating a new login if the model has none. It then asks the model
	 * to update the account. The answer arrives through profilePicUpdateListener.
	 */
	public void submit()
	{
		if (profilePictureSource != null)
		{
			progressContainer.setVisibility(View.VISIBLE);
			// The plain file URI is used here and for the preview, not the content URI that was
			// used for display.
			AvatarManager.cacheAvatar(Uri.fromFile(profilePictureSource));
			UserLogin userLogin = model.getUserLogin();
			if(userLogin == null)
			{
				userLogin = new UserLogin();
			}

			userLogin.setPreview(User.initializePreview(Uri.fromFile(profilePictureSource).toString()));
			model.updateAccount(userLogin);
		}
		else
		{
			callback.onUploadSucceeded();
			callback.onUploadFailed();
		}
	}
}
