/*
 * Base for the list rows that ItemAdapter reads for view type, id and enabled state; subclasses
 * set the protected fields.
 */
package com.melsabex.assistant.dadapter;

public abstract class ListItem {
	protected int viewType;
	protected long stableId;
	protected long itemId;
	protected boolean enabled;
	protected ListItem() 
	{
		this.viewType = 0;
		this.itemId = 1;
		this.stableId = -1;
		this.enabled = true;
	}
	
	public int getViewType() {
		return viewType;
	}
	
	public long getItemId() {
		return itemId;
	}
	
	public boolean isEnabled() 
	{
		return enabled;
	}
}
