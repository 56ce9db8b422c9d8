/*
 * Lazily created process-wide map from platform name to AppConfig. Registering the same platform
 * again replaces the earlier config, and get returns null for names never registered.
 */
package share;

import java.util.HashMap;
import java.util.Map;

public class ConfigRegistry {
    private Map configs = new HashMap();
    private static ConfigRegistry registry;

    private ConfigRegistry() {
    }

    public static ConfigRegistry getInstance() {
        if (registry == null) {
            registry = new ConfigRegistry();
        }
        return registry;
    }

    public void register(AppConfig config) {
        configs.put(config.platform, config);
    }

    public AppConfig get(String platform) {
        return (AppConfig) configs.get(platform);
    }
}
