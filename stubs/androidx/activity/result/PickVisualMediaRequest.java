package androidx.activity.result;

/**
 * Stands in for androidx.activity.result.PickVisualMediaRequest: the input of the photo picker
 * contract (b.e_2), holding the media type to pick.
 */
public final class PickVisualMediaRequest {
    private b.e_2.VisualMediaType mediaType = b.e_2.c_2.a;

    public b.e_2.VisualMediaType getMediaType() {
        return mediaType;
    }

    public static final class Builder {
        private b.e_2.VisualMediaType mediaType = b.e_2.c_2.a;

        public Builder setMediaType(b.e_2.VisualMediaType mediaType) {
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
