/*
 * Binds a section header row: a label taken from a ShotTag and a button that selects or deselects
 * every item under it. The button shows only if the static PictureBrowsingFragment.inSelectionMode
 * flag is set when refresh runs. The button text and the tag's count field mirror each other:
 * refresh builds the text from count, and a tap flips both, saves the chosen text in SettingsStore
 * and forwards the tap to the item callback.
 */
package com.zalnolia.screenshot.holder;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melsabex.assistant.dadapter.ItemView;
import com.melsabex.assistant.dadapter.ListItem;
import com.zalnolia.screenshot.application.MyApplication;
import com.zalnolia.screenshot.domain.SettingsStore;
import com.zalnolia.screenshot.domain.ShotTag;
import com.zalnolia.screenshot.fragment.PictureBrowsingFragment;
import com.zalnolia.screenshot.inter.common.NotConfuseInterface;

import app.display.util.AppStrings;

import res.IdRes;
import res.LayoutRes;

public class TimeHolder extends ItemView implements
        View.OnClickListener, NotConfuseInterface
{
    private TextView mTime;
    public Button mSelect;

    @Override
    public void inflate() {
        mTime = view.findViewById(IdRes.timeText);
        mSelect = view.findViewById(IdRes.selectButton);

        // 单击事件
        mSelect.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == IdRes.selectButton) {
            String temp = mSelect.getText().toString();
            // The button text is the toggle state. Tapping while it shows selectAll sets count
            // to 1 and shows deselectAll; the reverse sets count to 0. refresh rebuilds the text
            // from count, so both must change together, and the choice is also saved to
            // SettingsStore.
            if (temp.equals(AppStrings.UpdateStrings.selectAll)) {
                ((ShotTag) curItem).count = 1;
                SettingsStore.getInstance(MyApplication.getInstance()).setTimeHolder(AppStrings.UpdateStrings.selectAll);
                mSelect.setText(AppStrings.UpdateStrings.deselectAll);
            } else {
                ((ShotTag) curItem).count = 0;
                SettingsStore.getInstance(MyApplication.getInstance()).setTimeHolder(AppStrings.UpdateStrings.deselectAll);
                mSelect.setText(AppStrings.UpdateStrings.selectAll);
            }
            // The callback runs after count and the button text have changed, so it sees the new
            // choice.
            if (curItem != null && curItem instanceof ShotTag)
            {
                if (eventCallBack != null)
                {
                    eventCallBack.onItemClick(view, curItem, curPos);
                }
            }
        }
    }

    @Override
    public void refresh(ListItem item, int sectionPos, int pos, boolean isLastOfSection)
    {
        super.refresh(item, sectionPos, pos, isLastOfSection);
        // The flag is read only here, so a change of mode shows once the row is refreshed again;
        // INVISIBLE keeps the button's space so the row layout does not shift.
        if (PictureBrowsingFragment.inSelectionMode) {
            mSelect.setVisibility(View.VISIBLE);
        } else {
            mSelect.setVisibility(View.INVISIBLE);
        }
        if (item != null && item instanceof ShotTag)
        {
            mTime.setText((((ShotTag) item).label));
            // A count of 1 means all items are selected and shows deselectAll; any other count
            // shows selectAll.
            if (((ShotTag) item).count == 1) {
                mSelect.setText(AppStrings.UpdateStrings.deselectAll);
            } else {
                mSelect.setText(AppStrings.UpdateStrings.selectAll);
            }
        }
    }

    @Override
    protected int getResId() {
        return LayoutRes.timeHolder;
    }
}
