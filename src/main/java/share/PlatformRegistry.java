/*
 * Caches one Platform per name for a Context. The first request for a name creates the platform
 * with Platform.create, gives it this registry's single ShareHandler and stores it; unknown names
 * raise ShareException and nothing is cached.
 */
package share;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享到平台的注册信息
 */
public class PlatformRegistry {
	private Map platforms = new HashMap();
	/**
	 * The no-argument Handler binds to the creating thread's Looper, so the registry must be built
	 * on a thread that has one, and every callback arrives there.
	 */
	private ShareHandler handler = new ShareHandler();
	private Context context;

	public PlatformRegistry(Context context) {
		this.context = context;
	}

	public Platform getPlatform(String name) throws ShareException {
		Platform p = (Platform) platforms.get(name);

		if (p == null) {
			p = Platform.create(context, name);
			if (p == null) {
				throw new ShareException("The platform[" + name + "] not support");
			} else {
				p.setHandler(handler);
				platforms.put(name, p);
			}
		}
		return p;
	}
}
