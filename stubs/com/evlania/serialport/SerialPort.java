package com.evlania.serialport;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Stand-in for the serial-port library of the Senter barcode reader, a device that can't be had
 * here. It has only what SenterBarcodeReader calls: opening the port checks that the device file
 * can be read and keeps it open until closed; the baud rate, which the library sets through native
 * code, is not applied.
 */
public final class SerialPort {
    private static SerialPort sInstance;

    private FileInputStream mStream;

    private SerialPort() {
    }

    public static synchronized SerialPort getInstance() {
        if (sInstance == null) {
            sInstance = new SerialPort();
        }
        return sInstance;
    }

    public synchronized void openSerialPort(File device, int baudrate) throws IOException {
        closeSerialPort();
        mStream = new FileInputStream(device);
    }

    public synchronized void closeSerialPort() {
        if (mStream != null) {
            try {
                mStream.close();
            } catch (IOException e) {
                // ignore
            }
            mStream = null;
        }
    }
}
