/*
 * Builds and configures ad objects from classes it loads by name through the application's class
 * loader. getInstance returns a lazily created singleton. initLifeManager creates and initializes
 * one shared lifecycle object. The banner and splash methods each build a new ad per call through
 * createInstance, fill its builder with RemoteConfig ids, and start loading it. onAppStateChanged
 * reuses showSplashAd to show a splash when the app comes back after 30 seconds or more away. The
 * ad methods return null instead of throwing when the class cannot be built or there is no
 * activity or container.
 */
package app.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.zalnolia.screenshot.activity.main.image.SingleImageDisplayActivity;
import com.zalnolia.screenshot.application.MyApplication;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import app.activity.ActivityStack;
import app.display.util.RemoteConfig;
import app.bitmap.effect.Logger;
import res.LayoutRes;

import org.ixrotor.dike.kit.ads.common.ActivityAds;
import org.ixrotor.dike.kit.ads.common.AdsInitializer;
import org.ixrotor.dike.kit.ads.common.BaseAds;
import org.ixrotor.dike.kit.ads.common.SplashAds;

public class AdsManager implements MyApplication.AppStateListener {

    /**
     * volatile so that the double-checked lock in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile AdsManager instance = null;

    /**
     * Set from the application in the constructor. createInstance returns null while this is null,
     * and ensureClassLoader fills it again before a splash is built.
     */
    private ClassLoader classLoader = null;

    /**
     * Wall-clock millis of the last state message 1. It starts at 0, so a message 2 that arrives
     * first gives a delta far above 30 seconds.
     */
    private long lastPauseTime = 0;

    /**
     * Created once by initLifeManager and volatile for the same double-checked pattern as
     * instance.
     */
    private volatile AdsInitializer lifeManager;

    private AdsManager() {
        classLoader = MyApplication.getInstance().getClassLoader();
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static AdsManager getInstance() {
        if (instance == null) {
            synchronized (AdsManager.class) {
                if (instance == null) {
                    instance = new AdsManager();
                }
            }
        }
        return instance;
    }

    /**
     * Re-reads the loader only when it is null, under the instance lock; the unlocked first check
     * leaves the common case free of locking.
     */
    private void ensureClassLoader() {
        if (classLoader != null) {
            return;
        }
        synchronized (this) {
            if (classLoader == null) {
                classLoader = MyApplication.getInstance().getClassLoader();
            }
        }
    }

    private boolean isImageDisplayActivity(Activity activity) {
        return SingleImageDisplayActivity.class.isInstance(activity);
    }

    /**
     * Message 1 stamps the time and message 2 compares against it. Example: a message 2 arriving
     * 45 000 ms after message 1 gives deltaT 45 000 ≥ 30 000, so a splash with no observer is
     * shown, as long as the activity is not a SingleImageDisplayActivity and splash ads are
     * enabled; at 20 000 ms nothing happens.
     */
    @Override
    public void onAppStateChanged(int activityMessage, Activity activity) {
        if (1 == activityMessage) {
            lastPauseTime = System.currentTimeMillis();
        } else if (2 == activityMessage) {
            // Math.abs keeps the delta non-negative if the clock moved backwards between the two
            // messages.
            long deltaT = (Math.abs(System.currentTimeMillis() - lastPauseTime));
            if (deltaT >= 30 * 1000 && !isImageDisplayActivity(activity)) {
                if (MyApplication.getInstance().isSplashAdEnabled()) {
                    showSplashAd(null);
                }
            }
        }
    }

    // A null argument is represented by Void.class.
    private static Class[] toClasses(Object... args) {
        // A null argument array gives no parameter types, which selects the no-arg constructor.
        if (args == null) {
            return new Class[0];
        }
        Class[] result = new Class[args.length];
        for (int i = 0; i < args.length; i++) {
            result[i] = args[i] == null ? Void.class : args[i].getClass();
        }
        return result;
    }

    // Void.class in right stands for a null argument and matches any parameter type.
    private boolean matchParameterTypes(Class[] left, Class[] right) {
        // Constructors with a different number of parameters never match.
        if (left.length != right.length) {
            return false;
        }
        for (int i = 0; i < right.length; i++) {
            if (right[i] == Void.class) {
                continue;
            }
            // Both sides are boxed so that a primitive parameter accepts its wrapper: an Integer
            // argument matches an int parameter because wrapPrimitive(int.class) is Integer.class.
            // A subclass argument matches a supertype parameter through isAssignableFrom.
            if (!wrapPrimitive(left[i]).isAssignableFrom(wrapPrimitive(right[i]))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Maps each primitive class, void included, to its wrapper class; other classes come back
     * unchanged and null stays null.
     */
    public static Class wrapPrimitive(Class c) {
        if (c == null) {
            return null;
        }
        if (c.isPrimitive()) {
            if (boolean.class == c) {
                return Boolean.class;
            } else if (int.class == c) {
                return Integer.class;
            } else if (long.class == c) {
                return Long.class;
            } else if (short.class == c) {
                return Short.class;
            } else if (byte.class == c) {
                return Byte.class;
            } else if (double.class == c) {
                return Double.class;
            } else if (float.class == c) {
                return Float.class;
            } else if (char.class == c) {
                return Character.class;
            } else if (void.class == c) {
                return Void.class;
            }
        }
        return c;
    }

    // Loads the class by name and instantiates it, falling back to a compatible declared constructor.
    private Object createInstance(String className, Object... args) {
        // Without a loader no class can be loaded, so the caller gets null.
        if (classLoader == null) {
            return null;
        }
        Class clazz = null;
        try {
            clazz = classLoader.loadClass(className);
        } catch (ClassNotFoundException e) {
            Logger.logStackTrace(e);
        }
        if (clazz == null) {
            return null;
        }
        // These are the runtime classes of the arguments, so the first attempt needs a public
        // constructor whose parameters are exactly these classes; with no arguments that is the
        // public no-arg constructor.
        Class[] type = toClasses(args);
        try {
            Constructor constructor = clazz.getConstructor(type);
            return constructor.newInstance(args);
        } catch (NoSuchMethodException e) {
            // Fallback when no public constructor matches exactly. Declared constructors of any
            // visibility are scanned and the first compatible one is invoked; if it throws, the
            // search ends with null and no later constructor is tried.
            Constructor[] constructors = clazz.getDeclaredConstructors();
            for (Constructor constructor : constructors) {
                Class[] parameterTypes = constructor.getParameterTypes();
                if (matchParameterTypes(parameterTypes, type)) {
                    try {
                        return constructor.newInstance(args);
                    } catch (IllegalAccessException e1) {
                        Logger.logStackTrace(e1);
                        return null;
                    } catch (InstantiationException e1) {
                        Logger.logStackTrace(e1);
                        return null;
                    } catch (InvocationTargetException e1) {
                        Logger.logStackTrace(e1);
                        return null;
                    }
                }
            }
            return null;
        } catch (IllegalAccessException e) {
            Logger.logStackTrace(e);
        } catch (InstantiationException e) {
            Logger.logStackTrace(e);
        } catch (InvocationTargetException e) {
            Logger.logStackTrace(e);
        }
        // Reached only after one of the exact-constructor failures above has been logged.
        return null;
    }

    /**
     * The manager is created and initialized with the RemoteConfig app id under the instance lock;
     * if creation fails the field stays null, so a later call tries again.
     */
    public void initLifeManager() {
        if (lifeManager == null) {
            synchronized (this) {
                if (lifeManager == null) {
                    lifeManager = (AdsInitializer) createInstance("org.ixrotor.dike.kit.ads.impl.GdtAdsLifeManagerImpl");
                    if (lifeManager != null) {
                        String appId = RemoteConfig.getGdtAppId();
                        lifeManager.init(MyApplication.getInstance(), appId);
                    }
                }
            }
        }
    }

    /**
     * Returns null when there is no container or the banner class cannot be built. Otherwise the
     * banner gets refreshInterval 30 and is loaded straight into contentView, and the caller keeps
     * the returned object.
     */
    public BaseAds loadBannerAd(Activity activity, ViewGroup contentView) {
        if (contentView == null) {
            return null;
        }
        BaseAds ads = (BaseAds) createInstance("org.ixrotor.dike.kit.ads.impl.GdtBannerAdsImpl");
        if (ads == null) {
            return null;
        }
        String appId = RemoteConfig.getGdtAppId();
        String posId = RemoteConfig.getBannerAdId();
        // The builder comes from the ad itself and is configured and built before the ad is
        // loaded.
        ActivityAds.ActivityAdsBuilder builder = (ActivityAds.ActivityAdsBuilder) ads.getBuilder();
        builder.refreshInterval(30).activity(activity).appId(appId).posId(posId).context(MyApplication.getInstance()).build();
        ads.loadAndShowIn(contentView);
        return ads;
    }

    /**
     * Attaches to the activity on top of ActivityStack, not to one passed in. A null observer is
     * accepted, as onAppStateChanged passes. Unlike the other builders it restores the class
     * loader first. Uses dismissAuto and a 1500 fetch timeout.
     */
    public BaseAds showSplashAd(final SplashAds.SplashAdsObserver observer) {
        ensureClassLoader();

        String appId = RemoteConfig.getGdtAppId();
        String posId = RemoteConfig.getSplashAdId();
        Activity activity = ActivityStack.getInstance().getCurrentActivity();
        if (activity == null) {
            return null;
        }

        BaseAds ads = (BaseAds) createInstance("org.ixrotor.dike.kit.ads.impl.GdtSplashAdsImpl");
        if (ads == null) {
            return null;
        }

        SplashAds.SplashAdsBuilder builder = (SplashAds.SplashAdsBuilder) ads.getBuilder();
        builder.attach(activity)
                .adsObserver(observer)
                .splashPlaceHolderLayoutId(LayoutRes.splash_place_holder)
                .fetchTimeout(1500)
                .dismissAuto(true)
                .appId(appId).posId(posId).build();
        ads.load();
        return ads;
    }

    /**
     * Same as showSplashAd except that it sets isOnlyShowPlaceHolder(true) and an explicit
     * application context, and it skips ensureClassLoader, so it depends on the loader set in the
     * constructor.
     */
    public BaseAds showPlaceHolderSplashAd(final SplashAds.SplashAdsObserver observer) {
        String appId = RemoteConfig.getGdtAppId();
        String posId = RemoteConfig.getSplashAdId();
        Activity activity = ActivityStack.getInstance().getCurrentActivity();
        if (activity == null) {
            return null;
        }

        BaseAds ads = (BaseAds) createInstance("org.ixrotor.dike.kit.ads.impl.GdtSplashAdsImpl");
        if (ads == null) {
            return null;
        }

        SplashAds.SplashAdsBuilder builder = (SplashAds.SplashAdsBuilder) ads.getBuilder();
        builder.attach(activity)
                .adsObserver(observer)
                .splashPlaceHolderLayoutId(LayoutRes.splash_place_holder)
                .isOnlyShowPlaceHolder(true)
                .fetchTimeout(1500)
                .dismissAuto(true)
                .appId(appId).posId(posId).context(MyApplication.getInstance()).build();
        ads.load();
        return ads;
    }
}
