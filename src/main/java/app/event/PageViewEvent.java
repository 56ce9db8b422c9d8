/*
 * Page-view event with a page id, a referrer and an optional duration.
 */
package app.event;

import android.content.Context;

import app.sdk.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.JsonUtils;

/***
 * 提供浏览事件的toJson实现
 * 
 */
public final class PageViewEvent extends BaseEvent
{
	String referrer;
	String pageId;
	/**
	 * Boxed so that null can mean no duration; du is written whenever the value is set, zero
	 * included.
	 */
	Long duration;

	public PageViewEvent(Context context, String referrer, String pageId, int sessionIndex, Long duration, SdkConfig config)
	{
		super(context, sessionIndex, config);
		this.referrer = referrer;
		this.pageId = pageId;
		this.duration = duration;
	}

	@Override
	public final EventType getEventType()
	{
		return EventType.PAGE_VIEW;
	}

	@Override
	public final boolean fillFields(JSONObject json) throws JSONException
	{
		JsonUtils.putString(json, "pi", pageId);
		JsonUtils.putString(json, "rf", referrer);
		if (duration != null)
			json.put("du", duration);
		return true;
	}
}
