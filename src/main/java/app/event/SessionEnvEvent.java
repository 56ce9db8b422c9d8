/*
 * Session-environment event adding the user type, an optional config object, a new-install marker
 * and environment details from EnvReporter.
 */
package app.event;

import android.content.Context;

import app.sdk.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.DeviceUtils;
import app.common.EnvReporter;
import app.common.UserInfo;

public final class SessionEnvEvent extends BaseEvent {
    private EnvReporter sessionEnvReporter;
    private JSONObject configJson = null;

    public SessionEnvEvent(Context context, int sessionIndex, JSONObject configJson, SdkConfig config) {
        super(context, sessionIndex, config);
        this.sessionEnvReporter = new EnvReporter(context);
        this.configJson = configJson;
    }

    @Override
    public final EventType getEventType() {
        return EventType.SESSION_ENV;
    }

    @Override
    public final boolean fillFields(JSONObject json) throws JSONException {
        UserInfo ui = userInfo;
        // ut repeats the user type the base already wrote from the same user info.
        if (ui != null)
            json.put("ut", ui.getUserType());
        if (configJson != null)
            json.put("cfg", configJson);
        // ncts is present only for a new install; it is never written as 0.
        if (DeviceUtils.isNewInstall(context))
            json.put("ncts", 1);

        // No thread is passed here, unlike error events of type 2.
        sessionEnvReporter.appendEnv(json, null);
        return true;
    }
}
