/*
 * LinearLayout that keeps an open flag, a slide duration read from its XML attributes and a fade
 * animation loaded when it is built; it has only the XML-inflation constructor.
 */
package com.mivorio.dev297912.app285378;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

/*
* This class implements a view that can be used to slide open or closed
*/
public class SlidingPanel extends LinearLayout {
    private int duration = 300;

    private boolean isOpen = false;
    private Animation fadeAnimation = null;

    Animation.AnimationListener animationListener = new PanelAnimationListener(this);

    public SlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attribute index 0 of the SlidingPanel styleable gives the duration, defaulting to 300
        // like the field, and recycle hands the TypedArray back to the framework.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
        duration = a.getInt(0, 300);
        a.recycle();
        fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
    }
}
