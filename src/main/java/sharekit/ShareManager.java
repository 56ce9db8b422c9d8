package sharekit;

import android.app.Activity;
import android.content.Context;

import share.Platform;
import share.PlatformRegistry;
import share.ShareContent;
import share.ShareException;
import share.ShareListener;

/**
 * Entry point for sharing: finds the platform by name in one PlatformRegistry, hands it the
 * listener and shares. The app ids come from share.ConfigRegistry, filled at start-up.
 */
public class ShareManager {
    private static ShareManager instance;
    private final PlatformRegistry registry;

    private ShareManager(Context context) {
        registry = new PlatformRegistry(context);
    }

    /**
     * Lazy singleton on the application context, so the cached platforms hold no activity.
     */
    public static synchronized ShareManager getInstance(Context context) {
        if (instance == null) {
            instance = new ShareManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Shares through the platform named "qq", "wechat" or "sina". The listener receives the result
     * through the platform's handler. An unknown name or a platform without config throws
     * ShareException.
     */
    public boolean share(Activity activity, String platformName, ShareContent content,
                         ShareListener listener) throws ShareException {
        Platform platform = registry.getPlatform(platformName);
        platform.setListener(listener);
        return platform.share(activity, content);
    }
}
