/*
 * Defaults to images only here, whereas androidx defaults to images and videos.
 */
package androidx.activity.result;

import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia;

/**
 * Stands in for androidx.activity.result.PickVisualMediaRequest: the input of the photo picker
 * contract (ActivityResultContracts.PickVisualMedia), holding the media type to pick.
 */
public final class PickVisualMediaRequest {
    private PickVisualMedia.VisualMediaType mediaType = PickVisualMedia.ImageOnly.INSTANCE;

    public PickVisualMedia.VisualMediaType getMediaType() {
        return mediaType;
    }

    public static final class Builder {
        private PickVisualMedia.VisualMediaType mediaType = PickVisualMedia.ImageOnly.INSTANCE;

        public Builder setMediaType(PickVisualMedia.VisualMediaType mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public PickVisualMediaRequest build() {
            PickVisualMediaRequest request = new PickVisualMediaRequest();
            request.mediaType = mediaType;
            return request;
        }
    }
}
