/*
 * Extends the overlay contract with a caption text setter.
 */
package com.zalnolia.screenshot.activity.main.image;

interface TitledOverlayController extends OverlayController {
    void setCaption(String caption);
}
