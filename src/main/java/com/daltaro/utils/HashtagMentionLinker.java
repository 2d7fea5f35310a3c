package com.daltaro.utils;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A utility class for parsing and applying linkifying logic to given {@link TextView}s.
 */
public class HashtagMentionLinker
{
    /**
     * A mention is matched as letters, digits and underscores only, so a trailing period ends it.
     */
    private static final Pattern MENTION_PATTERN = Pattern.compile("@[A-Za-z0-9_]*");
    private static final Pattern HASHTAG_PATTERN = Pattern.compile("(\\s|\\A)#(\\w+)");

    /**
     * Linkifies the given {@code textView} to look for '#hashtag' and '@mention' matches. Matches
     * that are found can then be clicked on by the user.
     *
     * @param textView       the TextView to operate on
     * @param mentionDetails a Map containing the key-value pairs of: mention-username, mention-href
     * @param linkColor      the color of the linkified text
     */
    public static void linkify(
        final TextView textView,
        final Map<String, String> mentionDetails,
        final int linkColor)
    {
        final Context context = textView.getContext();
        final CharSequence currentText = textView.getText();
        final SpannableString linkableText = new SpannableString(currentText);

        // Both passes match against the original text and set spans on the copy.
        linkHashtags(context, currentText, linkableText, linkColor);
        linkMentions(context, currentText, linkableText, mentionDetails, linkColor);

        textView.setText(linkableText);
        textView.setMovementMethod(SpanLinkMovementMethod.sharedInstance());
    }

    private static void linkHashtags(
        final Context context,
        final CharSequence currentText,
        final Spannable linkableText,
        final int linkColor)
    {
        final Matcher matcher = HASHTAG_PATTERN.matcher(currentText);
        String tag;
        String link;

        while(matcher.find())
        {
            tag = matcher.group().replace("#", "").trim();
            link = String.format("vthisapp://hashtag/%s",
                tag);

            applyLinkSpan(context, linkableText, matcher.start(), matcher.end(), link, linkColor);
        }
    }

    private static void linkMentions(
        final Context context,
        final CharSequence currentText,
        final Spannable linkableText,
        final Map<String, String> mentionDetails,
        final int linkColor)
    {
        final Matcher matcher = MENTION_PATTERN.matcher(currentText);
        String mentionWithoutAtSymbol;

        while (matcher.find())
        {
            mentionWithoutAtSymbol = matcher.group().replace("@", "");

            // Mentions without an entry in the map stay plain text.
            if (mentionDetails.containsKey(mentionWithoutAtSymbol))
            {
                // The link is the value of the key-value pair
                final String link = mentionDetails.get(mentionWithoutAtSymbol);
                applyLinkSpan(
                    context,
                    linkableText,
                    matcher.start(),
                    matcher.end(),
                    link,
                    linkColor);
            }
        }
    }

    /**
     * Creates a {@link ClickableLinkSpan} around the specified {@code linkUrl} and applies it to
     * the range of the given {@code linkableText}.
     *
     * @param context application context
     * @param linkableText the Spannable to apply the clickable span to
     * @param startIndex start index of linkableText
     * @param endIndex end index of linkableText
     * @param linkUrl the linkified url
     * @param linkColor the color of the linkified text
     */
    private static void applyLinkSpan(
        final Context context,
        final Spannable linkableText,
        final int startIndex,
        final int endIndex,
        final String linkUrl,
        final int linkColor)
    {
        final LinkClickListener linkClickListener = new LinkClickListener(linkUrl, context);

        // Exclusive bounds mean text inserted at either edge does not join the link.
        linkableText.setSpan(
            new ClickableLinkSpan(linkClickListener, linkColor),
            startIndex,
            endIndex,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * A private internal class for handling clicking on links.
     */
    private static class LinkClickListener implements View.OnClickListener
    {
        private final String url;
        private final Context context;

        /**
         * Constructor for LinkClickListener, assigning the listener to a specified
         * url, and application context.
         *
         * @param url     the application deep-link
         * @param context application context
         */
        private LinkClickListener(final String url, final Context context)
        {
            this.url = url;
            this.context = context;
        }

        @Override
        public void onClick(final View v)
        {
            // Links that are not app links are ignored on click.
            if (DeepLinkHandler.isAppLink(url))
            {
                DeepLinkHandler deepLinkHandler = new DeepLinkHandler(context);
                deepLinkHandler.handleLinkString(url);
            }
        }
    }

    /**
     * Internal class for making the underlying hashtag and mention links clickable.
     */
    static class ClickableLinkSpan
        extends ClickableSpan
    {
        private View.OnClickListener listener;
        private int linkColor;
        // Used to remove the gray focus highlight
        private boolean highlighted;

        private ClickableLinkSpan(
            final View.OnClickListener listener,
            final int linkColor)
        {
            this.listener = listener;
            this.linkColor = linkColor;
        }

        public void setHighlighted(final boolean value)
        {
            highlighted = value;
        }

        @Override
        public void onClick(final View widget)
        {
            listener.onClick(widget);
        }

        @Override
        public void updateDrawState(final TextPaint textPaint)
        {
            super.updateDrawState(textPaint);

            textPaint.setUnderlineText(false);
            textPaint.setColor(linkColor);

            // An alpha of 0x3f is about a quarter of 255.
            if(highlighted)
                // This removes the gray border highlight when clicking
                textPaint.setAlpha(0x3f);
        }
    }

    /**
     * A static class for implementing link movement methods.
     */
    static class SpanLinkMovementMethod
        extends LinkMovementMethod
    {
        /**
         * The instance is created lazily without locking, and pressedSpan is shared by every
         * TextView that uses it.
         */
        private static SpanLinkMovementMethod instance;

        private ClickableLinkSpan pressedSpan;

        public static SpanLinkMovementMethod sharedInstance()
        {
            if(instance == null)
                instance = new SpanLinkMovementMethod();

            return instance;
        }

        /**
         * Highlights the pressed hashtag or mention link and forwards the click when the
         * touch is released on it.
         */
        @Override
        public boolean onTouchEvent(
            final TextView widget,
            final Spannable buffer,
            final MotionEvent event)
        {
            ClickableLinkSpan currentSpan;

            if(event.getAction() == MotionEvent.ACTION_DOWN)
            {
                pressedSpan = findSpanAt(widget, buffer, event);

                if(pressedSpan != null)
                {
                    pressedSpan.setHighlighted(true);
                    Selection.setSelection(buffer, buffer.getSpanStart(pressedSpan), buffer.getSpanEnd(pressedSpan));
                }
            }
            else if(event.getAction() == MotionEvent.ACTION_MOVE)
            {
                currentSpan = findSpanAt(widget, buffer, event);

                // Moving off the pressed span cancels the press and clears the selection.
                if(pressedSpan != null && currentSpan != pressedSpan)
                {
                    pressedSpan.setHighlighted(false);
                    pressedSpan = null;
                    Selection.removeSelection(buffer);
                }
            }
            else
            {
                // On up or cancel, the event is forwarded to super only while the press is still
                // on its span, and that is where the click is dispatched.
                if(pressedSpan != null)
                {
                    pressedSpan.setHighlighted(false);
                    super.onTouchEvent(widget, buffer, event);
                }

                pressedSpan = null;
                Selection.removeSelection(buffer);
            }

            // This always returns false.
            return false;
        }

        ClickableLinkSpan findSpanAt(
            final TextView widget,
            final Spanned text,
            final MotionEvent event)
        {
            int x = (int) event.getX();
            int y = (int) event.getY();
            int relX;
            int relY;
            int off;

            // The touch point is converted to layout coordinates by removing padding and adding
            // scroll.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            relX = x;
            relY = y;

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(relY);

            off = layout.getOffsetForHorizontal(line, relX);

            ClickableLinkSpan[] span = text.getSpans(off, off, com.daltaro.utils.HashtagMentionLinker.ClickableLinkSpan.class);

            if(span.length > 0)
                return span[0];
            else
                return null;
        }
    }
}
