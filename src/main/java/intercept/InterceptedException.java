package intercept;

/**
 * Ends an update flow early. The code tells the subscriber why, and what to do next.
 */
public class InterceptedException extends RuntimeException {

    private final int code;
    private final String reason;
    private final boolean showDialog;
    private final Object data;

    public InterceptedException(int code, String reason, boolean showDialog) {
        this(code, reason, showDialog, null);
    }

    public InterceptedException(int code, String reason, boolean showDialog, Object data) {
        super(reason);
        this.code = code;
        this.reason = reason;
        this.showDialog = showDialog;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }

    public boolean isShowDialog() {
        return showDialog;
    }

    /**
     * Returns the data passed along, or defaultValue when there is none.
     */
    public Object getData(Object defaultValue) {
        return data != null ? data : defaultValue;
    }
}
