/*
 * Defines a binder interface for registering and unregistering MessageCenter callbacks across
 * processes: Stub is the receiving side a service subclasses, Proxy the sending side, and
 * asInterface picks between them. Every call is a synchronous transaction whose code and interface
 * token both sides must agree on. Callbacks travel as binder objects, so the receiver gets a
 * MessageCenter it can call back through.
 */
package com.renlelor.aidlservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IService extends IInterface {
    void registerCallback(MessageCenter cb) throws RemoteException;
    void unregisterCallback(MessageCenter cb) throws RemoteException;

    static abstract class Stub extends Binder implements IService {
        private static final String DESCRIPTOR = "com.renlelor.aidlservice.IService";
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION in declaration order; Stub and Proxy must
         * use the same numbering.
         */
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object when obj lives in this process, avoiding marshalling, and
         * otherwise wraps it in a Proxy; null stays null.
         */
        public static IService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IService))) {
                return ((IService) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query with this interface's name.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    // enforceInterface rejects parcels whose token does not match DESCRIPTOR by
                    // throwing a SecurityException.
                    data.enforceInterface(DESCRIPTOR);
                    MessageCenter cb;
                    // A null binder, sent for a null callback, turns back into null here.
                    cb = MessageCenter.Stub.asInterface(data.readStrongBinder());
                    registerCallback(cb);
                    // Proxy's readException expects this header before anything else in the reply.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    MessageCenter cb;
                    cb = MessageCenter.Stub.asInterface(data.readStrongBinder());
                    unregisterCallback(cb);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void registerCallback(MessageCenter callback) throws RemoteException {
                // Parcels come from a pool and are recycled in finally even when transact or
                // readException throws.
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    // Flags 0 makes this a blocking call that waits for the reply.
                    mRemote.transact(Stub.TRANSACTION_registerCallback, data, reply, 0);
                    // Rethrows any exception the remote side recorded in the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterCallback(MessageCenter callback) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_unregisterCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
