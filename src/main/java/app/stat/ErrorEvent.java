/*
 * Builds an ERROR statistics event whose JSON carries an integer code under ea and stack text
 * under er. One constructor formats a Throwable's stack trace capped at maxStackDepth frames. The
 * other takes an already formatted string and cuts it to a character limit.
 */
package app.stat;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

import app.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorEvent extends StatEvent {
    private int errorCode;
    private String errorStack;
    private int maxStackDepth = 100;

    public ErrorEvent(Context ctx, int sessionId, int errCode, Throwable error) {
        super(ctx, sessionId);

        if (error == null) return;
        // The wrapper's own trace is the one capped below; error is printed after it as the cause,
        // so the text begins with java.lang.Throwable.
        Throwable shrink = new Throwable(error);
        try {
            StackTraceElement[] stackSteps = shrink.getStackTrace();
            if (stackSteps != null) {
                // Example: 130 frames keep frames 0–99 and drop the outer 30; 100 or fewer are
                // left unchanged.
                if (stackSteps.length > maxStackDepth) {
                    StackTraceElement[] shrinkSteps = new StackTraceElement[maxStackDepth];
                    for (int i = 0; i < maxStackDepth; i++) {
                        shrinkSteps[i] = stackSteps[i]; // move the first maxStackDepth stacksteps to the new array.
                    }
                    shrink.setStackTrace(shrinkSteps); // replace the stacksteps.
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        StringWriter jstring = new StringWriter();
        PrintWriter pw = new PrintWriter(jstring);
        shrink.printStackTrace(pw);
        this.errorStack = jstring.toString();
        this.errorCode = errCode;
        pw.close();

    }

    @Override
    public EventType getEventType() {
        return EventType.ERROR;
    }

    @Override
    public boolean fillJson(JSONObject json) throws JSONException {
        JsonUtils.jsonPut(json, "er", this.errorStack);
        json.put("ea", this.errorCode);
        return true;
    }

    /**
     * Overrides the seconds value captured by the StatEvent constructor.
     */
    public void setTimestamp(long t) {
        this.timestamp = t;
    }

    /**
     * A non-positive pages value is replaced by b_2.v(). Example: a 250-character errorStr with
     * pages 100 keeps its first 100 characters; a null errorStr leaves errorStack null.
     */
    public ErrorEvent(Context ctx, int sessionId, String errorStr, int errCode, int pages) {
        super(ctx, sessionId);

        if (errorStr != null) {

            if (pages <= 0) {
                pages = com.tencent.stat.b_2.v();
            }

            if (errorStr.length() <= pages) {
                this.errorStack = errorStr;
            } else {
                this.errorStack = errorStr.substring(0, pages);
            }

        }

        this.errorCode = errCode;
    }

}
