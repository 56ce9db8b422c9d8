/*
 * Shows a progress popup for a capture run. Its cache paths are built under the external cache
 * directory at construction. Integer codes sent through the post helpers are turned into toasts,
 * result broadcasts, progress text and popup changes on the main looper. The Screenshot hooks here
 * are empty, and subclasses supply onShown. state is 0 after a cancel and 2 after markFinished.
 * Toasts appear only when toastEnabled is set or a caller forces them.
 */
package app.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import res.Layouts;
import res.Strings;
import app.res.ViewIds;
import app.screenshot.Screenshot;
import app.window.OverlayWindow;

/**
 * Progress overlay for a capture run. Events posted from any thread are handled on the main thread
 * through eventHandler.
 */
public abstract class BaseOverlay extends Screenshot implements View.OnClickListener {

	/**
	 * This is the context used for strings, inflation and toasts.
	 */
	protected final Context context2;
	protected final String cacheRoot;
	protected String savePath; // output path
	protected String appDir; // <external cache dir>/sss/
	protected String cacheDir; // <appDir>/cache/
	protected String tempDir; // <appDir>/temp/
	protected TextView progressText;
	protected View overlayView;
	protected OverlayWindow popupWindow;
	protected EventHandler eventHandler;
	protected boolean toastEnabled;
	/**
	 * It is volatile so a write made by the cancel button on the main thread is seen by other
	 * threads that read it.
	 */
	protected volatile int state;

    public BaseOverlay(Context context) {
        super(context);
        this.cacheRoot = context.getExternalCacheDir().getAbsolutePath();
        // Each directory ends in '/', so later names are appended directly, as in "<cache>/sss/" +
        // "cache/".
        this.appDir = this.cacheRoot + "/sss/";
        this.cacheDir = this.appDir + "cache/";
        this.tempDir = this.appDir + "temp/";
        this.toastEnabled = false;
        this.state = 0;
        this.context2 = context;
        this.popupWindow = new OverlayWindow(context);
        // Binding to the main looper makes handleMessage run on the UI thread whichever thread
        // posts.
        this.eventHandler = new EventHandler(Looper.getMainLooper());
    }
	
	@Override
	@SuppressWarnings("deprecation")
	public void takeScreenshot(String saveDir) {
	}
	@Override
	public void createExecutor() {
	}
	@Override
	public int getCropMethod() {
		return 0;
	}
	@Override
	public void onStop() {
	}
	@Override
	public void stopExecutor() {
		super.stopExecutor();
	}
	
	class EventHandler extends Handler {
		EventHandler(Looper loop){
			super(loop);
		}
		@Override
		public void handleMessage(Message msg) {
			// Negative codes are failures, and all but -2 and -5 also toast; they are broadcast with
			// savePath. 10, 11 and 31 only toast. 100 shows arg1 as progress. 30 shows the popup.
			// 32 reports success and tears down; -2, -3 (stitch or save failed) and -5 (cancelled)
			// close the popup too. Other codes are ignored.
			switch (msg.what) {
			case -7:
				showToast(context2.getString(Strings.no_accessibility_auth));
				broadcastError(msg.what, -1, savePath, "no auth to use accessibility");
				break;
			case 100:
				updateProgress(msg.arg1);
				break;
			case 30:
				showPopup();
				break;
			case -3:
				showToast(context2.getString(Strings.save_image_failed));
				broadcastError(msg.what, -1, savePath, "save image failed");
				popupWindow.dismiss();
				break;
			case -4:
				showToast(context2.getString(Strings.no_root_permission));
				broadcastError(msg.what, -1, savePath, "no root permission");
				break;
			case 11:
				showToast(context2.getString(Strings.capture_aborted));
				break;
			case -2:
				broadcastError(msg.what, -1, savePath, "join image failed");
				popupWindow.dismiss();
				break;
			case -5:
				broadcastError(msg.what, -1, savePath, "capture canceled");
				popupWindow.dismiss();
				// Only cancellation also stops the executor here; -2 and -3 just dismiss the
				// popup.
				stopExecutor();
				break;
			case 10:
				showToast(context2.getString(Strings.scroll_failed));
				break;
			case 31:
				showToast(context2.getString(Strings.already_finished));
				break;
			case 32:
				// Success broadcasts RESULT_OK with the save path, then onSaved dismisses, toasts
				// and stops the executor.
				broadcastResult(Screenshot.RESULT_OK, -1, savePath);
				onSaved();
				break;
			}
		}
	}
	@SuppressLint("InflateParams")
	private void showPopup() {
		// The view is inflated once and reused on later shows, and the cancel button routes back
		// to onClick.
		if (null == overlayView) {
			overlayView = LayoutInflater.from(context2).inflate(Layouts.progress_overlay, null);
			progressText = (TextView) overlayView.findViewById(ViewIds.progress_text);
			overlayView.findViewById(ViewIds.cancel_button).setOnClickListener(this);
		}
		// Each show resets the text to progress 1 before any code-100 update.
		progressText.setText(String.format(context2.getString(Strings.progress_format), 1));
		popupWindow.show(overlayView, -1, -2);
		onShown();
	}
	
	@Override
	public void onDestroy() {
	}
	protected void cancelMessage(int msg) {
		// Every post helper is a no-op while eventHandler is null.
		if (null != eventHandler) {
			eventHandler.removeMessages(msg);
		}
	}
	
	protected void postEmptyMessage(int msg) {
		if (null != eventHandler) {
			eventHandler.sendEmptyMessage(msg);
		}
	}
	
	/**
	 * Message.obtain takes a pooled message, and arg1 carries the value, so postMessage(100, 3)
	 * formats the progress text with 3.
	 */
	protected void postMessage(int what, int args1) {
		if (null != eventHandler){
			Message msg = Message.obtain();
			msg.what = what;
			msg.arg1 = args1;
			eventHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Until it fires, a delayed code can be withdrawn with cancelMessage.
	 */
	protected void postDelayedMessage(int what, long delayT) {
		if (null != eventHandler) {
			eventHandler.sendEmptyMessageDelayed(what, delayT);
		}
	}
	@SuppressWarnings("deprecation")
	public void setSavePath(String picPath) {
		this.savePath = resolveOutputPath(picPath);
	}
	
	public void setToastEnabled(boolean enabled) {
		this.toastEnabled = enabled;
	}
	
	protected void showToast(String msg) {
		showToastWithForce(msg, false);
	}
	
	/**
	 * showToast passes false, so only a forced call bypasses toastEnabled, which starts false.
	 */
	protected void showToastWithForce(String msg, boolean forced) {
		if (forced || toastEnabled)
			Toast.makeText(this.context2, msg, Toast.LENGTH_SHORT).show();
	}
	
	protected abstract void onShown();
	
	private void onCancelClicked() {
		// Cancelling resets state to 0 and toasts; the capture thread stops after the page in hand
		// and reports -5.
		this.state = 0;
		showToast(context2.getString(Strings.capture_canceled));
	}
	@Override
	public void onClick(View v) {
		if (ViewIds.cancel_button == v.getId()) {
			onCancelClicked();
		}
	}
	private void updateProgress(int progress) {
		// progressText stays null until the popup is first shown, so code-100 messages before code
		// 30 are dropped.
		if (progressText != null){
			progressText.setText(String.format(context2.getString(Strings.progress_format), progress));
		}
	}
	
	public void markFinished() {
		this.state = 2;
	}
	
	private void onSaved() {
		// The popup is dismissed before the toast, and the executor is stopped last.
		this.popupWindow.dismiss();
		showToast(String.format(context2.getString(Strings.saved_to_format), savePath));
		stopExecutor();
	}
}
