/*
 * Holds the fields of one update event, filled through setters, and turns them into a JSON object
 * with short keys in toJson. The timestamp in "ts" is added at the moment toJson runs.
 */
package app.stats;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateStat {
    private long time = 0;
    private int status = 0;
    private String domain = "";
    private int partType = 0;
    private String remoteIp = "";

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setPartType(int partType) {
        this.partType = partType;
    }

    public void setRemoteIp(String remoteIp) {
        this.remoteIp = remoteIp;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("tm", time);
            json.put("st", status);
            // The fields start as "" but the setters accept null, and a null value leaves its key
            // out rather than writing it.
            if (domain != null)
                json.put("dm", domain);

            json.put("pt", partType);

            if (remoteIp != null)
                json.put("rip", remoteIp);

            // "ts" is whole seconds since the epoch at serialization, unlike "tm", which is
            // whatever the caller set.
            json.put("ts", System.currentTimeMillis() / 1000);
        } catch (JSONException ignore) {

        }
        return json;
    }

}
