/*
 * Forwards model USER events to a weakly held listener, ignoring other events and any event after
 * the listener has been collected. Model failures go to AppUtils.handleError whether or not the
 * listener is still alive.
 */
package com.daltaro.vip.modellistener;

import com.daltaro.AppUtils;
import com.daltaro.model.Model;

import java.lang.ref.WeakReference;

public class WeakModelListener<T extends WeakModelListener.ModelUserListener> implements Model.ModelListener
{
	private WeakReference<T> ref;

	public WeakModelListener( T listener )
	{
		ref = new WeakReference<>( listener );
	}

	@Override
	public void onModelChanged( final Model model, final Model.Event event, final Object sender )
	{
		T listener = ref.get();
		if( listener != null )
		{
			if( Model.Event.USER == event )
			{
				listener.onUserChanged();
			}
		}
	}

	@Override
	public void onModelFailure( Model model, Model.Event event, Throwable throwable )
	{
		AppUtils.handleError( throwable );
	}

	public interface ModelUserListener
	{
		void onUserChanged();
	}
}
