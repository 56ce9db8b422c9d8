/*
 * Creates one gesture stroke for accessibility gesture dispatch, with the NewApi lint check
 * suppressed.
 */
package app.overlay;

import android.accessibilityservice.GestureDescription;
import android.annotation.SuppressLint;
import android.graphics.Path;

@SuppressLint("NewApi")
public abstract class GestureStrokeFactory {

	/**
	 * The platform reads startTime and duration in milliseconds, with startTime measured from the
	 * start of the gesture.
	 */
	public static GestureDescription.StrokeDescription createStroke(Path path, long startTime,
                                                                    long duration) {
		return new GestureDescription.StrokeDescription(path, startTime, duration);
	}
}
