package devices;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Stand-in for a network printer (the app's "network printer" interface, raw bytes over TCP), a
 * device that can't be had here. It listens on this machine and appends every byte that a
 * connection sends to a file, one connection after another.
 *
 * Run: java -cp target/classes devices.PrinterStandIn PORT FILE
 */
public final class PrinterStandIn extends DeviceStandIn {
    public PrinterStandIn(int port, File file) throws IOException {
        super(port, file);
    }

    @Override
    protected void serve(Socket socket) throws IOException {
        try (InputStream in = socket.getInputStream();
             OutputStream out = new FileOutputStream(mFile, true)) {
            in.transferTo(out);
        }
    }

    public static void main(String[] args) throws IOException {
        new PrinterStandIn(Integer.parseInt(args[0]), new File(args[1])).run();
    }
}
