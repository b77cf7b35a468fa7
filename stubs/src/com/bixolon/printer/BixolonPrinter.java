package com.bixolon.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the Bixolon printer SDK (a device): connects to any non-empty address, reports the
 * state to the Handler (what 1, arg1 2 connected / 0 not connected) and logs what it prints.
 */
public class BixolonPrinter {
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTED = 2;
    private static final String TAG = "BixolonPrinter";

    private final Handler handler;
    private String address;
    private boolean connected;

    public BixolonPrinter(Context context, Handler handler, Looper looper) {
        this.handler = handler;
    }

    public static void printLog(boolean enabled) {
    }

    /** No Bluetooth scan here: the printer is found by the address given to connect. */
    public void findBluetoothPrinters() {
    }

    public void connect(String address) {
        this.address = address;
        connect();
    }

    /** Reconnects to the last address; without one it reports not connected. */
    public void connect() {
        connected = address != null && !address.isEmpty();
        Log.i(TAG, (connected ? "connected to " : "cannot connect to ") + address);
        handler.obtainMessage(MESSAGE_STATE_CHANGE, connected ? STATE_CONNECTED : STATE_NONE, -1).sendToTarget();
    }

    public void disconnect() {
        connected = false;
        handler.obtainMessage(MESSAGE_STATE_CHANGE, STATE_NONE, -1).sendToTarget();
    }

    public void setSingleByteFont(int font) {
        out("[font " + font + "]");
    }

    public void printText(String text, int alignment, int attribute, int size, boolean getResponse) {
        out(text);
    }

    public void printBitmap(Bitmap bitmap, int alignment, int width, int level, boolean getResponse) {
        out(bitmap == null ? "[no image]" : "[image " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]");
    }

    public void lineFeed(int lines, boolean getResponse) {
        out("[feed " + lines + "]");
    }

    public void cutPaper(boolean getResponse) {
        out("[cut]");
    }

    public void kickOutDrawer(int connector) {
        out("[drawer " + connector + "]");
    }

    private void out(String line) {
        Log.i(TAG, connected ? line : "not connected, dropped: " + line);
    }
}
