/*
 * Background styles read from JSON, where the "name" property picks one of seven subclasses, and
 * each subclass applies itself to a View through stylizeViewBackground. The image subclasses go
 * through setBackgroundImage. It resolves a url from a TemplateImage with getImageUrlFromTemplate
 * and gives UiHelper a loader listener that holds the view weakly. When a load completes, that
 * listener installs the bitmap as the view's background. The solid-color and gradient subclasses
 * set the background at once. The stroke and corner settings on the base class are read only by
 * the gradient.
 */
package com.daltaro.model;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.IntDef;
import android.support.annotation.StringDef;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.daltaro.AppUtils;
import com.daltaro.UiHelper;
import com.daltaro.api.BitmapLoadingListener;
import com.daltaro.model.festival.VideoAsset;
import com.sileria.android.Resource;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The "name" property picks the concrete background; a missing or unknown name reads as no
 * background (null).
 */
@JsonSubTypes(
		{
				@JsonSubTypes.Type( value = Background.ImageBackground.class, name = "image.background" ),
				@JsonSubTypes.Type( value = Background.BlurredImageBackground.class, name = "blurredImage.background" ),
				@JsonSubTypes.Type( value = Background.SolidColorBackground.class, name = "solidColor.background" ),
				@JsonSubTypes.Type( value = Background.GradientBackground.class, name = "gradient.background" ),
				@JsonSubTypes.Type( value = Background.TilePatternBackground.class, name = "tilePattern.background" ),
				@JsonSubTypes.Type( value = Background.TranslucentBackground.class, name = "translucent.background" ),
				@JsonSubTypes.Type( value = Background.VideoBackground.class, name = "video.background" ),
		}
)
@JsonTypeInfo(
		use  = JsonTypeInfo.Id.NAME,
		include = JsonTypeInfo.As.PROPERTY,
		property = "name",
		defaultImpl = Void.class
)
public abstract class Background extends Entity
{
	@Retention( RetentionPolicy.SOURCE )
	@IntDef( value = { NONE, BLURRED } )
	public @interface ImageProcessType {}

	public static final int NONE = 0;
	public static final int BLURRED = 1;

	private static final long serialVersionUID = 1694415384654394328L;

	// Replaced on each setBackgroundImage call; transient, so Java serialization skips it.
	transient ImageLoadingListener imageListener;

	// These three default to 0 and can only be set through the setters below. Only
	// GradientBackground reads them, so the other subclasses ignore them.
	private int strokeColor;
	private int strokeWidth;
	private int roundedCornerRadius;

	public void setStrokeColor( int strokeColor )
	{
		this.strokeColor = strokeColor;
	}

	public void setStrokeWidth( int strokeWidth )
	{
		this.strokeWidth = strokeWidth;
	}

	public void setRoundedCornerRadius( int roundedCornerRadius )
	{
		this.roundedCornerRadius = roundedCornerRadius;
	}

	private int getStrokeColor()
	{
		return strokeColor;
	}

	private int getStrokeWidth()
	{
		return strokeWidth;
	}

	private int getRoundedCornerRadius()
	{
		return roundedCornerRadius;
	}

	public abstract TemplateImage getImage();

	public abstract void stylizeViewBackground( View view );

	public abstract boolean isVideoBackground();

	// Returns null for a null template, or when neither the image set nor the template's own url
	// gives a value. Example: an empty image set and an imageUrl of "bg_dots" fail the "http"
	// check, so the result is UiHelper.toDrawableUri("bg_dots"). Because the check is a prefix
	// test, "https" urls pass through unchanged.
	public static String getImageUrlFromTemplate( final TemplateImage aTemplateImage )
	{
		String imageUrl = null;

		if ( aTemplateImage == null )
		{
			return null;
		}

		// 1. Try to get a url from the image set.
		imageUrl = getHttpImage( aTemplateImage.getImageSet() );

		// 2. Otherwise fall back to the template's own image url.
		if ( imageUrl == null )
		{
			imageUrl = aTemplateImage.getImageUrl();
		}

		// 3. A url that does not start with http is turned into a drawable uri.
		if ( imageUrl != null && !imageUrl.startsWith( "http" ) )
		{
			imageUrl = UiHelper.toDrawableUri( imageUrl );
		}

		return imageUrl;
	}

	// Picks a density-matched url through UiHelper only when AppUtils.isEmpty reports the set as
	// non-empty; otherwise it returns null, which lets getImageUrlFromTemplate fall back to the
	// template url.
	public static String getHttpImage( final List< TemplateImage > aImageSet )
	{
		if ( !AppUtils.isEmpty( aImageSet ) )
		{
			return UiHelper.getImageUrlForDensity( aImageSet );
		}

		return null;
	}

	@Override
	public String toString()
	{
		return "Background{" +
				'}';
	}

	// Each call makes a new listener bound to the view. NONE goes to UiHelper.preloadImage and
	// BLURRED to UiHelper.displayImage, and both receive that listener. SuppressLint silences lint
	// about the switch not covering every case; for any other value, nothing is loaded.
	@SuppressLint( "SwitchIntDef" )
	void setBackgroundImage( final View view, final TemplateImage aTemplate, final @ImageProcessType int aProcessType )
	{
		imageListener = new ImageBackgroundLoaderListener( view );
		// May be null when the template is null or has no url; it is passed on to UiHelper as is.
		final String imageUrl = getImageUrlFromTemplate( aTemplate );

		switch ( aProcessType )
		{
			case NONE:
			{
				UiHelper.preloadImage( imageListener, imageUrl );
				break;
			}
			case BLURRED:
			{
				UiHelper.displayImage( imageListener, imageUrl );
				break;
			}
		}
	}

	static class ImageBackgroundLoaderListener extends BitmapLoadingListener
	{
		/**
		 * A weak reference, so a pending load does not keep the view reachable; once the view is
		 * collected, loadingComplete does nothing.
		 */
		private final WeakReference< View > viewRef;

		private ImageBackgroundLoaderListener( final View aView )
		{
			viewRef = new WeakReference<>( aView );
		}

		/**
		 * Applies the bitmap to the view held in viewRef, not to the aView argument, using the
		 * app-wide resources from Resource.getResources for the drawable.
		 */
		@Override
		public void loadingComplete( final String aImageUri, final View aView, final Bitmap aLoadedImage )
		{
			final View viewToBackground = viewRef.get();
			if ( viewToBackground != null )
			{
				viewToBackground.setBackground( new BitmapDrawable( Resource.getResources(), aLoadedImage ) );
			}

		}

		/**
		 * On failure the view keeps whatever background it already had.
		 */
		@Override
		public void onLoadingFailed( final String aImageUri, final View aView, final FailReason aFailReason )
		{

		}
	}

	// Plain image background, loaded through the NONE branch of setBackgroundImage.
	public static class ImageBackground extends Background
	{
		private static final long serialVersionUID = -457702779257809361L;

		private TemplateImage image;

		@Override
		public TemplateImage getImage()
		{
			return image;
		}

		@Override
		public void stylizeViewBackground( final View view )
		{
			setBackgroundImage( view, image, NONE );
		}

		@Override
		public boolean isVideoBackground()
		{
			return false;
		}

		@Override
		public String toString()
		{
			return "ImageBackground{" +
					"image=" + image +
					'}';
		}
	}

	// Image background that goes through the BLURRED branch of setBackgroundImage, which calls
	// UiHelper.displayImage rather than preloadImage.
	public static class BlurredImageBackground extends Background
	{
		private static final long serialVersionUID = -5462251621910847649L;

		private TemplateImage image;

		public BlurredImageBackground()
		{
			//required default constructor
		}

		@Override
		public TemplateImage getImage()
		{
			return image;
		}

		@Override
		public void stylizeViewBackground( final View view )
		{
			setBackgroundImage( view, image, BLURRED );
		}

		@Override
		public boolean isVideoBackground()
		{
			return false;
		}

		@Override
		public String toString()
		{
			return "BlurredImageBackground{" +
					"image=" + image +
					'}';
		}
	}

	// Sets the color on the view at once; getColor throws NullPointerException when no color was
	// read.
	public static class SolidColorBackground extends Background
	{
		private static final long serialVersionUID = -3808790710747656153L;

		private Color color;

		public int getColor()
		{
			return color.getColor();
		}

		@Override
		public TemplateImage getImage()
		{
			return null;
		}

		@Override
		public void stylizeViewBackground( final View view )
		{
			view.setBackgroundColor( getColor() );
		}

		@Override
		public boolean isVideoBackground()
		{
			return false;
		}

		@Override
		public String toString()
		{
			return "SolidColorBackground{" +
					"color=" + color +
					'}';
		}
	}

	public static class GradientBackground extends Background
	{
		private static final long serialVersionUID = -3412111612110819861L;

		@Retention( RetentionPolicy.SOURCE )
		@StringDef( value = { DIRECTION_HORIZONTAL, DIRECTION_VERTICAL, DIRECTION_DIAGINAL_DOWN, DIRECTION_DIAGONAL_UP } )
		public @interface GradientDirection {}

		private static final String DIRECTION_HORIZONTAL = "horizontal";
		private static final String DIRECTION_VERTICAL = "vertical";
		private static final String DIRECTION_DIAGINAL_DOWN = "diagonal_down";
		private static final String DIRECTION_DIAGONAL_UP = "diagonal_up";

		@JsonProperty( "color.start" )
		private Color colorStart;

		@JsonProperty( "color.end" )
		private Color colorEnd;

		private String direction;

		public int getStartColor()
		{
			return colorStart.getColor();
		}

		public int getEndColor()
		{
			return colorEnd.getColor();
		}

		public String getDirection()
		{
			return direction;
		}

		@Override
		public TemplateImage getImage()
		{
			return null;
		}

		/**
		 * Maps direction to an orientation: diagonal_down runs top-left to bottom-right, and
		 * diagonal_up runs bottom-left to top-right. An unknown direction falls back to
		 * TOP_BOTTOM, the same as vertical. A null direction throws NullPointerException, because
		 * Java cannot switch on a null String.
		 */
		@Override
		public void stylizeViewBackground( final View view )
		{
			GradientDrawable.Orientation orientation;
			switch ( getDirection() )
			{
				case DIRECTION_DIAGINAL_DOWN:
					orientation = GradientDrawable.Orientation.TL_BR;
					break;

				case DIRECTION_DIAGONAL_UP:
					orientation = GradientDrawable.Orientation.BL_TR;
					break;

				case DIRECTION_HORIZONTAL:
					orientation = GradientDrawable.Orientation.LEFT_RIGHT;
					break;

				case DIRECTION_VERTICAL:
					orientation = GradientDrawable.Orientation.TOP_BOTTOM;
					break;

				default:
					orientation = GradientDrawable.Orientation.TOP_BOTTOM;
					break;
			}
			// A two-color gradient from start to end color. With the base defaults, the stroke
			// color is 0, which is fully transparent, and the corner radius is 0, so the corners
			// are square.
			final GradientDrawable backgroundGradient = new GradientDrawable( orientation , new int[] { getStartColor(), getEndColor() } );
			backgroundGradient.setStroke( super.getStrokeWidth(), super.getStrokeColor() );
			backgroundGradient.setCornerRadius( super.getRoundedCornerRadius() );
			view.setBackground( backgroundGradient );
		}

		@Override
		public boolean isVideoBackground()
		{
			return false;
		}

		@Override
		public String toString()
		{
			return "GradientBackground{" +
					"colorStart=" + colorStart +
					", colorEnd=" + colorEnd +
					", direction='" + direction + '\'' +
					'}';
		}
	}

	// Holds a color, an image and two animation flags; getColor throws NullPointerException when
	// no color was read.
	public static class TilePatternBackground extends Background
	{
		private static final long serialVersionUID = -7067185126836564192L;

		private Color color;
		private TemplateImage image;
		private boolean tiltParallax;
		private boolean shimmerAnimationActive;

		public int getColor()
		{
			return color.getColor();
		}

		@Override
		public TemplateImage getImage()
		{
			return image;
		}

		public boolean isTiltParallax()
		{
			return tiltParallax;
		}

		public boolean isShimmerAnimationActive()
		{
			return shimmerAnimationActive;
		}

		@Override
		public void stylizeViewBackground( final View view )
		{
			throw new UnsupportedOperationException( "Method stylizeViewBackground(view) in TilePatternBackground has not yet been implemented." );
		}

		@Override
		public boolean isVideoBackground()
		{
			return false;
		}

		@Override
		public String toString()
		{
			return "TilePatterBackground{" +
					"color=" + color +
					", image=" + image +
					", tiltParallax=" + tiltParallax +
					", shimmerAnimationActive=" + shimmerAnimationActive +
					'}';
		}
	}

	public static class TranslucentBackground extends Background
	{
		private static final long serialVersionUID = 4715976275495397865L;

		private BlurStyle blurStyle;

		public BlurStyle getBlurStyle()
		{
			return blurStyle;
		}

		@Override
		public TemplateImage getImage()
		{
			return null;
		}

		@Override
		public void stylizeViewBackground( final View view )
		{
			throw new UnsupportedOperationException( "Method stylizeViewBackground(view) in TranslucentBackground has not yet been implemented." );
		}

		@Override
		public boolean isVideoBackground()
		{
			return false;
		}

		@Override
		public String toString()
		{
			return "TranslucentBackground{" +
					"blurStyle=" + blurStyle +
					'}';
		}

		public static enum BlurStyle
		{
			EXTRA_LIGHT,
			LIGHT,
			DARK,
			UNKNOWN;

			/**
			 * Jackson builds the enum through this factory, so the JSON strings "extraLight",
			 * "light" and "dark" map to constants. Null, empty or any other string, including
			 * "LIGHT" in capitals, gives UNKNOWN instead of a parse failure.
			 */
			@JsonCreator
			public static BlurStyle forValue( String value )
			{
				BlurStyle style;

				if ( value == null || value.isEmpty() )
				{
					return UNKNOWN;
				}

				switch ( value )
				{
					case "extraLight":
						style = EXTRA_LIGHT;
						break;
					case "light":
						style = LIGHT;
						break;
					case "dark":
						style = DARK;
						break;
					default:
						style = UNKNOWN;
						break;
				}
				return style;
			}
		}
	}

	public static class VideoBackground extends Background
	{

		private static final long serialVersionUID = -6368693498706799564L;

		/**
		 * Filled from the JSON key video_assets; despite the field name, it is a list of
		 * VideoAsset objects.
		 */
		@JsonProperty( "video_assets" )
		private List< VideoAsset > videoAssetUrl;

		@JsonProperty( "sequenceURL" )
		private String sequenceURL;

		public String getSequenceURL()
		{
			return sequenceURL;
		}

		@Override
		public TemplateImage getImage()
		{
			return null;
		}

		/**
		 * The only subclass that reports true here; every other subclass returns false.
		 */
		@Override
		public boolean isVideoBackground()
		{
			return true;
		}

		public List< VideoAsset > getVideoAssetUrl()
		{
			return videoAssetUrl;
		}

		@Override
		public void stylizeViewBackground( final View view )
		{
			throw new UnsupportedOperationException( "Method stylizeViewBackground(view) in VideoBackground has not yet been implemented." );
		}

		@Override
		public String toString()
		{
			return "VideoBackground{" +
					"videoAssetUrl='" + videoAssetUrl + '\'' +
					'}';
		}
	}
}
