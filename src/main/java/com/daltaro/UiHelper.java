/*
 * Static helpers for the app's Android UI: fonts, colors, dialogs, image decoding and loading,
 * text-over-photo bitmaps, and tinting. A static initializer runs once, on first use of the class.
 * It reads pixel sizes and colors from resources, loads typefaces into a shared cache keyed by
 * name, and takes fonts and colors from the model's init data when present. The font helpers work
 * through that cache: loadFont fills it, ensureFontLoaded adds a Roboto fallback for missing
 * names, and getTypeface reads it, so the styling methods load a font before looking it up. Image
 * methods either decode files with BitmapFactory or pass URLs to a lazily configured Universal
 * Image Loader singleton.
 */
package com.daltaro;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.creator.unicornisland.R;
import com.facebook.FacebookSdk;
import com.daltaro.application.VictoriousApp;
import com.daltaro.model.Background;
import com.daltaro.model.Font;
import com.daltaro.model.InitData;
import com.daltaro.model.Model;
import com.daltaro.model.TemplateImage;
import com.daltaro.utils.CustomSpannable;
import com.daltaro.utils.FadeInDisplayListener;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sileria.android.Resource;
import com.sileria.android.Tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * All members are static and initialize in textual order, so resources, fontCache and
 * iconResourceNames already exist when the static block below reads them.
 */
@SuppressWarnings("deprecation")
public final class UiHelper {

    /**
     * Maps lowercase icon keys to field names for findResourceId, e.g. "createvideoicon" looks up
     * "video_icon"; keys not in the map are used as field names unchanged.
     */
    private static HashMap<String, String> iconResourceNames = new HashMap<>();
    /**
     * Only loadFont writes this cache; ensureFontLoaded and getTypeface read it. When a font asset
     * fails to load, the fallback typeface is stored under the requested name, so later lookups of
     * that name get the fallback without trying the asset again.
     */
    private static final Map<String, Typeface> fontCache = new HashMap<>();
    /**
     * Read during class initialization, so VictoriousApp must already hold its context when any
     * member of this class is first touched.
     */
    private static Resources resources = VictoriousApp.getAppContext().getResources();

    public static final int chatAvatarSize;
    public static final int avatarLargeSize;

    public static final int transparentColor;
    public static final int gray40Color;
    public static final int coachmarkStrokeColor;
    public static final int coachmarkTextColor;

    /**
     * Snapshot taken at class load; null when the model had no init data, in which case the
     * deprecated fonts and colors use their fallbacks.
     */
    private static final InitData initData;

    @Deprecated
    public static final Font headingFont;
    @Deprecated
    public static final Font paragraphFont;
    @Deprecated
    public static final Font label2Font;
    @Deprecated
    public static final Font label3Font;

    /**
     * These fonts carry a complex unit of 0, the same value as TypedValue.COMPLEX_UNIT_PX.
     * fitTextSize honors that unit, while applyFont and the other styling methods always apply the
     * size in sp.
     */
    public static final Font regularFont;
    public static final Font mediumFont;
    public static final Font largeMediumFont;
    public static final Font boldFont;
    public static final Font boldSmallFont;
    public static final Font lightFont;

    /**
     * Theme colors from init data, falling back to a color resource when the value is 0; see
     * resolveColor.
     */
    @Deprecated
    public static final int linkColor;

    @Deprecated
    public static final int accentColor;
    @Deprecated
    public static final int accentSecondaryColor;
    /**
     * Set by the first getImageLoader call once it has configured the loader singleton; later
     * calls skip configuration.
     */
    private static boolean imageLoaderReady = false;

    /**
     * Fixed dp dimensions already converted to whole pixels, so callers can use them directly for
     * margins and padding.
     */
    public static final int dpOne;
    public static final int dpTwo;
    public static final int dpThree;
    public static final int dpFive;
    public static final int dpSeven;
    public static final int dpFourteen;
    public static final int dpFifteen;
    public static final int dpSixteen;
    public static final int dpTwenty;
    public static final int dpTwentyFive;
    public static final int dpThirtyFive;
    public static final int dpFifty;
    public static final int dpSixty;
    public static final int dpSeventy;
    public static final int dpSeventyFive;
    public static final int dpHundred;

    /**
     * Their sizes come from getDimensionPixelSize and are already in pixels, so they carry
     * COMPLEX_UNIT_PX and fitTextSize does not scale them again.
     */
    public static final Font memeTextFont;
    public static final Font quoteTextFont;

    static {

        dpOne = resources.getDimensionPixelSize(R.dimen.dp_one);
        dpTwo = resources.getDimensionPixelSize(R.dimen.dp_two);
        dpThree = resources.getDimensionPixelSize(R.dimen.dp_three);
        dpFive = resources.getDimensionPixelSize(R.dimen.dp_five);
        dpSeven = resources.getDimensionPixelSize(R.dimen.dp_seven);
        dpFourteen = resources.getDimensionPixelSize(R.dimen.dp_fourteen);
        dpFifteen = resources.getDimensionPixelSize(R.dimen.dp_fifteen);
        dpSixteen = resources.getDimensionPixelSize(R.dimen.dp_sixteen);
        dpTwenty = resources.getDimensionPixelSize(R.dimen.dp_twenty);
        dpTwentyFive = resources.getDimensionPixelSize(R.dimen.dp_twenty_five);
        dpThirtyFive = resources.getDimensionPixelSize(R.dimen.dp_thirty_five);
        dpFifty = resources.getDimensionPixelSize(R.dimen.dp_fifty);
        dpSixty = resources.getDimensionPixelSize(R.dimen.dp_sixty);
        dpSeventy = resources.getDimensionPixelSize(R.dimen.dp_seventy);
        dpSeventyFive = resources.getDimensionPixelSize(R.dimen.dp_seventy_five);
        dpHundred = resources.getDimensionPixelSize(R.dimen.dp_hundred);

        memeTextFont = createFont("Roboto-Light", resources.getDimensionPixelSize(R.dimen.edit_meme_text_size), TypedValue
                                                              .COMPLEX_UNIT_PX);
        quoteTextFont = createFont("Roboto-Light", resources.getDimensionPixelSize(R.dimen.edit_quote_text_size), TypedValue
                                                               .COMPLEX_UNIT_PX);

        // Keys are lowercase because findResourceId lowercases a name before looking it up here.
        iconResourceNames.put("createimageicon", "image_icon");
        iconResourceNames.put("createvideoicon", "video_icon");
        iconResourceNames.put("createpollicon", "poll_icon");
        iconResourceNames.put("createtexticon", "text_icon");
        iconResourceNames.put("creategificon", "gif_icon");

        // avatarLargeSize is also the sampling target of loadBitmap.
        chatAvatarSize = resources.getDimensionPixelSize(R.dimen.chat_avatar_size);
        avatarLargeSize = resources.getDimensionPixelSize(R.dimen.avatar_large);

        transparentColor = Resource.getColor(android.R.color.transparent);
        gray40Color = Resource.getColor(R.color.gray_forty);
        coachmarkStrokeColor = Resource.getColor(R.color.coachmark_btn_stroke);
        coachmarkTextColor = Resource.getColor(R.color.coachmark_text);

        // Must be assigned before the deprecated fonts and colors below, which read it through
        // hasInitData.
        initData = Model.getInstance().getInitData();

        // With no init data, loadFont gets null and takes its catch branch, returning a new Font
        // named after the fallback at the given size, e.g. Roboto-Medium at 20.
        headingFont = loadFont(hasInitData() ? initData.getFontHeading2() : null, 20, "Roboto-Medium");
        paragraphFont = loadFont(hasInitData() ? initData.getFontParagraph() : null, 15, "Roboto-Light");
        label2Font = loadFont(hasInitData() ? initData.getFontLabel2() : null, 12, "Roboto-Medium");
        label3Font = loadFont(hasInitData() ? initData.getFontLabel3() : null, 11, "Roboto-Light");
        regularFont = createFont("Roboto-Regular", 14, 0);
        mediumFont = createFont("Roboto-Medium", 20, 0);
        largeMediumFont = createFont("Roboto-Medium", 30, 0);
        boldSmallFont = createFont("Roboto-Bold", 11, 0);
        boldFont = createFont("Roboto-Bold", 14, 0);
        lightFont = createFont("Roboto-Light", 15, 0);

        // Passing 0 when there is no init data makes resolveColor return the resource color, e.g.
        // R.color.link1.
        linkColor = resolveColor(hasInitData() ? initData.getColorLink() : 0, R.color.link1);
        accentColor = resolveColor(hasInitData() ? initData.getColorAccent() : 0, R.color.accent1);
        accentSecondaryColor = resolveColor(hasInitData() ? initData.getColorAccentSecondary() : 0, R.color.accent2);
    }

    @Deprecated
    private static boolean hasInitData() {
        return initData != null;
    }

    // loads specified font or substitutes with fallback but with specified font metrics attributes
    private static Font loadFont(@Nullable Font font, int fontSize, @NonNull String fallbackFontName) {

        // Loads fonts/<name>.ttf from assets and caches it under the font's name; on success the
        // passed font is returned unchanged and fontSize is ignored. A null font or a missing
        // asset throws a RuntimeException that is caught below. The catch branch loads the
        // fallback asset, caches it under the requested name (or under the fallback name when font
        // is null), and returns a new Font that carries only that name and fontSize; other fields,
        // such as the complex unit, are not copied.
        AssetManager manager = VictoriousApp.getAppContext().getAssets();

        Typeface typeface;
        String key;
        try {
            key = font.getFontName();
            typeface = Typeface.createFromAsset(manager, "fonts" + File.separator + key + ".ttf");
            fontCache.put(key, typeface);
        } catch (RuntimeException e) {
            key = font != null ? font.getFontName() : fallbackFontName;
            // This load is not guarded: a missing fallback asset propagates out, and during the
            // static block that fails class initialization.
            typeface = Typeface.createFromAsset(manager, "fonts" + File.separator + fallbackFontName + ".ttf");
            fontCache.put(key, typeface);
            font = new Font();
            font.setFontName(key);
            font.setFontSize(fontSize);
        }
        return font;
    }

    // builds a font spec and loads its typeface
    private static Font createFont(String fontName, int fontSize, int complexUnit) {

        // The fallback name equals the requested name, so loadFont has no different asset to fall
        // back to.
        Font font = new Font();
        font.setFontName(fontName);
        font.setFontSize(fontSize);
        font.setComplexUnit(complexUnit);
        return loadFont(font, fontSize, fontName);
    }

    // a color with alpha 1 is treated as opaque; zero falls back to the resource color
    private static int resolveColor(int color, int fallback) {
        // Only an alpha of exactly 1 is raised to fully opaque, e.g. 0x01FF0000 becomes
        // 0xFFFF0000; any other alpha passes through. A result of exactly 0 is replaced by the
        // fallback resource color.
        if (Color.alpha(color) == 1) {
            color = color | 0xFF000000;
        }
        return color == 0 ? Resource.getColor(fallback) : color;
    }

    public static void showAlert(final Context context, final String msg) {
        // With a null listener, OK simply dismisses the dialog.
        showAlert(context, msg, null);
    }

    public static void showAlert(final Context context, final String msg, final DialogInterface.OnClickListener positiveClick) {
        // The dialog is shown at once, so the context must be able to host a window, such as an
        // Activity.
        new AlertDialog.Builder(context,
                                android.R.style.Theme_Material_Light_Dialog_Alert)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, positiveClick)
                .show();
    }

    public static void showConfirmDialog(Context con, String title, String msg, String yes,
                                         DialogInterface.OnClickListener click) {
        // One listener receives both buttons and tells them apart by its which argument:
        // BUTTON_NEGATIVE for cancel, BUTTON_POSITIVE for yes.
        new AlertDialog.Builder(con, android.R.style.Theme_Material_Light_Dialog_Alert)
                .setTitle(title)
                .setMessage(msg)
                .setNegativeButton(R.string.cancel, click)
                .setPositiveButton(yes, click)
                .show();
    }

    public static TextView applyFont(TextView view, Font fontSpec) {

        // A null spec leaves the view untouched. The name is loaded into fontCache first so that
        // getTypeface does not return null. The size is always applied in sp, whatever complex
        // unit the spec holds.
        if (fontSpec != null) {
            ensureFontLoaded(fontSpec);
            Typeface customFont = getTypeface(fontSpec);
            view.setTypeface(customFont);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSpec.getFontSize());
        }
        return view;
    }

    public static TextView applyFontAndColor(TextView tv, Font f, int color) {

        if (f != null) {
            ensureFontLoaded(f);
            Typeface customFont = getTypeface(f);
            tv.setTypeface(customFont);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, f.getFontSize());
        }
        // The color is set even when f is null, unlike the typeface and size.
        tv.setTextColor(color);
        return tv;
    }

    public static EditText applyFontAndColor(EditText tv, Typeface typeface, int size) {
        // The typeface is set as given, null included, the size is in sp, and no color is applied.
        tv.setTypeface(typeface);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        return tv;
    }

    public static EditText applyFontAndColor(EditText tv, Font f, int color) {

        if (f != null) {
            ensureFontLoaded(f);
            Typeface customFont = getTypeface(f);
            tv.setTypeface(customFont);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, f.getFontSize());
        }
        tv.setTextColor(color);
        return tv;
    }

    @NonNull
    private static void ensureFontLoaded(Font fontSpec) {

        // Does nothing when the name is already cached. Otherwise it picks a Roboto fallback by
        // the first word found in the lowercase name, checked in the order regular, medium, bold,
        // then light, e.g. "OpenSans-SemiBold" falls back to Roboto-Bold. The Font that loadFont
        // returns is discarded, so the size 22 never reaches the caller's spec.
        String fontKey = fontSpec.getFontName();
        if (!fontCache.containsKey(fontKey)) {
            int defaultFontTextSize = 22;
            if (fontKey.toLowerCase().contains("regular")) {
                loadFont(fontSpec, defaultFontTextSize, "Roboto-Regular");
            } else if (fontKey.toLowerCase().contains("medium")) {
                loadFont(fontSpec, defaultFontTextSize, "Roboto-Medium");
            } else if (fontKey.toLowerCase().contains("bold")) {
                loadFont(fontSpec, defaultFontTextSize, "Roboto-Bold");
            } else {
                loadFont(fontSpec, defaultFontTextSize, "Roboto-Light");
            }
        }
    }

    @NonNull
    public static Typeface getTypeface(Font f) {

        // Returns null for a name that was never loaded, which is why callers run ensureFontLoaded
        // first.
        String fontKey = f.getFontName();
        return fontCache.get(fontKey);
    }

    public static void showLikedToast(Context con, String assetId) {

        // A null context shows nothing; assetId goes through AppUtils.toStringOrEmpty before it is
        // formatted into the message.
        if (con != null) {
            Toast.makeText(con, con.getString(R.string.msg_liked_profile, AppUtils.toStringOrEmpty(assetId)),
                           Toast.LENGTH_LONG).show();
        }
    }

    // Shrinks the text size until the text fits the target width
    public static void fitTextSize(TextView tv,
                                   Font font,
                                   float targetScreenWidthRatio,
                                   int targetWidthPadding,
                                   int screenWidth) {

        // Starts at the font's own size and unit, measures the text with the view's paint, then
        // lowers the size one step at a time until the text fits or the size reaches 8. Example:
        // screenWidth 1080, ratio 0.8 and padding 40 give a target of 824 px, so text 900 px wide
        // at size 30 shrinks until it is 824 px or narrower. Text can still be too wide once size
        // 8 is reached.
        int size = font.getFontSize();
        int unit = font.getComplexUnit();
        float targetWidth;
        int w;
        tv.setTextSize(unit, size);
        Rect size_rect = new Rect();
        // getTextBounds measures the whole text as one line, so wrapping is not taken into
        // account.
        tv.getPaint().getTextBounds(tv.getText().toString(), 0, tv.getText().length(), size_rect);

        targetWidth = (screenWidth * targetScreenWidthRatio) - (float) targetWidthPadding;

        w = size_rect.width();
        while (w > targetWidth && size > 8) {
            size--;
            tv.setTextSize(unit, size);
            // test again
            tv.getPaint().getTextBounds(tv.getText().toString(), 0, tv.getText().length(), size_rect);
            w = size_rect.width();
        }
        // Requests a layout so the view is measured again at the final size.
        tv.requestLayout();
    }

    // Adds text outline
    public static Bitmap createShadowedTextBitmap(Context con,
                                                  Bitmap photo,
                                                  TextView memeText,
                                                  int maxWidth,
                                                  int maxHeight) {
        // Builds an off-screen FrameLayout with the photo at maxWidth by maxHeight and four black
        // copies of the text offset 4 px up, down, left and right. The real text is added last.
        // FrameLayout draws children in the order they were added, so the black copies show only
        // as an outline around the real text.
        Bitmap origPhoto = photo;
        Bitmap memeBitmap;

        // Setup the photo
        ImageView baseImage = new ImageView(con);
        // Center crop with a black background if needed
        baseImage.setBackgroundColor(Color.BLACK);
        baseImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        baseImage.setImageBitmap(origPhoto);

        // Setup the master container, hold the base photo and cover it with the text
        FrameLayout memeContainer = new FrameLayout(con);
        memeContainer.addView(baseImage, Tools.frameParam(maxWidth, maxHeight, Gravity.CENTER));

        // The cursor is hidden so the drawing cache does not capture it; it is shown again once
        // the bitmap has been taken.
        memeText.setCursorVisible(false);
        memeText.setDrawingCacheEnabled(true);
        Bitmap textBitmap;
        // The drawing cache can be null, for example when the text view has no size yet; in that
        // case the result holds only the photo.
        if (memeText.getDrawingCache() != null) {
            textBitmap = Bitmap.createBitmap(memeText.getDrawingCache());
            // Inner (regular) text
            ImageView memeTextHolder1 = new ImageView(con);
            memeTextHolder1.setImageBitmap(textBitmap);

            // Black outline in four directions
            // Outline 1
            ImageView memeTextHolder2 = new ImageView(con);
            memeTextHolder2.setImageBitmap(textBitmap);
            // setColorFilter(int) uses SRC_ATOP, so every drawn pixel of the text turns black
            // while transparent pixels stay clear.
            memeTextHolder2.setColorFilter(Color.BLACK);
            FrameLayout.LayoutParams factors = Tools.frameParam(FrameLayout.LayoutParams.WRAP_CONTENT,
                                                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                                                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            // With bottom gravity, a bottom margin of 4 lifts this copy 4 px, and the next copy's
            // -4 lowers it 4 px.
            factors.setMargins(0, 0, 0, 4);
            memeContainer.addView(memeTextHolder2, factors);

            // Outline 2  Note using negative margin for the fourth here
            ImageView memeTextHolder3 = new ImageView(con);
            memeTextHolder3.setImageBitmap(textBitmap);
            memeTextHolder3.setColorFilter(Color.BLACK);
            FrameLayout.LayoutParams factors2 = Tools.frameParam(FrameLayout.LayoutParams.WRAP_CONTENT,
                                                                 FrameLayout.LayoutParams.WRAP_CONTENT,
                                                                 Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            factors2.setMargins(0, 0, 0, -4);
            memeContainer.addView(memeTextHolder3, factors2);

            // Outline 3
            ImageView memeTextHolder4 = new ImageView(con);
            memeTextHolder4.setImageBitmap(textBitmap);
            memeTextHolder4.setColorFilter(Color.BLACK);
            FrameLayout.LayoutParams factors3 = Tools.frameParam(FrameLayout.LayoutParams.WRAP_CONTENT,
                                                                 FrameLayout.LayoutParams.WRAP_CONTENT,
                                                                 Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            // With horizontal centering, FrameLayout adds the left margin and subtracts the right
            // one, so this right margin of 4 shifts the copy 4 px left and the next copy's left
            // margin shifts it 4 px right.
            factors3.setMargins(0, 0, 4, 0);
            memeContainer.addView(memeTextHolder4, factors3);

            // Outline 4
            ImageView memeTextHolder5 = new ImageView(con);
            memeTextHolder5.setImageBitmap(textBitmap);
            memeTextHolder5.setColorFilter(Color.BLACK);
            FrameLayout.LayoutParams factors4 = Tools.frameParam(FrameLayout.LayoutParams.WRAP_CONTENT,
                                                                 FrameLayout.LayoutParams.WRAP_CONTENT,
                                                                 Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            factors4.setMargins(4, 0, 0, 0);
            memeContainer.addView(memeTextHolder5, factors4);

            // And now add the text bitmap to the container last

            FrameLayout.LayoutParams fWC = Tools.frameParam(FrameLayout.LayoutParams.WRAP_CONTENT,
                                                            FrameLayout.LayoutParams.WRAP_CONTENT,
                                                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

            // Zero margins keep the real text centered between the four outline copies.
            fWC.setMargins(0, 0, 0, 0);
            memeContainer.addView(memeTextHolder1, fWC);
        }

        // The container is never attached to a window, so it has to be measured and laid out by
        // hand before captureView can read its drawing cache.
        memeContainer.measure(maxWidth, maxHeight);
        memeContainer.layout(0, 0, maxWidth, maxHeight);
        memeBitmap = captureView(memeContainer);
        memeText.setCursorVisible(true);

        return memeBitmap;

    }

    public static Bitmap captureTextBitmap(Context con,
                                           Bitmap photo,
                                           TextView memeText,
                                           int maxWidth,
                                           int maxHeight) {
        // Same composition as createShadowedTextBitmap, but without outline copies, and the text
        // is centered both ways instead of anchored at the bottom.
        Bitmap origPhoto = photo;
        Bitmap textBitmap;
        Bitmap memeBitmap;

        // Setup the photo
        ImageView baseImage = new ImageView(con);
        // Center crop with a black background if needed
        baseImage.setBackgroundColor(Color.BLACK);
        baseImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        baseImage.setImageBitmap(origPhoto);

        // Setup the master container, hold the base photo and cover it with the text
        FrameLayout memeContainer = new FrameLayout(con);
        memeContainer.addView(baseImage, Tools.frameParam(maxWidth, maxHeight, Gravity.CENTER));

        memeText.setCursorVisible(false);
        memeText.setDrawingCacheEnabled(true);
        // There is no null check here, so the text view must already be laid out with a non-empty
        // size for its drawing cache to exist.
        textBitmap = Bitmap.createBitmap(memeText.getDrawingCache());
        // Inner (regular) text
        ImageView memeTextHolder1 = new ImageView(con);
        memeTextHolder1.setImageBitmap(textBitmap);

        FrameLayout.LayoutParams fWC = Tools.frameParam(FrameLayout.LayoutParams.WRAP_CONTENT,
                                                        FrameLayout.LayoutParams.WRAP_CONTENT,
                                                        Gravity.CENTER);
        memeContainer.addView(memeTextHolder1, fWC);

        memeContainer.measure(maxWidth, maxHeight);
        memeContainer.layout(0, 0, maxWidth, maxHeight);
        memeBitmap = captureView(memeContainer);
        memeText.setCursorVisible(true);

        return memeBitmap;

    }

    public static Bitmap loadBitmap(File file) {

        // RGB_565 drops alpha and uses 2 bytes per pixel. The result can still be larger than
        // avatarLargeSize, because sampling only divides by powers of 2.
        return decodeSampled(file, avatarLargeSize, avatarLargeSize, Bitmap.Config.RGB_565);
    }

    public static ImageLoader getImageLoader() {

        ImageLoader imageLoader;
        // The first call builds a configuration with a weak-reference memory cache and destroys
        // any earlier initialization so this configuration applies. Later calls return the
        // singleton directly.
        if (imageLoaderReady) {
            imageLoader = ImageLoader.getInstance();
        } else {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(VictoriousApp.getAppContext())
                    .memoryCache(new WeakMemoryCache())
                    .build();
            ImageLoader il = ImageLoader.getInstance();
            if (il.isInited())
                il.destroy();
            il.init(config);
            imageLoaderReady = true;
            imageLoader = il;
        }
        return imageLoader;
    }

    public static void displayImage(@NonNull ImageLoadingListener holder, @Nullable String url) {
        // A default of 0 means no placeholder: with an empty url nothing loads and the listener is
        // never called.
        displayImageWithDefault(holder, url, 0);
    }

    public static void displayImageWithDefault(@NonNull ImageLoadingListener holder, @Nullable String url, @DrawableRes int defaultResourceId) {
        // With no view, displayImageInto only loads the image and hands the bitmap to the
        // listener.
        displayImageInto(null, holder, url, defaultResourceId);
    }

    public static String toDrawableUri(String url) {
        return url != null ? "drawable://" + getColorByName(url) : null;
    }

    public static void preloadImage(@NonNull ImageLoadingListener holder, @Nullable String url) {
        // Calls ImageLoader.getInstance() directly instead of getImageLoader, so the loader must
        // already have been initialized; the loader's default options apply.
        if (!AppUtils.isEmpty(url)) {
            ImageLoader.getInstance().loadImage(url, holder);
        }
    }

    public static void displayImageInto(@Nullable ImageView view, @NonNull ImageLoadingListener holder, @Nullable String url, @DrawableRes int
            defaultResourceId) {
        if (AppUtils.isEmpty(url)) {
            if (defaultResourceId == 0)
                return;
            url = "drawable://" + defaultResourceId;
        }
        // Images are cached in memory and on disk, faded in, decoded as RGB_565, and sampled down
        // by a whole-number factor toward the target size.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).displayer(new
                FadeInDisplayListener()).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
        if (view == null)
            getImageLoader().loadImage(url, options, holder);
        else
            getImageLoader().displayImage(url, view, options, holder);
    }

    public static Bitmap decodeBitmap(File imageFile) {

        // Decodes at full size without alpha; returns null when the file cannot be decoded.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
    }

    public static Bitmap loadSquareThumbnail(File file, int size, Bitmap.Config config) {

        // Center-crops the sampled bitmap to a square on its shorter side. Example: 800 by 600
        // gives an x offset of 400 - 300 = 100 and a 600 by 600 crop. After EXIF rotation, the
        // pre-rotation bitmap is recycled only when rotation made a new one, so the returned
        // bitmap is never the recycled one.
        Bitmap bitmap = decodeSampled(file, size, size, config);
        if (bitmap.getWidth() > bitmap.getHeight()) {
            // crop left and right
            bitmap = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 2 - bitmap.getHeight() / 2, 0, bitmap.getHeight(),
                    bitmap.getHeight());
        } else if (bitmap.getWidth() != bitmap.getHeight()) {
            // crop top and bottom
            bitmap = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() / 2 - bitmap.getWidth() / 2, bitmap.getWidth(),
                    bitmap.getWidth());
        }
        Bitmap rotatedBitmap = AppUtils.rotateBitmapByExif(bitmap, file.getAbsolutePath());
        if (rotatedBitmap != bitmap)
            bitmap.recycle();
        return rotatedBitmap;
    }

    public static Bitmap loadSampledBitmap(File file, int size) {

        // Produces the same square, EXIF-rotated thumbnail as loadSquareThumbnail, kept in
        // ARGB_8888 so alpha survives.
        return loadSquareThumbnail(file, size, Bitmap.Config.ARGB_8888);
    }

    private static Bitmap decodeSampled(File imageFile, int reqWidth, int reqHeight,
                                        Bitmap.Config preferredConfig) {

        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);

        // The flag must be cleared, or the second decode would again return no pixels; the sample
        // size chosen from the bounds keeps memory down for large photos.
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = preferredConfig;
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        return BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
    }

    static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Example: a 4000 by 3000 image with a 500 by 500 request has halves of 2000 and 1500. The
        // loop doubles to 2 (1000 and 750 exceed 500), then to 4, and stops because 1500 / 4 = 375
        // is not above 500. The image then decodes at 1000 by 750. Images already within the
        // request return 1.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap captureView(ViewGroup view) {
        // The view must already be measured and laid out; otherwise the cache is null and
        // createBitmap cannot read it.
        view.setDrawingCacheEnabled(true);
        return Bitmap.createBitmap(view.getDrawingCache());
    }

    /**
     * Decodes the image file, rotating it first if it carries a rotation.
     * @return Bitmap that may be rotated, or null if the file is missing.
     */
    public static Bitmap loadRotatedBitmap(File imageFile) throws FileNotFoundException {

        // A positive EXIF rotation is applied by AppUtils.rotateImageFile, and the file it returns
        // is decoded instead, at full size in the default config.
        if (imageFile == null || !imageFile.exists()) {
            return null;
        }
        int rotation = AppUtils.getExifRotation(imageFile.getAbsolutePath());
        if (rotation > 0) {
            imageFile = AppUtils.rotateImageFile(imageFile, rotation);
        }
        return BitmapFactory.decodeFile(imageFile.getAbsolutePath());
    }


    public static void tintDrawable(Drawable drawable, int color) {
        if (drawable != null) {
            // SRC_IN keeps the drawable's alpha shape and replaces its colors with the tint. Null
            // is skipped, which tintToolbar relies on when a toolbar has no navigation or overflow
            // icon.
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public static void tintDrawables(int color, Drawable... drawables) {
        // Each entry goes through tintDrawable, so null entries are fine; the array itself must
        // not be null.
        for (int cnt = 0; cnt < drawables.length; cnt++) {
            Drawable d = drawables[cnt];
            tintDrawable(d, color);
        }
    }

    @SuppressWarnings("ConstantConditions")
    public static void tintMenuIcons(Menu menu, int color) {
        // Items without an icon give null and are skipped; submenus are not walked.
        int menuCount = menu.size();
        for (int i = 0; i < menuCount; i++) {
            MenuItem item = menu.getItem(i);
            tintDrawable(item.getIcon(), color);
        }
    }

    public static void tintToolbar(Toolbar toolbar, int color) {
        tintMenuIcons(toolbar.getMenu(), color);
        tintDrawables(color, toolbar.getNavigationIcon(), toolbar.getOverflowIcon());
    }

    public static GradientDrawable createRoundedBackground(int border, int radius, int borderColor, int backgroundColor) {
        // Border width and corner radius are in pixels.
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(backgroundColor);
        shape.setCornerRadius(radius);
        shape.setStroke(border, borderColor);
        return shape;
    }

    public static AlphaAnimation createFadeAnimation(float fromAlpha, float toAlpha, int duration) {
        AlphaAnimation alpha = new AlphaAnimation(fromAlpha, toAlpha);
        alpha.setDuration(duration);
        // fillAfter keeps the view at toAlpha after the animation ends instead of snapping back;
        // the duration is in milliseconds.
        alpha.setStartOffset(0);
        alpha.setFillAfter(true);
        return alpha;

    }

    public static int darken(int color) {
        // Scales only the HSV value by 0.8, e.g. 1.0 becomes 0.8, keeping hue and saturation.
        // HSVToColor returns a fully opaque color, so the input's alpha is dropped.
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        return Color.HSVToColor(hsv);
    }

    public static void applySwipeColors(SwipeRefreshLayout swipe) {
        // The refresh spinner cycles through these four colors in order.
        swipe.setColorSchemeResources(android.R.color.holo_blue_bright,
                                      android.R.color.holo_green_light,
                                      android.R.color.holo_orange_light,
                                      android.R.color.holo_red_light);
    }

    @Nullable
    public static Integer getColorByName(String name) {
        return findResourceId(name, ResourceIds.ColorRes.class);
    }

    // looks up a static int field by name, mapping known icon keys to their resource names
    @Nullable
    private static Integer findResourceId(@Nullable String name, Class<?> type) {
        // Lowercasing with Locale.US keeps the lookup independent of the device language. Icon
        // keys are then mapped through iconResourceNames, e.g. "CreatePollIcon" becomes
        // "poll_icon". The static int field of that name is read by reflection, and for a static
        // field getInt ignores its object argument. A missing or inaccessible field is reported to
        // AppUtils.handleError, and null is returned.
        Integer resourceId = null;
        if (name != null) {
            name = name.toLowerCase(Locale.US);
            String resourceKey = iconResourceNames.get(name);
            if (resourceKey == null) {
                resourceKey = name;
            }
            try {
                Field field = type.getDeclaredField(resourceKey);
                if (field != null) {
                    resourceId = field.getInt(field);
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                AppUtils.handleError(e);
            }
        }
        return resourceId;
    }

    public static String getImageUrlForDensity(@NonNull List<TemplateImage> images) {
        // Densities 0.75, 1.0 and 1.5 use index 0, exactly 2.0 uses index 1, and any other
        // density, such as 3.0, uses index 2. The list therefore needs at least three images for
        // every density to resolve.
        float density = AppToolkit.getInstance().getDensity();
        int resIndex = 2;
        if (Float.compare(density, 1.0f) == 0
                || Float.compare(density, 0.75f) == 0
                || Float.compare(density, 1.5f) == 0) {
            resIndex = 0;
        } else if (Float.compare(density, 2.0f) == 0) {
            resIndex = 1;
        }
        return images.get(resIndex).getImageUrl();
    }

    public static void applyTypeface(@NonNull TextView view, @Nullable Typeface typeface, int textSize) {
        // A null typeface keeps the current one, and a size of 0 or less keeps the current size,
        // so either can be set alone.
        if (typeface != null) {
            view.setTypeface(typeface);
        }
        if (textSize > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
    }

    public static void applyStyle(@NonNull TextView view, @Nullable Font font, @ColorInt int textColor) {
        // With a null font nothing is applied, not even the color. applyFontSpec repeats the cache
        // check and then finds the font already loaded.
        if (font != null) {
            ensureFontLoaded(font);
            applyFontSpec(view, font);
            view.setTextColor(textColor);
        }
    }

    public static void applyFontSpec(@NonNull TextView view, @Nullable Font font) {
        if (font != null) {
            ensureFontLoaded(font);
            view.setTypeface(UiHelper.getTypeface(font));
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, font.getFontSize());
        }
    }

    @Deprecated
    public static void applySolidBackground(@NonNull View view, @Nullable Background background) {
        // Only solid color backgrounds are applied; any other Background subtype leaves the view
        // as it was.
        if (background != null && background instanceof Background.SolidColorBackground) {
            view.setBackgroundColor(((Background.SolidColorBackground) background).getColor());
        }
    }

    @TargetApi(21)
    public static void applyStatusBarColor(Activity activity) {
        // The accent color is darkened by 20% brightness. The window flag is required for
        // setStatusBarColor to take effect, and both calls need API 21, so callers must check the
        // version on older devices.
        int color = darken(accentColor);
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }


    public static SpannableStringBuilder buildStyledText(Font font,
                                                         int color,
                                                         int financialAmt,
                                                         int totalLength,
                                                         CharSequence cs) {

        // Styles the range from financialAmt to totalLength with the font's typeface, its size in
        // dp (the true flag) and the color. Example: "Total $25" with 6 and 9 styles "$25".
        // SPAN_EXCLUSIVE_INCLUSIVE extends the spans over text inserted at the end but not at the
        // start. Requires 0 <= start <= end <= length, and the font must already be in fontCache,
        // since ensureFontLoaded is not called here.
        Typeface face = UiHelper.getTypeface(font);
        SpannableStringBuilder ssb;
        ssb = new SpannableStringBuilder(cs);
        // spans
        ssb.setSpan(new CustomSpannable(face), financialAmt, totalLength, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.setSpan(new AbsoluteSizeSpan(font.getFontSize(), true), financialAmt, totalLength, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(color), financialAmt, totalLength, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        return ssb;
    }


    /**
     * Draws a drawable resource into a new bitmap.
     * @param drawableResource drawable resource ID.
     * @return Bitmap holding the drawn drawable
     */
    public static Bitmap drawableToBitmap(Context context, int drawableResource) {
        // The drawable is resolved through the Facebook SDK's application context, which needs the
        // SDK initialized. The bitmap takes the drawable's intrinsic size, and drawables without
        // one report -1, which createBitmap rejects.
        Drawable drawable = ContextCompat.getDrawable(FacebookSdk.getApplicationContext(), drawableResource);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
