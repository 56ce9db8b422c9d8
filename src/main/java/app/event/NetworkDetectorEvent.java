/*
 * Network-detector event built with a shared static config whose app key replaces the one from
 * AppInfo in the common fields, while actky still reports the AppInfo key.
 */
package app.event;

import android.content.Context;

import app.sdk.AppInfo;
import app.sdk.SdkConfig;

import org.json.JSONObject;

import app.common.JsonUtils;

public final class NetworkDetectorEvent extends BaseEvent
{
	public final static SdkConfig config2 = new SdkConfig();
	static
	{
		config2.setAppKey("YOUR_APP_KEY");
	}

	public NetworkDetectorEvent(Context context)
	{
		super(context, 0, config2);
	}

	@Override
	public final EventType getEventType()
	{
		return EventType.NETWORK_DETECTOR;
	}

	@Override
	public final boolean fillFields(JSONObject json)
	{
		JsonUtils.putString(json, "actky", AppInfo.getAppKey(context));
		return true;
	}

}
