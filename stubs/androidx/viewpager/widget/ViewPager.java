/*
 * Shows an adapter's pages side by side, each at its position times the inner width plus margin,
 * and moves the view's own scrollX to bring one into view. Populate keeps the current page and its
 * neighbours instantiated. Touch handling tells a pager drag from a child's own scroll. On release
 * it picks a target page from velocity, distance and offset, and a Scroller animation posted each
 * frame settles on it. Unlike the library ViewPager, this stub saves no instance state, so a
 * re-created pager starts again at page 0, and it does not page on arrow keys.
 */
package androidx.viewpager.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for androidx.viewpager.widget.ViewPager: shows one page of a PagerAdapter at a time,
 * pages side by side, changed by a horizontal swipe or setCurrentItem. The current page and one
 * page on each side are kept instantiated.
 */
public class ViewPager extends ViewGroup {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    /**
     * Fixed at one page on each side. The library lets setOffscreenPageLimit raise this, but this
     * stub has no such setter.
     */
    private static final int OFFSCREEN_PAGES = 1;
    private static final int MAX_SETTLE_DURATION = 600;
    private static final int MIN_DISTANCE_FOR_FLING = 25;

    /**
     * Receives page scroll and selection events.
     */
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    /**
     * A page object from the adapter and its position.
     */
    private static class ItemInfo {
        final Object object;
        int position;

        ItemInfo(Object object, int position) {
            this.object = object;
            this.position = position;
        }
    }

    private static final Interpolator SETTLE_INTERPOLATOR = t -> {
        t -= 1.0f;
        return t * t * t * t * t + 1.0f;
    };

    private final ArrayList<ItemInfo> items = new ArrayList<>();
    private final Scroller scroller;
    private final int touchSlop;
    private final int minimumVelocity;
    private final int maximumVelocity;
    private final int flingDistance;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }
    };
    private final Runnable settleStep = this::settleStep;

    private PagerAdapter adapter;
    private int curItem;
    private int pageMargin;
    private boolean firstLayout = true;
    private boolean inLayout;
    private int scrollState = SCROLL_STATE_IDLE;
    private OnPageChangeListener pageChangeListener;
    private List<OnPageChangeListener> pageChangeListeners;

    private boolean beingDragged;
    private boolean unableToDrag;
    private float initialMotionX;
    private float initialMotionY;
    private float lastMotionX;
    private int activePointerId = -1;
    private VelocityTracker velocityTracker;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context, SETTLE_INTERPOLATOR);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = configuration.getScaledPagingTouchSlop();
        minimumVelocity = (int) (400 * density);
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
        flingDistance = (int) (MIN_DISTANCE_FOR_FLING * density);
    }

    /**
     * Replaces the adapter; the old adapter's pages are destroyed and the pager starts again at
     * page 0.
     */
    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
            this.adapter.startUpdate(this);
            for (ItemInfo ii : items) {
                this.adapter.destroyItem(this, ii.position, ii.object);
            }
            this.adapter.finishUpdate(this);
            items.clear();
            curItem = 0;
            scrollTo(0, 0);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            boolean wasFirstLayout = firstLayout;
            firstLayout = true;
            if (!wasFirstLayout) {
                populate();
            } else {
                requestLayout();
            }
        }
    }

    /**
     * Goes to the page, scrolling smoothly once the pager has been laid out.
     */
    public void setCurrentItem(int item) {
        setCurrentItemInternal(item, !firstLayout, false, 0);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        setCurrentItemInternal(item, smoothScroll, false, 0);
    }

    public int getCurrentItem() {
        return curItem;
    }

    /**
     * Sets the one listener of the old API; listeners added by addOnPageChangeListener stay.
     */
    @Deprecated
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * Listeners can only be added here. The library also has removeOnPageChangeListener and
     * clearOnPageChangeListeners.
     */
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        if (pageChangeListeners == null) {
            pageChangeListeners = new ArrayList<>();
        }
        pageChangeListeners.add(listener);
    }

    /**
     * Gap between pages, in pixels.
     */
    public void setPageMargin(int marginPixels) {
        pageMargin = marginPixels;
        scrollTo(curItem * pageWidthWithMargin(), 0);
        requestLayout();
    }

    private int pageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int pageWidthWithMargin() {
        return pageWidth() + pageMargin;
    }

    private void setCurrentItemInternal(int item, boolean smoothScroll, boolean always, int velocity) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        if (!always && curItem == item && !items.isEmpty()) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean dispatchSelected = curItem != item;
        curItem = item;
        if (firstLayout) {
            // Laid out later: onLayout scrolls to the item without animation.
            if (dispatchSelected) {
                dispatchOnPageSelected(item);
            }
            requestLayout();
        } else {
            populate();
            scrollToItem(item, smoothScroll, velocity, dispatchSelected);
        }
    }

    private void scrollToItem(int item, boolean smoothScroll, int velocity, boolean dispatchSelected) {
        // Every page here is one full inner width. The library scales each page by the adapter's
        // getPageWidth, which this stub does not read.
        int destX = item * pageWidthWithMargin();
        if (smoothScroll && pageWidth() > 0) {
            smoothScrollTo(destX, velocity);
            if (dispatchSelected) {
                dispatchOnPageSelected(item);
            }
        } else {
            if (dispatchSelected) {
                dispatchOnPageSelected(item);
            }
            completeScroll();
            scrollTo(destX, 0);
            pageScrolled(destX);
        }
    }

    private void smoothScrollTo(int x, int velocity) {
        int sx = getScrollX();
        int dx = x - sx;
        if (dx == 0) {
            completeScroll();
            return;
        }
        int width = pageWidthWithMargin();
        int duration;
        velocity = Math.abs(velocity);
        if (velocity > 0) {
            duration = 4 * Math.round(1000 * Math.abs((float) dx / velocity));
        } else {
            duration = (int) ((Math.abs((float) dx) / width + 1) * 100);
        }
        duration = Math.min(duration, MAX_SETTLE_DURATION);
        removeCallbacks(settleStep);
        scroller.startScroll(sx, 0, dx, 0, duration);
        setScrollState(SCROLL_STATE_SETTLING);
        postOnAnimation(settleStep);
    }

    /**
     * One frame of the settle animation.
     */
    private void settleStep() {
        if (scroller.isFinished()) {
            completeScroll();
            return;
        }
        scroller.computeScrollOffset();
        int x = scroller.getCurrX();
        if (x != getScrollX()) {
            scrollTo(x, 0);
            pageScrolled(x);
        }
        if (scroller.isFinished()) {
            completeScroll();
        } else {
            postOnAnimation(settleStep);
        }
    }

    private void completeScroll() {
        removeCallbacks(settleStep);
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        if (scrollState == SCROLL_STATE_SETTLING) {
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    private void setScrollState(int state) {
        if (scrollState == state) {
            return;
        }
        scrollState = state;
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
        if (pageChangeListeners != null) {
            for (int i = 0; i < pageChangeListeners.size(); i++) {
                pageChangeListeners.get(i).onPageScrollStateChanged(state);
            }
        }
    }

    private void dispatchOnPageSelected(int position) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
        if (pageChangeListeners != null) {
            for (int i = 0; i < pageChangeListeners.size(); i++) {
                pageChangeListeners.get(i).onPageSelected(position);
            }
        }
    }

    /**
     * Reports the page at the left edge and how far the next one has come in.
     */
    private void pageScrolled(int xpos) {
        int width = pageWidthWithMargin();
        if (width <= 0 || adapter == null || adapter.getCount() <= 0) {
            return;
        }
        int position = Math.max(0, Math.min(xpos / width, adapter.getCount() - 1));
        int offsetPixels = Math.max(0, xpos - position * width);
        float offset = position == adapter.getCount() - 1 ? 0f : (float) offsetPixels / width;
        if (offset == 0f) {
            offsetPixels = 0;
        }
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, offset, offsetPixels);
        }
        if (pageChangeListeners != null) {
            for (int i = 0; i < pageChangeListeners.size(); i++) {
                pageChangeListeners.get(i).onPageScrolled(position, offset, offsetPixels);
            }
        }
    }

    /**
     * Instantiates the pages around the current one and destroys those further away.
     */
    private void populate() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        int start = Math.max(0, curItem - OFFSCREEN_PAGES);
        int end = Math.min(count - 1, curItem + OFFSCREEN_PAGES);
        boolean updating = false;
        for (int i = items.size() - 1; i >= 0; i--) {
            ItemInfo ii = items.get(i);
            if (ii.position < start || ii.position > end) {
                if (!updating) {
                    adapter.startUpdate(this);
                    updating = true;
                }
                items.remove(i);
                adapter.destroyItem(this, ii.position, ii.object);
            }
        }
        for (int position = start; position <= end; position++) {
            if (infoForPosition(position) == null) {
                if (!updating) {
                    adapter.startUpdate(this);
                    updating = true;
                }
                items.add(new ItemInfo(adapter.instantiateItem(this, position), position));
            }
        }
        if (updating) {
            adapter.finishUpdate(this);
        }
    }

    private void dataSetChanged() {
        int count = adapter.getCount();
        boolean needPopulate = items.size() < OFFSCREEN_PAGES * 2 + 1 && items.size() < count;
        int newCurItem = curItem;
        boolean updating = false;
        for (int i = 0; i < items.size(); i++) {
            ItemInfo ii = items.get(i);
            int newPos = adapter.getItemPosition(ii.object);
            if (newPos == PagerAdapter.POSITION_UNCHANGED) {
                continue;
            }
            if (newPos == PagerAdapter.POSITION_NONE) {
                items.remove(i--);
                if (!updating) {
                    adapter.startUpdate(this);
                    updating = true;
                }
                adapter.destroyItem(this, ii.position, ii.object);
                needPopulate = true;
                if (curItem == ii.position) {
                    newCurItem = Math.max(0, Math.min(curItem, count - 1));
                }
                continue;
            }
            if (ii.position != newPos) {
                if (ii.position == curItem) {
                    newCurItem = newPos;
                }
                ii.position = newPos;
                needPopulate = true;
            }
        }
        if (updating) {
            adapter.finishUpdate(this);
        }
        if (needPopulate) {
            if (count <= 0) {
                curItem = 0;
                populate();
            } else {
                setCurrentItemInternal(newCurItem, false, true, 0);
            }
            requestLayout();
        }
    }

    private ItemInfo infoForPosition(int position) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).position == position) {
                return items.get(i);
            }
        }
        return null;
    }

    private ItemInfo infoForChild(View child) {
        for (int i = 0; i < items.size(); i++) {
            ItemInfo ii = items.get(i);
            if (adapter.isViewFromObject(child, ii.object)) {
                return ii;
            }
        }
        return null;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Pages come in while populate runs inside measure; they must not request another layout.
        if (inLayout) {
            addViewInLayout(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        firstLayout = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        completeScroll();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        inLayout = true;
        populate();
        inLayout = false;
        int childWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int childHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int widthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, childWidth), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, childHeight), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(widthSpec, heightSpec);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            completeScroll();
            scrollTo(curItem * (w - getPaddingLeft() - getPaddingRight() + pageMargin), 0);
        }
    }

    /**
     * Every child is placed as a page. The library lays out decor children, such as title strips,
     * along the pager's edges instead.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = pageWidthWithMargin();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            ItemInfo ii = infoForChild(child);
            int left = getPaddingLeft() + (ii != null ? ii.position : curItem) * width;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        if (firstLayout) {
            firstLayout = false;
            scrollToItem(curItem, false, 0, false);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            resetTouch();
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN) {
            if (beingDragged) {
                return true;
            }
            if (unableToDrag) {
                return false;
            }
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastMotionX = initialMotionX = ev.getX();
                initialMotionY = ev.getY();
                activePointerId = ev.getPointerId(0);
                unableToDrag = false;
                if (scrollState == SCROLL_STATE_SETTLING) {
                    // Catches a page that is still settling.
                    completeScroll();
                    startDrag();
                } else {
                    beingDragged = false;
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(activePointerId);
                if (index < 0) {
                    break;
                }
                float x = ev.getX(index);
                float dx = x - lastMotionX;
                float xDiff = Math.abs(dx);
                float yDiff = Math.abs(ev.getY(index) - initialMotionY);
                if (dx != 0 && canScroll(this, false, (int) dx, (int) x, (int) ev.getY(index))) {
                    // A child scrolls horizontally itself (e.g. a zoomed image).
                    lastMotionX = x;
                    unableToDrag = true;
                    return false;
                }
                if (xDiff > touchSlop && xDiff * 0.5f > yDiff) {
                    startDrag();
                    lastMotionX = dx > 0 ? initialMotionX + touchSlop : initialMotionX - touchSlop;
                } else if (yDiff > touchSlop) {
                    unableToDrag = true;
                }
                if (beingDragged) {
                    performDrag(x);
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
            default:
                break;
        }
        trackVelocity(ev);
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                completeScroll();
                lastMotionX = initialMotionX = ev.getX();
                initialMotionY = ev.getY();
                activePointerId = ev.getPointerId(0);
                break;
            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(activePointerId);
                if (index < 0) {
                    resetTouch();
                    break;
                }
                float x = ev.getX(index);
                if (!beingDragged) {
                    float xDiff = Math.abs(x - lastMotionX);
                    float yDiff = Math.abs(ev.getY(index) - initialMotionY);
                    if (xDiff > touchSlop && xDiff > yDiff) {
                        startDrag();
                        lastMotionX = x - initialMotionX > 0 ? initialMotionX + touchSlop : initialMotionX - touchSlop;
                    }
                }
                if (beingDragged) {
                    performDrag(x);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                if (beingDragged) {
                    velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                    int velocity = (int) velocityTracker.getXVelocity(activePointerId);
                    int width = pageWidthWithMargin();
                    int scrollX = getScrollX();
                    int currentPage = width > 0 ? scrollX / width : curItem;
                    float pageOffset = width > 0 ? (float) (scrollX - currentPage * width) / width : 0f;
                    int index = ev.findPointerIndex(activePointerId);
                    float x = index >= 0 ? ev.getX(index) : lastMotionX;
                    int totalDelta = (int) (x - initialMotionX);
                    int nextPage = determineTargetPage(currentPage, pageOffset, velocity, totalDelta);
                    setCurrentItemInternal(nextPage, true, true, velocity);
                }
                resetTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    scrollToItem(curItem, true, 0, false);
                }
                resetTouch();
                break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                int index = ev.getActionIndex();
                lastMotionX = ev.getX(index);
                activePointerId = ev.getPointerId(index);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
            default:
                break;
        }
        return true;
    }

    private void startDrag() {
        beingDragged = true;
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        setScrollState(SCROLL_STATE_DRAGGING);
    }

    /**
     * Moves the pages with the finger, no further than the pages on either side of the current one.
     */
    private void performDrag(float x) {
        float deltaX = lastMotionX - x;
        lastMotionX = x;
        int width = pageWidthWithMargin();
        float leftBound = Math.max(0, curItem - OFFSCREEN_PAGES) * width;
        float rightBound = Math.min(adapter.getCount() - 1, curItem + OFFSCREEN_PAGES) * width;
        // Dragging stops hard at the bounds and draws nothing. The library shows an edge glow when
        // a drag goes past the first or last page.
        float scrollX = Math.max(leftBound, Math.min(getScrollX() + deltaX, rightBound));
        lastMotionX += scrollX - (int) scrollX;
        scrollTo((int) scrollX, getScrollY());
        pageScrolled((int) scrollX);
    }

    private int determineTargetPage(int currentPage, float pageOffset, int velocity, int deltaX) {
        int targetPage;
        if (Math.abs(deltaX) > flingDistance && Math.abs(velocity) > minimumVelocity) {
            targetPage = velocity > 0 ? currentPage : currentPage + 1;
        } else {
            float truncator = currentPage >= curItem ? 0.4f : 0.6f;
            targetPage = currentPage + (int) (pageOffset + truncator);
        }
        // Never further than the pages already instantiated.
        return Math.max(curItem - OFFSCREEN_PAGES, Math.min(targetPage, curItem + OFFSCREEN_PAGES));
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        int index = ev.getActionIndex();
        if (ev.getPointerId(index) == activePointerId) {
            int newIndex = index == 0 ? 1 : 0;
            lastMotionX = ev.getX(newIndex);
            activePointerId = ev.getPointerId(newIndex);
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void resetTouch() {
        beingDragged = false;
        unableToDrag = false;
        activePointerId = -1;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Whether a child under (x, y) can itself scroll horizontally by dx.
     */
    private boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            int scrollX = v.getScrollX();
            int scrollY = v.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (x + scrollX >= child.getLeft() && x + scrollX < child.getRight()
                        && y + scrollY >= child.getTop() && y + scrollY < child.getBottom()
                        && canScroll(child, true, dx, x + scrollX - child.getLeft(), y + scrollY - child.getTop())) {
                    return true;
                }
            }
        }
        return checkV && v.canScrollHorizontally(-dx);
    }
}
