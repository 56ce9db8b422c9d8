/*
 * Declares an empty package-private abstract class with no members.
 */
package com.melsabex.view.widget.horizontalview;

abstract class HorizontalWidgetMarker {
}
