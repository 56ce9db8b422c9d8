/*
 * Describes the callback a service holds to reach its client, in the same Binder form as the
 * client-call interface. Stub subclasses implement getMessage and onTaskUpdate, and onTransact
 * dispatches code 0 to onTaskUpdate and code 1 to getMessage. A nullable Task is read as an int
 * flag followed by its fields. The proxy only holds the remote binder: both of its methods throw
 * UnsupportedOperationException, so through it the binder can be handed on with asBinder but not
 * called.
 */
package app.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.melsabex.assistant.mvcs.aidl.Task;

public interface IRemoteCallFromService extends IInterface {
    String getMessage();
    void onTaskUpdate(Task task);



    abstract class RemoteCallFromServiceStub extends Binder implements IRemoteCallFromService{
        private static final String DESCRIPTOR = "com.melsabex.assistant.mvcs.aidl.IRemoteCallFromService";

        static final int TRANSACTION_getMessage = (IBinder.FIRST_CALL_TRANSACTION+1);
        static final int TRANSACTION_onTaskUpdate = (IBinder.FIRST_CALL_TRANSACTION+0);


        public RemoteCallFromServiceStub() {
            // This ties the object to the descriptor, so asInterface in the same process returns
            // it directly.
            attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteCallFromService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // The lookup matches the client-call stub: a local object when it was created in this
            // process, otherwise a proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return ((iin != null) && (iin instanceof IRemoteCallFromService))
                    ? (IRemoteCallFromService) iin
                    : new RemoteCallFromServiceProxy(obj);
        }

        @Override
        public IBinder asBinder() { //表明当前是个IBinder
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                case TRANSACTION_getMessage:{
                    data.enforceInterface(descriptor);
                    String _result = this.getMessage();
                    reply.writeNoException();
                    // The string result follows the no-exception marker.
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_onTaskUpdate:{
                    data.enforceInterface(descriptor);
                    Task _arg0;
                    // A 0 here means the sender passed null; otherwise Task.CREATOR reads the
                    // Task's fields.
                    if ((0!=data.readInt())) {
                        _arg0 = Task.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0 = null;
                    }
                    this.onTaskUpdate(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case INTERFACE_TRANSACTION:{
                    reply.writeString(descriptor);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class RemoteCallFromServiceProxy implements IRemoteCallFromService {

            private IBinder remote;

            RemoteCallFromServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returning the wrapped binder means writeStrongBinder sends the original remote
                // object, not a new one.
                return remote;
            }

            // 代理端不提供该调用
            @Override
            public String getMessage() {
                throw new UnsupportedOperationException();
            }

            // 代理端不提供该调用
            @Override
            public void onTaskUpdate(Task task) {
                throw new UnsupportedOperationException();
            }
        }
    }

}
