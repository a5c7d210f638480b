package com.tortaria.chess.recycler;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * The recycler layout that accepts empty view and makes grid behave as it has autofit_columns attribute.
 */
public class EmptyViewAutofitGridRecycler extends EmptyViewRecycler {
    private GridLayoutManager layoutManager;
    /**
     * Zero when built without attributes and -1 when the attribute is absent; either value keeps
     * the grid at its starting span count.
     */
    private int columnWidth;

    /**
     * Instantiates a new Empty view autofit grid recycler.
     *
     * @param context the application context
     */
    public EmptyViewAutofitGridRecycler(Context context) {
        super(context);
        init(null);
    }

    /**
     * Instantiates a new Empty view autofit grid recycler.
     *
     * @param context the application context
     * @param attrs   the attrs
     */
    public EmptyViewAutofitGridRecycler(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    /**
     * Instantiates a new Empty view autofit grid recycler.
     *
     * @param context  the application context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public EmptyViewAutofitGridRecycler(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            int[] attrsArray = {
                    android.R.attr.columnWidth
            };
            TypedArray array = getContext().obtainStyledAttributes(attrs, attrsArray);
            columnWidth = array.getDimensionPixelSize(0, -1);
            array.recycle();
        }
        // Starts with one column; onMeasure widens the grid once a width is known.
        layoutManager = new GridLayoutManager(getContext(), 1);
        setLayoutManager(layoutManager);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (columnWidth > 0) {
            // Runs after super.onMeasure so the measured width is set. Example: 1080 px wide with
            // 300 px columns gives 3 spans; a view narrower than one column still gets 1.
            int spanCount = Math.max(1, getMeasuredWidth() / columnWidth);
            layoutManager.setSpanCount(spanCount);
        }
    }
}
