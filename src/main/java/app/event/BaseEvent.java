/*
 * Base for analytics events: the constructor captures the shared context (app key, channel,
 * version, user, session and event index, and a process-wide machine id), and toJson writes these
 * common fields before asking the subclass to add its own through fillFields. getEventType, which
 * subclasses supply, is already called from the constructor and decides which fields appear.
 */
package app.event;

import android.content.Context;

import app.sdk.AppInfo;
import app.sdk.SdkConfig;
import app.sdk.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.DeviceUtils;
import app.common.JsonUtils;
import app.common.UserInfo;

import app.text.TextChecks;

public abstract class BaseEvent
{
	protected Context context;
	protected String appKey = null;
	protected long timestamp;
	protected int sessionIndex;
	protected int eventIndex;
	protected UserInfo userInfo = null;
	protected String clientUserId = null;
	protected String channel = null;
	protected String appVersion = null;
	protected boolean important = false;
	protected static String machineId;
	private SdkConfig config = null;

	BaseEvent(Context context, int sessionIndex, SdkConfig config)
	{
		this.context = context;
		// Seconds since the epoch, fixed when the event is built.
		this.timestamp = System.currentTimeMillis() / 1000;
		this.sessionIndex = sessionIndex;
		this.channel = AppInfo.getChannel(context);
		this.appVersion = DeviceUtils.getAppVersion(context);
		this.appKey = AppInfo.getAppKey(context);
		// Values from the config replace the context-derived ones only when they have text, so an
		// empty config value keeps the default.
		if (config != null)
		{
			this.config = config;
			if (DeviceUtils.hasText(config.getAppKey()))
				this.appKey = config.getAppKey();
			if (DeviceUtils.hasText(config.getChannel()))
				this.channel = config.getChannel();
			if (DeviceUtils.hasText(config.getAppVersion()))
				this.appVersion = config.getAppVersion();
			important = config.isImportant();
		}
		this.clientUserId = AppInfo.getCustomUserId(context);
		userInfo = UserManager.getInstance(context).getUserInfo(context);
		// Network-detector events get a fixed negative index instead of drawing one from
		// nextEventIndex.
		eventIndex = getEventType() != EventType.NETWORK_DETECTOR ? DeviceUtils.nextEventIndex(context) : -EventType.NETWORK_DETECTOR.getValue();
		// machineId is static and shared by every event; it is looked up again only while
		// TextChecks rejects the stored value, and it falls back to "0" when the lookup returns no
		// text.
		if (!TextChecks.isValid(machineId))
		{
			machineId = AppInfo.getMid(context);
			if (!DeviceUtils.hasText(machineId))
				machineId = "0";
		}
	}

	public abstract EventType getEventType();

	private boolean fillCommonFields(JSONObject json)
	{
		boolean result = true;
		try
		{
			JsonUtils.putString(json, "ky", appKey);
			json.put("et", getEventType().getValue());
			UserInfo ui = userInfo;
			if (ui != null)
			{
				json.put("ui", ui.getUserId());
				JsonUtils.putString(json, "mc", userInfo.getMac());
				int ut = userInfo.getUserType();
				json.put("ut", ut);
				if (ut == 0 && DeviceUtils.getActivationState(context) == 1)
					json.put("ia", 1);
			}
			JsonUtils.putString(json, "cui", clientUserId);
			// Session-environment events omit version and channel.
			if (getEventType() != EventType.SESSION_ENV)
			{
				JsonUtils.putString(json, "av", appVersion);
				JsonUtils.putString(json, "ch", channel);
			}
			if (important)
				json.put("impt", 1);
			JsonUtils.putString(json, "mid", machineId);
			json.put("idx", eventIndex);
			json.put("si", sessionIndex);
			json.put("ts", timestamp);
			json.put("dts", DeviceUtils.getTimeDiff(context, false));
			// Any throwable from the common fields or from fillFields makes the result false.
			result = fillFields(json);
		} catch (Throwable e)
		{
			result = false;
		}
		return result;
	}

	public abstract boolean fillFields(JSONObject jsonObject) throws JSONException;

	public final Context getContext()
	{
		return context;
	}

	public final boolean isImportant()
	{
		return important;
	}

	public final long getTimestamp()
	{
		return timestamp;
	}

	public final SdkConfig getConfig()
	{
		return config;
	}

	public final String toJson()
	{
		String result = "";
		try
		{
			JSONObject json = new JSONObject();
			// The boolean from fillCommonFields is not checked, so the JSON built up to the point
			// of failure is still returned; only a throwable here gives an empty string.
			fillCommonFields(json);
			result = json.toString();
		} catch (Throwable e)
		{
		}
		return result;
	}

}
