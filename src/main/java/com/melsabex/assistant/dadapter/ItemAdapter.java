/*
 * Drives a list view from a list of ListItem objects, each naming a view type that viewTypes maps
 * to an ItemView subclass. getView creates that subclass by reflection, lets it build and fill its
 * row view, and stores it as the view's tag so a recycled row can be refilled later. When the list
 * hands back a recycled row of another type, the row is parked in viewPool under its holder class
 * name. A parked row of the wanted type is then reused before a new one is built.
 */
package com.melsabex.assistant.dadapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class ItemAdapter extends BaseAdapter {
	protected List items ;
	protected LayoutInflater inflater;
	/**
	 * Keys are the view type numbers from ListItem.getViewType; values are ItemView subclasses
	 * that can be built through a no-argument constructor.
	 */
	protected SparseArray viewTypes ;
	protected ItemView.ItemEventListener eventListener ;
	/**
	 * Maps a holder class name to a queue of parked row views; only getView fills and drains it.
	 */
	protected Map viewPool = new HashMap();

	public ItemAdapter(Context context,List items,SparseArray viewTypes,ItemView.ItemEventListener eventlistener) {
		super();
		this.items = items ;
		this.inflater = LayoutInflater.from(context) ;
		this.viewTypes = viewTypes ;
		this.eventListener = eventlistener ;
	}
	@Override
	public ListItem getItem(int position) {
		return (ListItem) items.get(position);
	}
	
	protected ItemView createHolder(int whichType 				){
		
		// Any failure, such as an unregistered type or a class without an accessible no-argument
		// constructor, is printed and yields null.
		try {
			Class cla = (Class) viewTypes.get(whichType);
			return (ItemView) cla.newInstance();
		}  catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
		
	}
	

    public int getCount() {
    	return items.size();
    }
    
    @Override
    public long getItemId(int position) 
	{
		// An out-of-range position falls back to the position itself as the id.
		if(position >= 0 && getCount() > position)
		{
			return getItem(position).getItemId();
		}
		return position;
	}
   
   @Override
    public int getItemViewType(int position) 
	{
		if(position >= 0 && getCount() > position)
		{
			return getItem(position).getViewType();
		}
		return super.getItemViewType(position);
	}

    public View getView(int position, View convertView,
    					ViewGroup parent) 
    {
		int typeID = getItemViewType(position);
		ItemView holder = null;
		ListItem curItem = getItem(position);
		if (convertView == null) 
		{
			holder = createHolder(typeID);
			if (holder != null) 
			{
				holder.setEventCallBack(eventListener);
				holder.mAdapter = this;
				convertView = holder.getView(inflater);
				holder.refresh(curItem, position, getCount(),true);
				convertView.setTag(holder);
			}
		} 
		else 
		{
			ItemView oldHolder = (ItemView) convertView.getTag();
			String oldname = oldHolder.getClass().getName();
			// A row is refilled in place only when its holder's class name equals the name of the
			// class registered for this type exactly; subclasses do not count as a match.
			if(oldname.equals(((Class) viewTypes.get(typeID)).getName()))
			{
				holder = oldHolder;
				holder.refresh(curItem, position, getCount(),true);
			}
			else
			{
				 // the recycled view is of another type: park it by holder class and reuse a parked view of the wanted type if any
				 Queue oldQ = (Queue)viewPool.get(oldname);
				 if(oldQ == null)
				 {
					 oldQ = new LinkedList();
				 }
				 oldQ.offer(convertView);
				 viewPool.put(oldname, oldQ);
				 Queue newQ = (Queue)viewPool.get(((Class) viewTypes.get(typeID)).getName());
				 if(newQ != null && newQ.size() > 0)
				 {
					 convertView = (View) newQ.poll();
					 holder =(ItemView) convertView.getTag();
					 holder.refresh(curItem, position, getCount(),true);
				 }
				 else
				 {
					 holder = createHolder(typeID);
						if (holder != null) 
						{
							holder.setEventCallBack(eventListener);
							holder.mAdapter = this;
							convertView = holder.getView(inflater);
							holder.refresh(curItem, position, getCount(),true);
							convertView.setTag(holder);
						}

					 
				 }

			}
		}
		return convertView;
    }
    
    
    /**
     * ListView expects every getItemViewType result to lie between 0 and this count minus 1, so
     * the keys in viewTypes should be 0, 1, 2 and so on with no gaps.
     */
    public int getViewTypeCount() 
	{
		return viewTypes.size();
	}
    
	@Override
	public boolean isEnabled(int position) {
		if(position >= 0 && position < getCount())
			return getItem(position).isEnabled();
		else
			return false;
	}


}
