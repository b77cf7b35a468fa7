package com.sunmi.extprinterservice;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Sunmi printer's own service (a device): the binder to hand out for the bind
 * intent; it logs each printed bitmap's size and keeps the bitmaps in printed.
 */
public class StandInPrinterBinder extends ExtPrinterService.Stub {
    private static final String TAG = "SunmiPrinter";
    public final List<Bitmap> printed = Collections.synchronizedList(new ArrayList<>());

    @Override
    public void printerInit() {
        Log.i(TAG, "init");
    }

    @Override
    public void setAlignMode(int mode) {
        Log.i(TAG, "[align " + mode + "]");
    }

    @Override
    public void printBitmap(Bitmap bitmap, int mode) {
        printed.add(bitmap);
        Log.i(TAG, "[image " + bitmap.getWidth() + "x" + bitmap.getHeight() + "] #" + printed.size());
    }

    @Override
    public void lineWrap(int lines) {
        Log.i(TAG, "[feed " + lines + "]");
    }

    @Override
    public void cutPaper(int mode, int distance) {
        Log.i(TAG, "[cut]");
    }
}
