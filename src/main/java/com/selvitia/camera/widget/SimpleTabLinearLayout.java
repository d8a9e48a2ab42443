package com.selvitia.camera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose children are tabs: the tapped child becomes the only selected one and the
 * listener hears it. Taps are ignored while the layout is disabled or on the selected tab.
 */
public class SimpleTabLinearLayout extends LinearLayout {

    private TabSelectListener mListener;

    private final OnClickListener mTabClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isEnabled() && !v.isSelected()) {
                select(v, true);
            }
        }
    };

    public SimpleTabLinearLayout(Context context) {
        super(context);
    }

    public SimpleTabLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(mTabClick);
        }
    }

    public void setTabSelectListener(TabSelectListener listener) {
        mListener = listener;
    }

    /**
     * Selects the child with this id; notify tells whether the listener hears it.
     */
    public void setSelectTab(int id, boolean notify) {
        View tab = findViewById(id);
        if (tab != null) {
            select(tab, notify);
        }
    }

    private void select(View tab, boolean notify) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(getChildAt(i) == tab);
        }
        if (notify && mListener != null) {
            mListener.onTabSelect(tab);
        }
    }

    public interface TabSelectListener {
        void onTabSelect(View v);
    }
}
