/*
 * Passes data change and invalidation events from an observed data set on to the chooser view's b
 * field.
 */
package com.mivorio.dev297912.app285378;

final class ChooserDataObserver extends android.database.DataSetObserver
{
	// Reference
	final ActivityChooserView chooserView;
	ChooserDataObserver(ActivityChooserView chooserView)
    {
		this.chooserView = chooserView;
	}
    
	@Override
    public final void onChanged()
    {
        // The superclass handler runs first, then the event is forwarded directly, on the same
        // thread that reported it.
        super.onChanged();
        chooserView.b.notifyDataSetChanged();
    }

    @Override
    public final void onInvalidated() {
        super.onInvalidated();
        chooserView.b.notifyDataSetInvalidated();
    }
 }
