/*
 * Defines a binder interface with two calls that exchange Info parcelables: Stub decodes
 * transactions on the receiving side, Proxy encodes them for a remote binder, and asInterface
 * chooses between them. Each Info crosses as an int flag, 1 for present and 0 for null, followed
 * by its parcel data. addInfo is an in-out call: the reply carries the returned Info and then the
 * argument's updated state, which Proxy copies back into the caller's object.
 */
package com.renlelor.aidlservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MessageCenter extends IInterface {
    Info getInfo() throws RemoteException;
    Info addInfo(Info info) throws RemoteException;

    static abstract class Stub extends Binder implements MessageCenter {
        private static final String DESCRIPTOR = "com.renlelor.aidlservice.MessageCenter";
        static final int TRANSACTION_getInfo = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_addInfo = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Same-process binders are returned as they are, remote ones wrapped in Proxy.
         */
        public static MessageCenter asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof MessageCenter))) {
                return ((MessageCenter) iin);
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
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    Info _result;
                    _result = this.getInfo();
                    reply.writeNoException();
                    // The 1/0 flag lets Proxy return null without reading an object;
                    // PARCELABLE_WRITE_RETURN_VALUE marks the object as written as a result.
                    if (((_result != null))) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_addInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    Info _arg0;
                    // A 0 flag means the caller passed null, so no Info is read.
                    if ((0 != data.readInt())) {
                        _arg0 = Info.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    Info _result;
                    // The implementation may change _arg0; its state after the call is sent back
                    // below.
                    _result = this.addInfo(_arg0);
                    reply.writeNoException();
                    if (((_result != null))) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    // Written after the result, matching the order Proxy reads them; changing
                    // either order corrupts the reply.
                    if (((_arg0 != null))) {
                        reply.writeInt(1);
                        _arg0.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements MessageCenter {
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
            public Info getInfo() throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                Info _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getInfo, data, reply, 0);
                    reply.readException();
                    // The reply holds the exception header, then the presence flag, then the Info.
                    if ((0 != reply.readInt())) {
                        _result = Info.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public Info addInfo(Info info) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                Info _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (((info != null))) {
                        data.writeInt(1);
                        // Flag 0 for writeToParcel marks an argument rather than a return value.
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_addInfo, data, reply, 0);
                    reply.readException();
                    if ((0 != reply.readInt())) {
                        _result = Info.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                    // Stub writes flag 0 for a null argument, so a null info is not touched here.
                    if ((0 != reply.readInt())) {
                        info.readFromParcel(reply);
                    }
                } finally {
                    // Both parcels go back to the pool whatever happens; _result is returned only
                    // if no exception escaped.
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
        }
    }
}
