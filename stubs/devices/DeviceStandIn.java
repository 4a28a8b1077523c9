package devices;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * What the stand-ins for network devices share: a server socket on this machine, whose
 * connections are served one after another, and the file that they write what they get to.
 */
public abstract class DeviceStandIn implements Runnable {
    protected final ServerSocket mServer;
    protected final File mFile;

    /** Port 0 takes any free port. */
    protected DeviceStandIn(int port, File file) throws IOException {
        mServer = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        mFile = file;
    }

    public int getPort() {
        return mServer.getLocalPort();
    }

    /** Serves on a daemon thread. */
    public void start() {
        Thread thread = new Thread(this, getClass().getSimpleName());
        thread.setDaemon(true);
        thread.start();
    }

    public void close() throws IOException {
        mServer.close();
    }

    @Override
    public void run() {
        while (!mServer.isClosed()) {
            try (Socket socket = mServer.accept()) {
                serve(socket);
            } catch (IOException ex) {
                if (!mServer.isClosed()) ex.printStackTrace();
            }
        }
    }

    /** Serves one connection until it ends. */
    protected abstract void serve(Socket socket) throws IOException;
}
