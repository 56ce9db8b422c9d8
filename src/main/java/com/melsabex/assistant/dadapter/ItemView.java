/*
 * Base class for the view holder of one row in ItemAdapter. A subclass supplies a layout id or
 * builds its view directly, binds its child views in inflate, and shows an item in refresh.
 * ItemAdapter creates the holder, sets the event callback and the adapter reference, calls getView
 * once, then calls refresh each time the row shows another item.
 */
package com.melsabex.assistant.dadapter;

import android.view.LayoutInflater;
import android.view.View;

public abstract class ItemView {

	/**
	 * 事件回调
	 */
	public static interface ItemEventListener{
		/**
		 * 点击事件
		 * @param v 点击视图
		 * @param item 点击项目
		 * @param pos 点击位置
		 * @return "是否处理过"状态
		 */
		public boolean onItemClick(View v, ListItem item, int pos);

		/**
		 * 长按事件
		 * @param v 长按视图
		 * @param item 长按项目
		 * @param pos 长按位置
		 * @return "是否处理过"状态
		 */
		public boolean onItemLongClick(View v, ListItem item, int pos);
	}
	protected View view ;
	protected ListItem curItem ;
	protected int curPos ;
	protected Object tag;
	protected ItemEventListener eventCallBack ;
	protected ItemAdapter mAdapter;
	
	public ItemView() {
		super();
	}
	
	protected View getView()
	{
		return null;
	}
	
	public View getView(LayoutInflater inflater) {
		int resId = getResId();
		// A resource id of -1 means no layout, and the subclass's getView() override builds the
		// view instead. inflate() runs in both cases, after view has been set.
		if (-1 == resId) {
			view = getView();
		} 
		else 
		{
			if(inflater != null)
				view = inflater.inflate(resId, null);
		}
		this.inflate();
		return view;
	}
	
	public ListItem getCurItem() {
		return curItem;
	}
	public int getCurPos() {
		return curPos;
	}
	
	public ItemEventListener getEventCallBack() {
		return eventCallBack;
	}
	protected abstract int getResId();
	public Object getTag() {
		return tag;
	}
	
	public abstract void inflate();
	
	public void refresh(ListItem item, int pos, int count , boolean isNotified)
	{
		curItem = item;
		curPos = pos;
	}

	public void setCurItem(ListItem curItem) {
		this.curItem = curItem;
	}
	public void setCurPos(int curPos) {
		this.curPos = curPos;
	}
	
	public void setEventCallBack(ItemEventListener eventCallBack) {
		this.eventCallBack = eventCallBack;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}
	

}
