/*
 * Carries the parameters of one unit of work, such as scope, index, arguments or a Bundle, flags
 * and status bits, so it can be sent across processes as a Parcelable and turned into a lookup
 * key. Instances can be reused through a static pool of at most 100 tasks, linked by next and
 * guarded by sPoolLock: obtain pops a task or builds a new one, and recycle resets it and pushes
 * it back. computeKey joins the scope, the index and either the bundle values or the args before
 * hashing. writeToParcel and the Parcel constructor must write and read the same fields in the
 * same order.
 */
package com.melsabex.assistant.mvcs.aidl;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.ArrayMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import util.SdkCheck;
import util.HashUtil;

import reflect.ReflectUtil;

import app.task.ItemInfo;

public class Task implements Parcelable
{
	private long time ;
	private long delay ;
	private boolean useBundle;
	private int flags;
	private int kind;
	private boolean enabled;
	private boolean pooled;
	private boolean sticky;
	private int code;
	private long mark;
	private byte[] data;
	private String key;
	private int index;
	private boolean persist;
	private boolean cancelled;
	private int position;
	private String scope;
	private Object[] values;
	private ItemInfo item;
	private Bundle extraBundle;
	private String label;
	private volatile int state;
	private List stringList;
	private String extra;
	private Bundle bundle;
	private Object[] args;
	private int count;
	/**
	 * Link to the following task in the pool list; null while the task is in use.
	 */
	private Task next;
	
	/**
	 * Head of the pool's singly linked free list; sPoolSize counts its length, and both change
	 * only under sPoolLock.
	 */
	private static Task sPool;
	
	private static int sPoolSize;
	
	private static final Object sPoolLock = new Object();
	
	/**
	 * Puts a pooled task back to fixed defaults: flags 17 and kind 1, where the constructor uses
	 * kind 10, and pooled set to true. mark, data, sticky and extra are left as they are. The two
	 * bundles and the string list are emptied rather than dropped, so any other holder of them
	 * sees them cleared.
	 */
	private void resetFields()
    {
		resetLabelAndCode();
		clearStringList();
        time = 0;
        delay = 0;
        args = null;
        if(bundle != null) bundle.clear();
        count=0;
        index=0;
        position=0;
        flags=17;
        kind=1;
        enabled = true;
        pooled = true;
        state=0;
        key=null;
        scope=null;
        useBundle=false;
        values=null;
        if(extraBundle != null) extraBundle.clear();
        item=null;
        persist=true;
        cancelled=false;
    }
	
	public static Task obtain(int index)
    {
        synchronized (sPoolLock)
        {
            // Pops the pool head. It arrives already reset by recycle, so only index and position
            // need setting. With an empty pool a new task gets a null scope and no bundle use.
            if (null != sPool)
            {
                Task task = sPool;
                sPool = task.next;
                task.next=null;
                task.pooled = false;
                sPoolSize--;
                task.setIndexAndPosition(index, true);
                return task;
            }
        }
        return new Task(index);
    }
	
	
	public static Task obtain(boolean useBundle)
    {
        synchronized (sPoolLock)
        {
            if (null != sPool)
            {
                Task task = sPool;
                sPool = task.next;
                task.next=null;
                task.pooled = false;
                sPoolSize--;

                // Index and position stay 0 from the reset, which matches what the Task(boolean)
                // constructor gives.
                task.setUseBundle(useBundle);
                return task;
            }
        }
        return new Task(useBundle);
    }

    /**
     *  重置Task的成员变量
     */
    public void reset()
    {
        resetFields();
    }
	
	public void setScope(String scope) {
		this.scope = scope;
	}
	
	public void setKind(int kind) {
		this.kind = kind;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setLabel(String label) {
		this.label = label;
	}
	
	public void setPooled(boolean pooled) {
		this.pooled = pooled;
	}
	
	public void setItem(ItemInfo item) {
		this.item = item;
	}
	

	public void setSticky(boolean sticky) {
		this.sticky = sticky;
	}
	
	public void setExtra(String extra) {
		this.extra = extra;
	}
	
	public void setFlags(int flags) {
		this.flags = flags;
	}
	
	public void setUseBundle(boolean useBundle) {
		this.useBundle = useBundle;
	}
	
	public void setArgs(Object...args) {
		this.args = args;
	}
	
	public void setCount(int count) {
		this.count = count;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
	
	public void setTime(long time) {
		this.time = time;
	}

	public void setKey(String key) {
		this.key = key;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	/**
     *  设置task的索引号
     *
     * @param index  索引号
     * @param setPos 是否同时将位置设为该索引号
     */
    public void setIndexAndPosition(int index, boolean setPos)
    {
    	this.index = index;
    	// With setPos false the position keeps its old value, so index and position can differ.
    	if(setPos)this.position=index;
    }
	
	public void resetLabelAndCode() {
		this.label = "";
        this.code = 0;
	}
	
	public void clearStringList()
    {
        if(null!=stringList)stringList.clear();
    }
    
    /**
     * Makes a shallow copy taken from the pool. The bundles, args, values, data and string list
     * are shared by reference, so resetting either task clears the shared bundles and list for
     * both. state and pooled are not copied.
     */
    @Override
    public Task clone()
    {
        Task task = obtain(this.useBundle);
        task.time = this.time;
        task.delay = this.delay;
        task.key = this.key;
        task.kind = this.kind;
        task.label = this.label;
        task.code = this.code;
        task.mark = this.mark;
        task.data = this.data;
        task.stringList = this.stringList;
        task.enabled = this.enabled;
        task.sticky = this.sticky;
        task.flags = this.flags;
        task.args = this.args;
        task.bundle = this.bundle;
        task.count=this.count;
        task.scope=this.scope;
        task.values = this.values;
        task.extraBundle = this.extraBundle;
        task.index=this.index;
        task.position=this.position;
        task.item=this.item;
        task.persist=this.persist;
        task.cancelled=this.cancelled;
        task.extra = this.extra;
        return task;
    }

	public String getScope() {
		return scope;
	}
	
	public int getKind() {
		return kind;
	}

	public String getLabel() {
		return label;
	}

	public ItemInfo getItem() {
		return item;
	}
	
	public String getScopeAndPosition()
    {
        return this.getScope() + "-" + this.getPosition();
    }
    
    public int getFlags() {
		return flags;
	}
    
    public int getPosition() {
		return position;
	}
    
    /**
     *  获取指定位置的指定类型的对象
     *
     * @param type  对象值类型
     * @param index 位置索引
     * @return 对象
     */
    public Object getArgOfType(Class type, int index)
    {
        Object object=null;
        if(this.args==null||this.args.length==0)return object;
        Object[] datas = this.args;
        int count = datas.length;
        // The do-while(false) only provides a block that break can leave.
        do
        {
            // A valid index decides alone: the value there is returned if it matches type, and
            // otherwise null is returned without any search. Only an out-of-range index, such as
            // -1, scans for the first non-null match. With args {"a", 5} and type Integer, index 0
            // gives null and index -1 gives 5.
            if(0<=index&&index<count)
            {
                if(type.isInstance(datas[index]))
                {
                    object=datas[index];
                }
                break;
            }
            for (int i = 0; i < count; i++)
            {
                if (null == datas[i])continue;
                if (type.isInstance(datas[i]))
                {
                    object = datas[i];
                    break;
                }
            }
        } while(false);
        return object;
    }
    
	public Bundle getBundle(boolean whetherCreate) {
		// Creates the bundle lazily, and only when asked; with false the result may be null.
		if(null==bundle&&whetherCreate)bundle=new Bundle();
		return bundle;
	}

	public long getTime() {
		return time;
	}

	public int computeKeyHash() {
		return computeKey().hashCode();
	}
	
	public String computeKey()
    {
		// Builds the scope, an underscore and the index, then either the bundle values or the args
		// in brackets, each followed by an underscore, and returns HashUtil.hash of that text.
		// With scope s, index 3 and args {1, x} the text is s_3[1_x_]; a null scope appears as the
		// word null.
		StringBuilder builder = new StringBuilder();
		builder.append(this.getScope());
        builder.append("_");
        builder.append(this.getIndex());
        // useBundle chooses the source: the args are ignored when it is true, and the bundle is
        // ignored when it is false.
        if(useBundle)
        {
            if (bundle != null) builder.append(bundleToString(bundle));
        }
        else
        {
            if(null!=args)
            {
                builder.append("[");
                for (Object o : args)
                {
                    builder.append(o);
                    builder.append("_");
                }
                builder.append("]");
            }
        }
        return HashUtil.hash(builder.toString());
    }
	
	public String getKey() {
		return key;
	}
	
	public int getIndex() {
		return index;
	}
	
	public boolean isSticky() {
		return sticky;
	}
	
	public boolean isUseBundle() {
		return useBundle;
	}
	
	public boolean isPersistent() {
		return persist;
	}
	
	public boolean isCancelled() {
		return cancelled;
	}
	
    // reads the Bundle's internal mMap through reflection and joins its values
    private static String bundleToString(Bundle bundle)
    {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        // Both branches first call the hidden unparcel method so the map is filled, then append
        // only the values and not the keys, flattening Object[] values. Values {a, [1, 2]} give
        // [a_1_2_], in the map's iteration order.
        if(SdkCheck.hasArrayMapBundle())
        {
            ReflectUtil.invokeMethod(Bundle.class.getSuperclass().getName(), "unparcel", bundle, null, null);
            // mMap is looked up on Bundle's superclass first, and on Bundle itself only if that
            // finds nothing.
            Object object = ReflectUtil.getFieldValue(Bundle.class.getSuperclass().getName(), bundle, "mMap");
            if (object == null)
            {
                object = ReflectUtil.getFieldValue(Bundle.class.getName(), bundle, "mMap");
            }

            if (object != null)
            {
                ArrayMap<String, Object> array = (ArrayMap<String, Object>) object;
                for (Object o : array.values())
                {
                    if (o instanceof Object[])
                    {
                        Object[] objects = (Object[]) o;
                        for (Object obj : objects)
                        {
                            builder.append(obj);
                            builder.append("_");
                        }
                    }
                    else
                    {
                        builder.append(o);
                        builder.append("_");
                    }
                }
            }
        }
        else
        {
            ReflectUtil.invokeMethod(Bundle.class.getName(), "unparcel", bundle, null, null);
            Object object = ReflectUtil.getFieldValue(Bundle.class.getName(), bundle, "mMap");
            if (object != null)
            {
                HashMap<String, Object> map = (HashMap<String, Object>) object;
                for (Object obj : map.values())
                {
                    if (obj instanceof Object[])
                    {
                        Object[] objects = (Object[]) obj;
                        for (Object o : objects)
                        {
                            builder.append(o);
                            builder.append("_");
                        }
                    }
                    else
                    {
                        builder.append(obj);
                        builder.append("_");
                    }
                }
            }
        }
        builder.append("]");
        return builder.toString();
    }

	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeLong(time);
		dest.writeLong(delay);
		dest.writeInt(useBundle?1:0);
		// this.flags is needed because the parameter of the same name hides the field.
		dest.writeInt(this.flags);
		dest.writeInt(kind);
		dest.writeInt(enabled ?1:0);
		dest.writeInt(pooled?1:0);
		dest.writeInt(sticky?1:0);
		dest.writeInt(state);
		dest.writeString(label);
		dest.writeInt(code);
		dest.writeLong(mark);
		dest.writeInt(persist?1:0);
		dest.writeInt(cancelled?1:0);

		// A length prefix of 0 stands for both null and empty data, and the reader leaves data
		// null in that case.
		if(null!=data&&data.length>0)
		{
			dest.writeInt(data.length);
			dest.writeByteArray(data);
		}
		else
		{
			dest.writeInt(0);
		}
		
		// A null list is still written, so the reader always finds a string list entry at this
		// point.
		dest.writeStringList(stringList);
		dest.writeString(key);
		dest.writeString(scope);
		dest.writeInt(index);
		dest.writeInt(position);
		dest.writeInt(count);
		
		// 1 marks that a bundle follows and -1 marks none; the reader checks only for 1.
		if(bundle!=null)
		{
			dest.writeInt(1);
			dest.writeBundle(bundle);
		}
		else
		{
			dest.writeInt(-1);
		}
		dest.writeString(extra);
		
		if(null!=extraBundle)
		{
			dest.writeInt(1);
			dest.writeBundle(extraBundle);
		}
		else
		{
			dest.writeInt(-1);
		}
		
		//TODO：parcel数据集合所有对象类型暂未处理  包含values、item、args
	}
	
	public static final Parcelable.Creator<Task> CREATOR = new Parcelable.Creator<Task>()
	{

		@Override
		public Task createFromParcel(Parcel source) 
		{
			return new Task(source) ;
		}

		@Override
		public Task[] newArray(int size) {
			return new Task[size];
		}
		
	};
	
	/**
	 * Only tasks with pooled set to true are kept, and obtain and the constructors leave it false,
	 * so setPooled(true) must come first or the task is dropped. Once 100 tasks are pooled,
	 * further ones are dropped as well. The task is linked in before reset runs, which is fine
	 * because reset does not touch next.
	 */
	public void recycle()
    {
        synchronized (sPoolLock)
        {
            if (pooled&&sPoolSize < 100)
            {
                next = sPool;
            	sPool = this;
            	reset();
                sPoolSize++;
            }
        }
    }

	public Task(boolean useBundle) {
		this(null,0,useBundle);
	}
	
	public Task(int index) {
		this(null,index,false) ;
	}
	
	/**
	 * <p>构造初始化Task</p>
	 * 
	 * @param scope 作用域
	 * @param position 索引号及位置
	 * @param useBundle 是否使用Bundle参数
	 */
	public Task(String scope,int position,boolean useBundle) {
		this.scope = scope ;
		this.index = position ;
		this.position = position;
		this.useBundle = useBundle ;
		this.flags = 17 ;
		this.kind = 10 ;
		this.enabled = true ;
		this.pooled = false;
        this.sticky = false;
        this.delay = 0;
        this.time = 0;
        this.persist=true;
        this.cancelled=false;
	}
	
	private Task(Parcel parcel)
	{
		// Reads the fields in exactly the order writeToParcel writes them, so a change to one
		// needs the same change to the other. values, item and args are not in the parcel and
		// arrive null.
		this.time = parcel.readLong() ;
		this.delay = parcel.readLong();
		
		this.useBundle = 1 == parcel.readInt();
		
		this.flags = parcel.readInt();
		this.kind = parcel.readInt();
		this.enabled = 1 == parcel.readInt() ;
        this.pooled = 1 ==  parcel.readInt() ;
        this.sticky = 1 ==  parcel.readInt() ;
		this.state = parcel.readInt();
		this.label = parcel.readString();
		this.code = parcel.readInt();
		this.mark = parcel.readLong();
		this.persist=1==parcel.readInt();
		this.cancelled=1==parcel.readInt();
		
		int dataLength = parcel.readInt();
		if(dataLength>0)
		{
			this.data = new byte[dataLength];
			parcel.readByteArray(data);
		}
		// stringList is always a fresh list here, so a task read from a parcel never has a null
		// stringList.
		this.stringList = new ArrayList();
		parcel.readStringList(stringList);
		this.key = parcel.readString();
		this.scope = parcel.readString();
		this.index = parcel.readInt();
		this.position = parcel.readInt();
		this.count = parcel.readInt();
		if(1==parcel.readInt())
		{
			this.bundle = parcel.readBundle();
		}
		this.extra = parcel.readString();
		if(1 == parcel.readInt())
		{
			this.extraBundle = parcel.readBundle();
		}
	}
	
}
