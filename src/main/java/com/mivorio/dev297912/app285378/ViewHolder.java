/*
 * Holds references to one item's icon, title and subtitle views.
 */
package com.mivorio.dev297912.app285378;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
    ImageView iconView;
    TextView titleView;
    TextView subtitleView;
}
