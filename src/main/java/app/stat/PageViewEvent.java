/*
 * Records a PAGE_VIEW event with the page id under pi, the referrer under rf and, when known, a
 * duration under du.
 */
package app.stat;

import android.content.Context;

import app.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PageViewEvent extends StatEvent {
    String referrer;
    String pageId;
    Long duration;

    public PageViewEvent(Context ctx, String referrer, String pageId, int sessionId, Long duration) {
        super(ctx, sessionId);
        this.referrer = referrer;
        this.pageId = pageId;
        this.duration = duration;
    }

    @Override
    public EventType getEventType() {
        return EventType.PAGE_VIEW;
    }

    @Override
    public boolean fillJson(JSONObject json)  throws JSONException {
        boolean ret = true;
        JsonUtils.jsonPut(json, "pi", pageId);
        JsonUtils.jsonPut(json, "rf", referrer);
        // A null duration means unknown, and du is then left out rather than written as null.
        if (duration != null) {
        	json.put("du", duration);
        }
        return ret;
    }

}
