/*
 * A message composer fragment for forum and live chat rooms: it manages a text box with inline
 * hashtag suggestions, an attach menu that starts camera, gallery, GIF and sticker flows, a media
 * preview, and the send action. Typing goes through TextChangeWatcher, which tracks the hashtag
 * being typed and asks ComposerPresenter to search; the presenter drives the fragment back through
 * the ComposerView methods. A chosen flow returns through onActivityResult with request code 9002,
 * and captured or picked media returns with 9300. That media goes to ThumbnailTask, which fills
 * the preview and switches on publish mode. sendChatMessages reads the shared file, bitmap, size
 * and remote fields and then clears them. onCreateView must run before any other call, because it
 * creates the presenter, the FragmentSwitcher and every view the other methods use.
 */
package com.daltaro.composer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.creator.unicornisland.R;
import com.daltaro.AppUtils;
import com.daltaro.DisplayUtils;
import com.daltaro.FragmentSwitcher;
import com.daltaro.UiHelper;
import com.daltaro.activities.WorkspaceActivity;
import com.daltaro.composer.gifsearch.GiphyFragment;
import com.daltaro.composer.hashtag.DividerDecoration;
import com.daltaro.composer.hashtag.HashtagAdapter;
import com.daltaro.composer.sticker.StickerTrayFragment;
import com.daltaro.fragments.ForumContentRequestFactory;
import com.daltaro.model.Background;
import com.daltaro.model.Font;
import com.daltaro.model.Hashtag;
import com.daltaro.model.Model;
import com.daltaro.model.Reply;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.ComposerItem;
import com.daltaro.model.festival.NetworkResources;
import com.daltaro.model.festival.UserLogin;
import com.daltaro.net.OptimistPostCallback;
import com.daltaro.utils.ForumCallbacks;
import com.daltaro.utils.ForumChatController;
import com.daltaro.utils.PermissionRequester;
import com.daltaro.video.VideoProcessor;
import com.daltaro.view.MaxHeightScrollView;
import com.daltaro.view.holder.QuestionViewHolder;
import com.google.android.exoplayer.AspectRatioFrameLayout;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Serves as the ComposerView for the ComposerPresenter it builds in onCreateView, passing key
 * events and clicks to it, and listens for touches on the text box so that open trays close.
 */
public class ComposerFragment extends Fragment implements View.OnTouchListener, ComposerView {
    public static final String FLOW_TYPE_IMAGE = "FLOW_TYPE_IMAGE";
    public static final String FLOW_TYPE_VIDEO = "FLOW_TYPE_VIDEO";
    /**
     * The flow constants are compared with the FLOW_BUNDLE_PARAM string that the flow selector
     * returns; the image and video values differ in style from the other four.
     */
    public static final String FLOW_TYPE_GIPHY = "GIFTRAY";
    public static final String FLOW_TYPE_STICKER = "STICKERTRAY";
    public static final String FLOW_TYPE_ALBUM = "LIBRARY";
    public static final String FLOW_TYPE_CAMERA = "NATIVECAMERA";
    /**
     * The child container where the GIF and sticker trays are added; the tags below are used later
     * to find and close them.
     */
    public static final int PLUGIN_CONTAINER_ID = R.id.plugin_fragment_container;
    public static final String FRAGMENT_TAG_GIPHY_MAIN_FEED = "mainfeed_giphy";
    public static final String FRAGMENT_TAG_STICKERS_MAIN_FEED = "mainfeed_stickers";
    private MaxHeightScrollView composerRootView;

    private EditText editText;
    private View hashtagDivider1;
    private View hashtagDivider2;
    private RecyclerView hashtagRecyclerView;

    private ImageView previewThumbnail;
    private ImageView previewPlayIcon;
    private AspectRatioFrameLayout composerPreviewFL;
    private View composerPreviewContainer;
    private View composerInputBorder;

    private QuestionViewHolder questionViewHolder;
    private View questionView;

    /**
     * Starts with no data; setHashTagList fills it and turnOffHashTag or clearHashTagList empties
     * it.
     */
    HashtagAdapter hashTagAdapter;
    private Model model = Model.getInstance();
    /**
     * Together with isKeyboardSendEnabled, isPublishMode and the text length, decides whether the
     * send button is shown and clickable.
     */
    private boolean isComposerEnabled;
    /**
     * When true, sending goes through the keyboard's send action and the on-screen send button
     * stays hidden.
     */
    private boolean isKeyboardSendEnabled;

    /**
     * The hashtag being typed, always starting with '#': typing "#", "c", "a" builds "#ca"; it is
     * empty when no hashtag is in progress.
     */
    private StringBuilder hashString = new StringBuilder();
    View sendButton;
    private View composerUploadMenu;

    private boolean isPublishMode;
    /**
     * Set for camera captures and for media copied from a content Uri; deleteMediaFile removes the
     * file from disk only while this is true.
     */
    boolean canDeletePreviewMediaFile;
    /**
     * mimeType, remoteUrl and remoteId come from the extras of a 9300 result and are passed on
     * with the next send.
     */
    private String mimeType;
    private String remoteUrl;
    private String remoteId;

    ComposerPresenter composerPresenter;
    /**
     * The thumbnail task still running, if any; a new result cancels an unfinished one, and the
     * task clears this field when it posts its bitmap.
     */
    private ThumbnailTask showPreviewThumbnailTask;
    private boolean hasCameraPermissions = false;
    PermissionRequester permissionsHandler;
    /**
     * The last flow picked from the selector, kept so that onPermissionsAccepted can start it
     * again after a permission grant.
     */
    private String currentFlowType;
    PermissionRequester.PermissionCallback permissionResultsCallback;
    private String roomId;
    private boolean isLiveChat;
    FragmentSwitcher fragmentTransactionManager;

    /**
     * Index in the text where the current '#' was typed; hashTagSelected replaces text starting
     * here.
     */
    private int hashTagStartSpan;
    /**
     * Raised only while hashTagSelected edits the text, so the watcher skips those edits.
     */
    private boolean isHashTagSelected;
    boolean isHashTagOn;
    /**
     * Set once attachments are enabled; only then can a backspace at position 0 offer to delete
     * the preview.
     */
    private boolean isMultiLineComposer;
    /**
     * The media file to send; null when nothing is attached.
     */
    File file;

    private OptimistPostCallback optimistPostCallback;
    private String questionUserId;
    private String questionMessage;
    private ComposerPresenter.QaAnswerCallback qaUploadListener;
    private ForumCallbacks.ForumChatListener composerSendMessageListener;
    private NetworkResources networkResources;
    /**
     * Bitmap and size set by ThumbnailTask and cleared by nullifyFile.
     */
    private Bitmap fileBitmap;
    private int fileWidth;
    private int fileHeight;

    private ViewClickListener viewClickListener;
    /**
     * Built at field initialisation and attached to the text box in onCreateView.
     */
    private TextWatcher textWatcher = new TextChangeWatcher(this);

    /**
     * Calls commit on the FragmentSwitcher created in onCreateView; in the fragment lifecycle
     * onCreateView comes before onResume, so the field is already set.
     */
    @Override
    public void onResume() {
        super.onResume();
        fragmentTransactionManager.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View composerFragmentView = inflater.inflate(R.layout.fragment_composer, container, false);

        // The presenter exists only from here on, so setControllerEventsListener and
        // getComposerListener must be called after the view is created.
        composerPresenter = new ComposerPresenter(this);
        viewClickListener = new ViewClickListener();
        permissionResultsCallback = new PermissionDeniedCallback(this);
        fragmentTransactionManager = new FragmentSwitcher(getChildFragmentManager());

        composerRootView = ((MaxHeightScrollView) composerFragmentView.findViewById(R.id.composer_root_scrollview));

        // the container border below the editor
        composerInputBorder = composerFragmentView.findViewById(R.id.composer_input_border);

        editText = (EditText) composerFragmentView.findViewById(R.id.composer_input_et);
        editText.addTextChangedListener(textWatcher);

        ComposerKeyListener keyListener = new ComposerKeyListener();
        editText.setOnKeyListener(keyListener);
        editText.setOnTouchListener(this);

        // isComposerEnabled is still false here, so the send button starts hidden and unclickable
        // until enableComposer.
        setComposerSendButton(composerFragmentView);

        composerUploadMenu = composerRootView.findViewById(R.id.composer_post_menu_button);

        // preview area containing thumbnail
        composerPreviewContainer = composerRootView.findViewById(R.id.composer_preview_container);
        composerPreviewFL = (AspectRatioFrameLayout) composerRootView.findViewById(R.id.composer_preview_fl);
        previewPlayIcon = (ImageView) composerRootView.findViewById(R.id.composer_preview_play_icon);
        previewThumbnail = (ImageView) composerRootView.findViewById(R.id.composer_preview_thumbnail);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        // Created with no tags; clicks on chips are handled by the presenter's selection listener.
        hashTagAdapter = new HashtagAdapter(null);
        hashTagAdapter.setClickListener(composerPresenter.getHashtagSelectionListener());

        hashtagDivider1 = composerFragmentView.findViewById(R.id.composer_hashtag_divider1);
        hashtagDivider2 = composerFragmentView.findViewById(R.id.composer_hashtag_divider2);

        questionView = composerFragmentView.findViewById(R.id.composer_question_view);
        questionView.setOnClickListener(viewClickListener);

        hashtagRecyclerView = (RecyclerView) composerFragmentView.findViewById(R.id.composer_hashtag_rv);
        hashtagRecyclerView.setLayoutManager(manager);
        hashtagRecyclerView.setAdapter(hashTagAdapter);

        Drawable iconDivider = ResourcesCompat.getDrawable(getResources(), R.drawable.composer_hashtag_container_divider, null);
        // Draws the divider drawable between hashtag chips, using the dp_five dimension resource
        // as spacing.
        RecyclerView.ItemDecoration vDivider =
                new DividerDecoration(iconDivider,
                        getResources().getDimensionPixelSize(R.dimen.dp_five));
        hashtagRecyclerView.addItemDecoration(vDivider);

        // The hashtag row starts hidden and appears only when setHashTagList gets a non-empty
        // list.
        setHashTagViewsVisibility(View.GONE);

        return composerFragmentView;
    }

    /**
     * Enabling switches the keyboard action to send and hides the on-screen button. Disabling
     * while the composer is enabled restores the done action and binds the send button again
     * through the root view. Disabling while the composer is disabled changes only the flag.
     */
    @Override
    public void enableKeyboardSend(boolean enable) {
        isKeyboardSendEnabled = enable;
        if (enable) {
            editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
            sendButton.setVisibility(View.GONE);
        } else if (isComposerEnabled) {
            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            setComposerSendButton(getView());
        }
    }

    /**
     * Looks up and binds the send button, then sets its visibility and clickability from the
     * current state through toggleSendButtonAlpha.
     */
    private void setComposerSendButton(View composerFragmentView) {
        sendButton = composerFragmentView.findViewById(R.id.composer_send_button);
        sendButton.setOnClickListener(viewClickListener);
        sendButton.setClickable(isComposerEnabled);

        toggleSendButtonAlpha();
    }

    public void setControllerEventsListener(ForumChatController.ControllerEventsListener controllerEventsListener) {
        composerPresenter.setListener(controllerEventsListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        composerPresenter.unregisterRoomListener();
    }

    /**
     * A null or empty list hides the row; the border under the text box is shown only in publish
     * mode.
     */
    @Override
    public void setHashTagList(List<Hashtag> tags) {
        setHashTagViewsVisibility(AppUtils.isEmpty(tags)
                ? View.GONE
                : View.VISIBLE);

        showComposerEditTextDivider(isPublishMode);
        hashTagAdapter.setData(tags);
    }

    @Override
    public void clearHashTagList() {
        hashTagAdapter.setData(null);
        setHashTagViewsVisibility(View.GONE);
    }

    /**
     * May be called from a background thread, in which case the view changes are posted to the UI
     * thread. If the fragment has no activity, only the flag changes and the views stay as they
     * were.
     */
    @Override
    public void enableComposer() {
        isComposerEnabled = true;
        if (AppUtils.isMainThread()) {
            sendButton.setClickable(true);
            editText.setEnabled(true);
            toggleSendButtonAlpha();
        } else if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendButton.setClickable(true);
                    editText.setEnabled(true);
                    toggleSendButtonAlpha();
                }
            });
        }
    }

    /**
     * Mirrors enableComposer: the flag changes at once, and views change on the UI thread only
     * while an activity is attached.
     */
    @Override
    public void disableComposer() {
        isComposerEnabled = false;
        if (AppUtils.isMainThread()) {
            sendButton.setClickable(false);
            editText.setEnabled(false);
            toggleSendButtonAlpha();
        } else if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendButton.setClickable(false);
                    editText.setEnabled(false);
                    toggleSendButtonAlpha();
                }
            });
        }
    }

    /**
     * Replaces any text with the at_x string formatted with the reply's username, moves the cursor
     * to the end and opens the keyboard.
     */
    @Override
    public void onReplyClick(Reply reply) {
        String textContent = getString(R.string.at_x, reply.getUsername());
        editText.setText(textContent);
        editText.setSelection(textContent.length());
        AppUtils.showKeyboard(getActivity(), editText);
    }

    @Override
    public void setRoomId(String id) {
        this.roomId = id;
    }

    /**
     * Shows the question panel and stores the answer callback, question text and asker id; while
     * the callback is set, sendChatMessages uses the Q&A upload types.
     */
    @Override
    public void startQAView(Screen.ForumScreen screen, String userId, String userNickname, String initialQuestion, ComposerPresenter.QaAnswerCallback callback) {
        questionViewHolder = new QuestionViewHolder(screen.getVipLiveEvent(), questionView, R.anim.open_upwards, R.anim.close_downwards);
        questionViewHolder.show();
        questionViewHolder.setQuestion(userNickname, initialQuestion);
        qaUploadListener = callback;
        questionMessage = initialQuestion;
        questionUserId = userId;
    }

    @Override
    public void hideQuestionView() {
        questionViewHolder.hide();
    }

    /**
     * Clearing the callback sends later messages down the normal path again.
     */
    @Override
    public void resetQAData() {
        qaUploadListener = null;
        questionMessage = null;
        questionUserId = null;
    }

    /**
     * Replaces the partly typed tag with the full tag and a trailing space. Example: in "hi #ca"
     * the span is 3 and hashString is "#ca" (length 3), so the range 3 to 6 is deleted and "#cat "
     * is inserted at 3, giving "hi #cat ". The flag keeps the watcher from treating these edits as
     * typing.
     */
    @Override
    public void hashTagSelected(Hashtag tag) {
        isHashTagSelected = true;
        String selectedTag = "#" + tag.getTag() + " ";
        int strLen = hashString.length();
        if (strLen > 0) {
            editText.getText().delete(hashTagStartSpan, strLen + hashTagStartSpan);
        }
        editText.getText().insert(hashTagStartSpan, selectedTag);

        turnOffHashTag();
        isHashTagSelected = false;
    }

    /**
     * Returns false so the text box still handles the touch for focus and cursor placement.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (view.getId()) {
            case R.id.composer_input_et:
                tryCloseComposerPlugins();
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * Outside live chat the composer is enabled at once; in live chat it stays as it is until
     * enableComposer is called.
     */
    public void setComposerScreen(Screen.ComposerScreen screen, NetworkResources networkResources, boolean isLiveChat) {
        this.networkResources = networkResources;
        this.isLiveChat = isLiveChat;
        if (!isLiveChat) {
            enableComposer();
        }

        if (screen != null) {
            // Defaults to the user items, which are also kept when the access level is null.
            List<ComposerItem> composerItemList = screen.getUserItems();
            UserLogin userLogin = model.getUserLogin();
            if (userLogin.getAccessLevel() != null) {
                // Compares case-insensitively: an access level of "API_OWNER" in any case selects
                // the creator items.
                if ("API_OWNER".toLowerCase().equals(userLogin.getAccessLevel().toLowerCase())) {
                    composerItemList = screen.getCreatorItems();
                } else {
                    composerItemList = screen.getUserItems();
                }
            }

            // The attach menu appears only when there is at least one item; its click handler is
            // set in setComposerWithAttachments.
            if (composerItemList.size() > 0) {
                setComposerWithAttachments(composerItemList);
                setAttachButtonVisibility(View.VISIBLE);
            } else {
                setAttachButtonVisibility(View.GONE);
            }

            stylizeComposer(screen);
        }
    }

    public void setComposerSendMessageListener(ForumCallbacks.ForumChatListener callback) {
        this.composerSendMessageListener =  callback;
    }

    public ForumCallbacks.ForumStageListener getComposerListener() {
        return composerPresenter.getComposerCallbacks();
    }

    /**
     * Trims and clears the text, then sends it. In live chat without Q&A a chat message is always
     * built. The forum request also runs outside live chat, when a file is attached, or during
     * Q&A, so a live chat message with a file goes both ways.
     */
    @Override
    public void sendChatMessages() {
        // Resets hashtag state before the text is cleared, so the suggestion row is hidden and the
        // presenter search is not left mid-word.
        turnOffHashTag();

        String message = editText.getText().toString().trim();
        editText.getText().clear();

        if (isLiveChat && qaUploadListener == null) {
            UserLogin userLogin = model.getUserLogin();

            new ChatMessageBuilder()
            .setFile(file)
            .setText(message)
            .setUserLogin(userLogin)
            .setCallback(composerSendMessageListener)
            .setUrl(remoteUrl)
            .setMimeType(mimeType)
            .send(getActivity());
        }

        if (!isLiveChat || file != null || qaUploadListener != null) {
            final ForumContentRequestFactory builder = new ForumContentRequestFactory()
                    .setRoomId(roomId)
                    .setOptimistPostCallback(optimistPostCallback)
                    .setHeight(fileHeight)
                    .setWidth(fileWidth)
                    .setFileBitmap(fileBitmap)
                    .setFile(file)
                    .setMessage(message)
                    .setRemoteId(remoteId)
                    .setRemoteURL(remoteUrl)
                    .setNetworkResources(networkResources);

            if (qaUploadListener == null) {
                // Upload type without Q&A is 0 with a file and 1 without; in Q&A it is 4 with a
                // file and 5 without.
                int uploadType = file == null ? 1 : 0;
                builder.setUploadType(uploadType);
            } else {
                int uploadType = file == null ? 5 : 4;
                builder.setQACallback(qaUploadListener)
                        .setQuestionUserId(questionUserId)
                        .setQuestionMessage(questionMessage)
                        .setUploadType(uploadType);
            }

            builder.sendForumContentEvent(getActivity());

            // The attachment is cleared only after the forum request is built, because the builder
            // reads these fields.
            nullifyFile();
        }
    }

    /**
     * mimeType, remoteId and publish mode stay as they are; deleteMediaFile also leaves publish
     * mode.
     */
    private void nullifyFile() {
        file = null;
        fileHeight = 0;
        fileWidth = 0;
        fileBitmap = null;
        remoteUrl = null;
    }

    /**
     * Request code 9300 carries media from WorkspaceActivity, and 9002 carries the flow chosen in
     * the selector dialog; any other code or a non-OK result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 9300 && resultCode == Activity.RESULT_OK) {
            // The media location arrives as a Uri in the "data" extra; when it is null nothing
            // changes.
            Uri resultUri = (Uri) data.getExtras().get("data");

            if (resultUri != null) {
                // A content Uri is copied into a file, which the composer then owns and may
                // delete. Other schemes keep the deletability set by the flow that launched.
                if ("content".equals(resultUri.getScheme())) {
                    file = AppUtils.getImageFileFromUri(getActivity(), resultUri);
                    canDeletePreviewMediaFile = true;
                } else {
                    file = AppUtils.getFileFromIntent(data);
                }
                // Without a mimeType extra the media is treated as an image.
                mimeType = data.getExtras().getString("mimeType", "image");
                remoteUrl = data.getExtras().getString("remoteURL");
                remoteId = data.getExtras().getString("remoteId");

                if (file != null && file.exists()) {
                    // An unfinished earlier task is cancelled so that its result cannot replace
                    // the new preview; a cancelled AsyncTask does not run onPostExecute.
                    if (showPreviewThumbnailTask != null) {
                        if (showPreviewThumbnailTask.getStatus() != AsyncTask.Status.FINISHED) {
                            showPreviewThumbnailTask.cancel(true);
                            showPreviewThumbnailTask = null;
                        }
                    }

                    showPreviewThumbnailTask = new ThumbnailTask(this, remoteUrl, file, mimeType);
                    showPreviewThumbnailTask.execute();
                }
            }
        } else if (requestCode == 9002 && resultCode == Activity.RESULT_OK) {
            String flowType = data.getExtras().getString("FLOW_BUNDLE_PARAM");

            if (!AppUtils.isEmpty(flowType)) {
                // Stored before the flow starts, so that a permission prompt started by that flow
                // can start it again afterwards.
                currentFlowType = flowType;

                switch (flowType) {
                    // Image and video both send the native camera tracking event; unknown flow
                    // values are ignored.
                    case FLOW_TYPE_IMAGE:
                        ComposerPresenter.sendNativeCameraTracking(roomId);
                        createImage();
                        break;
                    case FLOW_TYPE_VIDEO:
                        ComposerPresenter.sendNativeCameraTracking(roomId);
                        createVideo();
                        break;
                    case FLOW_TYPE_GIPHY:
                        ComposerPresenter.sendGifTracking(roomId);
                        openGiphyFragment();
                        break;
                    case FLOW_TYPE_STICKER:
                        ComposerPresenter.sendStickerTracking(roomId);
                        openStickerFragment();
                        break;
                    case FLOW_TYPE_ALBUM:
                        ComposerPresenter.sendLibraryTracking(roomId);
                        openLibrary();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen first appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Returns the requester's answer, which callers treat as permission to proceed; without a
     * requester it returns false.
     */
    boolean checkPermission() {
        return permissionsHandler != null
                ? permissionsHandler.requestPermissions(this)
                : false;
    }

    /**
     * Asks for gallery permission and opens the gallery only when granted; otherwise the denial
     * callback or onRequestPermissionsResult continues the flow. Picked files start out not
     * deletable.
     */
    void openLibrary() {
        permissionsHandler = new PermissionRequester(PermissionRequester.Permission.GALLERY, permissionResultsCallback);
        hasCameraPermissions = checkPermission();

        if (hasCameraPermissions) {
            ComposerPresenter.sendLibraryViewTracking(roomId);
            WorkspaceActivity.launchForRequestCode(this, 9300, WorkspaceActivity.WorkspaceMode.GALLERY_NATIVE);
            canDeletePreviewMediaFile = false;
        }
    }

    /**
     * The optimist callback is passed to the tray only when one has been set; the tray is added
     * under its tag so it can be found and closed later.
     */
    private void openStickerFragment() {
        StickerTrayFragment stickerFragment = new StickerTrayFragment();
        if (optimistPostCallback != null) {
            stickerFragment.getStickerTrayPresenter().setOptimistPostCallback(optimistPostCallback);
        }
        stickerFragment.setComposerView(this);
        startFragment(PLUGIN_CONTAINER_ID, roomId, FRAGMENT_TAG_STICKERS_MAIN_FEED, stickerFragment);
    }

    /**
     * Sends the view tracking event before the tray opens and marks later media as not deletable.
     */
    void openGiphyFragment() {
        ComposerPresenter.sendGifViewTracking(roomId);
        GiphyFragment gifSearchFragment = new GiphyFragment();
        if (optimistPostCallback != null) {
            gifSearchFragment.getGifSearchPresenter().setOptimistPostCallback(optimistPostCallback);
        }
        gifSearchFragment.getGifSearchPresenter().setComposerView(this);
        startFragment(PLUGIN_CONTAINER_ID, roomId, FRAGMENT_TAG_GIPHY_MAIN_FEED, gifSearchFragment);
        canDeletePreviewMediaFile = false;
    }

    private boolean tryCloseGiphyFragment() {
        Fragment gifSearchFragment = getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_GIPHY_MAIN_FEED);
        return tryCloseFragment(gifSearchFragment);
    }

    private boolean tryCloseStickerFragment() {
        Fragment stickerTrayFragment = getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_STICKERS_MAIN_FEED);
        return tryCloseFragment(stickerTrayFragment);
    }

    public boolean tryCloseQAPlugin() {
        return composerPresenter.closeQuestionIfOpen();
    }

    /**
     * Passes a found tray to the FragmentSwitcher's replace and reports true; returns false when
     * no tray with that tag exists.
     */
    private boolean tryCloseFragment(Fragment fragment) {
        boolean closedFragment = false;
        if (fragment != null) {
            fragmentTransactionManager.replace(fragment);
            closedFragment = true;
        }
        return closedFragment;
    }

    /**
     * Every tray receives the room id under the "ROOM_ID" argument.
     */
    private void startFragment(int container, String roomId, String tag, Fragment fragment) {
        Bundle fragmentBundle = new Bundle();
        fragmentBundle.putString("ROOM_ID", roomId);
        fragment.setArguments(fragmentBundle);
        fragmentTransactionManager.add(container, fragment, tag);
    }

    /**
     * Asks for camera permission, then opens image capture with request code 9300; captured files
     * are marked deletable.
     */
    void createImage() {
        permissionsHandler = new PermissionRequester(PermissionRequester.Permission.CAMERA, permissionResultsCallback);
        hasCameraPermissions = checkPermission();

        if (hasCameraPermissions) {
            WorkspaceActivity.launchForRequestCode(this, 9300, WorkspaceActivity.WorkspaceMode.CREATE_IMAGE_NATIVE);
            ComposerPresenter.sendCameraViewTracking("image", roomId);

            canDeletePreviewMediaFile = true;
        }
    }

    /**
     * Same as createImage but in video mode, with "video" as the tracking type.
     */
    void createVideo() {
        permissionsHandler = new PermissionRequester(PermissionRequester.Permission.CAMERA, permissionResultsCallback);
        hasCameraPermissions = checkPermission();

        if (hasCameraPermissions) {
            WorkspaceActivity.launchForRequestCode(this, 9300, WorkspaceActivity.WorkspaceMode.CREATE_VIDEO_NATIVE);
            ComposerPresenter.sendCameraViewTracking("video", roomId);
            canDeletePreviewMediaFile = true;
        }
    }

    /**
     * Toggles delete dialog and turns off hashtags when appropriate when the delete key is pressed
     */
    @Override
    public void handleDelKeyEvent() {
        // Both checks use the cursor start, so a single backspace at position 0 can both open the
        // delete dialog and end the hashtag.
        int currPos = editText.getSelectionStart();
        if(isMultiLineComposer && currPos == 0 && isPublishMode) {
            showPreviewDeleteConfirmDialog();
        }

        if(currPos == 0 && isHashTagOn) {
            turnOffHashTag();
        }
    }

    /**
     * Closes gif tray or sticker tray if they are open and returns true
     * Returns false if both are closed
     */
    @Override
    public boolean tryCloseComposerPlugins() {
        // The non-short-circuit OR always runs both calls, so both trays are closed even when the
        // first one was found.
        return tryCloseGiphyFragment() | tryCloseStickerFragment();
    }

    @Override
    public void showToastMessage(int stringId) {
        Toast.makeText(getActivity(), stringId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Passes the limits to the scroll view that wraps the composer.
     */
    public void setMaxScrollViewHeight(int maxClipHeight, int clipTopMargin, int clipBottomMargin) {
        composerRootView.updateMaxHeight(maxClipHeight, clipTopMargin, clipBottomMargin);
    }

    /**
     * Before onCreateView the container is null and only the flag is stored. Publish mode shows
     * the preview, removes the text box's top margin (otherwise UiHelper.dpSeven) and lets send
     * work with empty text. Leaving it does not hide the border.
     */
    @Override
    public void setPublishMode(boolean isPublishMode) {
        this.isPublishMode = isPublishMode;

        if (composerPreviewContainer != null) {
            composerPreviewContainer.setVisibility(isPublishMode ? View.VISIBLE : View.GONE);

            // The cast requires the text box to sit inside a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) editText.getLayoutParams();
            params.setMargins(0, isPublishMode ? 0 : UiHelper.dpSeven, 0, 0);
            editText.setLayoutParams(params);

            toggleSendButtonAlpha();

            if (isPublishMode) {
                showComposerEditTextDivider(true);
            }
        }
    }

    private void showComposerEditTextDivider(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        composerInputBorder.setVisibility(visibility);
    }

    /**
     * The file is removed from disk only when it exists and is owned by the composer; the
     * attachment state is always cleared and publish mode always ends.
     */
    void deleteMediaFile() {
        if (file != null && file.exists() && canDeletePreviewMediaFile) {
            file.delete();
        }
        nullifyFile();
        setPublishMode(false);
    }

    /**
     * Clears the composer text box if the contents are only newline
     */
    void checkEmptyEnterPress() {
        // A box holding only "\n" is cleared, so pressing Enter in an empty box leaves no blank
        // line. Clearing fires the watcher again, and that second call sees empty text.
        String editable = editText.getText().toString();
        if (editable.length() == 1 && editable.equals("\n")) {
            editText.getText().clear();
        }
    }

    void toggleSendButtonAlpha() {
        // Example: text "hi", composer enabled and keyboard send off gives a visible, clickable
        // button. Empty text shows it only in publish mode, and keyboard send hides it in every
        // case.
        boolean toggleTest = ((editText.getText().length() > 0 || isPublishMode) && isComposerEnabled && !isKeyboardSendEnabled);
        sendButton.setClickable(toggleTest);

        if (toggleTest) {
            setSendButtonVisibility(View.VISIBLE);
        } else {
            setSendButtonVisibility(View.GONE);
        }
    }

    /**
     * Resets the span, flag and buffer, empties the suggestions, hides the row and always shows
     * the border under the text box.
     */
    void turnOffHashTag() {
        hashTagStartSpan = 0;
        isHashTagOn = false;
        hashString.setLength(0);
        hashTagAdapter.setData(null);
        setHashTagViewsVisibility(View.GONE);
        showComposerEditTextDivider(true);
    }

    /**
     * Gives the screen to the hashtag adapter for chip styling. A gradient background tints the
     * root with its end colour only; other background kinds leave the root unchanged.
     */
    void stylizeComposer(Screen.ComposerScreen composerScreen) {
        hashTagAdapter.setComposerScreen(composerScreen);

        Background background = composerScreen.getBackground();

        if(background instanceof Background.GradientBackground) {
            composerRootView.setBackgroundColor(((Background.GradientBackground) background).getEndColor());
        }

        editText.setBackgroundColor(composerScreen.getColorInputTextArea());
        composerPreviewContainer.setBackgroundColor(composerScreen.getColorInputTextArea());

        Font typeface = composerScreen.getFontText();
        int typefaceColor = composerScreen.getColorText();
        UiHelper.applyFontAndColor(editText, typeface, typefaceColor);

        editText.setHint(composerScreen.getInputTextPrompt());
        editText.setHintTextColor(composerScreen.getColorTextPlaceholder());

        // 0 means unlimited
        int maxTextLength = composerScreen.getMaximumTextLength();
        // A limit of 0 becomes Integer.MAX_VALUE, so the filter never cuts text. The new filter
        // array replaces any filters already on the box.
        maxTextLength = maxTextLength == 0 ? Integer.MAX_VALUE : maxTextLength;

        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(maxTextLength);
        editText.setFilters(filterArray);
    }

    /**
     * Values other than VISIBLE, INVISIBLE and GONE are ignored, and nothing happens before the
     * view exists.
     */
    void setAttachButtonVisibility(int visibility) {
        if (composerUploadMenu != null) {
            switch (visibility) {
                case View.VISIBLE:
                case View.INVISIBLE:
                case View.GONE:
                    composerUploadMenu.setVisibility(visibility);
                    break;
            }
        }
    }

    /**
     * Same guard as setAttachButtonVisibility, applied to the send button.
     */
    void setSendButtonVisibility(int visibility) {
        if (sendButton != null) {
            switch (visibility) {
                case View.VISIBLE:
                case View.INVISIBLE:
                case View.GONE:
                    sendButton.setVisibility(visibility);
                    break;
            }
        }
    }

    //region Custom Composer Helper Methods
    void setComposerWithAttachments(final List<ComposerItem> items) {
        isMultiLineComposer = true;

        previewThumbnail.setOnClickListener(viewClickListener);

        composerUploadMenu.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("CommitTransaction")
            @Override
            public void onClick(View v) {
                ComposerPresenter.sendPlusButtonTracking(roomId);
                ComposerFlowSelectorFragment flowSelectorDialog = new ComposerFlowSelectorFragment();
                flowSelectorDialog.setComposerItems(items);
                flowSelectorDialog.setTargetFragment(ComposerFragment.this, 9002);
                flowSelectorDialog.show(getFragmentManager().beginTransaction(), "ComposerFlowSelectionDialog");
                tryCloseComposerPlugins();
            }
        });
    }
    //endregion

    @Override
    public void showPreviewDeleteConfirmDialog() {
        // Delete runs deleteMediaFile through a weakly held fragment; cancel only closes the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.composer_preview_delete_dialog_message));
        builder.setPositiveButton(getResources().getString(R.string.delete), new DeleteClickListener(this));
        builder.setNegativeButton(getResources().getString(R.string.cancel), new CancelClickListener());

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // permissionsHandler is the requester set by the last flow. A grant starts that flow
        // again.
        if (permissionsHandler.handlePermissionResult(this, requestCode, grantResults)) {
            hasCameraPermissions  = true;
            onPermissionsAccepted();
        }
    }

    /**
     * Only the image, library and video flows are restarted; currentFlowType is cleared so one
     * grant starts at most one launch. The restarted flow builds a new requester and checks again.
     */
    private void onPermissionsAccepted() {
        if (!AppUtils.isEmpty(currentFlowType)) {
            switch (currentFlowType) {
                case FLOW_TYPE_IMAGE:
                    createImage();
                    break;
                case FLOW_TYPE_ALBUM:
                    openLibrary();
                    break;
                case FLOW_TYPE_VIDEO:
                    createVideo();
                    break;
            }

            currentFlowType = null;
        }
    }

    /**
     * Also tells the scroll view whether the hashtag row is showing.
     */
    private void setHashTagViewsVisibility(int visibility) {
        hashtagDivider1.setVisibility(visibility);
        hashtagDivider2.setVisibility(visibility);
        hashtagRecyclerView.setVisibility(visibility);
        composerRootView.setHashTagsViewEnabled(visibility == View.VISIBLE);
    }

    public void setOptimistPostCallback(OptimistPostCallback optimistPostCallback) {
        this.optimistPostCallback = optimistPostCallback;
    }

    /**
     * Returns the presenter's result, so the presenter decides whether the text box still handles
     * the key; before the presenter exists, every key passes through.
     */
    class ComposerKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            return composerPresenter != null
                    ? composerPresenter.onKeyEvent(keyCode, event.getAction(), isKeyboardSendEnabled)
                    : false;
        }
    }

    private class ViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (composerPresenter != null) {
                composerPresenter.onActionClick(view.getId());
            }
        }
    }

    /**
     * Decodes the preview bitmap off the main thread and applies it in onPostExecute. The fragment
     * is held weakly, so a closed screen simply drops the result.
     */
    static class ThumbnailTask extends AsyncTask<Void, Integer, Bitmap> {
        private String remoteUrl;
        private File file;
        private boolean isVideo;
        private int width;
        private int height;
        private String mimeType;
        private WeakReference<ComposerFragment> fragmentRef;

        public ThumbnailTask(ComposerFragment composerFragment, String remoteUrl, File file, String mimeType) {
            this.remoteUrl = remoteUrl;
            this.file = file;
            this.mimeType = mimeType;
            fragmentRef = new WeakReference<>(composerFragment);
        }

        /**
         * The width and height divided by their greatest common divisor, so the ratio is in lowest
         * terms.
         */
        private int sampleWidth;
        private int sampleHeight;
        private void setDimensions(int width, int height, int sampleWidth, int sampleHeight) {
            this.width = width;
            this.height = height;
            this.sampleWidth = sampleWidth;
            this.sampleHeight = sampleHeight;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap result = null;
            try {
                Bitmap bitmap = null;
                // GIFs and videos use a video frame: on a 64-bit ABI the platform's MINI_KIND
                // thumbnail, otherwise VideoProcessor. Other types load as a rotated image bitmap.
                if (mimeType.contains("gif") || mimeType.contains("video")) {
                    if (AppUtils.is64BitAbi()) {
                        bitmap = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
                    } else {
                        bitmap = VideoProcessor.getInstance().extractThumbnail(file);
                    }
                    isVideo = true;
                } else {
                    bitmap = UiHelper.loadRotatedBitmap(file);
                    isVideo = false;
                }

                if (bitmap != null) {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();

                    // Example: 1920 by 1080 has gcd 120, giving a sample ratio of 16 by 9.
                    int gcd = AppUtils.gcd(width, height);
                    setDimensions(width, height, width / gcd, height / gcd);

                    int[] expectedResolutions = DisplayUtils.getAspectRatioResolution(sampleWidth, sampleHeight);

                    // if no resolution matches, don't change bitmap's dimension
                    if (expectedResolutions[0] != -1 && expectedResolutions[1] != -1) {
                        result = ThumbnailUtils.extractThumbnail(bitmap, expectedResolutions[0], expectedResolutions[1]);
                    } else {
                        result = bitmap;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            ComposerFragment fragment = fragmentRef.get();
            if (result != null && fragment != null) {
                fragment.setPublishMode(true);
                fragment.composerPreviewFL.setAspectRatio((float) DisplayUtils.getAspectRatio(width, height));
                fragment.previewThumbnail.setImageBitmap(result);
                float weight = DisplayUtils.getAspectRatioValue(sampleWidth, sampleHeight);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        weight);
                fragment.composerPreviewFL.setLayoutParams(params);
                fragment.showPreviewThumbnailTask = null;
                fragment.previewPlayIcon.setVisibility(isVideo ? View.VISIBLE : View.GONE);
                fragment.fileHeight = height;
                fragment.fileWidth = width;
                fragment.fileBitmap = result;
                fragment.remoteUrl = remoteUrl;
            }
        }
    }

    /**
     * Holds the fragment weakly, so a dialog that outlives the screen does nothing on delete.
     */
    static class DeleteClickListener implements DialogInterface.OnClickListener {
        private WeakReference<ComposerFragment> fragmentRef;

        public DeleteClickListener(ComposerFragment composerFragment) {
            fragmentRef = new WeakReference<>(composerFragment);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            ComposerFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.deleteMediaFile();
                dialog.cancel();
            }
        }
    }

    private static class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    }

    /**
     * On denial it shows a dialog that cannot be dismissed and offers retry or cancel. When the
     * user chose never to be asked again, it shows only an OK button, which does not retry.
     */
    private static class PermissionDeniedCallback implements PermissionRequester.PermissionCallback {
        private WeakReference<ComposerFragment> fragmentRef;

        private PermissionDeniedCallback(ComposerFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onDenied() {
            ComposerFragment fragment = fragmentRef.get();
            if (fragment != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                builder.setTitle(R.string.permission_denied);
                builder.setMessage(R.string.permissions_editImage_denied_dialog);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.retry, new PermissionDialogClickListener(fragment, true));
                builder.setNegativeButton(android.R.string.cancel, new PermissionDialogClickListener(fragment, false));
                builder.show();
            }
        }

        @Override
        public void onNeverAskAgain() {
            ComposerFragment fragment = fragmentRef.get();
            if (fragment != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                builder.setTitle(R.string.permission_denied);
                builder.setMessage(R.string.permissions_gallery_never_ask_dialog);
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok, new PermissionDialogClickListener(fragment, false));
                builder.show();
            }
        }
    }

    /**
     * Retry asks again through the fragment's current requester; the dialog closes in every case.
     */
    private static class PermissionDialogClickListener implements DialogInterface.OnClickListener {
        private WeakReference<ComposerFragment> fragmentRef;
        private boolean shouldRetry;

        public PermissionDialogClickListener(ComposerFragment fragment, boolean shouldRetry) {
            fragmentRef = new WeakReference<>(fragment);
            this.shouldRetry = shouldRetry;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            ComposerFragment fragment = fragmentRef.get();
            if (fragment != null && shouldRetry) {
                fragment.permissionsHandler.requestPermissions(fragment);
            }
            dialog.dismiss();
        }
    }

    /**
     * Holds the fragment weakly and, as an inner class, also reads the enclosing fragment's
     * isHashTagSelected.
     */
    public class TextChangeWatcher implements TextWatcher {
        private WeakReference<ComposerFragment> fragmentRef;

        private TextChangeWatcher(ComposerFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        /**
         * Example: typing "#" at index 3 gives start 3 and count 1, so the span becomes 3 and
         * hashString becomes "#". Typing "c" makes "#c" and searches it. A space ends the tag. If
         * the text loses its last '#', hashtag mode ends. A paste appends only its last character.
         */
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            //Continue using the fragment reference as long as hashtag has not been selected by the user
            ComposerFragment fragment = fragmentRef.get();
            if (fragment == null || isHashTagSelected) {
                return;
            }
            
            if(!charSequence.toString().contains("#")) {
                fragment.turnOffHashTag();
            } else {
                int hashSize = fragment.hashString.length();
                if(count > before) {
                    String lastLetter = String.valueOf(charSequence.charAt(start + count - 1));
                    if (lastLetter.equals("#") && hashSize == 0) {
                        fragment.isHashTagOn = true;
                        fragment.hashTagStartSpan = start;
                        fragment.hashString.append(lastLetter);

                        fragment.composerPresenter.cancelHashtagSearch();
                    } else if (lastLetter.equals(" ") && fragment.isHashTagOn) {
                        fragment.turnOffHashTag();
                    } else if (hashSize > 0 && fragment.isHashTagOn) {
                        fragment.hashString.append(lastLetter);
                        fragment.composerPresenter.searchHashtags(fragment.hashString.toString());
                    }
                }
                else if (before > count && hashSize > 0) { //Back spacing
                    // Backspace removes one buffered character. More than the '#' left starts a
                    // search, only '#' cancels the search, and nothing left ends hashtag mode.
                    fragment.hashString.deleteCharAt(hashSize-1);
                    int newHashSize = fragment.hashString.length();
                    if( newHashSize > 1)
                        fragment.composerPresenter.searchHashtags(fragment.hashString.toString());
                    else if (newHashSize == 1)
                        fragment.composerPresenter.cancelHashtagSearch();
                    else
                        fragment.turnOffHashTag();
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Runs after every edit to show or hide the send button and to clear a lone newline.
            ComposerFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.toggleSendButtonAlpha();
                fragment.checkEmptyEnterPress();
            }
        }
    }
}
