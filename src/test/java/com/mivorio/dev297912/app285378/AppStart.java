/*
 * Drives the app under Robolectric as a console run. It builds the dashboard and prints each grid
 * cell's texts and whether its icon loaded. If the cell property names a position, it taps that
 * cell, opens the started screen with a real AudioService bound, runs the services that screen
 * started, and prints its list rows. Most results arrive through posted or started work, so the
 * helpers pump the main looper and drain started services between steps.
 */
package com.mivorio.dev297912.app285378;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command: runs the app under Robolectric, prints the dashboard and, given
 * -Dcell=N, taps cell N and prints the rows of the screen it opens. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        station.Station.start(18000);
        Activity dashboard = Robolectric.buildActivity(MivorioDashboardActivity.class).setup().get();
        GridView grid = (GridView) dashboard.findViewById(R.id.gridview);
        // Gives the grid a fixed 1080x1920 frame and fires the global-layout callbacks by hand, so
        // work the dashboard defers to layout has run before the adapter is read.
        grid.layout(0, 0, 1080, 1920);
        grid.getViewTreeObserver().dispatchOnGlobalLayout();
        ListAdapter cells = grid.getAdapter();
        System.out.println("Dashboard: " + cells.getCount() + " cells");
        for (int i = 0; i < cells.getCount(); i++) {
            View cell = cells.getView(i, null, grid);
            // Runs after each getView, because the icon is set by later main-thread work; a slow
            // load prints [no icon].
            waitForIcons();
            ImageView icon = (ImageView) cell.findViewById(R.id.icon);
            System.out.println("  cell " + i + ": " + texts(cell)
                    + (icon.getDrawable() != null ? " [icon]" : " [no icon]"));
        }
        String cell = System.getProperty("cell");
        // Without -Dcell, or with it empty, only the dashboard is printed.
        if (cell == null || cell.isEmpty()) {
            return;
        }
        int position = Integer.parseInt(cell);
        // Position doubles as the id. The dashboard's click starts an activity, which Robolectric
        // records instead of launching; if nothing was started, the next line fails on a null
        // intent.
        grid.performItemClick(null, position, position);
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        System.out.println("Tapped cell " + position + ": opens " + intent.getComponent().getClassName());
        Application app = RuntimeEnvironment.getApplication();
        AudioService audio = Robolectric.buildService(AudioService.class).create().get();
        // Registers this service's binder for its component, so when the screen binds it gets this
        // instance, and later start commands can be routed to the same object.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioService.class), audio.onBind(null));
        // Built with the tapped intent so the screen sees that intent's extras.
        Activity screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        runStartedServices(app, audio);
        AbsListView list = (AbsListView) screen.findViewById(android.R.id.list);
        ListAdapter rows = list.getAdapter();
        // A list with no adapter yet prints as 0 rows.
        System.out.println(screen.getTitle() + ": " + (rows == null ? 0 : rows.getCount()) + " rows");
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            System.out.println("  row " + i + ": " + texts(rows.getView(i, null, list)));
        }
    }

    /** Runs what the screen started: its playlist manager's jobs and the playback service's. */
    private static void runStartedServices(Application app, AudioService audio) throws Exception {
        // Idles first so posted work that starts services has queued its intents.
        ShadowLooper.idleMainLooper();
        // Loops until no started intent is left, so services started while handling one are also
        // run.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Class<?> service = Class.forName(intent.getComponent().getClassName());
            if (service == AudioService.class) {
                audio.onStartCommand(intent, 0, 1);
            } else {
                // Any other started class is treated as an IntentService. onHandleIntent is
                // protected, hence reflection, and it is invoked directly on this thread rather
                // than on the service's worker.
                Method handle = service.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(Robolectric.buildService(service.asSubclass(IntentService.class)).create().get(), intent);
            }
            // Idles after each service so results posted to the main thread are delivered before
            // the next intent is read.
            ShadowLooper.idleMainLooper();
        }
    }

    private static void waitForIcons() throws InterruptedException {
        // A fixed 100 ms gives the icon loader thread time to finish before its result is
        // delivered.
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Flattens a view's visible text. A TextView returns its own text, even when empty; a group
     * joins its children's non-empty texts with " | ", depth first; any other view gives "".
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = texts(group.getChildAt(i));
                if (!text.isEmpty()) {
                    sb.append(sb.length() > 0 ? " | " : "").append(text);
                }
            }
        }
        return sb.toString();
    }
}
