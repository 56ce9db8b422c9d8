/*
 * Parses a JSON object whose keys name entries into a list of MccCode objects. Each value is read
 * as an object with a string "code" and a "rule" object holding an "mcc" array of strings. The
 * key, the code and that array go into one MccCode. A JSONException from parsing the string or
 * from reading a field is printed and rethrown as DataParseException.
 */
package ui.mcc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import errors.DataParseException;

public class MccCodeList  implements Serializable {
    private static final long serialVersionUID = 1L;

    public List codes;

    public MccCodeList(String jsonString) {
        parse(jsonString);
    }

    /**
     * Malformed JSON is printed and becomes DataParseException, as in populate.
     */
    private void parse(String jsonString) {
        try {
            populate(new JSONObject(jsonString));
        } catch (JSONException e) {
            e.printStackTrace();
            throw new DataParseException(e);
        }
    }

    public void populate(JSONObject json) {
        try {
            // Each populate replaces codes rather than appending. Entries follow the JSONObject's
            // key iteration order.
            codes = new ArrayList<>();
            Iterator<String> iter = json.keys();

            while (iter.hasNext()) {
                String key = iter.next();

                JSONObject item = json.optJSONObject(key);
                String code = item.getString("code");

                JSONObject rule = item.optJSONObject("rule");
                JSONArray mccListNode = rule.optJSONArray("mcc");

                // Example: "mcc": ["x", "y"] becomes a two-element array stored on the entry.
                String[] arr = new String[mccListNode.length()];
                for (int i = 0; i < mccListNode.length(); i++)
                    arr[i] = mccListNode.getString(i);

                MccCode mcc = new MccCode(key, code);
                mcc.setMccCodes(arr);
                codes.add(mcc);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new DataParseException(e);
        }
    }
}
