/*
 * Custom event carrying an id plus either a JSON array or key-value pairs; pairs from the event's
 * configured properties are merged in at serialization.
 */
package app.event;

import android.content.Context;

import java.util.Map;
import java.util.Properties;

import app.sdk.ConfigLoader;
import app.sdk.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

public final class CustomEvent extends BaseEvent
{
	protected EventData eventData;
	private long duration = -1;

	public CustomEvent(Context contetxt, int sessionIndex, String eventId, SdkConfig config)
	{
		super(contetxt, sessionIndex, config);
		eventData = new EventData();
		eventData.eventId = eventId;
	}

	public final EventType getEventType()
	{
		return EventType.CUSTOM;
	}

	@Override
	public final boolean fillFields(JSONObject json) throws JSONException
	{
		json.put("ei", eventData.eventId);
		if (duration > 0)
			json.put("du", duration);
		// An array takes precedence: when one is present, only ar is written and the configured
		// properties are not merged.
		if (eventData.array == null)
		{
			if (eventData.eventId != null)
			{
				Properties prop = ConfigLoader.getEventProperties(eventData.eventId);
				if (prop != null && prop.size() > 0)
				{
					// Empty or absent pairs are replaced wholesale by the properties; otherwise
					// each property is put over the existing pairs, so a configured key overrides
					// a caller's value for the same key.
					if (eventData.keyValues == null || eventData.keyValues.length() == 0)
						eventData.keyValues = new JSONObject(prop);
					else
					{
						for (Map.Entry<Object, Object> entry : prop.entrySet())
						{
							try
							{
								eventData.keyValues.put(entry.getKey().toString(), entry.getValue());
							} catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
					}
				}
			}
			json.put("kv", eventData.keyValues);
		}
		else
			json.put("ar", eventData.array);
		return true;
	}

	public final EventData getEventData()
	{
		return eventData;
	}

}
