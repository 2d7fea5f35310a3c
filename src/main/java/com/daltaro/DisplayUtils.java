/*
 * Static helpers for screen size, aspect ratios, choosing an asset by width and building simple
 * drawables. Screen width and height come from one DisplayMetrics object, which a nested holder
 * fills from the default display on first read; getPercentOfScreenWidth builds on that width.
 * getAspectRatioPair snaps a size to the nearest supported ratio, whose two numbers suit
 * getAspectRatioValue and getAspectRatioResolution. getDefaultAsset and getAssetForWidth640 call
 * getClosestAssetByWidth with fixed targets.
 */
package com.daltaro;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorRes;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import com.daltaro.application.VictoriousApp;
import com.daltaro.model.festival.Asset;
import com.daltaro.model.festival.WidthAsset;

import android.support.v4.content.ContextCompat;

import java.util.List;

public class DisplayUtils
{
	public static int getScreenWidth()
	{
		return DisplayMetricsHolder.getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight()
	{
		return DisplayMetricsHolder.getDisplayMetrics().heightPixels;
	}

	/**
	 * Lookup table of pre-computed values for the supported w:h ratios
	 *
	 * @param w width
	 * @param h height
	 * @return value for the w:h ratio, 0.67 when the ratio is not listed
	 */
	public static float getAspectRatioValue( int w, int h )
	{
		// Fallback for any pair not matched below, including unreduced pairs such as 2:2 or 32:18,
		// which do not equal 1:1 or 16:9 under these exact integer tests.
		float f = 0.67f;

		if ( w == 1 && h == 1 )
		{
			f = 0.48f;
		}
		else if ( w == 2 && h == 3 )
		{
			f = 0.39f;
		}
		else if ( w == 3 && h == 2 )
		{
			f = 0.58f;
		}
		else if ( w == 3 && h == 4 )
		{
			f = 0.41f;
		}
		else if ( w == 4 && h == 3 )
		{
			f = 0.55f;
		}
		else if ( w == 4 && h == 5 )
		{
			f = 0.42f;
		}
		else if ( w == 5 && h == 4 )
		{
			f = 0.53f;
		}
		else if ( w == 9 && h == 16 )
		{
			f = 0.36f;
		}
		else if ( w == 16 && h == 9 )
		{
			f = 0.64f;
		}

		return f;
	}


	public static int[] getAspectRatioPair( int width, int height )
	{
		// With float division a height of 0 gives Infinity, which lands in 16:9, and 0 by 0 gives
		// NaN, which fails every comparison and ends in 9:16.
		float ratio = (float)width / (float)height;

		return getAspectRatioDimensions( ratio );
	}

	public static int[] getAspectRatioDimensions( float ratio )
	{
		int[] dimensions = new int[2];

		// Each threshold is the midpoint between two neighbouring ratios, so the input snaps to
		// the nearest one: 16/9 ≈ 1.778 and 3/2 = 1.5 meet at 1.6389. A 1000×800 size (1.25) is
		// not above 1.2917 but is above 1.125, so it becomes 5:4. A value exactly on a threshold
		// goes to the lower ratio because the tests are strict.
		if ( ratio > 1.638888889 )
		{
			dimensions[0] = 16;
			dimensions[1] = 9;
		}
		else if ( ratio > 1.416666667 )
		{
			dimensions[0] = 3;
			dimensions[1] = 2;
		}
		else if ( ratio > 1.291666667 )
		{
			dimensions[0] = 4;
			dimensions[1] = 3;
		}
		else if ( ratio > 1.125 )
		{
			dimensions[0] = 5;
			dimensions[1] = 4;
		}
		else if ( ratio > 0.9 )
		{
			dimensions[0] = 1;
			dimensions[1] = 1;
		}
		else if ( ratio > 0.775 )
		{
			dimensions[0] = 4;
			dimensions[1] = 5;
		}
		else if ( ratio > 0.7083333333 )
		{
			dimensions[0] = 3;
			dimensions[1] = 4;
		}
		else if ( ratio > 0.6145833333 )
		{
			dimensions[0] = 2;
			dimensions[1] = 3;
		}
		else
		{
			dimensions[0] = 9;
			dimensions[1] = 16;
		}

		return dimensions;
	}

	public static WidthAsset getClosestAssetByWidth( int targetWidth, List<? extends WidthAsset> assets )
	{
		WidthAsset asset = null;

		try
		{
			if ( AppUtils.isEmpty( assets ) )
			{
				return asset;
			}
			else
			{
				asset = assets.get( 0 );

				AppUtils.checkClassInvariants( asset );

				// A single-entry list returns that entry whatever its width.
				if ( assets.size() == 1 )
				{
					return asset;
				}
				else if ( asset == null )
				{
					// A null first entry ends the search with null, even if later entries are not
					// null.
					return asset;
				}
				else
				{
					// The first entry seeds exactly one of the two candidates: the narrowest width
					// at or above the target, or the widest width below it.
					WidthAsset bestOverCandidate = asset.getWidth() >= targetWidth ? asset : null;
					WidthAsset bestUnderCandidate = asset.getWidth() < targetWidth ? asset : null;
					asset = null;

					for ( int index = 1, size = assets.size(); index < size; index++ )
					{
						WidthAsset a = assets.get( index );

						AppUtils.checkClassInvariants( a );

						// null entries are skipped
						if ( a == null )
						{
							continue;
						}

						if ( a.getWidth() >= targetWidth && ( null == bestOverCandidate || a.getWidth() < bestOverCandidate.getWidth() ) )
						{
							bestOverCandidate = a;
						}

						if ( a.getWidth() < targetWidth && ( null == bestUnderCandidate || a.getWidth() > bestUnderCandidate.getWidth() ) )
						{
							bestUnderCandidate = a;
						}
					}

					// The smallest covering width wins, and the widest one below is used only when
					// none covers. Widths 320, 800 and 1080 with target 640 give 800, and with
					// target 2000 they give 1080.
					asset = ( null == bestOverCandidate ) ? bestUnderCandidate : bestOverCandidate;
				}
			}
		}
		catch ( RuntimeException run )
		{
			// Any runtime exception from list access or the invariant checks becomes a null result
			// instead of propagating.
			asset = null;
		}

		return asset;
	}

	/**
	 * Gets the asset with the smallest width.
	 */
	public static Asset getDefaultAsset( List<Asset> assets )
	{
		// With target 0, any entry of width 0 or more counts as covering, so the narrowest such
		// entry is returned.
		return (Asset)getClosestAssetByWidth( 0, assets );
	}

	public static Asset getAssetForWidth640( List<Asset> assets )
	{
		return (Asset)getClosestAssetByWidth( 640, assets );
	}

	/**
	 * Provides width based on a percentage of screen width (0-1)
	 *
	 * @param percentOfScreen_0to1 screen width percentage (0-1)
	 * @return width
	 */
	public static int getPercentOfScreenWidth( double percentOfScreen_0to1 )
	{
		// Values outside 0..1 throw. The product is truncated, so on a 1080-wide screen 0.333
		// gives 359.64 and returns 359.
		if ( percentOfScreen_0to1 < 0 || percentOfScreen_0to1 > 1 )
		{
			throw new IllegalArgumentException();
		}

		double width = getScreenWidth() * percentOfScreen_0to1;

		return (int)width;
	}

	/**
	 * Returns the aspect ratio of input width and height, reduced by their greatest common divisor
	 *
	 * @param width  width
	 * @param height height
	 * @return aspect ratio, 0 when width or height is not positive
	 */
	public static double getAspectRatio( int width, int height )
	{
		if ( width > 0 && height > 0 )
		{
			// For example, 1920×1080 has gcd 120, which gives 16 and 9 and a result of about
			// 1.778.
			int gcd = AppUtils.gcd( width, height );
			int wRatio = width / gcd;
			int hRatio = height / gcd;

			return (double)wRatio / (double)hRatio;
		}
		else
		{
			return 0;
		}
	}

	// preset resolution for a supported ratio, {-1, -1} otherwise
	public static int[] getAspectRatioResolution( int ratioWidth, int ratioHeight )
	{
		// Stays {-1, -1} unless an exact reduced pair below matches. Mirrored ratios swap the same
		// two numbers.
		int[] dimensions = {-1, -1};

		if ( ratioWidth == 1 && ratioHeight == 1 )
		{
			dimensions[0] = 360;
			dimensions[1] = 360;
		}
		else if ( ratioWidth == 2 && ratioHeight == 3 )
		{
			dimensions[0] = 294;
			dimensions[1] = 441;
		}
		else if ( ratioWidth == 3 && ratioHeight == 2 )
		{
			dimensions[0] = 441;
			dimensions[1] = 294;
		}
		else if ( ratioWidth == 3 && ratioHeight == 4 )
		{
			dimensions[0] = 312;
			dimensions[1] = 416;
		}
		else if ( ratioWidth == 4 && ratioHeight == 3 )
		{
			dimensions[0] = 416;
			dimensions[1] = 312;
		}
		else if ( ratioWidth == 4 && ratioHeight == 5 )
		{
			dimensions[0] = 320;
			dimensions[1] = 400;
		}
		else if ( ratioWidth == 5 && ratioHeight == 4 )
		{
			dimensions[0] = 400;
			dimensions[1] = 320;
		}
		else if ( ratioWidth == 9 && ratioHeight == 16 )
		{
			dimensions[0] = 270;
			dimensions[1] = 480;
		}
		else if ( ratioWidth == 16 && ratioHeight == 9 )
		{
			dimensions[0] = 480;
			dimensions[1] = 270;
		}

		return dimensions;
	}

	public static GradientDrawable createRoundedDrawable( int backgroundColor, int borderColor )
	{
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape( GradientDrawable.RECTANGLE );
		drawable.setColor( backgroundColor );
		drawable.setStroke( UiHelper.dpOne, borderColor );
		// Eight values, an x and a y radius for each of the four corners, all equal so every
		// corner is rounded the same.
		drawable.setCornerRadii( new float[] {
				UiHelper.dpThree, UiHelper.dpThree,
				UiHelper.dpThree, UiHelper.dpThree,
				UiHelper.dpThree, UiHelper.dpThree,
				UiHelper.dpThree, UiHelper.dpThree
		} );
		return drawable;
	}

	public static GradientDrawable createGradientDrawable( Context context, @ColorRes int topBackgroundRes, @ColorRes int bottomBackgroundRes )
	{
		int[] colors = new int[] {
				ContextCompat.getColor( context, topBackgroundRes ),
				ContextCompat.getColor( context, bottomBackgroundRes )
		};

		return new GradientDrawable( GradientDrawable.Orientation.TOP_BOTTOM, colors );
	}

	public static GradientDrawable createHorizontalGradient( int startColor, int endColor )
	{
		int[] colors = new int[] {
				startColor,
				endColor
		};

		return new GradientDrawable( GradientDrawable.Orientation.LEFT_RIGHT, colors );
	}

	/**
	 * Converts density-independent pixels (dp) into device pixels.
	 *
	 * @param displayMetrics specify the resolution
	 * @param dp             the value in dp to convert
	 * @return the value in pixels
	 */
	public static int dpToPx( DisplayMetrics displayMetrics, int dp )
	{
		// applyDimension returns a float that the cast truncates, so 3 dp at density 2.625 gives
		// 7.875 and returns 7.
		return (int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics );
	}

	static class DisplayMetricsHolder extends DisplayMetrics
	{
		static class MetricsSingleton
		{
			/**
			 * Filled once, when the JVM first initialises MetricsSingleton on access to metrics.
			 * Later display changes are not read again by this code.
			 */
			static final DisplayMetrics metrics = new DisplayMetrics();

			static
			{
				// Needs the application context on first access. An exception here fails class
				// initialisation, and every later getDisplayMetrics call fails too.
				WindowManager wm = (WindowManager)VictoriousApp.getAppContext().getSystemService( Context.WINDOW_SERVICE );
				wm.getDefaultDisplay().getMetrics( metrics );
			}
		}

		public static DisplayMetrics getDisplayMetrics()
		{
			return MetricsSingleton.metrics;
		}
	}
}
