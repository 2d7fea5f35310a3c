package com.daltaro.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.creator.unicornisland.R;
import com.daltaro.AppUtils;
import com.daltaro.UiHelper;

/**
 * Helper used to create a new Avatar based on the username of whatever page, tile or av/chat
 */
public class InitialsAvatar
{
    /**
     * Generates an avatar showing the first and last initials of the passed in string.
     *
     * @param context   application context
     * @param from      a string used to determine the initials and background color
     * @param textSize  the pixel size of the avatar text
     * @param size      the pixel size of the avatar
     * @return a circular bitmap containing the initials
     */
    public static Bitmap createInitialsAvatar(
            final Context context,
            final String from,
            final int textSize,
            final int size)
    {
        // The caller's Context supplies the font-independent resources: the color array and the
        // avatar bitmap size.
        final Resources res = context.getResources();
        final Paint paint = new Paint();
        final Rect textBounds = new Rect();
        final Canvas canvas = new Canvas();
        final Bitmap bitmap;
        final String data;
        final TypedArray colors;
        final int color;

        paint.setTypeface(UiHelper.getTypeface(UiHelper.largeMediumFont));
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);

        colors = res.obtainTypedArray(R.array.default_avatar_colors);
        // ARGB_8888 has an alpha channel, so the corners outside the drawn circle stay transparent.
        bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888); 
        // Null or empty input falls back to "untitled", so buildInitials and the color hash always
        // get at least one character.
        data = AppUtils.isEmpty(from) ? "untitled": from;

        final String initials = buildInitials(data);

        canvas.setBitmap(bitmap);

        // pickAvatarColor recycles the TypedArray, so colors must not be read after this call.
        color = pickAvatarColor(data, colors);
        paint.setColor(color);
        canvas.drawCircle(size / 2, size / 2, size / 2, paint);
        paint.setColor(Color.BLACK);

        paint.setTextSize(textSize);
        // Only the first character is measured; half its height lowers the baseline so the glyph
        // sits centered. For example, bounds top -30 and bottom 0 put the baseline at size / 2 +
        // 15.
        paint.getTextBounds(initials, 0, 1, textBounds);

        // To center the string make the bounds
        canvas.drawText(
                initials.toLowerCase(),
                0,
                initials.length(),
                size / 2,
                size / 2 + (textBounds.bottom - textBounds.top) / 2,
                paint);

        return bitmap;
    }

    /**
     * Returns a string that contains the first &#038; last intials of the passed in string.
     *
     * @param from  a source string to get the first &#038; last initials from
     * @return the first and last initials of the string
     */
    static String buildInitials(final String from)
    {
        // The split is on single whitespace characters, so "Jane  Doe" yields an empty middle
        // word. A leading space makes the first word empty, which gives no first initial.
        final String[] words = from.split("\\s");
        final String firstWord = words[0];
        final String lastWord = words[words.length - 1];

        final String firstInitial = firstWord.length() > 0 ? String.valueOf(firstWord.charAt(0)) : "";
        // The last initial is dropped when the last word equals the first. "Bob Bob" gives "B",
        // while "Ann Lee" gives "AL".
        final String lastInitial = !lastWord.equals(firstWord) && lastWord.length() > 0 ?
                String.valueOf(lastWord.charAt(0)) : "";

        return AppUtils.isEmpty(lastInitial) ? (firstInitial) : (firstInitial + lastInitial);
    }

    /**
     * Returns a color to be used to display the intials for the content.
     * The color is picked from the default_avatar_colors array.
     *
     * @param from a source string to get the hash from
     * @param colors a source of colors to pick the one to use
     * @return a color from the passed in color array or white
     */
    static int pickAvatarColor(final String from, final TypedArray colors)
    {
        // takes and absolute value of the hash of the source string
        // verifies it does not exceed the size of the list
        final int selectedIndex = Math.abs(from.hashCode()) % colors.length();

        // The finally block recycles the array even if getColor throws, so each TypedArray serves
        // exactly one call.
        try
        {
            return colors.getColor(selectedIndex, Color.WHITE);
        }
        finally
        {
            // very important to recycle this
            colors.recycle();
        }
    }
}
