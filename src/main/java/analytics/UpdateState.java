/*
 * Mutable state passed between update steps: visibility flag, fetched update info and cancel flag,
 * each stored as Object and cast back where read.
 */
package analytics;

public class UpdateState {
    Object showDialog;
    Object updateInfo;
    Object cancelled;
    UpdateState(Object showDialog, Object updateInfo, Object cancelled) {
        this.showDialog = showDialog;
        this.updateInfo = updateInfo;
        this.cancelled = cancelled;
    }
}
