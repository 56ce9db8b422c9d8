package app.device;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * In-memory values handed from one screen to the next, e.g. a picture list too large for an
 * intent. They are lost with the process.
 */
public class TempDataHolder {

    private static final TempDataHolder instance = new TempDataHolder();

    private final Map<String, Object> values = new HashMap<>();
    private final Set<String> onceKeys = new HashSet<>();

    public static TempDataHolder getInstance() {
        return instance;
    }

    /**
     * @param once whether the value is dropped after it has been read once
     */
    public synchronized void put(String key, Object value, boolean once) {
        values.put(key, value);
        if (once) {
            onceKeys.add(key);
        } else {
            onceKeys.remove(key);
        }
    }

    /**
     * @param remove whether the value is dropped after this read
     * @return the value, or defaultValue when there is none
     */
    public synchronized Object get(String key, Object defaultValue, boolean remove) {
        if (!values.containsKey(key)) {
            return defaultValue;
        }
        Object value = values.get(key);
        if (remove || onceKeys.contains(key)) {
            values.remove(key);
            onceKeys.remove(key);
        }
        return value;
    }
}
