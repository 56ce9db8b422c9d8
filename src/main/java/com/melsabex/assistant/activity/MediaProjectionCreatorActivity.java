/*
 * Obtains the user's screen-capture consent and hands the resulting MediaProjection to the shared
 * ScreenCapturer. start packs the capture type, the auto-run flag and a string parameter into
 * extras. onCreate reads them and launches the system consent screen. onActivityResult fetches the
 * projection, passes it on or reports ERROR_NO_PROJECTION, and then finishes. A missing type, or a
 * consent screen that cannot be launched, sets captureType to -1 so that onResume finishes the
 * activity at once.
 */
package com.melsabex.assistant.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;

import com.melsabex.assistant.capture.ScreenCaptureManager;
import com.melsabex.assistant.capture.shot.ScreenCapturer;
import app.bitmap.effect.Logger;

import capture.ServiceHelper;

public class MediaProjectionCreatorActivity extends Activity {
	private static final int REQUEST_MEDIA_PROJECTION = 1;
	private static final int TYPE_SCREEN_RECORD = 1;
	private static final int TYPE_SCREEN_SHOT = 2;

	/**
	 * Set to -1 when the type extra is missing or the consent screen could not be launched;
	 * onResume treats -1 as the signal to finish.
	 */
	private int captureType ;
	private boolean executeNextAuto;
	private String param ;

	@TargetApi (Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		captureType = getIntent ().getIntExtra ("type", -1);
		// Defaults to true, so callers that omit the extra get a screenshot as soon as the
		// projection arrives.
		executeNextAuto = getIntent ().getBooleanExtra ("exe_next_auto", true);
		param = getIntent ().getStringExtra ("pram");
		if (-1 == captureType) return;
		projectionManager = (MediaProjectionManager) getSystemService (MEDIA_PROJECTION_SERVICE);
		if (projectionManager != null)
			try {
				startActivityForResult (projectionManager.createScreenCaptureIntent (), REQUEST_MEDIA_PROJECTION);
			} catch (ActivityNotFoundException e) {
				Logger.logStackTrace(e);
				reportCaptureFailure ();
				// Setting -1 here makes onResume, which follows onCreate, close the activity,
				// since no result will come back.
				captureType = -1;
			}
	}

	@Override
	protected void onResume () {
		super.onResume ();
		if (-1 == captureType) finish ();
	}

	@TargetApi (Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		if (REQUEST_MEDIA_PROJECTION == requestCode) {
			// From API 34 the foreground service takes the mediaProjection type after consent and
			// before the projection is fetched.
			if (RESULT_OK == resultCode) ServiceHelper.onProjectionGranted();
			// getMediaProjection returns null for any result other than RESULT_OK, so a user who
			// declines ends up in the null branch below.
			MediaProjection mediaProjection = projectionManager
					.getMediaProjection (resultCode, data);
			if (mediaProjection == null) {
				reportCaptureFailure();
				Logger.logError ("Screen Record media projection is null");
				finish ();
				return;
			}
			// For a screen record the projection is only logged and is not stored anywhere.
			if (TYPE_SCREEN_RECORD == captureType)
				Logger.logError ("Screen Record Not Support Now");
			else if (TYPE_SCREEN_SHOT == captureType) {
				ScreenCapturer shot = ScreenCaptureManager.getScreenCapturer();
				if (shot != null){
					shot.setMediaProjection(mediaProjection);
					// With executeNextAuto false, the capturer keeps the projection but no shot is
					// taken now.
					if (executeNextAuto) shot.takeScreenshot(param);
				}
				else Logger.logError ("Screen Shot AScreenShot instance is null");
			}
		}

		// Also reached for other request codes, which are ignored apart from this log and the
		// finish.
		Logger.logLine("MediaProjection is ready ");
		finish ();
	}

	private void reportCaptureFailure(){
		if (TYPE_SCREEN_RECORD == captureType)
			Logger.logError ("Screen Record Not Support Now");
		else if (TYPE_SCREEN_SHOT == captureType) {
			ScreenCapturer shot = ScreenCaptureManager.getScreenCapturer();
			if (shot != null)
				shot.notifyResult(ScreenCapturer.ERROR_NO_PROJECTION, -1, "");
			else Logger.logError ("Screen Shot AScreenShot instance is null");
		}
	}

	public static void start (Context context, int capture_type, boolean execute_next_auto, String pram) {
		Intent intent = new Intent (context, MediaProjectionCreatorActivity.class);
		intent.putExtra ("type", capture_type);
		intent.putExtra ("exe_next_auto", execute_next_auto);
		intent.putExtra("pram",pram);
		intent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags (Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		context.startActivity (intent);
	}

	private MediaProjectionManager projectionManager;
}
