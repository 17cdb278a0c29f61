/* Stand-in for the FlycoTabLayout library (not served by any registry): a simple bottom tab bar
 * that switches fragments in a container. */
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.CustomTabEntity;

import java.util.ArrayList;

/**
 * Unlike the library's CommonTabLayout, which extends FrameLayout and wraps its tabs in an inner
 * container, this one adds the tab TextViews directly, so getChildAt(i) is tab i.
 */
public class CommonTabLayout extends LinearLayout {
    /**
     * Fixed colours are used here. The layout attributes that set tab colours in the library are
     * not read.
     */
    private static final int SELECTED_COLOR = Color.parseColor("#FF5722");
    private static final int UNSELECTED_COLOR = Color.parseColor("#666666");

    private final ArrayList<CustomTabEntity> entities = new ArrayList<>();
    private int current = 0;

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabData(ArrayList<CustomTabEntity> tabEntitys, FragmentActivity fa,
            int containerViewId, ArrayList<Fragment> fragments) {
        entities.clear();
        entities.addAll(tabEntitys);
        removeAllViews();
        current = 0;

        // Add all fragments in one transaction; only the first stays visible.
        FragmentManager fm = fa.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            ft.add(containerViewId, fragments.get(i));
            if (i != 0) {
                ft.hide(fragments.get(i));
            }
        }
        ft.commit();

        // One tab view per entity; a tap shows the matching fragment.
        for (int i = 0; i < entities.size(); i++) {
            final int index = i;
            TextView tv = new TextView(getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setText(entities.get(i).getTabTitle());
            tv.setOnClickListener(v -> {
                FragmentTransaction t = fm.beginTransaction();
                for (int j = 0; j < fragments.size(); j++) {
                    if (j == index) {
                        t.show(fragments.get(j));
                    } else {
                        t.hide(fragments.get(j));
                    }
                }
                t.commit();
                current = index;
                updateTabs();
            });
            addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        updateTabs();
    }

    // Shows the selected icon and colour on the current tab only.
    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tv = (TextView) getChildAt(i);
            CustomTabEntity e = entities.get(i);
            boolean selected = i == current;
            int icon = selected ? e.getTabSelectedIcon() : e.getTabUnselectedIcon();
            tv.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
            tv.setTextColor(selected ? SELECTED_COLOR : UNSELECTED_COLOR);
        }
    }
}
