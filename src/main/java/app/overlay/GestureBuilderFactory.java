/*
 * Returns a new GestureDescription.Builder on each call. The NewApi lint check is suppressed, so
 * callers must ensure the API level.
 */
package app.overlay;

import android.accessibilityservice.GestureDescription;
import android.annotation.SuppressLint;

@SuppressLint("NewApi")
public abstract class GestureBuilderFactory {

	public static GestureDescription.Builder createBuilder() {
		return new GestureDescription.Builder();
	}
}
