/*
 * Edits the logged-in user's profile. The constructor captures the model's user login and screen
 * component, and onStart applies style and title and fills the view from that login. saveProfile
 * writes changed fields straight onto the same login object. A new username is checked locally for
 * length and format, then against the server's validity URL, and the account is saved only after a
 * successful reply; other changes save at once. Saves go through model.updateAccount, and the
 * weakly held listener reports the result. An avatar picked by the user is written to a temp file,
 * cached and kept as a pending preview until the next save.
 */
package com.daltaro.presenters;

import android.graphics.Bitmap;
import android.net.Uri;

import com.daltaro.AppUtils;
import com.daltaro.api.ApiException;
import com.daltaro.api.callback.WeakCallerCallback;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Model;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.Preview;
import com.daltaro.model.festival.User;
import com.daltaro.model.festival.UserLogin;
import com.daltaro.model.festival.UsernameValidation;
import com.daltaro.screen.style.EditProfileStyle;
import com.daltaro.mvp.view.EditProfileView;
import com.daltaro.net.Requests;
import com.daltaro.utils.AvatarManager;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Presenter for editing profile.
 * Binds the EditProfileView data.
 */
public class EditProfilePresenter {

  private EditProfileView view;
  private Model model;
  Model.ModelListener listener;
  /**
   * Read once in the constructor. populateView checks it for null, but applyChanges dereferences
   * it directly, so saving needs a logged-in user.
   */
  UserLogin userLogin;
  /**
   * Pending avatar from onAvatarSelected; it only counts as a change when it differs from the
   * login's current preview.
   */
  Preview avatarPreview;
  /**
   * True while a new username has been set on the login but has not yet passed the server check;
   * the validation callback clears it on success.
   */
  private boolean usernameChanged;
  private Screen.EditProfileScreen screen;

  public EditProfilePresenter(EditProfileView view) {
    this.view = view;
    model = Model.getInstance();
    listener = new EditProfileListener(this);
    userLogin = model.getUserLogin();
    // May be null; onStart then skips style and title but still fills the view.
    screen = (Screen.EditProfileScreen) model.getComponent(view.getClass());
  }

  public void onStart() {
    model.addListener(listener, Model.Event.ACCOUNT_UPDATE);
    if (screen != null) {
      view.setStyle(new EditProfileStyle(screen));
      view.setTitle(screen.getTitle());
    }
    populateView();
  }

  public void onStop() {
    model.removeListener(listener, Model.Event.ACCOUNT_UPDATE);
  }

  /**
   * Update account with new changes.
   * @param name the name
   * @param userName the username
   * @param tagline the tagline
   */
  public void saveProfile(String name, String userName, String tagline) {
    // applyChanges has already set the new values on the login object before any server reply,
    // even when saving is deferred.
    if (applyChanges(name, userName, tagline)) {
      // Example: name unchanged, username changed to "new_name", which passes local checks, so the
      // flag is true and saving waits for UsernameValidationCallback instead of happening here.
      if (usernameChanged) {
        String url = ComponentFacade.getNetworkResources().getUsernameValidityURL();
        Requests.validateUsername(new UsernameValidationCallback(this), url, userName);
      } else {
        saveAccount();
      }
    }
  }

  /**
   * On avatar selected.
   * @param bitmap the selected image
   */
  public void onAvatarSelected(Bitmap bitmap) {
    if (bitmap != null) {
      // If writing the temp file fails or the file is missing, the pending avatar and the view
      // stay unchanged.
      File file = AppUtils.saveBitmapToTempFile(bitmap);
      if (file != null && file.exists()) {
        Uri uri = Uri.fromFile(file);
        AvatarManager.cacheAvatar(uri);
        avatarPreview = User.initializePreview(uri.toString());
        view.setProfileAvatar(avatarPreview);
      }
    }
  }

  /**
   * Apply any changes picked up by the view. Save those changes to
   * the underlying data model
   *
   * @param name the name
   * @param userName the username
   * @param tagline the tagline
   * @return a boolean to indicate if changes was made.
   */
  private boolean applyChanges(String name, String userName, String tagline) {
    boolean isChanged = false;

    // A null argument means the field was not supplied and leaves the stored value alone.
    if (name != null && !name.equals(userLogin.getName())) {
      userLogin.setName(name);
      isChanged = true;
    }

    // If the new username fails local checks, isUsernameValid has already notified the view. The
    // username is not applied, but other changed fields still make the method return true, so the
    // account saves with the old username. Example: "Bad Name" fails the lowercase pattern, takes
    // the else branch and clears the flag.
    if (userName != null && !userName.equals(userLogin.getUsername()) && isUsernameValid(userName)) {
      userLogin.setUsername(userName);
      usernameChanged = true;
      isChanged = true;
    } else if (userName == null || !userName.equals(userLogin.getUsername())) {
      // Reset unless the username is the one still awaiting a successful server check.
      usernameChanged = false;
    }

    if (tagline != null && !tagline.equals(userLogin.getProfileTagline())) {
      userLogin.setProfileTagline(tagline);
      isChanged = true;
    }

    // The pending avatar is compared with the preview derived from the login, so selecting an
    // avatar equal to the current one is not a change.
    Preview preview = FestivalComponentFacade.getPreview(userLogin);
    if (avatarPreview != null && !avatarPreview.equals(preview)) {
      userLogin.setPreview(avatarPreview);
      isChanged = true;
    }

    return isChanged;
  }

  private void populateView() {
    if (userLogin != null) {
      Preview preview = FestivalComponentFacade.getPreview(userLogin);
      view.setProfileAvatar(preview);
      view.setDisplayName(userLogin.getName());
      view.setUserName(userLogin.getUsername());
      // The tagline field is filled only for the API_OWNER access level, compared
      // case-insensitively; for other users it is left unset.
      if ("API_OWNER".equalsIgnoreCase(userLogin.getAccessLevel())) {
        view.setProfileTagline(userLogin.getProfileTagline());
      }
    }
  }

  /**
   * Method that validates the username format.
   * It notifies the view in case an error is found.
   *
   * @param userName the username
   * @return a boolean that indicates if the username format is correct.
   */
  public boolean isUsernameValid(String userName) {

    // The rule is non-empty, at most 20 characters, and only lowercase letters, digits and
    // underscores. Example: a 21-character name or an empty one gets the size notice, and "Dj_1"
    // gets the format notice because of the capital D.
    if (!AppUtils.isEmpty(userName) && userName.length() <= 20) {
      if (userName.matches("[a-z0-9_]+")) {
        return true;
      } else {
        view.notifyInvalidUserNameFormat();
      }
    } else {
      view.notifyInvalidUserNameSize();
    }

    return false;
  }

  /**
   * Package-private so the validation callback can trigger the save once the username is accepted.
   */
  void saveAccount() {
    model.updateAccount(userLogin);
  }

  private static class EditProfileListener implements Model.ModelListener {

    private WeakReference<EditProfilePresenter> presenterRef;

    public EditProfileListener(EditProfilePresenter presenter) {
      presenterRef = new WeakReference<>(presenter);
    }

    /**
     * Reports success for every change event it receives; it is registered only for
     * ACCOUNT_UPDATE.
     */
    @Override
    public void onModelChanged(Model model, Model.Event event, Object eventPayload) {
      EditProfilePresenter presenter = presenterRef.get();
      if (presenter != null) {
        presenter.view.notifySaveSuccess();
      }
    }

    @Override
    public void onModelFailure(Model model, Model.Event event, Throwable e) {
      EditProfilePresenter presenter = presenterRef.get();
      if (presenter != null) {
        // Errors go to the app-wide handler instead of the view, and only while the presenter is
        // still alive.
        AppUtils.handleError(e);
      }
    }
  }

  /**
   * The presenter given to the constructor comes back as the caller argument, and the raw result
   * is cast to UsernameValidation.
   */
  static class UsernameValidationCallback extends WeakCallerCallback {

    public UsernameValidationCallback(EditProfilePresenter presenter) {
      super(presenter);
    }

    @Override
    protected void onSuccessCalled(Object object, Object caller) {
      handleValidation((UsernameValidation) object, (EditProfilePresenter) caller);
    }

    @Override
    protected void onFailureCalled(ApiException error, Object caller) {
      handleFailure(error, (EditProfilePresenter) caller);
    }

    protected void handleValidation(UsernameValidation usernameValidation, EditProfilePresenter presenter) {
      // On success the pending flag is cleared before saving. On rejection the new username stays
      // set on the login object, and the view shows the duplicate notice.
      if (usernameValidation.getSuccess()) {
        presenter.usernameChanged = false;
        presenter.saveAccount();
      } else {
        presenter.view.notifyDuplicateUserName();
      }
    }

    protected void handleFailure(ApiException error, EditProfilePresenter presenter) {
      AppUtils.handleError(error);
    }
  }
}
