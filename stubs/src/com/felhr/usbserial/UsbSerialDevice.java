package com.felhr.usbserial;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

/**
 * Stand-in for felhr's UsbSerial serial port: behind it stands the EDC card reader (EdcReader),
 * which answers each written frame through the read callback.
 */
public class UsbSerialDevice implements UsbSerialInterface {
    private UsbReadCallback callback;

    public static boolean isSupported(UsbDevice device) {
        return true;
    }

    public static UsbSerialDevice createUsbSerialDevice(UsbDevice device, UsbDeviceConnection connection) {
        return new UsbSerialDevice();
    }

    public boolean open() {
        return true;
    }

    public void setBaudRate(int baudRate) {
    }

    public void setDataBits(int dataBits) {
    }

    public void setStopBits(int stopBits) {
    }

    public void setParity(int parity) {
    }

    public void setFlowControl(int flowControl) {
    }

    public void read(UsbReadCallback callback) {
        this.callback = callback;
    }

    public void write(byte[] frame) {
        byte[] reply = EdcReader.answer(frame);
        if (callback != null) {
            callback.onReceivedData(reply);
        }
    }

    public void close() {
        callback = null;
    }
}
