/*
 * A base activity that sets up the window, content, permissions, analytics, dialogs and banner ads
 * for its subclasses. onCreate forces hardware acceleration, runs immersive setup and then either
 * installs the layout or defers it until a permission result arrives in onActivityResult.
 * Subclasses steer the flow through hooks such as interceptCreate, shouldRequestPermission,
 * shouldUseImmersive, shouldUseWindowBackground and getStatisticsPageName. onStart dispatches a
 * delayed "action_message" action tagged with the class name, and handleTask uses the matching
 * tasks either to load the banner or to re-dispatch with a random delay. Dialog helpers register
 * this activity as every listener, and onButtonClick handles the permission dialogs by tag.
 */
package com.zalnolia.screenshot.activity.common;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import app.alert.DialogFactory;
import app.alert.DialogHost;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.common.BaseFragmentActivity;
import com.zalnolia.screenshot.application.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import compat.WindowAttributesCompat;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import network.ConnectivityChecker;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import app.display.util.FlagHolder;
import app.ads.AdsManager;
import app.util.DisplayInfo;
import permission.PermissionRequest;
import res.AnimRes;
import res.ColorRes;
import res.DrawableRes;
import res.IdRes;
import org.ixrotor.dike.kit.ads.common.BaseAds;
import app.dispatch.Action;
import app.dispatch.ActionManager;
import app.device.FeatureSwitch;
import app.device.ImmersiveBarHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public abstract class MyBaseActivity extends BaseFragmentActivity
        implements DialogHost.OnItemSelectedListener, DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
   /**
    * True while onCreate has deferred the layout pending a permission result; cleared only by an
    * OK result in onActivityResult.
    */
   private boolean waitingForPermission;
   public boolean immersiveEnabled;
   public int sdkVersion;
   public WindowManager windowManager;
   public DisplayImageOptions imageOptions;
   protected ViewGroup contentContainer;
   public int screenWidth;
   public int screenHeight;
   private boolean permissionGranted;
   private boolean networkConnected;
   private BaseAds adBanner;
   /**
    * Delay in milliseconds for the next "action_message" dispatch; starts at 20000, and handleTask
    * may replace it with a random value below 30000.
    */
   protected long messageInterval;
   List hideSoftInputViews;
   protected boolean backPressEnabled;
   /**
    * Static, so it is shared by all instances; it is applied only by subclasses whose
    * shouldUseWindowBackground returns true.
    */
   protected static Drawable windowBackground;

   public MyBaseActivity() {
      this.permissionGranted = false;
      this.networkConnected = false;
      this.messageInterval = 20000L;
      this.hideSoftInputViews = new ArrayList();
      this.backPressEnabled = true;
   }

   protected String getStatisticsPageName() {
      return null;
   }

   private void startActionMessageTask() {
      // handleTask reacts only when the task's first arg equals this class name, so each subclass
      // handles only its own messages.
      ActionManager.getInstance().dispatch(Action.Builder.create().setName("action_message").setType(5).setDelay(this.messageInterval).setArgs(this.getActivityClassName()).setNotify(false));
   }

   private void applyWindowBackground() {
      if(windowBackground != null && this.shouldUseWindowBackground()) {
          Window window = this.getWindow();
          window.setBackgroundDrawable(windowBackground);
      }

   }

   protected ViewGroup getContentContainer() {
      return this.contentContainer;
   }

   private void hideActionBarFullscreen() {
      // Applies a fixed system UI visibility value and hides the action bar when one exists.
      this.getWindow().getDecorView().setSystemUiVisibility(5894);
      ActionBar actionBar = this.getActionBar();
      if(null != actionBar) {
         actionBar.hide();
      }

   }

   /**
    * Does nothing until initContentView has found a container and the application enables banners.
    * The first call creates the banner inside the container, and later calls reload the same
    * banner.
    */
   private void loadAd() {
      if(this.getContentContainer() != null && MyApplication.getInstance().isBannerAdEnabled()) {
         if(this.adBanner == null) {
            this.adBanner = AdsManager.getInstance().loadBannerAd(this, this.getContentContainer());
         } else {
            this.adBanner.load();
         }
      }

   }

   public void initContentView(Bundle savedInstanceState) {
      // Subclasses that override this keep the container only if they call through, and loadAd
      // depends on it.
      this.contentContainer = resolveView(this.contentContainer, IdRes.contentContainer);
   }

   public void registerHideSoftInputExceView(View focusExceView) {
      this.hideSoftInputViews.add(focusExceView);
   }

   protected boolean interceptCreate(Bundle savedInstanceState) {
      return false;
   }

   /**
    * Always returns false, so onCreate continues to super.onCreate unless an override returns
    * true. On API 28 and above, content may extend into short-edge cutouts, and hidden bars
    * reappear temporarily on swipe.
    */
   protected boolean handleImmersiveCreate(Bundle savedInstanceState) {
      if(this.shouldUseImmersive()) {
         if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowAttributesCompat.setCutoutMode(this.getWindow().getAttributes(), WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
         }

         this.hideActionBarFullscreen();
         WindowCompat.getInsetsController(this.getWindow(), this.getWindow().getDecorView()).setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
      }

      return false;
   }

    public void setPermissionGranted(boolean permissionGranted) {
        this.permissionGranted = permissionGranted;
    }

    /**
     * Width is the DisplayInfo width minus 100 px, for example 1080 gives 980. This activity
     * receives item, dismiss and cancel callbacks.
     */
    public DialogHost showDialog(String title, String content, String[] buttons, Object tag) {
      DialogHost dialogHost = DialogFactory.createTextDialog(this, 0, 0, title, content, buttons, this, tag);
      dialogHost.setDialogMode(2);
      dialogHost.setLayoutSize(DisplayInfo.get(MyApplication.getInstance()).width - 100, -2);
      dialogHost.setOnDismissListener(this);
      dialogHost.setOnCancelListener(this);
      dialogHost.setAutoDismiss(true);
      dialogHost.show();
      return dialogHost;
   }

   protected void setTranslucentStatus(boolean on) {
      Window win = this.getWindow();
      android.view.WindowManager.LayoutParams winParams = win.getAttributes();
      if(on) {
         // Only the translucent status bit changes; other flags are kept, and setAttributes pushes
         // the change to the window.
         winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
      } else {
         winParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
      }

      win.setAttributes(winParams);
   }

    /**
     * Unlike showDialog, the caller chooses size and cancelability.
     */
    public DialogHost showDialogWithView(String title, View view, String[] buttons, int width, int height, boolean cancelable, Object tag) {
      DialogHost dialogHost = DialogFactory.createViewDialog(this, 0, 0, title, view, buttons, this, tag);
      dialogHost.setDialogMode(4);
      dialogHost.setLayoutSize(width, height);
      dialogHost.setOnDismissListener(this);
      dialogHost.setOnCancelListener(this);
      dialogHost.setAutoDismiss(true);
      dialogHost.setCancelable(cancelable);
      dialogHost.show();
      return dialogHost;
   }

    public DialogHost showDialogAtWidth(String title, View view, String[] buttons, boolean cancelable, Object tag) {
      return this.showDialogWithView(title, view, buttons, DisplayInfo.get(MyApplication.getInstance()).width - 100, -2, cancelable, tag);
   }

    /**
     * The empty dialog callbacks are defaults for subclasses to override.
     */
    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    public void onItemSelected(DialogHost dialog, Object identifier, Object item, int which) {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    public void applyEnterAnimation() {
      this.overridePendingTransition(AnimRes.enterIn, AnimRes.enterOut);
   }

    @Override
    public boolean handleTask(Task task) {
      // Only tasks whose first String arg equals this runtime class name are handled. Index 5
      // loads the banner; index 6 picks a new delay in [0, 30000) and dispatches again, keeping
      // the cycle going. Every task is still passed to super, whose result is returned.
      if("action_message".equals(task.getScope())) {
         if(5 == task.getIndex() && this.getActivityClassName().equals(task.getArgOfType(String.class, 0))) {
            this.loadAd();
         } else if(6 == task.getIndex() && this.getActivityClassName().equals(task.getArgOfType(String.class, 0))) {
            this.messageInterval = (new Random()).nextInt(30000);
            this.startActionMessageTask();
         }
      }

      return super.handleTask(task);
   }

   public void applyExitAnimation() {
      this.overridePendingTransition(AnimRes.exitIn, AnimRes.exitOut);
   }

   public void applyResumeAnimation() {
      this.overridePendingTransition(AnimRes.resumeIn, AnimRes.resumeOut);
   }

   public void applyCloseAnimation() {
      this.overridePendingTransition(AnimRes.closeIn, AnimRes.closeOut);
   }

   public abstract int getLayoutResId();

   protected void onPermissionDenied() {
   }

   protected boolean shouldRequestPermission() {
      return false;
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Completes the setup that onCreate skipped; there is no saved state here, so
      // initContentView gets null. Any other result closes the activity.
      if(FlagHolder.permissionRequestCode == requestCode && this.waitingForPermission) {
         if(RESULT_OK == resultCode) {
            this.waitingForPermission = false;
            this.setContentView(this.getLayoutResId());
            this.applyWindowBackground();
            this.initContentView(null);
         } else {
            this.finish();
         }
      }

      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      // The flag is set before super.onCreate so it applies to the window from the start.
      this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
      if(!this.handleImmersiveCreate(savedInstanceState)) {
         super.onCreate(savedInstanceState);
         // When interceptCreate returns true, everything below is skipped, including the
         // connectivity check, imageOptions and sdkVersion.
         if(!this.interceptCreate(savedInstanceState)) {
            // The permission path runs at most once per FeatureSwitch state: it marks the
            // permission as offered and leaves the layout unset until onActivityResult.
            if(this.shouldRequestPermission() && !FeatureSwitch.getInstance().isPermissionOffered()) {
               this.waitingForPermission = true;
               FeatureSwitch.getInstance().setPermissionOffered(true);
            } else {
               this.waitingForPermission = false;

               try {
                  this.setContentView(this.getLayoutResId());
               } catch (Exception e) {
                   // A layout failure returns early, leaving imageOptions null and sdkVersion 0.
                   return;
               }

               if(this.immersiveEnabled) {
                  try {
                     // Errors from immersive setup are swallowed so the activity keeps starting.
                     this.setImmersive(this.getImmersiveView());
                  } catch (Throwable e) {
                  }
               }

               this.applyWindowBackground();
               this.initContentView(savedInstanceState);
            }

            (new ConnectivityChecker()).attach(this).check(new ConnectivityChecker.ConnectivityListener() {
               @Override
               public void onResult(boolean connected) {
                  if(connected) {
                     MyBaseActivity.this.networkConnected = true;
                  } else {
                     MyBaseActivity.this.networkConnected = false;
                  }

               }
            });
            // Image loading placeholders, memory and disk caching, RGB_565 decoding, integer
            // subsampling and a 300 ms fade-in shared by subclass image loads.
            this.imageOptions = (new DisplayImageOptions.Builder()).showImageOnLoading(DrawableRes.imageDefault).showImageForEmptyUri(DrawableRes.imageDefault).showImageOnFail(DrawableRes.imageFailed).resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).displayer(new FadeInBitmapDisplayer(300)).build();

            // Parses the SDK level from the legacy string field.
            this.sdkVersion = Integer.valueOf(Build.VERSION.SDK);
         }
      }
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
   }

   @Override
   protected void onPause() {
      super.onPause();
      String name = this.getStatisticsPageName();
      // Page tracking runs only when a subclass names the page; session tracking always runs. End
      // comes before pause, mirroring start before resume.
      if(!TextUtils.isEmpty(name)) {
         MobclickAgent.onPageEnd(name);
      }

      MobclickAgent.onPause(this);
   }

   @Override
   protected void onResume() {
      super.onResume();
      String name = this.getStatisticsPageName();
      if(!TextUtils.isEmpty(name)) {
         MobclickAgent.onPageStart(name);
      }

      MobclickAgent.onResume(this);
   }

   @Override
   protected void onStart() {
      super.onStart();
      // Every start dispatches a fresh message action, so each return to the foreground begins a
      // new delay.
      this.startActionMessageTask();
   }

   @Override
   public void onButtonClick(DialogHost dialogHost, Object tag, Map params, int buttonIndex) {
      if("set_permission_app_necessary".equals(tag)) {
         // Button 1 opens this app's settings and marks the permission granted without checking
         // the result. Any other button ends the process with exit code -1.
         if(1 == buttonIndex) {
            this.openAppSettings();
            this.permissionGranted = true;
         } else {
            this.finish();
            System.exit(-1);
         }
      } else if("apply_permission_app".equals(tag)) {
         PermissionRequest.PermissionItem item = (PermissionRequest.PermissionItem)params.get("permission");
         if(1 == buttonIndex) {
            ActivityCompat.requestPermissions(this, new String[]{item.permission}, item.requestCode);
         } else if(item.required) {
            this.finish();
            System.exit(-1);
         } else {
            this.onPermissionDenied();
         }
      } else if("apply_permission_function".equals(tag)) {
         PermissionRequest.PermissionItem item = (PermissionRequest.PermissionItem)params.get("permission");
         // Declining a function-level permission does nothing.
         if(1 == buttonIndex) {
            ActivityCompat.requestPermissions(this, new String[]{item.permission}, item.requestCode);
         }
      }

   }

    public String getActivityClassName() {
      // Returns the runtime subclass name, so each subclass tags and matches its own message
      // tasks.
      return this.getClass().getName();
   }

    public void setImmersive(View view) {
      this.setTranslucentStatus(true);
      ImmersiveBarHelper helper = new ImmersiveBarHelper(this);
      helper.setStatusBarTintEnabled(true);
      helper.setNavigationBarTintEnabled(true);
      helper.setTintColor(ColorRes.statusBarTint);

      ImmersiveBarHelper.ImmersiveBarInsets insets = helper.getInsets();
      // Pads the view by the system bar insets so content avoids the tinted bars; left padding is
      // always 0.
      view.setPadding(0, insets.getTopInset(false), insets.getRightInset(), insets.getBottomInset());
   }

   public boolean isPermissionGranted() {
      return this.permissionGranted;
   }

   public abstract View getImmersiveView();

   protected boolean shouldUseImmersive() {
      return false;
   }

   protected boolean shouldUseWindowBackground() {
      return false;
   }

   protected void openAppSettings() {
      Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      // A "package" URI with this package name targets this app's system details page.
      Uri uri = Uri.fromParts("package", this.getPackageName(), null);
      intent.setData(uri);
      this.startActivity(intent);
   }
}
