package com.daltaro.transition;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Page transformer that counters the horizontal scroll of a page and moves it vertically instead, lifting incoming pages a bit further.
 */
public class ParallaxPageTransformer implements ViewPager.PageTransformer
{
	// host activity, held weakly
	private WeakReference<Activity> activityRef;

	/**
	 * @param activity the hosting activity; pages are not transformed once it is gone
	 */
	public ParallaxPageTransformer( Activity activity )
	{
		activityRef = new WeakReference<>( activity );
	}

	@Override
	public void transformPage( View page, float offset )
	{
		// Does nothing once the activity has been collected.
		if ( activityRef.get() != null )
		{
			// Cancels the pager's horizontal slide so the page stays in place while it moves
			// vertically.
			page.setTranslationX( page.getWidth() * -offset );

			// move the page along Y by its offset
			float translationY = page.getHeight() * offset;

			if ( offset > 0 )
			{
				// Pages with positive offset are lifted by an extra 700 pixels per unit offset,
				// e.g. offset 0.5 raises 350 more.
				page.setTranslationY( translationY - Math.abs( offset * ( 700 ) ) );
			}
			else
			{
				page.setTranslationY( translationY );
			}
		}
	}
}
