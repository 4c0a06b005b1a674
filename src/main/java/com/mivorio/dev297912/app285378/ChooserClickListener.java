/*
 * Handles all user input on an ActivityChooserView: popup row clicks, the default and expand
 * buttons, a long press on the default button, and popup dismissal. A row click either launches
 * the Intent returned by the data model's chooseActivity or, in default-selection mode, sets a new
 * default. The listener sets and clears the view's selectingDefaultActivity flag, and that flag
 * decides what the next row click does.
 */
package com.mivorio.dev297912.app285378;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

final class ChooserClickListener implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {
    final ActivityChooserView chooserView;

    private ChooserClickListener(ActivityChooserView activityChooserView) {
        this.chooserView = activityChooserView;
    }

    ChooserClickListener(ActivityChooserView activityChooserView, byte unused) {
        this(activityChooserView);
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        switch (((ChooserAdapter) adapterView.getAdapter()).getItemViewType(i)) {
            case 0:
                this.chooserView.dismissPopup();
                // In default-selection mode a click on row 0 only closes the popup; any other row
                // becomes the new default by its raw position.
                if (this.chooserView.selectingDefaultActivity) {
                    if (i > 0) {
                        this.chooserView.adapter.getDataModel().setDefaultActivity(i);
                        return;
                    }
                    return;
                } else if (!this.chooserView.adapter.isShowingDefaultActivity()) {
                    i++;
                }
                Intent intent = this.chooserView.adapter.getDataModel().chooseActivity(i);
                // A null Intent launches nothing.
                if (intent != null) {
                    this.chooserView.context.startActivity(intent);
                    return;
                }
                return;
            case 1:
                // A footer click passes Integer.MAX_VALUE, where the button handlers pass
                // initialActivityCount.
                ActivityChooserView.access$2500(this.chooserView, Integer.MAX_VALUE);
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public final void onClick(View view) {
        if (view == this.chooserView.defaultActivityButton) {
            this.chooserView.dismissPopup();
            ResolveInfo defaultActivity = this.chooserView.adapter.getDefaultActivity();
            // The default activity is turned into an index so that chooseActivity receives a model
            // position.
            int index = this.chooserView.adapter.getDataModel().getActivityIndex(defaultActivity);
            Intent intent = this.chooserView.adapter.getDataModel().chooseActivity(index);
            if (intent != null) {
                this.chooserView.context.startActivity(intent);
                return;
            }
            return;
        } else if (view == this.chooserView.expandButton) {
            // Clearing the flag makes row clicks launch activities instead of choosing a default.
            this.chooserView.selectingDefaultActivity = false;
            ActivityChooserView.access$2500(this.chooserView, this.chooserView.initialActivityCount);
            return;
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public final boolean onLongClick(View view) {
        // Valid only for the default button. With no rows the long press is still consumed but
        // changes nothing.
        if (view != this.chooserView.defaultActivityButton) {
            throw new IllegalArgumentException();
        } else if (this.chooserView.adapter.getCount() > 0) {
            this.chooserView.selectingDefaultActivity = true;
            ActivityChooserView.access$2500(this.chooserView, this.chooserView.initialActivityCount);
        }
        return true;
    }

    @Override
    public final void onDismiss() {
        if (this.chooserView.dismissListener != null) {
            this.chooserView.dismissListener.onDismiss();
        }
        if (this.chooserView.provider != null) {
            this.chooserView.provider.subUiVisibilityChanged(false);
        }
    }
}
