/*
 * Base class for the statistics events. The constructor takes a snapshot of the app key, custom
 * user id, session, sequence index, app version, channel and a timestamp in seconds.
 * fillCommonJson writes these shared fields, then calls the subclass's fillJson to add its own
 * keys, and toJsonString turns the result into one string. getEventType supplies the et code and
 * decides whether av and ch are written.
 */
package app.stat;

import android.content.Context;

import com.tencent.stat.q_2;

import app.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class StatEvent {
    protected Context context = null;
    protected String appKey = null;
    protected int sessionId;
    protected long timestamp;
    protected com.tencent.stat.a_2 session = null;
    protected String customUserId = null;
    protected String channel = null;
    protected String appVersion = null;
    protected String userId = null;
    protected int sequenceIndex;

    StatEvent(Context context, int sessionId) {
        this.context = context;
        // Seconds, not millis: 12 345 ms becomes 12 by integer division.
        this.timestamp = System.currentTimeMillis() / 1000L;
        this.sessionId = sessionId;
        this.appKey = com.tencent.stat.b_2.n(context);
        this.customUserId = com.tencent.stat.b_2.p(context);
        this.session = q_2.b(context).n(context);
        this.sequenceIndex = JsonUtils.getSequenceIndex(context);
        this.appVersion = JsonUtils.getAppVersion(context);
        this.channel = com.tencent.stat.b_2.r(context);
    }

    /*
     * 获取事件的时间戳（秒）
     */
    public long getTimestamp() {
        return this.timestamp;
    }

    /*
     * abstract methods
     */
    public abstract EventType getEventType();

    public abstract boolean fillJson(JSONObject json) throws JSONException;

    public boolean fillCommonJson(JSONObject json) {
        boolean ret = false;
        try {
            JsonUtils.jsonPut(json, "ky", this.appKey);
            json.put("et", getEventType().getCode());
            if (this.session != null) {
                json.put("ui", this.session.m());
                JsonUtils.jsonPut(json, "mc", this.session.n());
                json.put("ut", this.session.p());
            }
            JsonUtils.jsonPut(json, "cui", this.customUserId);

            // Session-environment events leave out app version and channel.
            if (getEventType() != EventType.SESSION_ENV) {
                JsonUtils.jsonPut(json, "av", this.appVersion);
                JsonUtils.jsonPut(json, "ch", this.channel);
            }

            String mid = com.tencent.stat.b_2.z(context);

            JsonUtils.jsonPut(json, "mid", mid);

            json.put("idx", this.sequenceIndex);

            json.put("si", this.sessionId);

            json.put("ts", this.timestamp);

            // ia is written only when there is a session, session.p() is 0 and the install type is 1.
            if (this.session != null && this.session.p() == 0) {
                if (JsonUtils.getInstallType(context) == 1) {
                    json.put("ia", 1);
                }
            }
            // Common keys are written first, so a subclass key with the same name replaces the
            // common one.
            ret = fillJson(json);
        } catch (Throwable e) {
            ret = false;
        }

        return ret;
    }

    public Context getContext() {
        return this.context;
    }

    public String toJsonString() {
        try {
            JSONObject jo = new JSONObject();
            // The boolean is ignored, so a failed fill still returns the partial object as a
            // string; an empty string comes back only if building or serializing the object
            // throws.
            fillCommonJson(jo);
            return jo.toString();
        } catch (Throwable e) {
            return "";
        }
    }

}
