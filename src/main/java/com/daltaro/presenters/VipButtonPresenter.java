/*
 * Keeps the VIP upgrade button in step with whether a paygate is needed. The constructor evaluates
 * the state at once. While VIP is enabled and a paygate is needed, it sets the button data, hides
 * the view and listens for USER model events to evaluate again; otherwise it stops listening and
 * shows the view. Clicks record the upgrade_button trigger for paygate tracking.
 */
package com.daltaro.presenters;

import com.daltaro.AppUtils;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Model;
import com.daltaro.mvp.view.ButtonView;
import com.daltaro.paygate.PayGateTracker;
import com.daltaro.vip.VipManager;

import java.lang.ref.WeakReference;

public class VipButtonPresenter
{

    // INNER CLASSES ----

    static class UserModelListener implements Model.ModelListener
    {

        /**
         * Weak, so the model's listener list does not keep the presenter alive.
         */
        private WeakReference< VipButtonPresenter > presenterRef;

        UserModelListener( VipButtonPresenter presenter )
        {
            presenterRef = new WeakReference<>( presenter );
        }

        @Override
        public void onModelChanged( Model model, Model.Event event, Object data )
        {
            VipButtonPresenter presenter = presenterRef.get();
            if ( presenter == null ) { return; }

            // Only USER events re-evaluate the button; other events are ignored.
            if ( Model.Event.USER == event )
            {
                presenter.updateVipButton();
            }
        }

        @Override
        public void onModelFailure( Model model, Model.Event event, Throwable error )
        {
            AppUtils.handleError( error );
        }
    }

    // VARS ----

    private ButtonView vipButtonView;
    private Model model;
    private UserModelListener listener;
    private boolean isVipEnabled;

    // METHODS ----

    public VipButtonPresenter( ButtonView vipButtonView, boolean vipEnabled )
    {
        this.vipButtonView = vipButtonView;
        isVipEnabled = vipEnabled;
        model = Model.getInstance();
        listener = new UserModelListener( this );

        updateVipButton();
    }

    public void onUpgradeClicked()
    {
        PayGateTracker.getInstance().setTrigger( "upgrade_button" );
    }

    void updateVipButton()
    {
        if ( isVipEnabled && VipManager.needsPaygate() )
        {
            // Listening lasts only while this branch holds; the other branch unregisters, so USER
            // changes stop triggering updates.
            model.addListener( listener, Model.Event.USER );
            vipButtonView.setButton( ComponentFacade.getVipButton() );
            vipButtonView.hide();
        }
        else
        {
            // Removing is also reached on the first call from the constructor, before the listener
            // was ever added.
            model.removeListener( listener, Model.Event.USER );
            vipButtonView.show();
        }
    }

}
