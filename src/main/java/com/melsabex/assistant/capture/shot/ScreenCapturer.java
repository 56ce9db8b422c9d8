package com.melsabex.assistant.capture.shot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.view.Display;

import com.melsabex.assistant.activity.MediaProjectionCreatorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;

import app.bitmap.effect.Logger;
import app.screenshot.Screenshot;

/**
 * Screenshot back-end on MediaProjection. The screen is mirrored into an ImageReader, which keeps
 * the newest frame; a screenshot writes that frame to the given path. Without a projection it asks
 * the user for consent through MediaProjectionCreatorActivity and carries on once it is given.
 * With a queue set, each result is put on the queue (the path, or "" on failure) instead of being
 * broadcast.
 */
public class ScreenCapturer extends Screenshot {

    /**
     * Result code when the user refused screen capture or the projection ended.
     */
    public static final int ERROR_NO_PROJECTION = -8;

    /**
     * MediaProjectionCreatorActivity's capture type for screenshots.
     */
    private static final int TYPE_SCREEN_SHOT = 2;

    /**
     * Time for the consent dialog to leave the screen before the first frame is read.
     */
    private static final long FIRST_FRAME_DELAY = 600;
    private static final long FRAME_RETRY_DELAY = 100;
    private static final int FRAME_RETRIES = 20;

    private Handler handler;
    // Used on the handler thread only.
    private ImageReader reader;
    private VirtualDisplay display;
    private Image latest;
    private volatile String pendingPath;
    // A consent screen is open, and whether its answer takes a shot by itself; a shot asked for
    // meanwhile that it won't take waits for the answer.
    private boolean consentOpen;
    private boolean consentTakesShot;
    private boolean shotWaiting;

    public ScreenCapturer(Context context) {
        super(context);
    }

    @Override
    public int getCropMethod() {
        return 1;
    }

    /**
     * Starts the thread that reads frames and writes files.
     */
    @Override
    public synchronized void createExecutor() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("screen-capturer");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
    }

    @Override
    public void onStop() {
    }

    /**
     * The projection outlives a capture run, so later screenshots need no new consent; release
     * ends it.
     */
    @Override
    public void onDestroy() {
    }

    /**
     * Takes the projection granted by the user, in place of any earlier one.
     */
    public void setMediaProjection(final MediaProjection mediaProjection) {
        createExecutor();
        MediaProjection old = projection;
        setProjection(mediaProjection);
        handler.post(new Runnable() {
            @Override
            public void run() {
                releaseDisplay();
            }
        });
        if (old != null && old != mediaProjection) {
            old.stop();
        }
        // Registered before the first virtual display, as API 34 requires.
        mediaProjection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                if (projection == mediaProjection) {
                    projection = null;
                    releaseDisplay();
                }
            }
        }, handler);
        consentOpen = false;
        if (shotWaiting) {
            shotWaiting = false;
            takeScreenshot(pendingPath);
        }
    }

    @Override
    public void takeScreenshot(String output) {
        final String path = resolveOutputPath(output);
        pendingPath = path;
        final MediaProjection mediaProjection = projection;
        if (mediaProjection == null) {
            // On consent the activity hands over the projection and calls takeScreenshot again;
            // on refusal it calls notifyResult.
            requestProjection(true, path);
            return;
        }
        createExecutor();
        handler.post(new Runnable() {
            @Override
            public void run() {
                capture(mediaProjection, path, 0);
            }
        });
    }

    /**
     * Asks for consent without taking a screenshot.
     */
    public void prepare() {
        if (projection == null) {
            requestProjection(false, null);
        }
    }

    /**
     * Ends the projection and its virtual display.
     */
    public void release() {
        MediaProjection mediaProjection = projection;
        projection = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    releaseDisplay();
                }
            });
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
        }
    }

    /**
     * Reports the result of the latest request.
     */
    public void notifyResult(int code, int id, String msg) {
        consentOpen = false;
        shotWaiting = false;
        deliver(code, id, pendingPath, msg);
    }

    private void deliver(int code, int id, String path, String msg) {
        BlockingQueue resultQueue = queue;
        if (resultQueue != null) {
            resultQueue.offer(code == RESULT_OK ? path : "");
        } else if (code == RESULT_OK) {
            broadcastResult(code, id, path);
        } else {
            broadcastError(code, id, path, msg);
        }
    }

    private void requestProjection(boolean takeNext, String path) {
        if (consentOpen) {
            // One consent screen at a time: its answer serves the shot asked for meanwhile.
            shotWaiting |= takeNext && !consentTakesShot;
            return;
        }
        try {
            MediaProjectionCreatorActivity.start(context, TYPE_SCREEN_SHOT, takeNext, path);
            consentOpen = true;
            consentTakesShot = takeNext;
        } catch (RuntimeException e) {
            Logger.logStackTrace(e);
            deliver(ERROR_NO_PROJECTION, -1, path, e.getMessage());
        }
    }

    /**
     * Runs on the handler thread. The first call creates the virtual display and comes back once
     * the consent dialog has gone; later calls write the newest frame, waiting briefly for one if
     * none has arrived yet.
     */
    private void capture(final MediaProjection mediaProjection, final String path, final int attempt) {
        if (projection != mediaProjection) {
            deliver(ERROR_NO_PROJECTION, -1, path, "projection stopped");
            return;
        }
        DisplayMetrics metrics = getRealMetrics();
        long delay;
        if (display == null) {
            try {
                reader = newReader(metrics);
                display = mediaProjection.createVirtualDisplay("screenshot",
                        metrics.widthPixels, metrics.heightPixels, metrics.densityDpi,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), null, handler);
            } catch (RuntimeException e) {
                // A projection that can no longer make a display is dropped; the next request
                // asks for consent again.
                Logger.logStackTrace(e);
                releaseDisplay();
                projection = null;
                deliver(RESULT_FAILED, -1, path, e.getMessage());
                return;
            }
            delay = FIRST_FRAME_DELAY;
        } else if (reader.getWidth() != metrics.widthPixels || reader.getHeight() != metrics.heightPixels) {
            // The screen was rotated: mirror into a reader of the new size.
            ImageReader old = reader;
            closeLatest();
            reader = newReader(metrics);
            display.resize(metrics.widthPixels, metrics.heightPixels, metrics.densityDpi);
            display.setSurface(reader.getSurface());
            old.close();
            delay = FRAME_RETRY_DELAY;
        } else if (latest != null) {
            boolean saved = save(toBitmap(latest), path);
            deliver(saved ? RESULT_OK : RESULT_FAILED, -1, path, saved ? null : "save image failed");
            return;
        } else if (attempt < FRAME_RETRIES) {
            delay = FRAME_RETRY_DELAY;
        } else {
            deliver(RESULT_FAILED, -1, path, "no frame from the screen");
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                capture(mediaProjection, path, attempt + 1);
            }
        }, delay);
    }

    private ImageReader newReader(DisplayMetrics metrics) {
        ImageReader imageReader = ImageReader.newInstance(metrics.widthPixels, metrics.heightPixels,
                PixelFormat.RGBA_8888, 2);
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader source) {
                // Only the newest frame is kept; the one before is given back first. Each call
                // takes the frame it was called for (acquireLatestImage never returns under
                // Robolectric, whose reader always has one more).
                if (source != reader) {
                    return;
                }
                closeLatest();
                try {
                    latest = source.acquireNextImage();
                } catch (IllegalStateException e) {
                    Logger.logStackTrace(e);
                }
            }
        }, handler);
        return imageReader;
    }

    private DisplayMetrics getRealMetrics() {
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        displayManager.getDisplay(Display.DEFAULT_DISPLAY).getRealMetrics(metrics);
        return metrics;
    }

    private void closeLatest() {
        if (latest != null) {
            latest.close();
            latest = null;
        }
    }

    private void releaseDisplay() {
        closeLatest();
        if (display != null) {
            display.release();
            display = null;
        }
        if (reader != null) {
            reader.close();
            reader = null;
        }
    }

    /**
     * Copies an RGBA frame into a bitmap of the frame's size. Rows may be padded past the width.
     */
    private static Bitmap toBitmap(Image image) {
        int width = image.getWidth();
        int height = image.getHeight();
        Image.Plane plane = image.getPlanes()[0];
        int pixelStride = plane.getPixelStride();
        int rowStride = plane.getRowStride();
        ByteBuffer buffer = plane.getBuffer();
        buffer.rewind();
        if (buffer.remaining() < rowStride * height) {
            // Some devices leave the padding off the last row.
            ByteBuffer full = ByteBuffer.allocate(rowStride * height);
            full.put(buffer);
            full.rewind();
            buffer = full;
        }
        Bitmap padded = Bitmap.createBitmap(rowStride / pixelStride, height, Bitmap.Config.ARGB_8888);
        padded.copyPixelsFromBuffer(buffer);
        if (padded.getWidth() == width) {
            return padded;
        }
        Bitmap bitmap = Bitmap.createBitmap(padded, 0, 0, width, height);
        padded.recycle();
        return bitmap;
    }

    /**
     * Writes JPEG for a ".jpg" path and PNG otherwise, creating the folder if needed.
     */
    private static boolean save(Bitmap bitmap, String path) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".jpg")
                ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            Logger.logStackTrace(e);
            return false;
        } finally {
            bitmap.recycle();
        }
    }
}
