/*
 * Collects optional text, a file with its mime type and remote url, the sender's login and a
 * listener through chained setters, then send builds one ForumChat and hands it to the listener.
 * All setters must run before send. Nothing is built when the text is empty and no file is set.
 */
package com.daltaro.composer;

import android.app.Activity;

import com.daltaro.AppUtils;
import com.daltaro.activities.BaseActivity;
import com.daltaro.model.festival.ForumChat;
import com.daltaro.model.festival.ForumMedia;
import com.daltaro.model.festival.UserLogin;
import com.daltaro.utils.ForumCallbacks;

import java.io.File;

public class ChatMessageBuilder
{
    private String text;
    private File file;
    private UserLogin userLogin;
    private ForumCallbacks.ForumChatListener callback;
    private String mimeType;
    private String url;

    public ChatMessageBuilder setFile(File file)
    {
        this.file = file;
        return this;
    }

    public ChatMessageBuilder setText(String text)
    {
        this.text = text;
        return this;
    }

    public ChatMessageBuilder setUrl(String url)
    {
        this.url = url;
        return this;
    }

    public ChatMessageBuilder setUserLogin(UserLogin userLogin)
    {
        this.userLogin = userLogin;
        return this;
    }

    public ChatMessageBuilder setCallback(ForumCallbacks.ForumChatListener callback)
    {
        this.callback = callback;
        return this;
    }

    public ChatMessageBuilder setMimeType(String mimeType)
    {
        this.mimeType = mimeType;
        return this;
    }

    public void send(Activity activity)
    {
        // Proceeds only when there is text or a file. userLogin must be set by now, or the next
        // line throws a NullPointerException.
        if(!AppUtils.isEmpty(text) || file != null)
        {
            ForumChat forumChat = new ForumChat();
            forumChat.setUser(userLogin.toForumUser());

            if(!AppUtils.isEmpty(text))
            {
                forumChat.setText(text);
                forumChat.setType("TEXT");
            }

            // A file takes precedence over text: the type becomes MEDIA even when text was set, so
            // a message with both text and a file is sent as MEDIA with both fields filled.
            if(file != null)
            {
                // An access level of API_OWNER, compared without case, ends send here. The
                // listener is not called and the keyboard is not hidden, even when text was set.
                boolean isAnonymous = "API_OWNER".equalsIgnoreCase(userLogin.getAccessLevel());
                if(isAnonymous)
                {
                    return;
                }

                ForumMedia forumMedia = new ForumMedia();
                forumMedia.setType(toMediaType(mimeType));

                // Prefers a non-blank remote url. A null or whitespace-only url falls back to the
                // local file's absolute path.
                String url = (this.url != null && this.url.trim().length() > 0) ? this.url : file.getAbsolutePath();
                forumMedia.setUrl(url);

                forumChat.setMedia(forumMedia);
                forumChat.setType("MEDIA");
            }

            // Without a listener the built chat is dropped, but the keyboard is still hidden.
            if(callback != null && !AppUtils.isEmpty(forumChat.getType()))
            {
                callback.onChatUpdated(forumChat);
            }
            BaseActivity.hideSoftKeyboard(activity);
        }
    }

    /**
     * Maps by substring: a value containing gif gives GIF, otherwise one containing video gives
     * VIDEO, otherwise IMAGE. So image/gif gives GIF and video/mp4 gives VIDEO. A null mimeType
     * throws, so setMimeType must be called whenever a file is set.
     */
    private static String toMediaType(String mimeType)
    {
        String mediaType;
        if(mimeType.contains("gif"))
        {
            mediaType = "GIF";
        }
        else if(mimeType.contains("video"))
        {
            mediaType = "VIDEO";
        }
        else
        {
            mediaType = "IMAGE";
        }
        return mediaType;
    }
}
