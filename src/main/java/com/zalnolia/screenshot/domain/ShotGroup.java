/*
 * A list entry of view type 1 holding at most four ShotItem paths, each added as TYPE_NORMAL;
 * setAllValues rewrites all their values at once.
 */
package com.zalnolia.screenshot.domain;

import com.melsabex.assistant.dadapter.ListItem;

import java.util.ArrayList;
import java.util.List;

public class ShotGroup extends ListItem {
	public List<ShotItem> items;
	private int maxItems;

	public ShotGroup() {
		enabled = false;
		viewType = 1;
		maxItems = 4;
	}

	/**
	 * @param path
	 * @return 是否满员
	 */
	public int addItem(String path) {
		// items stays null until the first add, so setAllValues on a new group changes nothing.
		if (items == null) {
			items = new ArrayList<ShotItem>();
		}
		if(items.size() < maxItems)
			items.add(new ShotItem(path, ShotItem.TYPE_NORMAL));
		// Returns 1 while space is left and 2 once four are held. The fourth add returns 2, and
		// later calls add nothing and also return 2.
		return  items.size() < maxItems ? 1 : 2;
	}

	public int setAllValues(int value){
		if(items != null){
			for(ShotItem item : items)
				item.setValue(value);
		}
		return value;
	}
}
