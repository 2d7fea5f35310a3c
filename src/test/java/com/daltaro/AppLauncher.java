/*
 * Drives a Robolectric test through the app the way Android would run it. start and next move the
 * front activity along the queue of started activities, pausing and stopping the one left behind.
 * Every run of the main looper (idle, runFor, await, waitFor) also replays the queued service
 * starts and stops onto ServiceControllers kept per component. close must end each test: it tears
 * down the front activity and every live service, then runs the looper until the app's Volley
 * queue is empty. The row, tapRow and findText helpers locate list rows by their shown text and
 * tap them.
 */
package com.daltaro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/**
 * Starts activities under Robolectric the way Android does: the manifest's launcher intent first,
 * then each activity the one in front starts. The main looper is run while the app works (its
 * network replies arrive on it), and the activity left behind is paused and stopped, or destroyed
 * when it finished itself. The services the app starts are created and given each start command, and those it stops
 * are destroyed, as Android does.
 */
public final class AppLauncher
{
    /**
     * The step of every polling loop. The looper clock advances by this amount and the thread
     * sleeps for as long, so the two clocks move together.
     */
    private static final long STEP_MILLIS = 50;

    /**
     * The activity in front; null before the first start and again after close.
     */
    private ActivityController<? extends Activity> current;
    /**
     * Live services keyed by component, so a repeated start reaches the same instance, as it does
     * on a device.
     */
    private final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * The start ids passed to onStartCommand, counting up from 1 across all services.
     */
    private int startId;

    /**
     * The intent Android's launcher sends: MAIN/LAUNCHER, resolved from the manifest.
     */
    public static Intent launcherIntent()
    {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
        if (found.isEmpty())
        {
            throw new IllegalStateException("The manifest names no MAIN/LAUNCHER activity");
        }
        // When the manifest lists several launcher activities, the first match is used.
        ActivityInfo info = found.get(0).activityInfo;
        // Adds NEW_TASK as the launcher does, and sets the class name explicitly so that start can
        // load the class without resolving the intent again.
        return intent.setClassName(info.packageName, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Creates, starts and resumes the intent's activity and puts it in front.
     */
    public Activity start(Intent intent) throws ClassNotFoundException
    {
        // An explicit intent names its class directly; an implicit one is resolved through the
        // package manager.
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
        ActivityController<? extends Activity> previous = current;
        if (previous != null)
        {
            // The old activity pauses before the new one is set up and stops after the new one has
            // resumed, which is the order Android uses. It is destroyed only if it called finish.
            previous.pause();
        }
        current = Robolectric.buildActivity(type, intent).setup();
        if (previous != null)
        {
            previous.stop();
            if (previous.get().isFinishing())
            {
                previous.destroy();
            }
        }
        // Runs whatever the new activity posted while starting, along with any services it
        // started.
        idle();
        return current.get();
    }

    /**
     * Runs the app until the activity in front starts another, then brings that one in front and
     * returns it; returns null when none is started within the time given.
     */
    public Activity next(long timeoutMillis) throws ClassNotFoundException, InterruptedException
    {
        long end = System.currentTimeMillis() + timeoutMillis;
        Application app = RuntimeEnvironment.getApplication();
        while (true)
        {
            // Each step runs 50 ms of looper time and then checks for a started activity. The real
            // sleep below gives background network threads time to post their replies.
            idle(STEP_MILLIS);
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null)
            {
                return start(started);
            }
            // The deadline is checked only after a step, so even a zero timeout runs one step and
            // one check.
            if (System.currentTimeMillis() > end)
            {
                return null;
            }
            Thread.sleep(STEP_MILLIS);
        }
    }

    public Activity current()
    {
        return current == null ? null : current.get();
    }

    /**
     * Closes the activity in front (pause, stop, destroy), so nothing of it stays registered with
     * the app's singletons, which outlive a test, and runs the main looper until the app's request queue has
     * finished every request: Volley finishes a request in the reply it posts to the main looper, which a test's
     * end drops, and a request left unfinished parks every later one for its URL in the next test.
     */
    public void close()
    {
        if (current != null)
        {
            // The controller calls chain, taking the activity through pause, stop and destroy in
            // that order.
            current.pause().stop().destroy();
            current = null;
        }
        // Services are destroyed here whether or not the app stopped them.
        for (ServiceController<? extends Service> service : services.values())
        {
            service.destroy();
        }
        services.clear();
        // Allows up to 30 seconds of running to drain the requests; taking longer fails the test.
        finishRequests(30000);
    }

    private void finishRequests(long timeoutMillis)
    {
        try
        {
            waitFor(() -> requestsInProgress().isEmpty(), timeoutMillis);
        }
        catch (AssertionError e)
        {
            // The list of unfinished requests is read again for the message, so it may differ from
            // the list that timed out.
            throw new AssertionError("The app's queue has requests still unfinished: " + requestsInProgress(), e);
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    /**
     * The app's one request queue's requests not yet finished (cancelAll's filter sees each, and cancels none).
     */
    private static List<Request<?>> requestsInProgress()
    {
        try
        {
            // Reaches the singleton's private fields sInstance and mRequestQueue by reflection. If
            // a field is renamed, this fails with IllegalStateException.
            Class<?> manager = Class.forName("com.daltaro.net.VolleyManagerSingleton");
            Field instance = manager.getDeclaredField("sInstance");
            Field queue = manager.getDeclaredField("mRequestQueue");
            instance.setAccessible(true);
            queue.setAccessible(true);
            List<Request<?>> requests = new ArrayList<>();
            ((RequestQueue) queue.get(instance.get(null))).cancelAll(request -> !requests.add(request));
            return requests;
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper for the given time, its clock keeping pace with the real one (the
     * app's network replies come from other threads in real time).
     */
    public void runFor(long millis) throws InterruptedException
    {
        // Always runs at least one step, even for zero millis, then a final idle runs whatever is
        // now due without advancing the clock.
        long end = System.currentTimeMillis() + millis;
        do
        {
            idle(STEP_MILLIS);
            Thread.sleep(STEP_MILLIS);
        }
        while (System.currentTimeMillis() < end);
        idle();
    }

    /**
     * Runs the app until the latch is counted down or the time is up.
     */
    public void await(CountDownLatch latch, long timeoutMillis) throws InterruptedException
    {
        long end = System.currentTimeMillis() + timeoutMillis;
        // Does not fail on timeout; the caller must check the latch count itself.
        while (latch.getCount() > 0 && System.currentTimeMillis() < end)
        {
            runFor(STEP_MILLIS);
        }
    }

    /**
     * Runs the app until the condition holds; fails when it does not within the time given.
     */
    public void waitFor(Callable<Boolean> condition, long timeoutMillis) throws Exception
    {
        long end = System.currentTimeMillis() + timeoutMillis;
        // The condition is checked before anything runs, so a condition that already holds returns
        // at once.
        while (!condition.call())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("not within " + timeoutMillis + " ms");
            }
            runFor(STEP_MILLIS);
        }
    }

    /**
     * Scrolls the list to the position and returns that row once it is laid out; fails when it is not within the
     * time given.
     */
    public View row(RecyclerView list, int position, long timeoutMillis) throws Exception
    {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, timeoutMillis);
        // The holder is looked up again after the wait, since the one found inside the condition
        // is not kept.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Scrolls the list down until a row shows the text, then taps that row; fails when none does.
     */
    public void tapRow(RecyclerView list, String text) throws InterruptedException
    {
        // Scrolls to positions 0, 1, 2 and so on one at a time, checking the shown text before
        // each scroll. It fails once every position has been tried.
        for (int i = 0; findText(list, text) == null; i++)
        {
            if (i >= list.getAdapter().getItemCount())
            {
                throw new AssertionError("no row shows " + text);
            }
            list.scrollToPosition(i);
            runFor(STEP_MILLIS);
        }
        View row = findText(list, text);
        // Climbs from the TextView up to the list's direct child, which is the row view that holds
        // the click listener.
        while (row.getParent() != list)
        {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    /**
     * The first shown TextView under the view whose text contains the given text, or null.
     */
    public static TextView findText(View view, String text)
    {
        // isShown is false for a view that is hidden itself or sits under a hidden parent, so a
        // GONE subtitle is skipped. The search is depth first, in child order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text))
        {
            return (TextView) view;
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }

    private void idle()
    {
        // idle runs only the tasks already due; the timed variant below also advances the looper
        // clock.
        shadowOf(Looper.getMainLooper()).idle();
        runServices();
    }

    private void idle(long millis)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        runServices();
    }

    private void runServices()
    {
        Application app = RuntimeEnvironment.getApplication();
        // Queued stops are handled before queued starts. A stop for a service that was never
        // created here is ignored.
        for (Intent stopped = shadowOf(app).getNextStoppedService(); stopped != null; stopped = shadowOf(app).getNextStoppedService())
        {
            ServiceController<? extends Service> service = services.remove(stopped.getComponent());
            if (service != null)
            {
                service.destroy();
            }
        }
        for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService())
        {
            if (started.getComponent() == null)
            {
                continue; // Android starts no service for an implicit intent.
            }
            ServiceController<? extends Service> service = services.get(started.getComponent());
            if (service == null)
            {
                try
                {
                    // A service is created only on its first start; later starts just send
                    // startCommand.
                    service = Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started).create();
                }
                catch (ClassNotFoundException e)
                {
                    throw new IllegalStateException(e);
                }
                services.put(started.getComponent(), service);
            }
            // The intent is set before each startCommand, so onStartCommand sees the intent of
            // this particular start.
            service.withIntent(started).startCommand(0, ++startId);
        }
    }
}
