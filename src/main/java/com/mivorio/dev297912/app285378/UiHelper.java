package com.mivorio.dev297912.app285378;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * The screens' shared chrome: the action bar's colour and up arrow, the title their share texts
 * fall back to, and the common menu item About, which opens dialog 0.
 */
final class UiHelper {
    static int getThemeColor(Context context) {
        return context.getResources().getColor(R.color.action_bar_background);
    }

    static void applyThemeColor(ActionBar actionBar, int themeColor) {
        actionBar.setBackgroundDrawable(new ColorDrawable(themeColor));
    }

    static void setDisplayHomeAsUp(ActionBar actionBar, boolean enabled) {
        actionBar.setDisplayHomeAsUpEnabled(enabled);
    }

    static String getTitle(Context context, int themeColor) {
        return context.getString(R.string.app_name);
    }

    static void addCommonMenuItems(MenuInflater inflater, Menu menu) {
        inflater.inflate(R.menu.common_options_menu, menu);
    }

    static boolean handleCommonMenuItem(Activity activity, MenuItem item) {
        if (item.getItemId() == R.id.about) {
            activity.showDialog(0);
            return true;
        }
        return false;
    }
}
