// Plain stand-in for the Sunmi T2's built-in printer service (a device): it does no real printing, it keeps the text it was asked to print and counts paper cuts.
package woyou.aidlservice.jiuiv5;

import android.os.RemoteException;

/** Printer service that records text and cuts instead of printing. */
public class T2PrinterService extends IWoyouService.Stub {
    private final StringBuilder printed = new StringBuilder();
    private int cutCount;

    /** All text printed so far. */
    public synchronized String getPrintedText() {
        return printed.toString();
    }

    /** Number of cutPaper calls so far. */
    public synchronized int getCutCount() {
        return cutCount;
    }

    private static void ok(ICallback callback) throws RemoteException {
        if (callback != null) {
            callback.onRunResult(true);
        }
    }

    @Override
    public void printerInit(ICallback callback) throws RemoteException {
        ok(callback);
    }

    @Override
    public void lineWrap(int n, ICallback callback) throws RemoteException {
        synchronized (this) {
            for (int i = 0; i < n; i++) {
                printed.append('\n');
            }
        }
        ok(callback);
    }

    @Override
    public void sendRAWData(byte[] data, ICallback callback) throws RemoteException {
        ok(callback);
    }

    @Override
    public void setAlignment(int alignment, ICallback callback) throws RemoteException {
        ok(callback);
    }

    @Override
    public void setFontSize(float fontsize, ICallback callback) throws RemoteException {
        ok(callback);
    }

    @Override
    public void printText(String text, ICallback callback) throws RemoteException {
        synchronized (this) {
            printed.append(text);
        }
        ok(callback);
    }

    @Override
    public void printColumnsString(String[] colsTextArr, int[] colsWidthArr, int[] colsAlign,
            ICallback callback) throws RemoteException {
        synchronized (this) {
            if (colsTextArr != null) {
                for (int i = 0; i < colsTextArr.length; i++) {
                    if (i > 0) {
                        printed.append(' ');
                    }
                    printed.append(colsTextArr[i]);
                }
            }
            printed.append('\n');
        }
        ok(callback);
    }

    @Override
    public void cutPaper(ICallback callback) throws RemoteException {
        synchronized (this) {
            cutCount++;
        }
        ok(callback);
    }
}
