package devices;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in for a network printer (the app's "network printer" interface, raw bytes over TCP), a
 * device that can't be had here. It listens on this machine and appends every byte that a
 * connection sends to a file, one connection after another.
 *
 * Run: java -cp target/classes devices.PrinterStandIn PORT FILE
 */
public final class PrinterStandIn implements Runnable {
    private final ServerSocket mServer;
    private final File mFile;

    /** Port 0 takes any free port. */
    public PrinterStandIn(int port, File file) throws IOException {
        mServer = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        mFile = file;
    }

    public int getPort() {
        return mServer.getLocalPort();
    }

    /** Serves on a daemon thread. */
    public void start() {
        Thread thread = new Thread(this, "PrinterStandIn");
        thread.setDaemon(true);
        thread.start();
    }

    public void close() throws IOException {
        mServer.close();
    }

    @Override
    public void run() {
        while (!mServer.isClosed()) {
            try (Socket socket = mServer.accept();
                 InputStream in = socket.getInputStream();
                 OutputStream out = new FileOutputStream(mFile, true)) {
                in.transferTo(out);
            } catch (IOException ex) {
                if (!mServer.isClosed()) ex.printStackTrace();
            }
        }
    }

    public static void main(String[] args) throws IOException {
        new PrinterStandIn(Integer.parseInt(args[0]), new File(args[1])).run();
    }
}
