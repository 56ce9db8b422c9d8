package androidx.activity.result;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.activity.result.contract.ActivityResultContract;

/**
 * Stands in for the obfuscated androidx holder b of the photo picker contract:
 * b.e_2 = ActivityResultContracts.PickVisualMedia, b.e_2.c_2.a = PickVisualMedia.ImageOnly.
 */
public final class b {

    private b() {
    }

    /**
     * PickVisualMedia: picks one image through the system photo picker (API 33+), else through
     * the document picker. The output is the picked Uri, or null when nothing was picked.
     */
    public static class e_2 extends ActivityResultContract<PickVisualMediaRequest, Uri> {

        /**
         * The kind of media to pick.
         */
        public interface VisualMediaType {
            String mimeType();
        }

        /**
         * ImageOnly; a is its single instance.
         */
        public static final class c_2 implements VisualMediaType {
            public static final c_2 a = new c_2();

            private c_2() {
            }

            @Override
            public String mimeType() {
                return "image/*";
            }
        }

        @Override
        public Intent createIntent(Context context, PickVisualMediaRequest input) {
            String mimeType = input.getMediaType().mimeType();
            if (Build.VERSION.SDK_INT >= 33) {
                return new Intent(MediaStore.ACTION_PICK_IMAGES).setType(mimeType);
            }
            return new Intent(Intent.ACTION_OPEN_DOCUMENT).setType(mimeType);
        }

        @Override
        public Uri parseResult(int resultCode, Intent intent) {
            if (resultCode != Activity.RESULT_OK || intent == null) {
                return null;
            }
            Uri uri = intent.getData();
            if (uri == null && intent.getClipData() != null && intent.getClipData().getItemCount() > 0) {
                uri = intent.getClipData().getItemAt(0).getUri();
            }
            return uri;
        }
    }
}
