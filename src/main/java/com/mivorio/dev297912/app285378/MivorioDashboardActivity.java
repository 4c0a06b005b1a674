/*
 * The app's launcher screen: a grid with one cell per entry of SCREENS, and tapping a cell opens
 * that screen. DashboardAdapter builds each cell at the size last given to setCellSize. A cell's
 * title is the screen's label from the package manager. Its icon is cleared and then requested
 * through loadIcon, which puts a LoadRequest on the IconLoader's queue and starts a thread to work
 * through it. The IconLoader is created in onCreate and its array is released in onDestroy.
 */
package com.mivorio.dev297912.app285378;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * The launcher: one grid cell per screen, cell i showing icon i of R.array.activity_icons.
 */
public class MivorioDashboardActivity extends SherlockActivity {
    /** The screens in cell order. */
    static final Class[] SCREENS = {
            Radio39311.class,
            Radio39312.class,
            Radio39313.class,
            Radio39314.class,
            Radio39315.class,
            Radio39316.class,
            Radio39394.class,
            Radio39397.class,
            Radio39399.class,
            Radio39400.class,
            Radio41218.class,
            Radio41221.class,
            Radio41222.class,
            Radio41285.class,
            Radio41286.class,
    };

    int cellSize;
    int columnCount;
    DashboardAdapter adapter;
    IconLoader iconLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard);
        iconLoader = new IconLoader(new LruDrawableCache(this), this);
        adapter = new DashboardAdapter();
        GridView grid = (GridView) findViewById(R.id.gridview);
        // The layout listener is registered here so that it runs after layout passes, when the
        // grid's size is known.
        grid.getViewTreeObserver().addOnGlobalLayoutListener(new GridLayoutListener(this));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes SCREENS directly, so the order of cells, SCREENS and
                // the icon array must stay in step.
                startActivity(new Intent(MivorioDashboardActivity.this, SCREENS[position]));
            }
        });
    }

    @Override
    protected void onDestroy() {
        iconLoader.recycleArray();
        super.onDestroy();
    }

    /**
     * Queues the icon of a cell and starts a loader thread for it: one still alive may be past
     * its drain loop and miss the request. The threads take turns on the task's lock.
     */
    void loadIcon(ImageView view, int position) {
        // The tag records which position the view now shows; the target is given the same
        // position.
        view.setTag(Integer.valueOf(position));
        LoadRequest request = new LoadRequest(iconLoader, (byte) 0);
        request.target = new DrawableImageTarget(view, position);
        request.position = position;
        // The add is made under the loaderTask lock that the loader threads take turns on, so it
        // cannot overlap a drain of the queue.
        synchronized (iconLoader.loaderTask) {
            iconLoader.queue.add(request);
        }
        // A new thread is started on every call, and the field keeps only the latest one.
        iconLoader.loaderThread = new Thread(iconLoader.loaderTask);
        iconLoader.loaderThread.start();
    }

    final class DashboardAdapter extends BaseAdapter {
        /**
         * This shadows the activity's cellSize field and stays 0 until setCellSize is called.
         */
        private int cellSize;

        void setCellSize(int cellSize) {
            this.cellSize = cellSize;
            // Refreshing the adapter makes every visible cell go back through getView, which
            // applies the new size.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return SCREENS.length;
        }

        @Override
        public Object getItem(int position) {
            return SCREENS[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.dashboard_cell, parent, false);
                holder = new ViewHolder();
                holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Cells are square, cellSize by cellSize; before setCellSize this is 0 by 0.
            convertView.setLayoutParams(new GridView.LayoutParams(cellSize, cellSize));
            PackageManager pm = getPackageManager();
            try {
                // The title comes from the screen's activity entry; if that entry cannot be found,
                // the class name is shown instead, for example Radio39311.
                holder.titleView.setText(pm.getActivityInfo(
                        new ComponentName(MivorioDashboardActivity.this, SCREENS[position]), 0).loadLabel(pm));
            } catch (PackageManager.NameNotFoundException e) {
                holder.titleView.setText(SCREENS[position].getSimpleName());
            }
            // The icon is cleared first, so a recycled cell does not show the previous screen's
            // icon while the new one loads.
            holder.iconView.setImageDrawable(null);
            loadIcon(holder.iconView, position);
            return convertView;
        }
    }
}
