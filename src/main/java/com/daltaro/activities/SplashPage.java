/*
 * Runs app start-up through two flags and two callbacks. createPage registers the INIT listener
 * and starts a template load, and the first INIT sends the status request. The status answer then
 * shows the dormant page, starts one refetch, or launches. statusChecked tells the listener which
 * INIT it is seeing, and loadedFromCache limits the refetch to templates that came from the cache.
 * launch is the only way on to home or login, and it does nothing once the page is finishing.
 */
package com.daltaro.activities;

import android.content.Intent;
import android.os.Bundle;

import com.creator.unicornisland.R;
import com.daltaro.AppConfig;
import com.daltaro.AppUtils;
import com.daltaro.UserPreferences;
import com.daltaro.api.ApiException;
import com.daltaro.api.callback.ApiCallback;
import com.daltaro.model.DormantStatement;
import com.daltaro.model.Model;
import com.daltaro.model.TemplateDataLoadingHelper;
import com.daltaro.net.Requests;
import com.daltaro.registration.LoginAndRegistrationPage;
import com.daltaro.services.PopUpStateMachineService;
import com.daltaro.utils.NotificationHelper;

/**
 * The launcher, and the target of push taps, upload notices and app links. It loads the template
 * (the cached one when there is one, else a fresh one), waits for Model.Event.INIT, then asks the
 * dormant status: a disabled app shows DormantActivity with the stored image; a template older
 * than the server's is fetched again. Then it restores a stored login and opens home, or the
 * login page, passing its own intent (deep link, upload retry extras) on.
 */
public class SplashPage extends BaseActivity
{
    /**
     * checkDormantStatus sends this template with the lower-cased build type and the stored app
     * id, the values its two placeholders name.
     */
    private static final String DORMANT_STATUS_URL = "https://vapi-%%SERVER_ENV%%.service.example/v1/init/app/%%APP_ID%%/status";

    /**
     * True only when the template came from the cache; a freshly fetched template is never
     * compared with the server's update time, so it is never fetched twice.
     */
    private boolean loadedFromCache;

    /**
     * Set by both outcomes of the status request before anything else; it turns the listener from
     * asking the status into launching, so the INIT of a refetch opens the app instead of asking
     * again.
     */
    private boolean statusChecked;

    @Override
    protected void createPage(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_splash);

        // A tapped push leaves the stored notification subjects behind it, as a dismissed one does.
        if (getIntent().hasExtra("notification_id"))
        {
            UserPreferences.getInstance().clearNotifications();
        }

        // The listener is registered before either load starts, so no INIT from that load can
        // arrive unheard.
        model.addListener(initListener, Model.Event.INIT);
        loadedFromCache = TemplateDataLoadingHelper.isAbleToLoadCachedData();
        if (!loadedFromCache)
        {
            TemplateDataLoadingHelper.loadRemoteInitData();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        model.removeListener(initListener, Model.Event.INIT);
    }

    private void checkDormantStatus()
    {
        Requests.getDormantStatement(dormantStatusCallback, DORMANT_STATUS_URL,
                AppConfig.buildType.toLowerCase(), UserPreferences.getInstance().getAppId());
    }

    private void showDormant(DormantStatement dormantStatement)
    {
        UserPreferences.getInstance().setDormantAssetList(dormantStatement.getDormantStatementImageListSet());
        startActivity(new Intent(this, DormantActivity.class));
        finish();
    }

    private void launch()
    {
        // A late INIT, failure or status answer after the page has begun to finish must not start
        // a second activity.
        if (isFinishing())
        {
            return;
        }
        // No later INIT may call launch again.
        model.removeListener(initListener, Model.Event.INIT);
        model.setAppInitComplete();
        startService(new Intent(this, PopUpStateMachineService.class));

        // Home opens only when auto-login is on, a stored login exists and loginFallback also
        // returns true; any other case goes to the login page.
        if (UserPreferences.getInstance().isAutoLogin() && model.getUserLogin() != null && model.loginFallback())
        {
            NotificationHelper.refreshPushRegistration();
            AppUtils.startHomeActivity(this, getIntent());
        }
        else
        {
            AppUtils.startActivityWithFlags(this, LoginAndRegistrationPage.class, getIntent(), Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        finish();
    }

    private final Model.ModelListener initListener = new Model.ModelListener()
    {
        @Override
        public void onModelChanged(Model model, Model.Event event, Object arg)
        {
            // The second INIT is the fresh template fetched after the status said the cached one
            // is stale.
            if (statusChecked)
            {
                launch();
            }
            else
            {
                checkDormantStatus();
            }
        }

        @Override
        public void onModelFailure(Model model, Model.Event event, Throwable t)
        {
            // The template request has already reported the error. A stale cached template is
            // still usable; without any template there is nothing to open.
            if (statusChecked && model.getInitData() != null)
            {
                launch();
            }
        }
    };

    private final ApiCallback<DormantStatement> dormantStatusCallback = new ApiCallback<DormantStatement>()
    {
        @Override
        public void onSuccess(DormantStatement dormantStatement)
        {
            statusChecked = true;
            if (dormantStatement.isAppDisabled())
            {
                showDormant(dormantStatement);
            }
            else if (loadedFromCache && dormantStatement.getTemplateUpdateTime() > UserPreferences.getInstance().getTemplateTimestamp())
            {
                TemplateDataLoadingHelper.loadRemoteInitData();
            }
            else
            {
                launch();
            }
        }

        @Override
        public void onFailure(ApiException error)
        {
            // Without the status (offline, say) the app opens as usual.
            statusChecked = true;
            launch();
        }
    };
}
