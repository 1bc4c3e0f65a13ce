// Small working replacement for the Sunmi woyou printer AIDL library, which no registry serves: only the members this app calls.
package woyou.aidlservice.jiuiv5;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the built-in printer service. Each call takes an optional callback, sent as
 * a strong binder that may be null.
 */
public interface IWoyouService extends IInterface {
    /**
     * Only eight methods are declared here, while the Sunmi printer service's own interface
     * declares more, several of them ahead of printerInit, so its transaction codes, which count
     * by order of declaration, differ from the ones below.
     */
    void printerInit(ICallback callback) throws RemoteException;
    void lineWrap(int n, ICallback callback) throws RemoteException;
    void sendRAWData(byte[] data, ICallback callback) throws RemoteException;
    void setAlignment(int alignment, ICallback callback) throws RemoteException;
    void setFontSize(float fontsize, ICallback callback) throws RemoteException;
    void printText(String text, ICallback callback) throws RemoteException;
    void printColumnsString(String[] colsTextArr, int[] colsWidthArr, int[] colsAlign,
            ICallback callback) throws RemoteException;
    void cutPaper(ICallback callback) throws RemoteException;

    static abstract class Stub extends Binder implements IWoyouService {
        private static final String DESCRIPTOR = "woyou.aidlservice.jiuiv5.IWoyouService";
        /**
         * Both sides must agree on these codes, and they follow the order of the methods.
         */
        static final int TRANSACTION_printerInit = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_lineWrap = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_sendRAWData = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setAlignment = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setFontSize = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_printText = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_printColumnsString = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_cutPaper = IBinder.FIRST_CALL_TRANSACTION + 7;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object when it lives in the same process and wraps a remote binder in
         * a Proxy. A null binder gives null.
         */
        public static IWoyouService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IWoyouService))) {
                return ((IWoyouService) iin);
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
                case TRANSACTION_printerInit: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder arrives here as a null callback.
                    ICallback cb = ICallback.Stub.asInterface(data.readStrongBinder());
                    this.printerInit(cb);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_lineWrap: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    ICallback cb = ICallback.Stub.asInterface(data.readStrongBinder());
                    this.lineWrap(_arg0, cb);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendRAWData: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg0 = data.createByteArray();
                    ICallback cb = ICallback.Stub.asInterface(data.readStrongBinder());
                    this.sendRAWData(_arg0, cb);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setAlignment: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    ICallback cb = ICallback.Stub.asInterface(data.readStrongBinder());
                    this.setAlignment(_arg0, cb);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setFontSize: {
                    data.enforceInterface(DESCRIPTOR);
                    float _arg0 = data.readFloat();
                    ICallback cb = ICallback.Stub.asInterface(data.readStrongBinder());
                    this.setFontSize(_arg0, cb);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_printText: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    ICallback cb = ICallback.Stub.asInterface(data.readStrongBinder());
                    this.printText(_arg0, cb);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_printColumnsString: {
                    data.enforceInterface(DESCRIPTOR);
                    String[] _arg0 = data.createStringArray();
                    int[] _arg1 = data.createIntArray();
                    int[] _arg2 = data.createIntArray();
                    ICallback cb = ICallback.Stub.asInterface(data.readStrongBinder());
                    this.printColumnsString(_arg0, _arg1, _arg2, cb);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cutPaper: {
                    data.enforceInterface(DESCRIPTOR);
                    ICallback cb = ICallback.Stub.asInterface(data.readStrongBinder());
                    this.cutPaper(cb);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IWoyouService {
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
            public void printerInit(ICallback callback) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_printerInit, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void lineWrap(int n, ICallback callback) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(n);
                    data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_lineWrap, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendRAWData(byte[] bytes, ICallback callback) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(bytes);
                    data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_sendRAWData, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setAlignment(int alignment, ICallback callback) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(alignment);
                    data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_setAlignment, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setFontSize(float fontsize, ICallback callback) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeFloat(fontsize);
                    data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_setFontSize, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void printText(String text, ICallback callback) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(text);
                    data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_printText, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void printColumnsString(String[] colsTextArr, int[] colsWidthArr, int[] colsAlign,
                    ICallback callback) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStringArray(colsTextArr);
                    data.writeIntArray(colsWidthArr);
                    data.writeIntArray(colsAlign);
                    data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_printColumnsString, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cutPaper(ICallback callback) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_cutPaper, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
