/*
 * Builds the dashboard and checks that its grid has one cell per entry of the activity_icons
 * array. Each cell's icon must be created from the matching resource, and a tap on cell i must
 * start SCREENS[i].
 */
package com.mivorio.dev297912.app285378;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.TypedArray;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    @Test
    public void eachCellShowsItsIconAndATapOpensItsScreen() throws Exception {
        Activity dashboard = Robolectric.buildActivity(MivorioDashboardActivity.class).setup().get();
        GridView grid = (GridView) dashboard.findViewById(R.id.gridview);
        // Gives the grid a frame and fires the layout callbacks by hand before the adapter is
        // read.
        grid.layout(0, 0, 1080, 1920);
        grid.getViewTreeObserver().dispatchOnGlobalLayout();
        TypedArray icons = dashboard.getResources().obtainTypedArray(R.array.activity_icons);
        assertEquals(icons.length(), grid.getAdapter().getCount());
        for (int i = 0; i < icons.length(); i++) {
            ImageView icon = (ImageView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.icon);
            // The icons are read on the loader thread and set on the main one.
            for (int wait = 0; icon.getDrawable() == null && wait < 100; wait++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(icons.getResourceId(i, 0), shadowOf(icon.getDrawable()).getCreatedFromResId());
            // Position doubles as the id; the started activity is recorded, not launched.
            grid.performItemClick(null, i, i);
            assertEquals(MivorioDashboardActivity.SCREENS[i].getName(),
                    shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
