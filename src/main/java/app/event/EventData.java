/*
 * Holds a custom event's id with its key-value pairs or array; equality and hashing both go
 * through the text form.
 */
package app.event;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EventData
{
	public String eventId;
	public JSONObject keyValues = null;
	public JSONArray array;

	public EventData()
	{

	}

	public final boolean equals(Object o)
	{
		if (o == null)
			return false;
		if (this == o)
			return true;

		if (o instanceof EventData)
		{
			EventData other = (EventData) o;
			// Two instances are equal when their strings match; for example, id "a" with no array
			// and null pairs gives "a," for both.
			return toString().equals(other.toString());
		}
		else
			return false;
	}

	public final int hashCode()
	{
		return toString().hashCode();
	}

	public final String toString()
	{
		StringBuilder sbuffer = new StringBuilder(32);
		sbuffer.append(eventId).append(",");
		if (array != null)
			sbuffer.append(array.toString());
		if (keyValues != null)
			sbuffer.append(keyValues.toString());
		return sbuffer.toString();
	}

	/**
	 * This constructor starts with an empty object, unlike the no-argument one, which leaves
	 * keyValues null.
	 */
	public EventData(String eventId)
	{
		this.eventId = eventId;
		this.keyValues = new JSONObject();
	}
}
