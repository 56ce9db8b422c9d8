package device;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.display.VirtualDisplay;
import android.hardware.display.VirtualDisplayConfig;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Stand-in for the device's screen: the system compositor that mirrors the screen into a
 * MediaProjection virtual display, and the projection token SystemUI's consent screen hands back.
 * Robolectric has no compositor, so this class, a Robolectric shadow of MediaProjection registered
 * in src/test/resources/robolectric.properties, hooks in from the host's side: each virtual
 * display made on a projection gets the app's windows, as they are shown at that moment, drawn
 * into its surface on the main thread, again every FRAME_INTERVAL ms until the display is
 * released. grant() is the consent screen's answer when the user agrees.
 */
@Implements(MediaProjection.class)
public final class ScreenMirror {

    private static final long FRAME_INTERVAL = 100;

    @RealObject
    private MediaProjection projection;

    /** The platform makes the display; the screen is then mirrored into it. */
    @Implementation
    protected VirtualDisplay createVirtualDisplay(VirtualDisplayConfig.Builder builder,
            VirtualDisplay.Callback callback, Handler handler) {
        VirtualDisplay display = reflector(Platform.class, projection).createVirtualDisplay(builder, callback, handler);
        if (display != null) {
            attach(display);
        }
        return display;
    }

    @ForType(MediaProjection.class)
    interface Platform {
        @Direct
        VirtualDisplay createVirtualDisplay(VirtualDisplayConfig.Builder builder, VirtualDisplay.Callback callback, Handler handler);
    }

    /**
     * Starts mirroring the screen into display.
     */
    private static void attach(final VirtualDisplay display) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            // As a compositor, only a changed screen is posted: Robolectric's reader hands out
            // images over the surface's own pixels, so a frame drawn while the app copies one
            // would tear it.
            private Bitmap last;
            private Surface lastSurface;

            @Override
            public void run() {
                Surface surface = display.getSurface();
                if (display.getToken() == null || surface == null || !surface.isValid()) {
                    return;
                }
                Point size = new Point();
                display.getDisplay().getRealSize(size);
                Bitmap frame = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
                drawWindows(new Canvas(frame));
                if (surface != lastSurface || !frame.sameAs(last)) {
                    try {
                        Canvas canvas = surface.lockHardwareCanvas();
                        try {
                            canvas.drawBitmap(frame, 0, 0, null);
                        } finally {
                            surface.unlockCanvasAndPost(canvas);
                        }
                        last = frame;
                        lastSurface = surface;
                    } catch (RuntimeException e) {
                        // The reader was closed meanwhile; the next frame finds the surface invalid.
                    }
                }
                main.postDelayed(this, FRAME_INTERVAL);
            }
        });
    }

    /**
     * The result data of the consent screen: a projection token, as MediaProjectionManager reads it.
     */
    public static Intent grant() {
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Token());
        return new Intent().putExtras(extras);
    }

    /**
     * Application windows under the app's other windows, system windows on top, each at its gravity.
     */
    private static void drawWindows(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        canvas.drawColor(Color.BLACK);
        List<View> roots = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
        for (int layer = 0; layer < 3; layer++) {
            for (View root : roots) {
                ViewGroup.LayoutParams lp = root.getLayoutParams();
                WindowManager.LayoutParams wlp = lp instanceof WindowManager.LayoutParams
                        ? (WindowManager.LayoutParams) lp : new WindowManager.LayoutParams();
                int rootLayer = wlp.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION ? 0
                        : wlp.type < WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW ? 1 : 2;
                if (rootLayer != layer || root.getVisibility() != View.VISIBLE || root.getWidth() == 0) {
                    continue;
                }
                if ((wlp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    canvas.drawColor(Color.argb((int) (255 * wlp.dimAmount), 0, 0, 0));
                }
                int h = wlp.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
                int v = wlp.gravity & Gravity.VERTICAL_GRAVITY_MASK;
                int x = h == Gravity.CENTER_HORIZONTAL ? (width - root.getWidth()) / 2 + wlp.x
                        : h == Gravity.RIGHT || h == Gravity.END ? width - root.getWidth() - wlp.x : wlp.x;
                int y = v == Gravity.CENTER_VERTICAL ? (height - root.getHeight()) / 2 + wlp.y
                        : v == Gravity.BOTTOM ? height - root.getHeight() - wlp.y : wlp.y;
                canvas.save();
                canvas.translate(x, y);
                root.draw(canvas);
                canvas.restore();
            }
        }
    }

    /**
     * The system's record of one granted projection; stop() ends it and tells its callbacks.
     */
    private static class Token extends IMediaProjection.Stub {
        private final List<IMediaProjectionCallback> callbacks = new ArrayList<>();
        private boolean valid = true;

        @Override
        public void start(IMediaProjectionCallback callback) {
            callbacks.add(callback);
        }

        @Override
        public void stop() throws RemoteException {
            valid = false;
            for (IMediaProjectionCallback callback : new ArrayList<>(callbacks)) {
                callback.onStop();
            }
        }

        @Override
        public boolean canProjectAudio() {
            return false;
        }

        @Override
        public boolean canProjectVideo() {
            return true;
        }

        @Override
        public boolean canProjectSecureVideo() {
            return false;
        }

        @Override
        public int applyVirtualDisplayFlags(int flags) {
            return flags;
        }

        @Override
        public void registerCallback(IMediaProjectionCallback callback) {
            callbacks.add(callback);
        }

        @Override
        public void unregisterCallback(IMediaProjectionCallback callback) {
            callbacks.remove(callback);
        }

        @Override
        public android.app.ActivityOptions.LaunchCookie getLaunchCookie() {
            return null;
        }

        @Override
        public int getTaskId() {
            return -1;
        }

        @Override
        public void setLaunchCookie(android.app.ActivityOptions.LaunchCookie cookie) {
        }

        @Override
        public void setTaskId(int taskId) {
        }

        @Override
        public boolean isValid() {
            return valid;
        }

        @Override
        public void notifyVirtualDisplayCreated(int displayId) {
        }
    }
}
