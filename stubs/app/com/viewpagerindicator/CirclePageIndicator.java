/* Stand-in for ViewPagerIndicator's CirclePageIndicator: only the members this app calls (setViewPager, radius,
   setOnPageChangeListener), plus the constructors that XML inflation needs. It draws one filled dot per page of the
   pager's adapter, the current page's dot opaque, and redraws when the page or the adapter's data changes. */
package com.viewpagerindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class CirclePageIndicator extends View {

    private static final int PAGE_COLOR = 0x80FFFFFF;
    private static final int CURRENT_PAGE_COLOR = 0xFFFFFFFF;
    private static final int OUTLINE_COLOR = 0x80000000;
    private static final float DEFAULT_RADIUS_DP = 3f;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private ViewPager viewPager;
    private PagerAdapter adapter;
    private ViewPager.OnPageChangeListener listener;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dotsChanged();
        }

        @Override
        public void onInvalidated() {
            dotsChanged();
        }
    };

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (listener != null) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The current dot changes only when a page is selected; the library's indicator also
            // follows scrolling, moving the current dot with the page offset.
            invalidate();
            if (listener != null) {
                listener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (listener != null) {
                listener.onPageScrollStateChanged(state);
            }
        }
    };

    private final ViewPager.OnAdapterChangeListener adapterChangeListener = new ViewPager.OnAdapterChangeListener() {
        @Override
        public void onAdapterChanged(ViewPager pager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
            watchAdapter(newAdapter);
        }
    };

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * XML attributes reach only View here, so attributes such as the dot radius or colours have no
     * effect, unlike the library, which reads its own styled attributes.
     */
    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        radius = DEFAULT_RADIUS_DP * density;
        fillPaint.setStyle(Paint.Style.FILL);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(Math.max(1f, density));
        outlinePaint.setColor(OUTLINE_COLOR);
    }

    /** Follows this pager: its pages, its current page, and the data of whatever adapter it holds. */
    public void setViewPager(ViewPager pager) {
        if (viewPager == pager) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
            viewPager.removeOnAdapterChangeListener(adapterChangeListener);
        }
        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(pageChangeListener);
            pager.addOnAdapterChangeListener(adapterChangeListener);
        }
        // A pager with no adapter, or null, is accepted here and just shows no dots, unlike the
        // library, which throws IllegalStateException when the pager has no adapter.
        watchAdapter(pager == null ? null : pager.getAdapter());
    }

    /** Receives the pager's page change events through this indicator. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /** Dot radius in pixels. */
    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
        dotsChanged();
    }

    private void watchAdapter(PagerAdapter newAdapter) {
        if (adapter == newAdapter) {
            return;
        }
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataSetObserver);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        dotsChanged();
    }

    private void dotsChanged() {
        requestLayout();
        invalidate();
    }

    private int pageCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    /** Distance between the centres of neighbouring dots. */
    private float spacing() {
        return radius * 3f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pageCount();
        float dotsWidth = count == 0 ? 0f : 2f * radius + (count - 1) * spacing();
        int width = (int) Math.ceil(dotsWidth + outlinePaint.getStrokeWidth()) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2f * radius + outlinePaint.getStrokeWidth()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        if (count == 0 || radius <= 0f) {
            return;
        }
        int current = viewPager == null ? 0 : viewPager.getCurrentItem();
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float dotsWidth = 2f * radius + (count - 1) * spacing();
        float cx = getPaddingLeft() + (contentWidth - dotsWidth) / 2f + radius;
        float cy = getPaddingTop() + contentHeight / 2f;
        for (int i = 0; i < count; i++) {
            fillPaint.setColor(i == current ? CURRENT_PAGE_COLOR : PAGE_COLOR);
            canvas.drawCircle(cx, cy, radius, fillPaint);
            canvas.drawCircle(cx, cy, radius, outlinePaint);
            cx += spacing();
        }
    }
}
