/*
 * Drives the chat room's composer end to end under Robolectric. Each test opens the room through
 * the shared ChatRoomVisit and works the composer's views as a user would, by typing, tapping
 * send, picking media, opening trays or replying to a question. It then polls the launcher until
 * the test backend's served posts, or the room's views, show the result. The media tests answer
 * the composer's outgoing capture or pick intents through the visit and finish in sendWithCaption,
 * which makes each caption unique so the post can be found by its exact text. The two failure
 * tests switch the backend to refusing uploads and rely on sendWhileUploadsFail to switch it back
 * in a finally block.
 */
package com.daltaro.composer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.inputmethod.EditorInfo;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.creator.unicornisland.R;
import com.daltaro.AppLauncher;
import com.daltaro.AppTestRunner;
import com.daltaro.AppUtils;
import com.daltaro.activities.SplashPage;
import com.daltaro.chat.ChatAdapter;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.verticalswipe.VerticalSwipeActivity;
import com.daltaro.paygate.VipPayGateActivity;
import com.daltaro.video.FetchingDownloadManager;
import com.daltaro.DeviceWebViewShadow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * The chat room's composer against the backend stand-in: each job as a user does it, checked in what the room
 * shows and in the feed the stand-in serves back.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = {DeviceWebViewShadow.class, FetchingDownloadManager.class})
public class ComposerTest
{
    // One visit per test instance; JUnit builds a fresh instance for every test method, so nothing
    // held here carries from one test into the next.
    private final ChatRoomVisit visit = new ChatRoomVisit();

    @After
    public void closeApp()
    {
        // Runs after each test, also after a failed one, so the app opened by open is closed
        // before the next test; the notification test calls close itself mid-way and relaunches,
        // so this call can follow an earlier close.
        visit.close();
    }

    @Test
    public void textWithHashtagSuggestionsIsPostedAndServedInTheFeed() throws Exception
    {
        visit.open();
        // The nanoTime suffix makes the tag unique to this run, so the exact-text checks against
        // the served feed cannot match posts left by earlier runs.
        String tag = "tag" + System.nanoTime();
        EditText input = (EditText) visit.composerView(R.id.composer_input_et);
        View send = visit.composerView(R.id.composer_send_button);

        // A message of blanks sends nothing (a sent post ends in a notification of its result).
        NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Cleared first so the count below sees only what this blank send produces.
        notices.cancelAll();
        input.setText("   ");
        send.performClick();
        visit.launcher.runFor(1000);
        // No notification after a second of running the loop is taken as proof that the blank
        // message was not sent.
        assertEquals(0, shadowOf(notices).getAllNotifications().size());

        input.setText("");
        input.append("first #" + tag + "a");
        send.performClick();
        // The post being sent shows at once (in the next frame, laid out here before any answer), without the
        // failed marker.
        RecyclerView feed = visit.feed();
        // Index 0 of the pending contents is the post just sent, still flagged optimistic because
        // no saved version has replaced it yet.
        assertTrue(((ChatAdapter) feed.getAdapter()).getPendingContents().get(0).getContent().isOptimistic());
        feed.scrollToPosition(0);
        // Measuring and laying out by hand at the feed's current size gives position 0 a view
        // holder right away, so the marker is checked before any response can arrive.
        feed.measure(View.MeasureSpec.makeMeasureSpec(feed.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(feed.getHeight(), View.MeasureSpec.EXACTLY));
        feed.layout(feed.getLeft(), feed.getTop(), feed.getRight(), feed.getBottom());
        assertEquals(View.GONE, feed.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.post_failed)
                .getVisibility());
        // feedHas looks for the text wrapped in quotes, that is as a whole JSON string value, so a
        // longer text that merely contains "first #taga" does not satisfy it.
        visit.launcher.waitFor(() -> feedHas("first #" + tag + "a"), 10000);

        // Typing a new tag: '#' asks for the trending tags, more letters search them.
        type(input, "hi #");
        // Looked up after the '#' is typed; the wait that follows polls until the list turns
        // visible.
        RecyclerView suggestions = (RecyclerView) visit.composerView(R.id.composer_hashtag_rv);
        visit.launcher.waitFor(() -> suggestions.getVisibility() == View.VISIBLE, 10000);
        // Only the first five characters are typed, for example "tag" plus the first two digits of
        // the nanoTime, and the wait expects exactly one suggestion.
        type(input, tag.substring(0, 5));
        visit.launcher.waitFor(() -> suggestions.getAdapter().getItemCount() == 1, 10000);
        // A short run lets the suggestion row lay out, so getChildAt(0) returns a view.
        visit.launcher.runFor(200);
        suggestions.getChildAt(0).findViewById(R.id.composer_hashtag_tv).performClick();
        // The posted tag is tag + "a", so picking the suggestion completes that full tag after "hi
        // #" and adds a trailing space.
        assertEquals("hi #" + tag + "a ", input.getText().toString());
        // A new tag after that search offers the trending tags again, not the ones the old search would keep.
        type(input, "#");
        visit.launcher.waitFor(() -> suggestions.getVisibility() == View.VISIBLE, 10000);
        // Deletes the '#' just typed, which leaves the picked tag and its trailing space; the next
        // wait looks for the text without that space.
        input.getText().delete(input.length() - 1, input.length());

        send.performClick();
        visit.launcher.waitFor(() -> feedHas("hi #" + tag + "a"), 10000);

        // Once the feed refreshes, the saved posts show their text, and a long press on one's own deletes it.
        String first = served("first #" + tag + "a").getString("id");
        String second = served("hi #" + tag + "a").getString("id");
        assertEquals("first #" + tag + "a", text(savedRow(feed, first)));
        TextView secondText = (TextView) savedRow(feed, second).findViewById(R.id.text);
        assertEquals("hi #" + tag + "a", secondText.getText().toString().trim());
        // performLongClick returns true only when a long-click listener consumed it, so this also
        // checks that the row reacts to a long press.
        assertTrue(secondText.performLongClick());
        visit.launcher.runFor(300);
        // The options list belongs to a dialog fragment under the room's child fragment manager,
        // found by its tag.
        ListView options = (ListView) visit.room.getChildFragmentManager().findFragmentByTag("ChatActionFragmentDialog")
                .getView().findViewById(R.id.composer_flow_selector_lv);
        // Position 1 must be Delete; performItemClick fires the list's item listener for that
        // position without needing its view.
        assertEquals("Delete", options.getAdapter().getItem(1));
        options.performItemClick(null, 1, 1);
        // Deletion counts only when the backend no longer serves the text and the adapter's saved
        // contents have dropped the id.
        visit.launcher.waitFor(() -> served("hi #" + tag + "a") == null && contentAt(feed, second) == null, 10000);
    }

    @Test
    public void photoFromTheGalleryIsUploadedAsMultipartAndServedInTheFeed() throws Exception
    {
        visit.open();
        // Copies the backend's post.png into the app's external files directory as beach.png, so
        // the upload can be compared byte for byte with the source file.
        File photo = galleryFile("post.png", "beach.png");
        JSONObject post = sendFromTheGallery(photo);
        assertEquals("image", post.getString("type"));
        // The image's data field is a URL; downloading it and comparing the bytes checks that the
        // upload arrived unchanged.
        assertArrayEquals(Files.readAllBytes(photo.toPath()),
                ChatRoomVisit.download(post.getJSONObject("image").getString("data")));

        // Once the feed refreshes, the landscape picture's row is landscape too (the size the stand-in read from it).
        View picture = savedRow(visit.feed(), post.getString("id")).findViewById(R.id.aspect_container);
        // The message carries the measured size, so a failure shows the width and height that were
        // found.
        assertTrue(picture.getWidth() + "x" + picture.getHeight(), picture.getWidth() > picture.getHeight());
    }

    @Test
    public void videoFromTheGalleryIsUploadedAndServedInTheFeed() throws Exception
    {
        visit.open();
        // This machine's ABI is 64-bit: the code's own check skips the FFmpeg trim and returns the file as it is.
        assertTrue(AppUtils.is64BitAbi());
        File video = galleryFile("clip.mp4", "holiday.mp4");
        JSONObject post = sendFromTheGallery(video);
        assertEquals("video", post.getString("type"));
        // Only the first video asset is read; its data field is the URL of the uploaded file.
        String url = post.getJSONObject("video").getJSONArray("video_assets").getJSONObject(0).getString("data");
        // Byte equality holds only because the trim was skipped, as the assertion above checks.
        assertArrayEquals(Files.readAllBytes(video.toPath()), ChatRoomVisit.download(url));
    }

    @Test
    public void photoTakenWithTheCameraIsUploadedAndServedInTheFeed() throws Exception
    {
        visit.open();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        byte[] photo = Files.readAllBytes(Paths.get("stubs/backend/media/background.png"));
        visit.choose(R.string.composer_action_take_picture);
        // The bytes passed here are the ones later compared with the download, so the captured
        // photo must reach the backend unchanged.
        visit.answerWorkspace(MediaStore.ACTION_IMAGE_CAPTURE, Activity.RESULT_OK, null, photo);
        // workspaceFinished must be set before the caption is typed into the composer.
        assertTrue(visit.workspaceFinished);

        JSONObject post = sendWithCaption("snapshot");
        assertEquals("image", post.getString("type"));
        assertArrayEquals(photo, ChatRoomVisit.download(post.getJSONObject("image").getString("data")));
    }

    @Test
    public void videoRecordedWithTheCameraIsUploadedAndServedInTheFeed() throws Exception
    {
        visit.open();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
        byte[] video = Files.readAllBytes(Paths.get("stubs/backend/media/clip.mp4"));
        visit.choose(R.string.composer_action_record_video);
        // Same flow as the photo, with the video capture action and the clip's bytes as the
        // recording.
        visit.answerWorkspace(MediaStore.ACTION_VIDEO_CAPTURE, Activity.RESULT_OK, null, video);
        assertTrue(visit.workspaceFinished);

        JSONObject post = sendWithCaption("recording");
        assertEquals("video", post.getString("type"));
        String url = post.getJSONObject("video").getJSONArray("video_assets").getJSONObject(0).getString("data");
        assertArrayEquals(video, ChatRoomVisit.download(url));
    }

    /**
     * Picks the file in the gallery through the composer's library option and sends it with a caption; returns the
     * post as the stand-in serves it.
     */
    private JSONObject sendFromTheGallery(File file) throws Exception
    {
        // Granted before the library option is chosen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        visit.choose(R.string.composer_action_create_from_library);
        // The pick result carries the file's URI as its data, the way a gallery's reply does.
        visit.answerWorkspace(Intent.ACTION_PICK, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertTrue(visit.workspaceFinished);
        return sendWithCaption(file.getName());
    }

    /**
     * Sends what the composer holds with a new caption starting with these words; returns the post as the stand-in
     * serves it.
     */
    private JSONObject sendWithCaption(String words) throws Exception
    {
        // The nanoTime suffix makes the caption unique, so served(caption) finds only this post.
        String caption = words + " " + System.nanoTime();
        ((EditText) visit.composerView(R.id.composer_input_et)).setText(caption);
        visit.composerView(R.id.composer_send_button).performClick();
        // The wait only shows that the post is served; it is fetched once more so it can be
        // returned.
        visit.launcher.waitFor(() -> served(caption) != null, 20000);
        return served(caption);
    }

    @Test
    public void gifPickedFromTheSearchIsDownloadedAndPostedAsAGif() throws Exception
    {
        visit.open();
        // Trending first: the whole catalogue (and the header slot).
        RecyclerView gifs = visit.openTray(R.string.composer_action_add_gif_from_tray, R.id.fragment_gifsearch_list, 4);

        EditText search = (EditText) visit.composerView(R.id.search_field);
        search.setText("dance");
        // onEditorAction with IME_ACTION_SEARCH acts as the keyboard's search key being pressed.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The wait is for exactly two items; position 1 is the one clicked below.
        visit.launcher.waitFor(() -> gifs.getAdapter().getItemCount() == 2, 10000);
        // A short run lets the search results lay out, so the view holder at position 1 exists.
        visit.launcher.runFor(300);
        // Counting gif posts before the click lets the wait detect exactly one new post, even when
        // earlier runs left others.
        int before = ChatRoomVisit.servedCount("gif");
        gifs.findViewHolderForAdapterPosition(1).itemView.performClick();

        visit.launcher.waitFor(() -> ChatRoomVisit.servedCount("gif") == before + 1, 20000);
        // Index 0 is read as the post just made.
        JSONObject post = ChatRoomVisit.servedPosts("gif").get(0);
        String url = post.getJSONObject("gif").getJSONArray("video_assets").getJSONObject(0).getString("data");
        // The post must link to the catalogue's own clip, and its bytes must match the file the
        // backend holds.
        assertTrue(url, url.endsWith("/dancing.mp4"));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend/media/dancing.mp4")), ChatRoomVisit.download(url));
    }

    @Test
    public void stickerFromTheTrayIsPostedAndAVipStickerOpensThePaywall() throws Exception
    {
        visit.open();
        RecyclerView stickers = visit.openTray(R.string.composer_action_add_stickers_from_tray, R.id.stickers_fragment, 2);

        // The star is for VIP subscribers: the paywall opens, and nothing is posted.
        int before = ChatRoomVisit.servedCount("sticker");
        // Cleared so getNextStartedActivity returns the activity this click starts, not one left
        // from opening the app.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        stickers.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.sticker_view).performClick();
        visit.launcher.runFor(1000);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VipPayGateActivity.class.getName(), started.getComponent().getClassName());
        // An unchanged count shows that the VIP sticker was not posted.
        assertEquals(before, ChatRoomVisit.servedCount("sticker"));

        // The heart is for everyone: it is posted.
        stickers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sticker_view).performClick();
        visit.launcher.waitFor(() -> ChatRoomVisit.servedCount("sticker") == before + 1, 10000);
        // The sticker is identified by the id in the served post.
        assertEquals("sticker-heart", ChatRoomVisit.servedPosts("sticker").get(0).getJSONObject("sticker").getString("id"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theCreatorsAnswerToAFansQuestionShowsOnTheStage() throws Exception
    {
        // The nanoTime suffix gives an address unique to this run.
        String fan = "fan-" + System.nanoTime() + "@example.com";
        visit.open("VIP Chat", fan);
        // Waits until the backend counts at least one member in the vip room before the question
        // is posted there as the fan.
        visit.launcher.waitFor(() -> visit.backend.chatMembers("vip") > 0, 15000);
        String question = "what next " + System.nanoTime();
        visit.backend.chatInRoom(fan, "vip", question);

        // The fan's chat in the feed: its reply button starts the Q&A reply mode.
        View feed = visit.room.getView();
        visit.launcher.waitFor(() -> AppLauncher.findText(feed, question) != null, 15000);
        // findText returns the view showing the question; the loop climbs its parents to the row
        // that holds the reply button.
        View row = AppLauncher.findText(feed, question);
        while (row.findViewById(R.id.reply_button) == null)
        {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.reply_button).performClick();
        visit.launcher.runFor(500);
        // The question view showing in the composer is how reply mode is detected.
        assertEquals(View.VISIBLE, visit.composerView(R.id.composer_question_view).getVisibility());

        String answer = "a tour " + System.nanoTime();
        ((EditText) visit.composerView(R.id.composer_input_et)).setText(answer);
        visit.composerView(R.id.composer_send_button).performClick();

        // The stage is a child fragment of the room, found by its container id.
        View stage = visit.room.getChildFragmentManager().findFragmentById(R.id.vip_stage).getView();
        // Both the answer and the question it answers must reach the stage.
        visit.launcher.waitFor(() -> AppLauncher.findText(stage, answer) != null && AppLauncher.findText(stage, question) != null,
                20000);
        // The question's black text has a light background of its own over the black stage.
        assertNotNull(stage.findViewById(R.id.question_view_container).getBackground());
    }

    @Test
    public void aPostWhoseUploadFailsShowsTheFailedMarkerAndIsSentAgainFromIt() throws Exception
    {
        visit.open();
        String text = "marked " + System.nanoTime();
        sendWhileUploadsFail(text);
        visit.launcher.runFor(300);
        // row waits up to 10 seconds for a view at position 0, where the post that failed shows.
        View marker = visit.launcher.row(visit.feed(), 0, 10000).findViewById(R.id.post_failed);
        assertEquals(View.VISIBLE, marker.getVisibility());
        // The marker opens a dialog, and its positive button resends; this works now that
        // sendWhileUploadsFail has turned uploads back on.
        marker.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        visit.launcher.waitFor(() -> served(text) != null, 10000);
    }

    @Test
    public void aFailedUploadsNotificationOpensTheAppWhichPostsItAgain() throws Exception
    {
        visit.open();
        String text = "second try " + System.nanoTime();
        sendWhileUploadsFail(text);
        // Not served, since the backend refused the upload.
        assertNull(served(text));
        Notification notice = failedNotice();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.publish_uploading_failed_title),
                shadowOf(notice).getContentTitle().toString());

        // The tap opens SplashPage, which passes the retry on to home.
        visit.close();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // getSavedIntent gives the intent wrapped by the notification's PendingIntent.
        Intent tapped = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(SplashPage.class.getName(), tapped.getComponent().getClassName());
        visit.launcher.start(tapped);
        // Waits up to 30 seconds for the next activity and expects the home screen that SplashPage
        // hands over to.
        assertTrue(visit.launcher.next(30000) instanceof VerticalSwipeActivity);
        // Served now shows that home posted the failed post again without any further tap.
        visit.launcher.waitFor(() -> served(text) != null, 10000);
    }

    /**
     * The feed's row of the saved (no longer optimistic) post with this id, once the feed shows it.
     */
    private View savedRow(RecyclerView feed, String id) throws Exception
    {
        // The pill is looked up once and then polled inside the wait.
        View pill = visit.home.findViewById(R.id.new_messages_pill);
        visit.launcher.waitFor(() ->
        {
            // Newer posts wait behind the "new posts" pill, which the user taps.
            if (pill.getVisibility() == View.VISIBLE)
            {
                pill.performClick();
            }
            // The post must be in the saved contents and no longer optimistic, which means the
            // refreshed feed has replaced the post that was sent.
            return contentAt(feed, id) != null && !contentAt(feed, id).getContent().isOptimistic();
        }, 20000);
        // Pending posts sit above the saved ones, so the row's position is the content's index in
        // getContents plus the number of pending posts; for example index 2 with one pending post
        // gives position 3.
        return visit.launcher.row(feed, ((ChatAdapter) feed.getAdapter()).getContents().indexOf(contentAt(feed, id))
                + ((ChatAdapter) feed.getAdapter()).getPendingContents().size(), 10000);
    }

    // Scans the adapter's saved contents by id and returns null when none matches, which callers
    // read as "not in the feed".
    private static ViewedContent contentAt(RecyclerView feed, String id)
    {
        for (ViewedContent content : ((ChatAdapter) feed.getAdapter()).getContents())
        {
            if (id.equals(content.getContent().getId()))
            {
                return content;
            }
        }
        return null;
    }

    private static String text(View row)
    {
        // Trimmed because the row's text can carry surrounding whitespace, as the second post's
        // check also shows.
        return ((TextView) row.findViewById(R.id.text)).getText().toString().trim();
    }

    /**
     * Sends the text from the composer while the stand-in refuses uploads, until the failure notice shows.
     */
    private void sendWhileUploadsFail(String text) throws Exception
    {
        // The finally below turns failing uploads off again even if the wait times out, so later
        // tests are not affected.
        visit.backend.setUploadsFailing(true);
        try
        {
            ((EditText) visit.composerView(R.id.composer_input_et)).setText(text);
            visit.composerView(R.id.composer_send_button).performClick();
            // The failure notice is the sign that the send has ended.
            visit.launcher.waitFor(() -> failedNotice() != null, 10000);
        }
        finally
        {
            visit.backend.setUploadsFailing(false);
        }
    }

    // Finds the notification by its title rather than by an id and returns null when none is
    // posted; String.valueOf turns a missing title into "null" so the comparison cannot throw.
    private static Notification failedNotice()
    {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String title = RuntimeEnvironment.getApplication().getString(R.string.publish_uploading_failed_title);
        for (Notification notice : shadowOf(manager).getAllNotifications())
        {
            if (title.equals(String.valueOf(shadowOf(notice).getContentTitle())))
            {
                return notice;
            }
        }
        return null;
    }

    /**
     * A file of the device's gallery: a copy of one of the stand-in's media files.
     */
    private static File galleryFile(String source, String name) throws Exception
    {
        // Placed in the app's external files directory; mkdirs creates the directory before the
        // copy, and REPLACE_EXISTING lets a later run overwrite the file.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        file.getParentFile().mkdirs();
        Files.copy(Paths.get("stubs/backend/media", source), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    // Wraps any exception in an AssertionError, so callers such as the waitFor lambdas need not
    // declare it and a failure still fails the test.
    private static JSONObject served(String text)
    {
        try
        {
            return ChatRoomVisit.servedPost(text);
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    /**
     * Types key by key, as the keyboard does.
     */
    private static void type(EditText input, String text)
    {
        for (char c : text.toCharArray())
        {
            // One insert per character at the cursor, so the text watchers run once for each key,
            // as they do when a person types.
            input.getText().insert(input.getSelectionEnd(), String.valueOf(c));
        }
    }

    private static boolean feedHas(String text)
    {
        try
        {
            // Wrapping the text in quotes makes it match a whole JSON string value only.
            return ChatRoomVisit.servedFeed().contains("\"" + text + "\"");
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }
}
