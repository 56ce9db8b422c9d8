package updater;

import android.content.Context;

/**
 * The source of update records; app.update.UpdateChecker is the app's one.
 */
public interface UpdateProvider {

    /**
     * Called on a background thread.
     */
    UpdateInfo getUpdateInfo(Context context);
}
