/*
 * Binder interface for a callback object, with a Stub whose asInterface turns an IBinder into an
 * UnusedAppRestrictionsCallback.
 */
package app.unusedapprestrictions;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface UnusedAppRestrictionsCallback extends IInterface {
    public abstract static class Stub extends Binder implements UnusedAppRestrictionsCallback {
        /**
         * Null stays null; a same-process object registered under the descriptor is returned
         * directly, while any other binder is wrapped in a Proxy that only exposes the binder
         * itself.
         */
        public static UnusedAppRestrictionsCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportCallback");
            if (iin != null && (iin instanceof UnusedAppRestrictionsCallback)) {
                return (UnusedAppRestrictionsCallback) iin;
            }
            return new Proxy(obj);
        }

        private static class Proxy implements UnusedAppRestrictionsCallback {
            private IBinder binder;

            Proxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

        }
    }
}
