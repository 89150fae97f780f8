// Stand-in for dotsindicator (com.tbuonomo:dotsindicator): a row of dots, one per page of the attached pager, the current one wider and in the selected colour.
package com.tbuonomo.viewpagerdotsindicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Draws one rounded dot per adapter item and redraws them all when the page or adapter changes,
 * giving the current dot 2.5 times the width and the selected colour.
 */
public class DotsIndicator extends LinearLayout {
    private static final int DOTS_COLOR = Color.LTGRAY;
    private final int dotSize;
    private int selectedDotColor = DOTS_COLOR;
    private int count;
    private int current;

    public DotsIndicator(Context context) {
        this(context, null);
    }

    public DotsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Dot size is fixed at 8dp and the XML attributes are ignored, unlike the library, which
        // reads dot colour, size and spacing from attributes.
        dotSize = Math.round(8 * getResources().getDisplayMetrics().density);
    }

    public void setSelectedDotColor(int color) {
        selectedDotColor = color;
        show(count, current);
    }

    public void attachTo(ViewPager2 pager) {
        RecyclerView.Adapter<?> adapter = pager.getAdapter();
        if (adapter != null) {
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    show(adapter.getItemCount(), pager.getCurrentItem());
                }
            });
        }
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                RecyclerView.Adapter<?> a = pager.getAdapter();
                show(a == null ? 0 : a.getItemCount(), position);
            }
        });
        show(adapter == null ? 0 : adapter.getItemCount(), pager.getCurrentItem());
    }

    public void setViewPager2(ViewPager2 pager) {
        attachTo(pager);
    }

    public void setViewPager(ViewPager pager) {
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                show(pager.getAdapter() == null ? 0 : pager.getAdapter().getCount(), position);
            }
        });
        pager.addOnAdapterChangeListener((p, oldAdapter, newAdapter) ->
                show(newAdapter == null ? 0 : newAdapter.getCount(), p.getCurrentItem()));
        show(pager.getAdapter() == null ? 0 : pager.getAdapter().getCount(), pager.getCurrentItem());
    }

    private void show(int count, int current) {
        this.count = count;
        this.current = current;
        while (getChildCount() > count) {
            removeViewAt(getChildCount() - 1);
        }
        while (getChildCount() < count) {
            addView(new View(getContext()));
        }
        for (int i = 0; i < count; i++) {
            boolean selected = i == current;
            GradientDrawable dot = new GradientDrawable();
            dot.setCornerRadius(dotSize / 2f);
            dot.setColor(selected ? selectedDotColor : DOTS_COLOR);
            View view = getChildAt(i);
            view.setBackground(dot);
            LayoutParams params = new LayoutParams(selected ? dotSize * 5 / 2 : dotSize, dotSize);
            params.setMargins(dotSize / 2, 0, dotSize / 2, 0);
            view.setLayoutParams(params);
        }
    }
}
