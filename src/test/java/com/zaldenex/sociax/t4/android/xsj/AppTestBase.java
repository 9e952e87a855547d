/*
 * Shared setup for the app's Robolectric tests: each test gets a fresh server process from
 * stubs/server.py, started before the test and destroyed after it. launch opens the launcher
 * activity and waits for the doctor list to load. openDoctor taps a row and returns the detail
 * activity, and next turns the last startActivity request into a running activity. waitUntil
 * alternates running the paused main looper one frame at a time with short real sleeps, so worker
 * threads can get server answers before conditions are checked.
 */
package com.zaldenex.sociax.t4.android.xsj;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Starts the stand-in server afresh for each test, and starts the app the way the launcher does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
    private Process server;

    @Before
    public void startServer() throws Exception {
        // frames only as the clock moves: the doctor page asks for a new layout before every frame
        ShadowChoreographer.setPaused(true);
        // Runs the server with the JSON data file; stderr is merged into stdout so one stream
        // carries all its output.
        server = new ProcessBuilder("python3", "stubs/server.py", "stubs/data.json").redirectErrorStream(true).start();
        // Blocks until the server prints its first line, so no test step runs before that; because
        // the streams are merged, an error line also ends the wait.
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
    }

    @After
    public void stopServer() throws Exception {
        server.destroy();
        // Waiting for exit means the next test's server starts only after this one is gone.
        server.waitFor();
    }

    /** The manifest's MAIN/LAUNCHER activity, started with the given intent extras applied. */
    protected Activity launch(boolean isSearch) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.putExtra("isSearch", isSearch);
        Activity activity = start(intent);
        // Doctor rows start at list position 2, so more than two laid-out children means at least
        // one doctor row shows; the loading dialog must also be hidden by then.
        waitUntil(() -> ((ListView) activity.findViewById(android.R.id.list)).getChildCount() > 2
                && !ShadowDialog.getLatestDialog().isShowing());
        idle();
        return activity;
    }

    /** Starts the activity that from asked to start last. */
    protected Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return start(intent);
    }

    /** Opens the page of the doctor in row index of the list's first page, as a tap does. */
    protected Activity openDoctor(int index) throws Exception {
        Activity activity = launch(false);
        ListView list = activity.findViewById(android.R.id.list);
        // Offset past the two leading list positions, so doctor index 0 is position 2.
        int position = index + 2;
        list.setSelection(position);
        idle();
        // getChildAt counts only visible children, so the position is shifted by the first visible
        // one: position 7 with first visible 5 is child 2.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        Activity details = next(activity);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return details;
    }

    @SuppressWarnings("unchecked")
    protected Activity start(Intent intent) throws Exception {
        // The intent must name a component; Robolectric builds the activity from that concrete
        // class.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup drives the activity through create, start and resume so its views are ready to
        // query.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the condition holds, while worker threads answer. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds, each one frame of looper time plus a 10 ms real sleep, so the wait
        // gives up after roughly five seconds of sleeping.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Runs what the main looper has due, with one frame. */
    protected static void idle() {
        // 17 ms is about one 60 Hz frame; with the choreographer paused, this clock step is what
        // lets a frame run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }
}
