/*
 * Binds one row of up to four screenshot thumbnails from a ShotGroup and turns taps and long
 * presses on them into item callbacks and changes to two flags in SettingsStore. inflate looks up
 * the four image, frame and mark views, registers this holder as their click and long-click
 * listener and prepares the image loader; it has to run before refresh, which uses those fields.
 * refresh fills the slots from the group's items by index, tags each image with its item index and
 * shows a mark for the item's selection type. onLongClick reads that tag back to pick the item and
 * flips the state and long-state flags, while onClick only forwards taps.
 */
package com.zalnolia.screenshot.holder;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melsabex.assistant.dadapter.ListItem;
import com.zalnolia.screenshot.application.MyApplication;
import com.zalnolia.screenshot.domain.SettingsStore;
import com.zalnolia.screenshot.domain.ShotGroup;
import com.zalnolia.screenshot.domain.ShotItem;

import app.bitmap.effect.Logger;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;

/**
 * Slot one to four is filled from group item 0 to 3. The fields view, curItem, curPos and
 * eventCallBack used below are inherited from ItemView.
 */
public class ImageHolder extends BaseViewHolder implements View.OnClickListener, View.OnLongClickListener
{
    // 4个图片
    private ImageView mImageOne;
    private ImageView mImageTwo;
    private ImageView mImageThere;
    private ImageView mImageFour;

    // 4个图片的布局
    private RelativeLayout layoutOne;
    private RelativeLayout layoutTwo;
    private RelativeLayout layoutThere;
    private RelativeLayout layoutFour;
    // 类型图片
    private ImageView mStateOne;
    private ImageView mStateTwo;
    private ImageView mStateThere;
    private ImageView mStateFour;

    /**
     * Each lookup assumes the layout from getResId holds all twelve ids; findViewById returns null
     * for a missing id, and the listener calls below would then throw.
     */
    @Override
    public void inflate()
    {
        // 4个图片的布局
        layoutOne = view.findViewById(IdRes.layoutOne);
        layoutTwo = view.findViewById(IdRes.layoutTwo);
        layoutThere = view.findViewById(IdRes.layoutThree);
        layoutFour = view.findViewById(IdRes.layoutFour);
        // 4图片
        mImageOne = view.findViewById(IdRes.imageOne);
        mImageTwo = view.findViewById(IdRes.imageTwo);
        mImageThere = view.findViewById(IdRes.imageThree);
        mImageFour = view.findViewById(IdRes.imageFour);
        // 4类型图片
        mStateOne = view.findViewById(IdRes.stateOne);
        mStateTwo = view.findViewById(IdRes.stateTwo);
        mStateThere = view.findViewById(IdRes.stateThree);
        mStateFour = view.findViewById(IdRes.stateFour);

        // 单击事件
        mImageOne.setOnClickListener(this);
        mImageTwo.setOnClickListener(this);
        mImageThere.setOnClickListener(this);
        mImageFour.setOnClickListener(this);

        // 长按事件
        mImageOne.setOnLongClickListener(this);
        mImageTwo.setOnLongClickListener(this);
        mImageThere.setOnLongClickListener(this);
        mImageFour.setOnLongClickListener(this);

        // 图片控制对象
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(DrawableRes.imagePlaceholder)
                .showImageForEmptyUri(DrawableRes.imagePlaceholder)
                .showImageOnFail(DrawableRes.imagePlaceholder)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // 图片加载器
        loader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton, and each inflate initialises it with the
        // default configuration for the application context. The options built above show the
        // placeholder while loading, for an empty path and on failure, clear the view before
        // loading so an old bitmap is not shown meanwhile, cache in memory and on disk, and decode
        // as RGB_565, two bytes per pixel with no alpha.
        loader.init(ImageLoaderConfiguration.createDefault(MyApplication.getInstance()));
    }

    /**
     * Both branches of the state flag do the same thing: a tap on any of the four images, when the
     * row holds a ShotGroup and a callback is set, reports the whole group and the row position
     * rather than the single item. The tapped view is passed along, and its tag holds the item
     * index that refresh stored. Taps on other views do nothing.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        SettingsStore store = SettingsStore.getInstance(MyApplication.getInstance());
        // This flag is the one onLongClick sets and clears with setState.
        if (!store.isState()) {
            if (id == IdRes.imageOne)
            {
                if (curItem != null && curItem instanceof ShotGroup)
                {
                    if (eventCallBack != null)
                    {
                        eventCallBack.onItemClick(view, curItem, curPos);
                    }
                }
            } else if (id == IdRes.imageTwo)
            {
                if (curItem != null && curItem instanceof ShotGroup)
                {
                    if (eventCallBack != null)
                    {
                        eventCallBack.onItemClick(view, curItem, curPos);
                    }
                }
            } else if (id == IdRes.imageThree)
            {
                if (curItem != null && curItem instanceof ShotGroup)
                {
                    if (eventCallBack != null)
                    {
                        eventCallBack.onItemClick(view, curItem, curPos);
                    }
                }
            } else if (id == IdRes.imageFour)
            {
                if (curItem != null && curItem instanceof ShotGroup)
                {
                    if (eventCallBack != null)
                    {
                        eventCallBack.onItemClick(view, curItem, curPos);
                    }
                }
            }
        } else {
            if (id == IdRes.imageOne)
            {
                if (curItem != null && curItem instanceof ShotGroup)
                {
                    if (eventCallBack != null)
                    {
                        eventCallBack.onItemClick(view, curItem, curPos);
                    }
                }
            } else if (id == IdRes.imageTwo)
            {
                if (curItem != null && curItem instanceof ShotGroup)
                {
                    if (eventCallBack != null)
                    {
                        eventCallBack.onItemClick(view, curItem, curPos);
                    }
                }
            } else if (id == IdRes.imageThree)
            {
                if (curItem != null && curItem instanceof ShotGroup)
                {
                    if (eventCallBack != null)
                    {
                        eventCallBack.onItemClick(view, curItem, curPos);
                    }
                }
            } else if (id == IdRes.imageFour)
            {
                if (curItem != null && curItem instanceof ShotGroup)
                {
                    if (eventCallBack != null)
                    {
                        eventCallBack.onItemClick(view, curItem, curPos);
                    }
                }
            }
        }
    }

    /**
     * Long press switches between two modes kept in SettingsStore. With the long-state flag off,
     * pressing a TYPE_NORMAL item sets the state flag and then, unless the callback consumes the
     * event, sets the long-state flag; with it on, pressing a TYPE_SELECTABLE or TYPE_SELECTED
     * item clears both flags the same way. Other item types, other views and rows without a
     * ShotGroup change nothing. Every path returns true, so the press is consumed and no click
     * follows it.
     */
    @Override
    public boolean onLongClick(View view) {
        int id = view.getId();
        // The tag is the item index refresh stored on this image, 0 to 3; an untagged view falls
        // back to item 0. The cast unboxes an Integer tag, and a tag of any other type would throw
        // ClassCastException.
        int tagPos = 0;
        if (view.getTag() != null) {
            tagPos = (int) (view.getTag());
        }
        SettingsStore store = SettingsStore.getInstance(MyApplication.getInstance());
        // Example: long-state is off, slot three (tag 2) holds a TYPE_NORMAL item and the callback
        // returns false. The state flag becomes true, then the long-state flag becomes true, so
        // the next long press takes the else branch and reacts only to selectable or selected
        // items.
        if (!store.isLongState()) {
            if (id == IdRes.imageOne) {
                if (curItem != null && curItem instanceof ShotGroup) {
                    // get(tagPos) throws IndexOutOfBoundsException if the group holds fewer items
                    // than the tag, so the tag has to match the group that is currently bound.
                    ShotItem item = ((ShotGroup) curItem).items.get(tagPos);
                    if (item.value == ShotItem.TYPE_NORMAL) {
                        // The state flag is set before the callback runs, so the callback already
                        // sees the new mode when it reads the store.
                        SettingsStore.getInstance(MyApplication.getInstance()).setState(true);
                        // A consuming callback ends the press here, so no click follows it. The
                        // long state is then left as it was.
                        if (eventCallBack != null && eventCallBack.onItemLongClick(view, curItem, curPos)) {
                            return true;
                        }
                        SettingsStore.getInstance(MyApplication.getInstance()).setLongState(true);
                    }
                }
            } else if (id == IdRes.imageTwo) {
                if (curItem != null && curItem instanceof ShotGroup) {
                    ShotItem item = ((ShotGroup) curItem).items.get(tagPos);
                    if (item.value == ShotItem.TYPE_NORMAL) {
                        SettingsStore.getInstance(MyApplication.getInstance()).setState(true);
                        if (eventCallBack != null && eventCallBack.onItemLongClick(view, curItem, curPos)) {
                            return true;
                        }
                        SettingsStore.getInstance(MyApplication.getInstance()).setLongState(true);
                    }
                }
            } else if (id == IdRes.imageThree) {
                if (curItem != null && curItem instanceof ShotGroup) {
                    ShotItem item = ((ShotGroup) curItem).items.get(tagPos);
                    if (item.value == ShotItem.TYPE_NORMAL) {
                        SettingsStore.getInstance(MyApplication.getInstance()).setState(true);
                        if (eventCallBack != null && eventCallBack.onItemLongClick(view, curItem, curPos)) {
                            return true;
                        }
                        SettingsStore.getInstance(MyApplication.getInstance()).setLongState(true);
                    }
                }
            } else if (id == IdRes.imageFour) {
                if (curItem != null && curItem instanceof ShotGroup) {
                    ShotItem item = ((ShotGroup) curItem).items.get(tagPos);
                    if (item.value == ShotItem.TYPE_NORMAL) {
                        SettingsStore.getInstance(MyApplication.getInstance()).setState(true);
                        if (eventCallBack != null && eventCallBack.onItemLongClick(view, curItem, curPos)) {
                            return true;
                        }
                        SettingsStore.getInstance(MyApplication.getInstance()).setLongState(true);
                    }
                }
            }
        } else {
            // With long-state on, only selectable or selected items end the mode; a long press on
            // a TYPE_NORMAL item here changes nothing but is still consumed.
            if (id == IdRes.imageOne) {
                if (curItem != null && curItem instanceof ShotGroup) {
                    ShotItem item = ((ShotGroup) curItem).items.get(tagPos);
                    if (item.value == ShotItem.TYPE_SELECTABLE || item.value == ShotItem.TYPE_SELECTED) {
                        // The state flag is cleared before the callback, as in the branch above.
                        // If the callback returns true the long-state flag stays on, so the next
                        // long press is handled by this branch again.
                        SettingsStore.getInstance(MyApplication.getInstance()).setState(false);
                        if (eventCallBack != null && eventCallBack.onItemLongClick(view, curItem, curPos)) {
                            return true;
                        }
                        SettingsStore.getInstance(MyApplication.getInstance()).setLongState(false);
                    }
                }
            } else if (id == IdRes.imageTwo) {
                if (curItem != null && curItem instanceof ShotGroup) {
                    ShotItem item = ((ShotGroup) curItem).items.get(tagPos);
                    if (item.value == ShotItem.TYPE_SELECTABLE || item.value == ShotItem.TYPE_SELECTED) {
                        SettingsStore.getInstance(MyApplication.getInstance()).setState(false);
                        if (eventCallBack != null && eventCallBack.onItemLongClick(view, curItem, curPos)) {
                            return true;
                        }
                        SettingsStore.getInstance(MyApplication.getInstance()).setLongState(false);
                    }
                }
            } else if (id == IdRes.imageThree) {
                if (curItem != null && curItem instanceof ShotGroup) {
                    ShotItem item = ((ShotGroup) curItem).items.get(tagPos);
                    if (item.value == ShotItem.TYPE_SELECTABLE || item.value == ShotItem.TYPE_SELECTED) {
                        SettingsStore.getInstance(MyApplication.getInstance()).setState(false);
                        if (eventCallBack != null && eventCallBack.onItemLongClick(view, curItem, curPos)) {
                            return true;
                        }
                        SettingsStore.getInstance(MyApplication.getInstance()).setLongState(false);
                    }
                }
            } else if (id == IdRes.imageFour) {
                if (curItem != null && curItem instanceof ShotGroup) {
                    ShotItem item = ((ShotGroup) curItem).items.get(tagPos);
                    if (item.value == ShotItem.TYPE_SELECTABLE || item.value == ShotItem.TYPE_SELECTED) {
                        SettingsStore.getInstance(MyApplication.getInstance()).setState(false);
                        if (eventCallBack != null && eventCallBack.onItemLongClick(view, curItem, curPos)) {
                            return true;
                        }
                        SettingsStore.getInstance(MyApplication.getInstance()).setLongState(false);
                    }
                }
            }
        }
        // Reached when no branch matched or the callback did not consume the press; the press is
        // still reported as handled.
        return true;
    }

    /**
     * Fills the slots from the last item downward. The switch has no break, so a group of size n
     * enters at case n and falls through every lower case, loading each item and hiding the slots
     * above n. A size of 0 or above 4 matches no case, and a non-ShotGroup item skips the block,
     * so in both cases every view keeps what it showed before.
     */
    @Override
    public void refresh(ListItem item, int sectionPos, int pos, boolean isLastOfSection)
    {
        super.refresh(item, sectionPos, pos, isLastOfSection);

        if (item != null && item instanceof ShotGroup) {
            ShotGroup group = (ShotGroup) item;
            int size = group.items.size();
            // Holds the current slot's item type; a value other than the three known types leaves
            // that slot's mark view as it was.
            int state = -1;
            // 从最后一张开始依次向下贯穿显示
            switch (size) {
                case 4: // 显示四张图片
                    mImageFour.setVisibility(View.VISIBLE);
                    layoutFour.setVisibility(View.VISIBLE);
                    state = group.items.get(3).value;// 第四张的类型
                    try {
                        loader.displayImage("file://" + group.items.get(3).path, mImageFour, options);// 当图片加载完成显示
                    } catch (IllegalStateException e) {
                        Logger.logLine("===" + e);
                    }
                    // onLongClick reads this index back to find the item shown in the slot.
                    mImageFour.setTag(3);
                    // TYPE_NORMAL hides the mark; selectable and selected items each show their
                    // own mark drawable as the background.
                    if (state == ShotItem.TYPE_NORMAL) {
                        mStateFour.setVisibility(View.GONE);
                    } else if (state == ShotItem.TYPE_SELECTABLE) {
                        mStateFour.setBackgroundResource(DrawableRes.selectableMark);
                        mStateFour.setVisibility(View.VISIBLE);
                    } else if (state == ShotItem.TYPE_SELECTED) {
                        mStateFour.setBackgroundResource(DrawableRes.selectedMark);
                        mStateFour.setVisibility(View.VISIBLE);
                    }
                // A four-item group also arrives here after filling slot four, and the size checks
                // below hide slot four only when the group has exactly three items.
                case 3: // 显示三张图片
                    mImageThere.setVisibility(View.VISIBLE);
                    layoutThere.setVisibility(View.VISIBLE);
                    state = group.items.get(2).value;// 第三张的类型
                    try {
                        loader.displayImage("file://" + group.items.get(2).path, mImageThere, options);// 当图片加载完成显示
                    } catch (IllegalStateException e) {
                        Logger.logLine("===" + e);
                    }
                    mImageThere.setTag(2);
                    if (state == ShotItem.TYPE_NORMAL) {
                        mStateThere.setVisibility(View.GONE);
                    } else if (state == ShotItem.TYPE_SELECTABLE) {
                        mStateThere.setBackgroundResource(DrawableRes.selectableMark);
                        mStateThere.setVisibility(View.VISIBLE);
                    } else if (state == ShotItem.TYPE_SELECTED) {
                        mStateThere.setBackgroundResource(DrawableRes.selectedMark);
                        mStateThere.setVisibility(View.VISIBLE);
                    }
                    // These hides are needed because an earlier refresh may have made the higher
                    // slots visible. INVISIBLE keeps the empty slots' space so the shown
                    // thumbnails stay in their grid positions, while the marks are removed with
                    // GONE.
                    if (size == 3) {
                        mImageFour.setVisibility(View.INVISIBLE);
                        layoutFour.setVisibility(View.INVISIBLE);
                        mStateFour.setVisibility(View.GONE);
                    } else if (size < 3) {
                        return;
                    }
                case 2: // 显示两张图片
                    mImageTwo.setVisibility(View.VISIBLE);
                    layoutTwo.setVisibility(View.VISIBLE);
                    state = group.items.get(1).value;// 第二张的类型
                    try {
                        loader.displayImage("file://" + group.items.get(1).path, mImageTwo, options);// 当图片加载完成显示
                    } catch (IllegalStateException e) {
                        Logger.logLine("===" + e);
                    }
                    mImageTwo.setTag(1);
                    if (state == ShotItem.TYPE_NORMAL) {
                        mStateTwo.setVisibility(View.GONE);
                    } else if (state == ShotItem.TYPE_SELECTABLE) {
                        mStateTwo.setBackgroundResource(DrawableRes.selectableMark);
                        mStateTwo.setVisibility(View.VISIBLE);
                    } else if (state == ShotItem.TYPE_SELECTED) {
                        mStateTwo.setBackgroundResource(DrawableRes.selectedMark);
                        mStateTwo.setVisibility(View.VISIBLE);
                    }
                    // Example with size 2: case 2 loads item 1 into slot two and tags it 1, slots
                    // three and four are hidden here, and control falls through to case 1, which
                    // loads item 0 into slot one; its size check is false there, so nothing more
                    // is hidden.
                    if (size == 2) {
                        mImageFour.setVisibility(View.INVISIBLE);
                        layoutFour.setVisibility(View.INVISIBLE);
                        mImageThere.setVisibility(View.INVISIBLE);
                        layoutThere.setVisibility(View.INVISIBLE);
                        mStateFour.setVisibility(View.GONE);
                        mStateThere.setVisibility(View.GONE);
                    } else if (size < 2) {
                        return;
                    }
                case 1:// 显示一张图片
                    mImageOne.setVisibility(View.VISIBLE);
                    layoutOne.setVisibility(View.VISIBLE);
                    state = group.items.get(0).value;// 第一张的类型
                    try {
                        loader.displayImage("file://" + group.items.get(0).path, mImageOne, options);// 当图片加载完成显示
                    } catch (IllegalStateException e) {
                        Logger.logLine("===" + e);
                    }
                    mImageOne.setTag(0);
                    if (state == ShotItem.TYPE_NORMAL) {
                        mStateOne.setVisibility(View.GONE);
                    } else if (state == ShotItem.TYPE_SELECTABLE) {
                        mStateOne.setBackgroundResource(DrawableRes.selectableMark);
                        mStateOne.setVisibility(View.VISIBLE);
                    } else if (state == ShotItem.TYPE_SELECTED) {
                        mStateOne.setBackgroundResource(DrawableRes.selectedMark);
                        mStateOne.setVisibility(View.VISIBLE);
                    }
                    // With one item, the three higher slots and their marks are hidden, leaving
                    // only slot one shown.
                    if (size == 1) {
                        mImageFour.setVisibility(View.INVISIBLE);
                        layoutFour.setVisibility(View.INVISIBLE);
                        mImageThere.setVisibility(View.INVISIBLE);
                        layoutThere.setVisibility(View.INVISIBLE);
                        mImageTwo.setVisibility(View.INVISIBLE);
                        layoutTwo.setVisibility(View.INVISIBLE);
                        mStateFour.setVisibility(View.GONE);
                        mStateThere.setVisibility(View.GONE);
                        mStateTwo.setVisibility(View.GONE);
                    }
            }
        }
    }

    /**
     * The layout inflated from this id has to contain every image, frame and mark id that inflate
     * looks up.
     */
    @Override
    protected int getResId() {
        return LayoutRes.imageHolder;
    }
}
