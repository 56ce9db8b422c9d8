/*
 * Network-monitor event reporting the operator, the carrier name and a caller-set spec.
 */
package app.event;

import android.content.Context;

import app.sdk.NetworkState;
import app.sdk.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.DeviceUtils;
import app.common.JsonUtils;

public final class NetworkMonitorEvent extends BaseEvent
{
	/**
	 * Static, so the operator is looked up only while it is still null and is then shared by every
	 * later event.
	 */
	private static String operator;
	private String carrierName = null;
	private String spec = null;

	public NetworkMonitorEvent(Context context, int sessionIndex, SdkConfig config)
	{
		super(context, sessionIndex, config);
		NetworkState nd = NetworkState.getInstance(context);
		// The carrier name is read for each event from NetworkState.
		carrierName = nd.getCarrierName();
		if (operator == null)
			operator = DeviceUtils.getOperator(context);
	}

	@Override
	public final EventType getEventType()
	{
		return EventType.NETWORK_MONITOR;
	}

	@Override
	public final boolean fillFields(JSONObject json) throws JSONException
	{
		JsonUtils.putString(json, "op", operator);
		JsonUtils.putString(json, "cn", carrierName);
		// spec stays null unless setSpec was called before serialization.
		json.put("sp", spec);
		return true;
	}

	public final void setSpec(String spec)
	{
		this.spec = spec;
	}
}
