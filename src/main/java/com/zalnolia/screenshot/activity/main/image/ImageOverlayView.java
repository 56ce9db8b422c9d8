/*
 * Shows a top bar with a caption and a back button, and a bottom bar with share, edit and delete
 * buttons, as two panel windows laid over a host view. The host's layout callbacks supply its
 * bounds. A visibility request made before the host has a non-zero size is parked and replayed on
 * the next layout change. Both bar views and their layout params are built once on first use and
 * then reused, and a caption set before the top bar exists is held until the bar is inflated.
 * Button taps become action codes 1 to 4 and go to the ControlListener.
 */
package com.zalnolia.screenshot.activity.main.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import app.bitmap.effect.Logger;

import res.AppConfig;
import res.IdRes;
import res.LayoutRes;

class ImageOverlayView implements TitledOverlayController, View.OnLayoutChangeListener, View.OnClickListener {
    private View topView;
    private View bottomView;
    private Context context;
    private WindowManager windowManager;

    private WindowManager.LayoutParams topParams;
    private WindowManager.LayoutParams bottomParams;

    private TextView captionView;

    private View hostView;

    /**
     * -1 means no request is parked; View.VISIBLE (0) and View.GONE (8) are stored as they are and
     * reset to -1 once onLayoutChange replays them.
     */
    private int pendingVisibility = -1;
    /**
     * Stays empty until the host's first layout change, and while it is empty setVisibility only
     * defers.
     */
    private Rect hostBounds = new Rect();
    private String pendingCaption;
    private ControlListener listener;

    public ImageOverlayView(Activity activity) {
        context = activity.getApplicationContext();
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
    }

    private void addOverlays() {
        windowManager.addView(getTopView(true), getTopLayoutParams());
        // Java evaluates arguments left to right, so createBottomView has created and measured the
        // bar before getBottomLayoutParams reads its height on the first call.
        windowManager.addView(createBottomView(true), getBottomLayoutParams());
    }

    private WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

        lp.gravity = Gravity.LEFT | Gravity.TOP;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.x = 0;
        lp.y = 0;
        lp.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        lp.format = PixelFormat.TRANSLUCENT;
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        // With no token the window manager takes the window's parent from the activity-based
        // WindowManager these params are added through.
        lp.token = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On Android P and above the bars are kept out of the display cutout area.
            compat.WindowAttributesCompat.setCutoutMode(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER);
        }
        return lp;

    }

    /**
     * With createIfNeed false this only returns the existing bar or null, so removeOverlays never
     * inflates a view just to remove it.
     */
    private View createBottomView(boolean createIfNeed) {
        if (bottomView == null && createIfNeed) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View root = inflater.inflate(LayoutRes.imageBottomBar, null);
            // Measuring with no constraints gives the bar its natural height, which
            // getBottomLayoutParams uses to pin it to the host's bottom edge.
            root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            View button = root.findViewById(IdRes.shareButton);
            button.setOnClickListener(this);

            button = root.findViewById(IdRes.editButton);
            button.setOnClickListener(this);

            button = root.findViewById(IdRes.deleteButton);
            button.setOnClickListener(this);


            this.bottomView = root;
        }

        return bottomView;
    }

    private WindowManager.LayoutParams getBottomLayoutParams() {
        // Position is computed once, from the bounds known on the first show; later layout changes
        // do not move an already created bar.
        if (bottomParams == null) {
            bottomParams = createLayoutParams();

            bottomParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Not focusable, so key events such as back still reach the activity window beneath.
            bottomParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            bottomParams.x = 0;
            // Example: host bottom 2340 and bar height 168 give y = 2172, so the bar's bottom edge
            // meets the host's.
            bottomParams.y = hostBounds.bottom - bottomView.getMeasuredHeight();
            bottomParams.windowAnimations = AppConfig.bottomBarAnimation;
        }

        return bottomParams;
    }

    private View getTopView(boolean createIfNeed) {
        if (topView == null && createIfNeed) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View root = inflater.inflate(LayoutRes.imageTopBar, null);
            root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            captionView = root.findViewById(IdRes.titleText);
            // Applies a caption that setCaption stored while the top bar did not yet exist.
            if (pendingCaption != null) {
                captionView.setText(pendingCaption);
                pendingCaption = null;
            }


            View iv = root.findViewById(IdRes.backButton);
            iv.setOnClickListener(this);

            this.topView = root;
        }
        return topView;
    }

    private WindowManager.LayoutParams getTopLayoutParams() {
        if (topParams == null) {
            topParams = createLayoutParams();
            topParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            topParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

            topParams.windowAnimations = AppConfig.topBarAnimation;
        }

        return topParams;
    }

    /**
     * immediate uses removeViewImmediate, which detaches synchronously; detachHost passes true,
     * setVisibility passes false.
     */
    private void removeOverlays(boolean immediate) {
        View view = getTopView(false);
        if (view != null) {
            try {
                if (immediate) {
                    windowManager.removeViewImmediate(view);
                } else {
                    windowManager.removeView(view);
                }
            } catch (Exception e) {
                // Failures are logged rather than thrown, so the bottom bar is still removed even
                // if removing the top bar fails.
                Logger.logStackTrace(e);
            }

        }


        view = createBottomView(false);
        if (view != null) {
            try {
                if (immediate) {
                    windowManager.removeViewImmediate(view);
                } else {
                    windowManager.removeView(view);
                }
            } catch (Exception e) {
                Logger.logStackTrace(e);
            }


        }
    }

    private void notifyListener(int what, Object args) {
        if (listener != null) {
            listener.onControlAction(what, args);
        }
    }

    //==============================================================================
    @Override
    public void setHost(View v) {
        if (v == null) {
            return;
        }
        // Re-passing the current host is a no-op, so the same listener is never registered twice.
        if (v == this.hostView) {
            return;
        }
        // When the host changes, the listener moves from the old host to the new one, so only one
        // host feeds hostBounds.
        if (this.hostView != null) {
            this.hostView.removeOnLayoutChangeListener(this);
        }
        v.addOnLayoutChangeListener(this);
        this.hostView = v;
    }


    @Override
    public void setVisibility(int v) {
        if (this.hostView == null) {
            Logger.logPair("ImageControllerView", "host view not set");
            return;
        }
        // Before the host's first layout the bar position can't be computed, so the request waits
        // for onLayoutChange.
        if (this.hostBounds.height() == 0 || this.hostBounds.width() == 0) {
            pendingVisibility = v;
        } else {
            if (View.VISIBLE == v) {
                addOverlays();
            } else {
                removeOverlays(false);
            }
        }
    }

    @Override
    public void setCaption(String v) {
        // Before the top bar is inflated the text is stored and applied when getTopView builds it.
        if (captionView != null) {
            captionView.setText(v);
        } else {
            pendingCaption = v;
        }

    }

    @Override
    public void setControlListener(ControlListener listener) {
        this.listener = listener;
    }

    @Override
    public void detachHost(View v) {
        if (v != null) {
            v.removeOnLayoutChangeListener(this);
            // The layout listener comes off any view passed in, but the host reference is cleared
            // only when it is that view.
            if (v == this.hostView) {
                this.hostView = null;
            }
            // Overlays are removed whether or not v was the current host.
            removeOverlays(true);
        }
    }

    //==============================================================================

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (IdRes.backButton == id) {
            notifyListener(1, null);
        } else if (IdRes.shareButton == id) {
            notifyListener(2, null);
        } else if (IdRes.editButton == id) {
            notifyListener(3, null);
        } else if (IdRes.deleteButton == id) {
            notifyListener(4, null);
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        hostBounds.left = left;
        hostBounds.top = top;
        hostBounds.right = right;
        hostBounds.bottom = bottom;

        // Replays a deferred request now that the bounds are known; calling setVisibility first,
        // while the value is still set, lets it add or remove the bars before the marker is
        // cleared.
        if (-1 != pendingVisibility) {
            setVisibility(pendingVisibility);
            pendingVisibility = -1;
        }
    }
}
