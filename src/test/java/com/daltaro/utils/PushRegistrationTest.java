/*
 * Checks that registering a new user ends with the device's GCM registration id saved in the app's
 * preferences and also stored by the backend under the device's uuid. The test first makes
 * Robolectric's package manager report an installed Play Store and Play services. It then clears
 * any saved registration and login and loads the remote init data. Each asynchronous step is
 * awaited through waitFor, which keeps the app's work moving until a condition holds.
 */
package com.daltaro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.daltaro.AppLauncher;
import com.daltaro.AppTestRunner;
import com.daltaro.UserPreferences;
import com.daltaro.model.Model;
import com.daltaro.model.TemplateDataLoadingHelper;
import com.daltaro.model.festival.User;
import com.google.android.gms.common.GooglePlayServicesUtilLight;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import backend.BackendServer;

/**
 * Push registration: a login registers the device with GCM and posts the registration id to the backend.
 */
@RunWith(AppTestRunner.class)
public class PushRegistrationTest
{
    /**
     * waitFor calls runFor between polls so that the app's queued work can go on while the test
     * waits.
     */
    private final AppLauncher launcher = new AppLauncher();

    @Test
    public void aLoginPostsTheGcmRegistrationIdWhichTheBackendStoresForTheDevice() throws Exception
    {
        BackendServer backend = BackendServer.start();
        installGooglePlayServices();
        UserPreferences preferences = UserPreferences.getInstance();
        // Without this, a registration left over from an earlier test would end the second wait at
        // once, and the assertions would check a stale id.
        preferences.clearGcmRegistration();
        Model model = Model.getInstance();
        // Starting logged out means register performs a fresh login, and that login is what
        // triggers the registration being tested.
        model.setUserLogin(null);

        TemplateDataLoadingHelper.loadRemoteInitData();
        // The wait ends as soon as init data is non-null, or after 20 s; on a timeout the test
        // carries on regardless.
        waitFor(() -> model.getInitData() != null);
        User user = new User();
        // The nanoTime suffix gives a new address on every run, so registration does not meet an
        // account already made on the same backend.
        user.setEmail("push-" + System.nanoTime() + "@example.com");
        user.setPassword("secret123");
        model.register(user);
        waitFor(() -> preferences.getGcmRegistration() != null);

        String registration = preferences.getGcmRegistration();
        assertTrue(model.isLoggedIn());
        assertNotNull(registration);
        // The backend must hold exactly the id the app saved, looked up under the app's uuid.
        assertEquals(registration, backend.pushId(preferences.getUuid()));
    }

    private void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException
    {
        // Polls for at most 20000 ms and returns silently on timeout, so a miss shows up as a
        // failed assertion afterwards rather than here.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
        {
            launcher.runFor(50);
        }
    }

    /**
     * The device has the Play Store and Google Play services, signed with Google's key, as a phone that can get
     * pushes has.
     */
    static void installGooglePlayServices() throws Exception
    {
        // Reads the array in the static field zzbg of class zzd by reflection and takes its first
        // entry. The bytes behind that entry become the signature given to both packages below.
        Field certs = Class.forName("com.google.android.gms.common.zzd").getDeclaredField("zzbg");
        certs.setAccessible(true);
        Object cert = Array.get(certs.get(null), 0);
        Method bytes = cert.getClass().getMethod("getBytesWrapped");
        bytes.setAccessible(true);
        Signature google = new Signature((byte[]) ObjectWrapper.unwrap((IObjectWrapper) bytes.invoke(cert)));
        // The Play Store and Play services are both installed with the same signature.
        for (String name : new String[]{"com.android.vending", "com.google.android.gms"})
        {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            // The version code is the client library's own constant, so the installed package
            // reports the version that library was built against.
            info.versionCode = GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            info.signatures = new Signature[]{google};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.enabled = true;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }
}
