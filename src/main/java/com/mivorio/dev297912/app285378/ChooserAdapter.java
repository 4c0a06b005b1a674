/*
 * List adapter behind an ActivityChooserView popup. It maps popup rows onto a data model of
 * resolved activities, can hide the default activity, caps the number of activity rows and can
 * append a "see all" footer row. The view's click listener reads isShowingDefaultActivity and
 * getDataModel to turn a clicked row back into a model index, so the row-to-index shift used here
 * and there must stay in step. setMaxActivityCount, setShowFooter and setShowDefaultActivity
 * notify only on an actual change, while setDataModel always notifies.
 */
package com.mivorio.dev297912.app285378;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class ChooserAdapter extends BaseAdapter {
    final ActivityChooserView chooserView;
    private ResolveInfoOwner dataModel;
    private boolean highlightFirst;
    /**
     * Caps activity rows only; the footer row is added on top of this limit.
     */
    private int maxActivityCount = 4;
    private boolean showDefaultActivity = true;
    private boolean showFooter;

    private ChooserAdapter(ActivityChooserView activityChooserView) {
        this.chooserView = activityChooserView;
    }

    ChooserAdapter(ActivityChooserView activityChooserView, byte unused) {
        this(activityChooserView);
    }

    /**
     * Lifts the cap so getCount covers every activity, then measures each row while reusing one
     * view as the convert view. It restores the cap before returning the widest measurement. Rows
     * 120, 180 and 150 pixels wide give 180; no rows give 0.
     */
    public final int measureContentWidth() {
        int mMaxActivityCount = this.maxActivityCount;
        this.maxActivityCount = Integer.MAX_VALUE;
        int width = 0;
        // Mode 0 is MeasureSpec.UNSPECIFIED, so each row reports its natural size.
        int makeMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        int makeMeasureSpec2 = View.MeasureSpec.makeMeasureSpec(0, 0);
        int count = getCount();
        View view = null;
        int i = 0;
        while (i < count) {
            view = getView(i, view, null);
            view.measure(makeMeasureSpec, makeMeasureSpec2);
            width = Math.max(width, view.getMeasuredWidth());
            i++;
        }
        this.maxActivityCount = mMaxActivityCount;
        return width;
    }

    public final void setMaxActivityCount(int maxActivityCount) {
        if (this.maxActivityCount != maxActivityCount) {
            this.maxActivityCount = maxActivityCount;
            notifyDataSetChanged();
        }
    }

    /**
     * The old model is read from the chooser view's adapter. Unregistering and registering happen
     * only while the view is shown. An IllegalStateException from unregisterObserver is swallowed,
     * so the new model is still installed.
     */
    public final void setDataModel(ResolveInfoOwner dataModel) {
        ResolveInfoOwner oldDataModel = this.chooserView.adapter.dataModel;
        if (oldDataModel != null && this.chooserView.isShown()) {
            try {
                oldDataModel.unregisterObserver(this.chooserView.modelDataSetObserver);
            } catch (IllegalStateException illegalStateException) {
            }
        }
        this.dataModel = dataModel;
        if (dataModel != null && this.chooserView.isShown()) {
            dataModel.registerObserver(this.chooserView.modelDataSetObserver);
        }
        notifyDataSetChanged();
    }

    public final void setShowFooter(boolean showFooter) {
        if (this.showFooter != showFooter) {
            this.showFooter = showFooter;
            notifyDataSetChanged();
        }
    }

    public final void setShowDefaultActivity(boolean showDefaultActivity, boolean highlightCurrentDefault) {
        if (this.showDefaultActivity != showDefaultActivity || this.highlightFirst != highlightCurrentDefault) {
            this.showDefaultActivity = showDefaultActivity;
            this.highlightFirst = highlightCurrentDefault;
            notifyDataSetChanged();
        }
    }

    public final ResolveInfo getDefaultActivity() {
        return this.dataModel.getDefaultActivity();
    }

    public final int getActivityCount() {
        return this.dataModel.getActivityCount();
    }

    public final int getMaxActivityCount() {
        return this.maxActivityCount;
    }

    public final ResolveInfoOwner getDataModel() {
        return this.dataModel;
    }

    public final boolean isShowingDefaultActivity() {
        return this.showDefaultActivity;
    }

    /**
     * Example: 6 activities with the default hidden gives 5, the cap of 4 cuts that to 4, and the
     * footer makes 5 rows. Any call before a data model is set throws NullPointerException.
     */
    @Override
    public final int getCount() {
        int count = this.dataModel.getActivityCount();
        if (!this.showDefaultActivity && this.dataModel.getDefaultActivity() != null) {
            count--;
        }
        count = Math.min(count, this.maxActivityCount);
        if (this.showFooter) {
            return count + 1;
        }
        return count;
    }

    @Override
    public final Object getItem(int i) {
        // When the default is hidden, activity rows shift by one, so row 0 reads model index 1;
        // the footer row has no item.
        switch (getItemViewType(i)) {
            case 0:
                if (!this.showDefaultActivity && this.dataModel.getDefaultActivity() != null) {
                    i++;
                }
                return this.dataModel.getActivity(i);
            case 1:
                return null;
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public final long getItemId(int i) {
        return (long) i;
    }

    @Override
    public final int getItemViewType(int i) {
        // Only the last row is the footer, and only when showFooter is set; with 5 rows and the
        // footer on, row 4 is type 1.
        return (!this.showFooter || i != getCount() - 1) ? 0 : 1;
    }

    @Override
    public final View getView(int i, View view, ViewGroup parent) {
        switch (getItemViewType(i)) {
            case 0:
                // Reuse needs the activity-row id; a recycled footer carries id 1 and is therefore
                // inflated afresh.
                if (view == null || view.getId() != R.id.abs__list_item) {
                    view = LayoutInflater.from(this.chooserView.getContext()).inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);
                }
                PackageManager packageManager = this.chooserView.context.getPackageManager();
                ResolveInfo item = (ResolveInfo) getItem(i);
                ((ImageView) view.findViewById(R.id.abs__icon)).setImageDrawable(item.loadIcon(packageManager));
                ((TextView) view.findViewById(R.id.abs__title)).setText(item.loadLabel(packageManager));
                // Highlights row 0 only when the default is shown and highlightFirst is set.
                if (ActivityChooserView.supportsActivated) {
                    view.setActivated(this.showDefaultActivity && i == 0 && this.highlightFirst);
                }
                break;
            case 1:
                // Id 1 marks the footer so the view is reused only as a footer; its label is set
                // once, when it is inflated.
                if (view == null || view.getId() != 1) {
                    view = LayoutInflater.from(this.chooserView.getContext()).inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);
                    view.setId(1);
                    ((TextView) view.findViewById(R.id.abs__title)).setText(this.chooserView.context.getString(R.string.activity_chooser_view_see_all));
                }
                break;
            default:
                throw new IllegalArgumentException();
        }
        return view;
    }

    @Override
    public final int getViewTypeCount() {
        return 3;
    }
}
