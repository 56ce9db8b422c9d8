/*
 * Runs the config action on its own thread so the network call stays off the caller's thread:
 * fetchConfig resolves the address from the manifest, reads the whole body, converts every
 * top-level JSON entry to a string and passes the map to RemoteConfig.update in one call. Only
 * after that attempt ends, whether it succeeded or not, is the task handed to the inherited
 * postToWatchers. Any failure is logged and leaves RemoteConfig untouched.
 */
package action;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melsabex.assistant.mvcs.aidl.Task;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import app.bitmap.effect.Logger;
import app.display.util.RemoteConfig;
import app.display.util.UmengKeys;
import app.watch.ServiceConfig;

/**
 * The config action ({@link UmengKeys#actionKey}): fetches the remote config, a JSON object of
 * keys and values, off the main thread and stores every value in {@link RemoteConfig}, then posts
 * its task to the watching screens. The address comes from the manifest meta-data
 * {@value #CONFIG_URL_KEY}.
 */
public class ConfigActionHandler extends LocalActionHandler {

    public static final String CONFIG_URL_KEY = "CONFIG_URL";

    /**
     * Used when the manifest names no address.
     */
    public static final String DEFAULT_CONFIG_URL = "http://127.0.0.1:8765/config.json";

    /**
     * Ten seconds, used both for connecting and for each blocking read, so a silent server cannot
     * hold the fetch thread indefinitely.
     */
    private static final int TIMEOUT = 10 * 1000;

    public ConfigActionHandler() {
        super(UmengKeys.actionKey);
    }

    @Override
    public void handle(final Task task) {
        // A fresh thread is started for every task, so two tasks arriving together fetch
        // concurrently.
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchConfig();
                // fetchConfig catches every exception, so this line always runs, and watchers see
                // the task only after the stored values were updated or the attempt failed;
                // postToWatchers may still delay it by the task's time.
                postToWatchers(task);
            }
        }, "config-fetch").start();
    }

    private void fetchConfig() {
        String address = getConfigUrl(ServiceConfig.getInstance().getContext());
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setUseCaches(false);
            // This call sends the request; any code but 200, such as 304 or 500, is logged and
            // returns without touching RemoteConfig, while the finally block still disconnects.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Logger.logError("config " + address + " answered " + code);
                return;
            }
            String body = readText(connection.getInputStream());
            // A body that is an array or a primitive, such as "[1,2]", makes getAsJsonObject
            // throw, and malformed text makes parsing throw; both land in the catch below.
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            // LinkedHashMap keeps the keys in the order the server sent them.
            Map<String, String> values = new LinkedHashMap<String, String>();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                // Example: {"a":"x","n":5,"o":{"k":1},"z":null} gives a→"x", n→"5", o→"{\"k\":1}"
                // and z→null.
                JsonElement value = entry.getValue();
                // Text values are kept as they are, objects and arrays as their JSON text.
                values.put(entry.getKey(), value.isJsonNull() ? null
                        : value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
            // The map is handed over only once the whole body has parsed, so this code never
            // passes a partial set of values.
            RemoteConfig.update(values);
            Logger.logLine("config " + address + ": " + values.size() + " values");
        } catch (Exception e) {
            // no config: the stored values stay as they were
            Logger.logStackTrace(e);
        } finally {
            // connection is still null when the URL is malformed or openConnection threw.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String getConfigUrl(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                String url = info.metaData.getString(CONFIG_URL_KEY);
                if (!TextUtils.isEmpty(url)) {
                    return url.trim();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logStackTrace(e);
        }
        return DEFAULT_CONFIG_URL;
    }

    /**
     * Collects the stream in 4 KB chunks and decodes once at the end, so a multi-byte UTF-8
     * character split across two chunks still decodes correctly; the stream is closed even when a
     * read throws.
     */
    private static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // The charset is fixed to UTF-8 whatever the response headers say.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
