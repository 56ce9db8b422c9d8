/*
 * Records a SESSION_ENV event: session.p() under ut, the optional config nested under cfg, then
 * the fields that SessionEnvCollector adds.
 */
package app.stat;

import android.content.Context;

import app.util.SessionEnvCollector;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionEnvEvent extends StatEvent {
    private SessionEnvCollector envHelper;
    private JSONObject config = null;

    public SessionEnvEvent(Context context, int sessionId, JSONObject config) {
        super(context, sessionId);
        this.envHelper = new SessionEnvCollector(context);
        this.config = config;
    }

    @Override
    public EventType getEventType() {
        return EventType.SESSION_ENV;
    }

    @Override
    public boolean fillJson(JSONObject jsonObject) throws JSONException {
        // fillCommonJson already wrote ut when a session exists; this put replaces it with the
        // same value.
        if (this.session != null) {
            jsonObject.put("ut", this.session.p());
        }

        if (this.config != null) {
            jsonObject.put("cfg", this.config);
        }

        envHelper.fillJson(jsonObject);

        return true;
    }

}
