package request;

/**
 * Permission requests sent without the permission library, looked up by their request code when
 * the result comes back. Nothing in the app sends such a request now, so find returns null.
 */
public class RequestRegistry {

    /**
     * Returns null: no request is registered.
     */
    public static Request find(int requestCode) {
        return null;
    }

    public static class Request {
        /**
         * 1: a permission the app itself needs; 2: one that a single function needs.
         */
        public int type;
        /**
         * Only read for type 1: a refusal then offers settings instead of going on without it.
         */
        public boolean necessary;
    }
}
