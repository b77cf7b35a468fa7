package com.sunmi.extprinterservice;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the Sunmi printer service's AIDL interface: the calls the app makes, and a Stub
 * that hands back the local object (no IPC).
 */
public interface ExtPrinterService extends IInterface {
    void printerInit() throws RemoteException;

    void setAlignMode(int mode) throws RemoteException;

    void printBitmap(Bitmap bitmap, int mode) throws RemoteException;

    void lineWrap(int lines) throws RemoteException;

    void cutPaper(int mode, int distance) throws RemoteException;

    abstract class Stub extends Binder implements ExtPrinterService {
        private static final String DESCRIPTOR = "com.sunmi.extprinterservice.ExtPrinterService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ExtPrinterService asInterface(IBinder binder) {
            return binder == null ? null : (ExtPrinterService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
