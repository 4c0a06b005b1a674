/*
 * Data set observer that, after the base onChanged, passes each change on to its
 * ActivityChooserView through access$2800.
 */
package com.mivorio.dev297912.app285378;

import android.database.DataSetObserver;

final class ChooserDataObserver2 extends DataSetObserver {
    final ActivityChooserView chooserView;

    ChooserDataObserver2(ActivityChooserView activityChooserView) {
        this.chooserView = activityChooserView;
    }

    @Override
    public final void onChanged() {
        super.onChanged();
        ActivityChooserView.access$2800(this.chooserView);
    }
}
