package androidx.viewpager.widget;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stands in for androidx.viewpager.widget.PagerAdapter: supplies the pages of a ViewPager. A
 * page is any object; isViewFromObject tells which child view belongs to it.
 */
public abstract class PagerAdapter {
    /**
     * getItemPosition: the page keeps its position.
     */
    public static final int POSITION_UNCHANGED = -1;
    /**
     * getItemPosition: the page is gone and is destroyed.
     */
    public static final int POSITION_NONE = -2;

    private final DataSetObservable observable = new DataSetObservable();

    public abstract int getCount();

    /**
     * Called before the pager adds or removes pages.
     */
    public void startUpdate(ViewGroup container) {
    }

    /**
     * Creates the page at the position, adds its view to the container and returns the page.
     */
    public Object instantiateItem(ViewGroup container, int position) {
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }

    /**
     * Removes the page at the position from the container.
     */
    public void destroyItem(ViewGroup container, int position, Object object) {
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

    /**
     * Called after the pager has added or removed pages.
     */
    public void finishUpdate(ViewGroup container) {
    }

    public abstract boolean isViewFromObject(View view, Object object);

    /**
     * The new position of a page after notifyDataSetChanged, or POSITION_UNCHANGED / POSITION_NONE.
     */
    public int getItemPosition(Object object) {
        return POSITION_UNCHANGED;
    }

    /**
     * Adapter state to keep across a re-creation. This pager saves no instance state, so it
     * does not call saveState / restoreState.
     */
    public Parcelable saveState() {
        return null;
    }

    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * Makes the pagers showing this adapter re-read its pages.
     */
    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
