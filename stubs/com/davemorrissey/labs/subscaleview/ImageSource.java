// Stand-in for ImageSource of the subsampling-scale-image-view library
// (com.davemorrissey.labs.subscaleview.ImageSource). Not the library's code: a small replacement
// with the member the app calls.
package com.davemorrissey.labs.subscaleview;

import android.net.Uri;

import java.io.File;

/**
 * Where SubsamplingScaleImageView reads its picture from.
 */
public final class ImageSource {
    private final Uri uri;

    private ImageSource(Uri uri) {
        this.uri = uri;
    }

    /**
     * A content:// or file:// URI string, or a plain file path.
     */
    public static ImageSource uri(String uri) {
        if (uri == null) {
            throw new NullPointerException("Uri must not be null");
        }
        return new ImageSource(uri.contains("://") ? Uri.parse(uri) : Uri.fromFile(new File(uri)));
    }

    Uri getUri() {
        return uri;
    }
}
