/*
 * Records a NETWORK_MONITOR event with the operator under op, the carrier under cn and an optional
 * provider name under sp.
 */
package app.stat;

import android.content.Context;

import app.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkMonitorEvent extends StatEvent {
    private String carrier = null;
    private String providerName = null;
    /**
     * Static, so the operator is looked up by the first instance only and shared by later events
     * in the process.
     */
    private static String operator = null;

    public NetworkMonitorEvent(Context context, int sessionId) {
        super(context, sessionId);
        this.carrier = JsonUtils.getCarrier(context);
        if (operator == null) {
            operator = JsonUtils.getOperator(context);
        }
    }

    @Override
    public EventType getEventType() {
        return EventType.NETWORK_MONITOR;
    }

    @Override
    public boolean fillJson(JSONObject json) throws JSONException {
        boolean ret = true;
        JsonUtils.jsonPut(json, "op", operator);
        JsonUtils.jsonPut(json, "cn", carrier);
        // org.json removes the key when the value is null, so sp is absent unless setProviderName
        // was called with a value.
        json.put("sp", providerName);

        return ret;
    }

    public void setProviderName(String n) {
        this.providerName = n;
    }

}
