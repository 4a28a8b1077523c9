/*
 * Barcode reader that receives scans over a Bluetooth RFCOMM socket. The constructor looks up the
 * remote device and starts a background thread. That thread enables Bluetooth, opens and connects
 * the socket, then starts InputReaderThread, which reads bursts of bytes, answers each with an
 * acknowledgement byte and passes it as a string to notifyBarcodeReceived. Both the connection
 * thread and release work on the same socket, stream and thread fields. release stops the reader
 * thread and closes whatever is open at the moment it runs.
 */
package barcode;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import bluetooth.BluetoothUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class BluetoothBarcodeReader extends BarcodeReader {

    protected BluetoothAdapter mBluetooth;
    protected BluetoothDevice mDevice;
    protected int mChannel;
    protected BluetoothSocket mSocket;
    protected InputStream mIn;
    protected OutputStream mOut;
    protected boolean mSecure;
    protected InputReaderThread mThread;

    public BluetoothBarcodeReader(final Context context, final String address, final int channel, final boolean secure) {
        super(context);

        // getDefaultAdapter returns null on a device without Bluetooth, and mDevice then stays
        // null.
        mBluetooth = BluetoothAdapter.getDefaultAdapter();
        mChannel = channel;
        mSecure = secure;
        if (mBluetooth != null) {
            mDevice = mBluetooth.getRemoteDevice(address);
        }

        // Connecting blocks, so it runs on its own thread and the constructor returns at once;
        // scans can arrive only after connect succeeds.
        new Thread() {
            @Override
            public void run() {

                // If Bluetooth cannot be enabled, the thread ends without a socket and no scans
                // are ever delivered.
                if (!BluetoothUtils.enable(mBluetooth, true)) {
                    return;
                }

                try {
                    // Four socket variants are used: secure or insecure, and either a fixed RFCOMM
                    // channel when mChannel is positive or a service lookup by the UUID from
                    // BluetoothUtils.
                    if (mSecure) {
                        if (mChannel > 0) {
                            mSocket = BluetoothUtils.createRfcommSocket(mDevice, mChannel);
                        } else {
                            mSocket = mDevice.createRfcommSocketToServiceRecord(BluetoothUtils.HUMAN_INTERFACE_DEVICE_UUID);
                        }
                    } else {
                        if (mChannel > 0) {
                            mSocket = BluetoothUtils.createInsecureRfcommSocket(mDevice, mChannel);
                        } else {
                            mSocket = BluetoothUtils.createInsecureRfcommSocketToServiceRecord(mDevice, BluetoothUtils.HUMAN_INTERFACE_DEVICE_UUID);
                        }
                    }
                    Log.d("ESALE", "connecting...");
                    mSocket.connect();
                    Log.d("ESALE", "connected");
                    mIn = mSocket.getInputStream();
                    mOut = mSocket.getOutputStream();
                    mThread = new InputReaderThread();
                    // The reader runs one step below normal priority, in line with the built-in
                    // reader's thread.
                    mThread.setPriority(Thread.NORM_PRIORITY - 1);
                    mThread.start();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d("ESALE", "connection failure");
                    if (mThread != null) {
                        mThread.interrupt();
                        mThread = null;
                    }
                    if (mIn != null) {
                        try {
                            mIn.close();
                        } catch (IOException ex) {
                            // ignore
                        } finally {
                            mIn = null;
                        }
                    }
                    if (mOut != null) {
                        try {
                            mOut.close();
                        } catch (IOException ex) {
                            // ignore
                        } finally {
                            mOut = null;
                        }
                    }
                    if (mSocket != null) {
                        try {
                            mSocket.close();
                        } catch (IOException ex) {
                            // ignore
                        } finally {
                            mSocket = null;
                        }
                    }
                }
            }
        }.start();
    }

    @Override
    public void release() {
        Log.d("ESALE", "disconnecting...");
        // The interrupt flag stops the reader loop between bursts, and closing the socket
        // afterwards aborts a read that is blocked waiting for data.
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }
        if (mIn != null) {
            try {
                mIn.close();
            } catch (IOException ex) {
                // ignore
            } finally {
                mIn = null;
            }
        }
        if (mOut != null) {
            try {
                mOut.close();
            } catch (IOException ex) {
                // ignore
            } finally {
                mOut = null;
            }
        }
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException ex) {
                // ignore
            } finally {
                mSocket = null;
            }
        }
        Log.d("ESALE", "disconnected");
    }

    protected final class InputReaderThread extends Thread {

        @Override
        public void run() {
            byte[] buffer = new byte[256];
            Log.d("ESALE", "reading data...");
            int bytesRead;
            int totalBytesRead;
            // The streams are copied to locals so the loop keeps working on them. mIn is still
            // checked on each pass, so release, which nulls it, also ends the loop.
            final InputStream in = mIn;
            final OutputStream out = mOut;
            try {
                while (!isInterrupted() && mIn != null) {
                    // poll bytes
                    totalBytesRead = 0;
                    // Collects one scan. It reads into the 256-byte buffer, waits 100 ms, and
                    // reads again while bytes are still available and the buffer has room, so a
                    // barcode sent in several chunks is joined into one string. A full buffer ends
                    // the burst early, and the rest arrives as the next scan.
                    while ((bytesRead = in.read(buffer, totalBytesRead, buffer.length - totalBytesRead)) > -1) {
                        Log.d("ESALE", "bytesRead: " + bytesRead);
                        totalBytesRead += bytesRead;
                        // wait for more data
                        SystemClock.sleep(100);
                        // check if more data available
                        if (in.available() > 0 && totalBytesRead < buffer.length) {
                            continue;
                        }
                        break;
                    }
                    if (totalBytesRead > 0) {
                        // The bytes are decoded with the platform default charset.
                        String data = new String(buffer, 0, totalBytesRead);
                        Log.d("ESALE", "totalBytesRead: " + totalBytesRead);
                        Log.d("ESALE", "data: " + data);
                        Log.d("ESALE", "sending: data received");
                        // The acknowledgement byte is written before the listener is notified,
                        // once per burst.
                        out.write(0xAA); // data received
                        notifyBarcodeReceived(data, null);
                    }
                    // A return of -1 means the remote side closed the stream, so reading stops
                    // after any final bytes have been delivered.
                    if (bytesRead < 0) {
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.d("ESALE", "finished reading data");
        }
    }
}
