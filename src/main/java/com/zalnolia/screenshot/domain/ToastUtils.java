/*
 * Static helpers that show messages as Android toasts. Two use the default look. The other three
 * replace the default view with an inflated layout whose toastText view carries the message,
 * placed at the bottom with a 40 pixel offset for LENGTH_SHORT. The class is abstract and holds no
 * state, so it is used only through these static methods.
 */
package com.zalnolia.screenshot.domain;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.bitmap.effect.Logger;
import res.IdRes;
import res.LayoutRes;

public abstract class ToastUtils {
	
	public static void showCustomToast(Context context, String info) {
		// makeText supplies the Toast, and its default view is replaced below by the inflated
		// layout.
		Toast showView = Toast.makeText(context, info, Toast.LENGTH_SHORT);
		View toastView = LayoutInflater.from(context).inflate(LayoutRes.customToast, null);
		TextView toastTextView = toastView.findViewById(IdRes.toastText);
		toastTextView.setText(info);
		// Bottom-centred, 40 pixels above the edge.
		showView.setGravity(Gravity.BOTTOM, 0, 40);
		showView.setDuration(Toast.LENGTH_SHORT);
		showView.setView(toastView);
		showView.show();
	}

	public static void showDebugToast(Context context, String message) {
		// Shown only while Logger.enabled is true, so nothing appears when logging is off.
		if(Logger.enabled) {
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
	}

	public static void showToast(Context context, String message) {
		// Shown unconditionally, for LENGTH_LONG.
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
	
	public static void showStyledToast(Context context, String info) {
		Toast showView = Toast.makeText(context, info, Toast.LENGTH_SHORT);
		// Same steps as showCustomToast, but with the styledToast layout.
		View toastView = LayoutInflater.from(context).inflate(LayoutRes.styledToast, null);
		TextView toastTextView = toastView.findViewById(IdRes.toastText);
		toastTextView.setText(info);
		showView.setGravity(Gravity.BOTTOM, 0, 40);
		showView.setDuration(Toast.LENGTH_SHORT);
		showView.setView(toastView);
		showView.show();
	}
	
	public static void showStyledToastAlt(Context context, String info) {
		// Identical in every step to showStyledToast.
		Toast showView = Toast.makeText(context, info, Toast.LENGTH_SHORT);
		View toastView = LayoutInflater.from(context).inflate(LayoutRes.styledToast, null);
		TextView toastTextView = toastView.findViewById(IdRes.toastText);
		toastTextView.setText(info);
		showView.setGravity(Gravity.BOTTOM, 0, 40);
		showView.setDuration(Toast.LENGTH_SHORT);
		showView.setView(toastView);
		showView.show();
	}
}
