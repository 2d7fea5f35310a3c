/*
 * Runs the app end to end as a JUnit test so that Maven can start it. It starts BackendServer and,
 * when asked, first stores a login through the Model. It then launches the manifest's launcher
 * intent through AppLauncher and follows each activity that opens until none opens within a wait.
 * Finally it draws the last activity's decor view into a bitmap and writes it as a PNG. storeLogin
 * has to run before the launch so the login is already stored when the app starts.
 */
package com.daltaro;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.daltaro.activities.SplashPage;
import com.daltaro.model.Model;
import com.daltaro.model.TemplateDataLoadingHelper;
import com.daltaro.model.festival.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import backend.BackendServer;

/**
 * The start command (README): mvn -B test -Dtest=StartApp
 * <p>
 * Starts the backend stand-in, then the app the way Android does: the Application named in the
 * manifest, then the manifest's MAIN/LAUNCHER intent. It follows each activity the app opens,
 * prints each screen's name, and saves a screenshot of the last one as target/start-screen.png.
 * A new install ends on the login page. With -Dstart.account=email:password it first makes that
 * account on the stand-in and logs in through the app (which stores the login, as an earlier run
 * of the app would have), so the launcher restores the session and ends at home.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp
{
    /**
     * The splash waits longer because it opens its next page only after the template has loaded.
     * Every other page gets 5 s to open one by itself.
     */
    private static final long SPLASH_TIMEOUT_MILLIS = 30000;
    private static final long SETTLE_MILLIS = 5000;

    @Test
    public void start() throws Exception
    {
        BackendServer.start();

        String account = System.getProperty("start.account");
        if (account != null && account.contains(":"))
        {
            storeLogin(account.substring(0, account.indexOf(':')), account.substring(account.indexOf(':') + 1));
        }

        AppLauncher launcher = new AppLauncher();
        Activity screen = launcher.start(AppLauncher.launcherIntent());
        System.out.println("Screen: " + screen.getClass().getName());
        while (true)
        {
            // The splash always opens another page once the template is in; other pages are left
            // when they open one by themselves.
            Activity next = launcher.next(screen instanceof SplashPage ? SPLASH_TIMEOUT_MILLIS : SETTLE_MILLIS);
            // next returns null when no activity opens within the wait, which ends the walk on the
            // screen the app settles on.
            if (next == null)
            {
                break;
            }
            screen = next;
            System.out.println("Screen: " + screen.getClass().getName());
        }

        File png = new File("target", "start-screen.png");
        saveScreenshot(screen, png);
        System.out.println("Last screen: " + screen.getClass().getName() + ", screenshot " + png.getAbsolutePath());
    }

    /**
     * Makes the account on the stand-in (or, when it is there already, logs in to it) through the
     * app's own calls, which store the login in the app's database.
     */
    private static void storeLogin(String email, String password) throws Exception
    {
        Model model = Model.getInstance();
        // This launcher is used here only to wait on the latches.
        AppLauncher launcher = new AppLauncher();

        ModelLatch templateLoaded = new ModelLatch(Model.Event.INIT);
        TemplateDataLoadingHelper.loadRemoteInitData();
        launcher.await(templateLoaded, SPLASH_TIMEOUT_MILLIS);

        User user = new User();
        user.setEmail(email);
        user.setPassword(password);
        ModelLatch loggedIn = new ModelLatch(Model.Event.LOGIN);
        model.register(user);
        launcher.await(loggedIn, SPLASH_TIMEOUT_MILLIS);
        // If register fails, for example because the account exists from an earlier run, the model
        // stays logged out. In that case a plain login is tried with the same credentials after
        // printing the sign-up error.
        if (!model.isLoggedIn())
        {
            System.out.println("Sign-up: " + loggedIn.error + "; logging in");
            loggedIn = new ModelLatch(Model.Event.LOGIN);
            model.login(email, password);
            launcher.await(loggedIn, SPLASH_TIMEOUT_MILLIS);
        }
        System.out.println("Stored login: " + email + (model.isLoggedIn() ? "" : " (failed: " + loggedIn.error + ")"));
    }

    private static void saveScreenshot(Activity activity, File png) throws Exception
    {
        View decor = activity.getWindow().getDecorView();
        int width = decor.getWidth();
        int height = decor.getHeight();
        // A decor view that was never laid out reports 0×0. It is measured and laid out at the
        // display size instead: 720×1280 px for the configured w360dp-h640dp at xhdpi, which is 2×
        // density. Bitmap.createBitmap would throw on a zero size.
        if (width == 0 || height == 0)
        {
            width = activity.getResources().getDisplayMetrics().widthPixels;
            height = activity.getResources().getDisplayMetrics().heightPixels;
            decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Creates target if it is missing. PNG is lossless, so the quality of 100 is ignored.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
