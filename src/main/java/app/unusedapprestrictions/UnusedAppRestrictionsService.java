/*
 * Binder service interface whose Stub decodes incoming transactions and hands the caller's
 * callback binder to registerCallback, which subclasses implement.
 */
package app.unusedapprestrictions;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface UnusedAppRestrictionsService extends IInterface {

    public abstract void registerCallback(UnusedAppRestrictionsCallback callback);

    public abstract static class Stub extends Binder implements UnusedAppRestrictionsService {

        public Stub() {
            // Attaching under the descriptor lets queryLocalInterface return this object directly
            // to callers in the same process.
            this.attachInterface(this, "androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }


        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Every call code in the user range must carry the matching interface token, or
            // enforceInterface throws; INTERFACE_TRANSACTION lies outside that range and is
            // answered without the check.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface("androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService");
            }

            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString("androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService");
                return true;
            } else {
                switch (code) {
                    case IBinder.FIRST_CALL_TRANSACTION:
                        // The callback binder is converted with asInterface, so a null binder
                        // reaches registerCallback as null; nothing is written to reply.
                        UnusedAppRestrictionsCallback callback = UnusedAppRestrictionsCallback.Stub.asInterface(data.readStrongBinder());
                        this.registerCallback(callback);
                        return true;
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            }
        }
    }
}
