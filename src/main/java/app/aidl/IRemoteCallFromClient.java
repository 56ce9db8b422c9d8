/*
 * Carries calls from a client to a service over Android Binder and defines the wire format both
 * ends share. A caller turns a binder into this interface with asInterface. Inside the same
 * process it gets the stub object itself; otherwise it gets a proxy that writes each call into a
 * Parcel, sends it with transact and blocks for the reply. On the receiving side onTransact reads
 * the same fields in the same order and calls the abstract methods that a stub subclass
 * implements. Proxy and stub must agree on the descriptor, the transaction codes and the field
 * order.
 */
package app.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.melsabex.assistant.mvcs.aidl.Task;

public interface IRemoteCallFromClient extends IInterface {
    void registerCallback(IRemoteCallFromService callback) throws RemoteException;

    void unregisterCallback(IRemoteCallFromService callback) throws RemoteException;

    void addTask(Task task) throws RemoteException;

    /**
     * checkTask and removeTask declare no RemoteException, and the proxy implements both by
     * throwing UnsupportedOperationException, so they work only on a stub in the same process.
     */
    boolean checkTask(Task task);

    void removeTask(Task task);


    abstract class RemoteCallFromClientStub extends Binder implements IRemoteCallFromClient {
        /**
         * This token is written first in every call and checked by enforceInterface, which rejects
         * the call when proxy and stub strings differ.
         */
        private static final String DESCRIPTOR = "com.melsabex.assistant.mvcs.aidl.IRemoteCallFromClient";
        // 这里用来标记对应的是哪个方法
        static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION+3);
        /**
         * The codes run from 0 to 4 above FIRST_CALL_TRANSACTION, one unique code per method. The
         * proxy sends these constants and onTransact matches them, so both processes must use the
         * same numbering.
         */
        static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION+2);
        static final int TRANSACTION_addTask = (IBinder.FIRST_CALL_TRANSACTION+4);
        static final int TRANSACTION_checkTask = (IBinder.FIRST_CALL_TRANSACTION+0);
        static final int TRANSACTION_removeTask = (IBinder.FIRST_CALL_TRANSACTION+1);



        /**
         * attachInterface ties this object to DESCRIPTOR. Without it, asInterface in the same
         * process would not find the local object and would wrap it in a proxy.
         */
        public RemoteCallFromClientStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * 如果在两个不同的进程中，asInterface上返回的是包装了BinderProxy的代理对象；
         * 而如果在同一个进程中，asInterface上返回的是Binder本身。
         *
         *  asInterface就是返回一个IInterface对象
         */
        public static IRemoteCallFromClient asInterface(IBinder obj) {
            // A null binder gives null, not a proxy.
            if (obj == null) {
                return null;
            }
            // queryLocalInterface finds an object only when the binder was created in this process
            // and attached under DESCRIPTOR; calls then go straight to it without parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return ((iin != null) && (iin instanceof IRemoteCallFromClient))
                    ? (IRemoteCallFromClient) iin
                    : new RemoteCallFromClientProxy(obj);
        }

        public static IRemoteCallFromClient getDefaultImpl() {
            // This is the proxy's static defaultImpl, which each proxy method calls instead when
            // transact returns false; null means there is no fallback.
            return RemoteCallFromClientProxy.defaultImpl;
        }


        @Override
        public IBinder asBinder() { //标识当前是个IBinder对象
            return this;
        }

        /**
         * onTransact里面的参数，在proxy里面的transaction方法进行了对应
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                // The descriptor query is answered with the descriptor string and returns true.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    // enforceInterface consumes the token the proxy wrote first, so the next read
                    // starts at the callback binder.
                    data.enforceInterface(descriptor);
                    // callback
                    IRemoteCallFromService _arg0;
                    // asInterface wraps the binder in the callback proxy, returns the local object
                    // when the callback lives in this process, or gives null when the proxy wrote
                    // null.
                    _arg0 = IRemoteCallFromService.RemoteCallFromServiceStub.asInterface(data.readStrongBinder());
                    this.registerCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(descriptor);
                    IRemoteCallFromService _arg0;
                    _arg0 = IRemoteCallFromService.RemoteCallFromServiceStub.asInterface(data.readStrongBinder());
                    this.unregisterCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }

                //add
                case TRANSACTION_addTask: {
                    data.enforceInterface(descriptor);
                    Task _arg0;
                    // A leading int flags presence: 0 stands for null, and any other value means a
                    // Task follows, read by Task.CREATOR in the order the proxy's writeToParcel
                    // used.
                    if ((0 != data.readInt())) {
                        _arg0 = Task.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.addTask(_arg0);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_checkTask: {
                    data.enforceInterface(descriptor);
                    Task _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = Task.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    boolean _result = this.checkTask(_arg0);
                    reply.writeNoException();
                    // The boolean goes back as an int, 1 for true and 0 for false, after the
                    // no-exception marker that the caller's readException consumes first.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }

                case TRANSACTION_removeTask: {
                    data.enforceInterface(descriptor);
                    Task _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = Task.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.removeTask(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }


        private static class RemoteCallFromClientProxy implements IRemoteCallFromClient {



            private IBinder remote;

            RemoteCallFromClientProxy(IBinder remote) {
                this.remote = remote;//创建一个RemoteCallFromClientProxy对象，需要传递一个binder对象（client'binder），因为使用这个binder对象可以与service进行通信
            }

            /**
             * This fallback is used only when transact returns false. It is public and is not
             * assigned anywhere in this class, so it stays null unless other code sets it.
             */
            public static IRemoteCallFromClient defaultImpl;
            @Override
            public IBinder asBinder() {
                // Returning the wrapped remote binder means that passing this proxy on sends the
                // same remote object.
                return remote;
            }


            @Override
            public void registerCallback(IRemoteCallFromService callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // step 1: 写入简单的数据
                    _data.writeInterfaceToken(DESCRIPTOR);//写入标识数据【stub和proxy需要约定】，服务端可以通过这个标示数据进行判断
                    // step 2: 写入复杂的数据 比如binder数据
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    // Flags 0 make the call synchronous, and a false return means the remote did
                    // not handle the code.
                    boolean _status = remote.transact(RemoteCallFromClientStub.TRANSACTION_registerCallback, _data, _reply, 0);//阻塞在这里，直到远程服务的结果返回
                    // The call is rerouted only on that false return with a default set. Otherwise
                    // readException rethrows any exception the stub wrote, or returns normally
                    // after writeNoException.
                    if (!_status && RemoteCallFromClientStub.getDefaultImpl() != null) {
                        RemoteCallFromClientStub.getDefaultImpl().registerCallback(callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    // The finally block returns both parcels to the pool even when transact
                    // throws, and they must not be touched afterwards.
                    _reply.recycle();//收回来，多次用
                    _data.recycle();
                }
            }


            @Override
            public void unregisterCallback(IRemoteCallFromService callback) throws RemoteException {
                Parcel _data = Parcel.obtain();//用来传递
                Parcel _reply = Parcel.obtain();//用来传递
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    boolean _status = remote.transact(RemoteCallFromClientStub.TRANSACTION_unregisterCallback, _data, _reply, 0);
                    //then onTransact
                    if (!_status && RemoteCallFromClientStub.getDefaultImpl() != null) {
                        RemoteCallFromClientStub.getDefaultImpl().unregisterCallback(callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            @Override
            public void addTask(Task task) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // This writes the nullable layout that onTransact reads: int 1 followed by the
                    // Task's fields, or int 0 alone.
                    if ((task != null)) {
                        _data.writeInt(1);
                        task.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = remote.transact(RemoteCallFromClientStub.TRANSACTION_addTask, _data, _reply, 0);
                    if (!_status && RemoteCallFromClientStub.getDefaultImpl() != null) {
                        RemoteCallFromClientStub.getDefaultImpl().addTask(task);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            // 代理端不提供该调用
            @Override
            public boolean checkTask(Task task) {
                // checkTask is never sent over Binder; calling it on a proxy always throws, so a
                // caller in another process cannot reach the service's checkTask.
                throw new UnsupportedOperationException();
            }

            // 代理端不提供该调用
            @Override
            public void removeTask(Task task) {
                throw new UnsupportedOperationException();
            }
        }

    }


}
