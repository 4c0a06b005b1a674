/*
 * Runs after the grid's first layout. It derives a square cell size and a column count from the
 * measured width, stores both on the activity, then removes itself and attaches the adapter.
 */
package com.mivorio.dev297912.app285378;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Display;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.GridView;

final class GridLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final MivorioDashboardActivity activity;

    GridLayoutListener(MivorioDashboardActivity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("deprecation")
	@Override
    public void onGlobalLayout() {
        // Layout is done, columns have been measured -> stop this interface
        GridView gv = (GridView)activity.findViewById(R.id.gridview);
        if(gv == null)
            return;

        int padding = 3;
        final float r = (activity.getResources().getDisplayMetrics().density);
        // Example: 3 dp at density 2 gives (int)6.5 = 6, doubled to 12 px for both sides.
        padding = (int)((padding * r) + 0.5f)*2;

        int w = gv.getWidth() - padding;
        if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            Display d = wm.getDefaultDisplay();
            // In landscape the cell is also capped at a third of the display height minus the
            // padding.
            activity.cellSize = Math.min(w / 3, (d.getHeight() - padding) / 3);
        } else {
            activity.cellSize = Math.min(w / 3, w / 3);
        }

        // Example: w 1900 and cell 340 give 5 by integer division, but 1900/340 is about 5.59,
        // which is above 5.5, so the count rounds up to 6.
        activity.columnCount = w / activity.cellSize;
        if (activity.columnCount + 0.5 < (double) w / activity.cellSize)
            activity.columnCount++;

        // The cell is recomputed from the full width, padding included: with a width of 1912 and 6
        // columns, 1912/6 gives 318.
        activity.cellSize = gv.getWidth() / activity.columnCount;

        if(activity.adapter != null)
            activity.adapter.setCellSize(activity.cellSize);

        //  Obs.: Unregister the 'OnGlobalLayoutListener' to avoid multiple calls to this callback
        gv.getViewTreeObserver().removeGlobalOnLayoutListener(this);

        gv.setNumColumns(activity.columnCount);
        gv.setAdapter(activity.adapter);
    }
}
