/*
 * A disabled list entry of view type 0, carrying a label and a count that starts at zero.
 */
package com.zalnolia.screenshot.domain;

import com.melsabex.assistant.dadapter.ListItem;

public class ShotTag extends ListItem {
	public int count = 0;
	public String label;

	public ShotTag() {
		enabled = false;
		viewType = 0;
	}
	
	public ShotTag(String label) {
		this();
		this.label = label;
	}

}
