/*
 * Barcode reader for a scanner on a serial port that is switched on and triggered through control
 * files. The constructor powers the scanner on, opens and closes the port once at 9600 baud
 * through SerialPort, then starts SerialReader, which polls the port every 100 ms and delivers
 * each read as an ASCII string. Scans are started from key events: onKeyUp writes the scan control
 * file, and isTakingKeyEvents follows the enabled state. release stops the thread and turns
 * scanning and power off.
 */
package barcode;

import android.content.Context;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.evlania.serialport.SerialPort;

import helpers.LogFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

final class SenterBarcodeReader extends BarcodeReader {

    private File mPowerControl;
    private File mScanControl;
    private SerialReader mSerialReader;

    public SenterBarcodeReader(Context context) {
        super(context);

        mPowerControl = new File("/sys/devices/platform/scan_se955/power_status");
        mScanControl = new File("/sys/devices/platform/scan_se955/start_scan");
        write(mPowerControl, "on");
        File port = new File("/dev/ttyHS1");
        try {
            SerialPort serialPort = SerialPort.getInstance();
            serialPort.openSerialPort(port, 9600);
            serialPort.closeSerialPort();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mSerialReader = new SerialReader(port);
        mSerialReader.setPriority(Thread.NORM_PRIORITY - 1);
        mSerialReader.start();
    }

    @Override
    public boolean onKeyUp(int i, KeyEvent keyEvent) {
        switch (i) {
            case 221:
                // scan key starts scanning
                write(mScanControl, "on");
                return true;
            // Key 222 returns true with no action, so it is reported as handled.
            case 222:
                return true;
        }
        return super.onKeyUp(i, keyEvent);
    }

    @Override
    public boolean isTakingKeyEvents() {
        return isEnabled();
    }

    @Override
    public void release() {
        // The body runs once: mSerialReader is nulled, so a second call, such as the one from
        // finalize, skips the control writes.
        if (mSerialReader != null) {
            mSerialReader.interrupt();
            mSerialReader = null;
            write(mScanControl, "off");
            write(mPowerControl, "off");
        }
    }

    /**
     * Writes value as ASCII to the file. Errors are printed and otherwise ignored, so callers
     * cannot tell whether a control write took effect.
     */
    private static void write(File file, String value) {
        if (file == null || value == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(value.getBytes("US-ASCII"));
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    private final class SerialReader extends Thread {

        private File mSerialPort;

        public SerialReader(File serialPort) {
            mSerialPort = serialPort;
        }

        @Override
        public void run() {
            FileInputStream in = null;
            try {
                in = new FileInputStream(mSerialPort);
                byte[] buffer = new byte[128];
                int count;
                String barcode;
                while (!isInterrupted()) {
                    // Reads only when bytes are available, so the loop does not block in read and
                    // checks for an interrupt about every 100 ms.
                    if (in.available() > 0) {
                        count = in.read(buffer);
                        if (count == -1) {
                            break;
                        }
                        if (count > 0) {
                            // Each read becomes one barcode of up to 128 bytes, so a scan split
                            // across two reads is delivered as two strings.
                            barcode = new String(buffer, 0, count, "US-ASCII");
                            notifyBarcodeReceived(barcode, null);
                        }
                    }
                    SystemClock.sleep(100);
                }
            } catch (IOException e) {
                e.printStackTrace();
                LogFile.log(e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
        }
    }
}
