/*
 * Draws a row of page dots centred in this view for the ViewPager passed to setViewPager, and
 * nothing until that call is made. The current page is read once at hookup, then kept up to date
 * by a page-change listener that redraws the view. onDraw reads the page count from the adapter on
 * every draw, so a changed count shows at the next redraw.
 */
package com.zalnera.controls.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Draws one dot for each page of a ViewPager, the current page's dot filled and the others
 * outlined, and follows the pager's page changes.
 */
public class CirclePageIndicator extends View {
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;
    private int mCurrentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaintFill.setColor(Color.WHITE);
        mPaintStroke.setColor(Color.WHITE);
        mPaintStroke.setStyle(Paint.Style.STROKE);
        // The outline is two density-independent pixels wide, converted to pixels for this screen.
        mPaintStroke.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        mCurrentPage = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentPage = position;
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewPager == null || mViewPager.getAdapter() == null) return;

        int count = mViewPager.getAdapter().getCount();
        // At density 2 the radius is 8 px and the gap 32 px; with 3 pages and a width of 200, left
        // is (200 - 64) / 2 = 68, so the dots sit at 68, 100 and 132. A count of zero draws
        // nothing.
        float radius = getResources().getDisplayMetrics().density * 4;
        float gap = radius * 4;
        float left = (getWidth() - gap * (count - 1)) / 2f;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * gap, centerY, radius, i == mCurrentPage ? mPaintFill : mPaintStroke);
        }
    }
}
