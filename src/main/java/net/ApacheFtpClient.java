/*
 * Implements the FtpClient operations on Apache Commons Net's FTPClient. The constructor
 * configures timeouts, the listing parser and login defaults. connect opens the control
 * connection, trying an alternate host if the first attempt fails, and picks passive or active
 * data mode; login then authenticates and switches to binary transfers. The listing, size, delete,
 * directory and transfer methods first reset the inherited mErrorCode to NONE and set a code on
 * some failures, so callers read mErrorCode after a false, null or -1 result. Transfers stream
 * through a 4096-byte buffer, stop on thread interruption, then complete the pending FTP command
 * and compare byte counts.
 */
package net;

import android.text.TextUtils;
import android.util.Log;

import helpers.Convert;
import helpers.ProgressCallback;

import io.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Proxy;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.net.ProtocolCommandEvent;
import org.apache.commons.net.ProtocolCommandListener;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileEntryParser;
import org.apache.commons.net.ftp.parser.DefaultFTPFileEntryParserFactory;
import org.apache.commons.net.ftp.parser.ParserInitializationException;

public final class ApacheFtpClient extends FtpClient {
    /**
     * Account name passed to the three-argument login; the constructor sets it to the resolved
     * user name.
     */
    private String mAccount;
    /**
     * Commons Net client that every operation goes through; it is created once in the constructor
     * and reused across connect and disconnect cycles.
     */
    private FTPClient mFtp;
    /**
     * Logger attached to mFtp in connect and removed again on a failed connect or in disconnect,
     * so the same listener is not registered twice across reconnects.
     */
    private FTPLogger mFtpLogger;
    /**
     * Chosen at construction and applied in connect after each successful socket connection.
     */
    private boolean mPassiveMode;

    // Falls back to the Unix listing parser when the server's system type is not recognized.
    private final class FTPFileEntryParserFactory
            extends DefaultFTPFileEntryParserFactory {
        protected FTPFileEntryParserFactory() {
        }

        /**
         * The key is whatever Commons Net passes to choose a parser, typically the server's system
         * type. Any key that the default factory rejects with ParserInitializationException gets
         * the Unix parser instead of failing the listing.
         */
        public FTPFileEntryParser createFileEntryParser(String key) {
            try {
                return super.createFileEntryParser(key);
            } catch (ParserInitializationException e) {
                return createUnixFTPEntryParser();
            }
        }
    }

    // Logs the control connection traffic, masking the password.
    private final class FTPLogger implements ProtocolCommandListener {
        /**
         * Shared by both callbacks, so a sent command and a received reply logged from different
         * threads do not interleave their lines.
         */
        private final Object mLock;

        protected FTPLogger() {
            this.mLock = new Object();
        }

        public void protocolCommandSent(ProtocolCommandEvent event) {
            // Level 3 is Android's DEBUG level; when it is disabled, nothing is formatted or
            // locked.
            if (Log.isLoggable(FtpClient.TAG, 3)) {
                synchronized (this.mLock) {
                    if ("PASS".equalsIgnoreCase(event.getCommand())) {
                        // The trimmed message is "PASS " followed by the password, so subtracting
                        // the five prefix characters leaves one star per password character: "PASS
                        // secret" is 11 characters and logs as "PASS ******".
                        char[] arr$ = new char[(event.getMessage().trim().length() - 5)];
                        Arrays.fill(arr$, '*');
                        Log.d(FtpClient.TAG, "PASS " + new String(arr$));
                    } else {
                        Log.d(FtpClient.TAG, event.getMessage());
                    }
                }
            }
        }

        public void protocolReplyReceived(ProtocolCommandEvent event) {
            if (Log.isLoggable(FtpClient.TAG, 3)) {
                synchronized (this.mLock) {
                    Log.d(FtpClient.TAG, event.getMessage());
                }
            }
        }
    }

    public ApacheFtpClient(String server, String altServer, String username, String password, int port, boolean passiveMode) {
        // Rejects out-of-range ports early, before any FTPClient is created.
        if (port < 0 || port > 65535) {
            throw new IllegalArgumentException("Port must be between 0 and 65535");
        }
        this.mFtp = new FTPClient();
        this.mFtpLogger = new FTPLogger();
        // Forces a direct socket even if the platform has a default proxy configured.
        this.mFtp.setProxy(Proxy.NO_PROXY);
        // Data transfers time out after 30 seconds without data; opening the control connection
        // may take up to 60 seconds.
        this.mFtp.setDataTimeout(30000);
        this.mFtp.setConnectTimeout(60000);
        this.mFtp.setAutodetectUTF8(true);
        // Disabling remote verification lets the data connection come from a different address
        // than the control connection, which some servers behind NAT produce.
        this.mFtp.setRemoteVerificationEnabled(false);
        this.mFtp.setParserFactory(new FTPFileEntryParserFactory());
        // Null arguments fall back to an anonymous login on localhost; a null altServer simply
        // disables the fallback host in connect.
        this.mServer = server == null ? "localhost" : server;
        this.mAltServer = altServer;
        this.mUsername = username == null ? "anonymous" : username;
        this.mPassword = password == null ? "anonymous@anonymous.net" : password;
        this.mAccount = this.mUsername;
        this.mPort = port;
        this.mPassiveMode = passiveMode;
    }

    public boolean isConnected() {
        return this.mFtp != null && this.mFtp.isConnected();
    }

    public boolean connect() {
        this.mErrorCode = ErrorCode.NONE;
        try {
            // The listener is added before connecting so the server greeting is logged as well.
            this.mFtp.addProtocolCommandListener(this.mFtpLogger);
            try {
                this.mFtp.connect(this.mServer, this.mPort);
            } catch (IOException ex) {
                // Retries the alternate host only when one is configured and differs from the
                // primary; otherwise the first failure propagates to the outer handler.
                if (this.mAltServer == null || this.mAltServer.equals(this.mServer)) {
                    throw ex;
                }
                this.mFtp.connect(this.mAltServer, this.mPort);
            }
            // These socket settings need a connected socket, so they come after connect. The data
            // mode is set here too, because Commons Net resets its data connection mode on each
            // connect.
            this.mFtp.setTcpNoDelay(true);
            this.mFtp.setSoTimeout(30000);
            if (this.mPassiveMode) {
                this.mFtp.enterLocalPassiveMode();
            } else {
                this.mFtp.enterLocalActiveMode();
            }
            return true;
        } catch (IOException ioe) {
            // UnknownHostException means name resolution failed; every other IOException is
            // reported as an unreachable host.
            if (ioe instanceof UnknownHostException) {
                this.mErrorCode = ErrorCode.HOST_UNKNOWN;
            } else {
                this.mErrorCode = ErrorCode.HOST_UNREACHABLE;
            }
            ioe.printStackTrace();
            // Removes the listener explicitly because disconnect only cleans up when isConnected
            // is true, which may not hold after a failed connect.
            this.mFtp.removeProtocolCommandListener(this.mFtpLogger);
            disconnect();
            return false;
        }
    }

    public boolean login() {
        try {
            // The account is sent only if the server asks for one after the password.
            if (this.mFtp.login(this.mUsername, this.mPassword, this.mAccount)) {
                // Type 2 is Commons Net's binary file type, so transfers are byte-for-byte. If the
                // server refuses it, the session is logged out rather than left logged in.
                if (this.mFtp.setFileType(2)) {
                    return true;
                }
                this.mFtp.logout();
                return false;
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return false;
    }

    public void disconnect() {
        if (isConnected()) {
            try {
                // The inner finally closes the socket even when logout throws; the outer finally
                // detaches the logger whether or not either call failed.
                try {
                    this.mFtp.logout();
                } finally {
                    this.mFtp.disconnect();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } finally {
                this.mFtp.removeProtocolCommandListener(this.mFtpLogger);
            }
        }
    }

    public void setEncoding(String encoding) {
        this.mFtp.setControlEncoding(encoding);
    }

    /**
     * Sends OPTS with an optional value, for example "OPTS UTF8 ON". Only reply 200 counts as
     * success; an IOException leaves replyCode at 0 and yields false.
     */
    public boolean setOption(String option, Object value) {
        this.mErrorCode = ErrorCode.NONE;
        boolean success = true;
        int replyCode = 0;
        try {
            if (value == null) {
                replyCode = this.mFtp.sendCommand("OPTS " + option);
            } else {
                replyCode = this.mFtp.sendCommand(String.format("OPTS %s %s", new Object[]{option, value}));
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        if (replyCode != 200) {
            success = false;
        }
        return success;
    }

    /**
     * Returns bare entry names, or null for an empty path or a failed listing, leaving mErrorCode
     * at NONE in the second case.
     */
    public ArrayList<String> list(String remotePath, String filter) {
        this.mErrorCode = ErrorCode.NONE;
        if (TextUtils.isEmpty(remotePath)) {
            this.mErrorCode = ErrorCode.INVALID_PATH;
            return null;
        }
        // The filter is appended directly, so the path must already end in a separator, for
        // example "/pub/" plus "*.txt".
        if (filter != null) {
            remotePath = remotePath + filter;
        }
        FTPFile[] ftpFiles = null;
        try {
            ftpFiles = this.mFtp.listFiles(remotePath);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        if (ftpFiles == null) {
            return null;
        }
        ArrayList<String> fileList = new ArrayList(ftpFiles.length);
        for (FTPFile ftpFile : ftpFiles) {
            // With the "*.*" filter only regular files are kept; other filters keep directories
            // and links as well.
            if (!("*.*".equals(filter) && !ftpFile.isFile())) {
                String fileName = ftpFile.getName();
                // Some servers return paths rather than names; everything up to the last slash is
                // dropped, so "pub/a.txt" becomes "a.txt".
                int charIndex = fileName.lastIndexOf('/');
                if (!(charIndex == -1 || charIndex + 1 > fileName.length())) {
                    fileName = fileName.substring(charIndex + 1);
                }
                // The current and parent directory entries are never returned.
                if (!(".".equals(fileName) || "..".equals(fileName))) {
                    fileList.add(fileName);
                }
            }
        }
        return fileList;
    }

    /**
     * Same name handling as list, but uses the server's name-only listing, so no file-type
     * filtering is possible here.
     */
    public ArrayList<String> listNames(String remotePath) {
        this.mErrorCode = ErrorCode.NONE;
        if (TextUtils.isEmpty(remotePath)) {
            this.mErrorCode = ErrorCode.INVALID_PATH;
            return null;
        }
        String[] fileNames = null;
        try {
            fileNames = this.mFtp.listNames(remotePath);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        if (fileNames == null) {
            return null;
        }
        ArrayList<String> fileList = new ArrayList(fileNames.length);
        for (String fileName : fileNames) {
            int charIndex = fileName.lastIndexOf('/');
            if (!(charIndex == -1 || charIndex + 1 > fileName.length())) {
                fileName = fileName.substring(charIndex + 1);
            }
            if (!(".".equals(fileName) || "..".equals(fileName))) {
                fileList.add(fileName);
            }
        }
        return fileList;
    }

    public boolean createDirectory(String remotePath) {
        this.mErrorCode = ErrorCode.NONE;
        if (TextUtils.isEmpty(remotePath)) {
            this.mErrorCode = ErrorCode.INVALID_PATH;
            return false;
        }
        // Drops one trailing slash, so "backup/" is created as "backup".
        if (remotePath.endsWith("/")) {
            remotePath = remotePath.substring(0, remotePath.length() - 1);
        }
        try {
            return this.mFtp.makeDirectory(remotePath);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the size in bytes from the SIZE command, or -1 with mErrorCode set from the reply
     * code. An IOException is treated as reply code 0, which maps to UNKNOWN.
     */
    public long getFileSize(String remoteFilename) {
        this.mErrorCode = ErrorCode.NONE;
        if (TextUtils.isEmpty(remoteFilename)) {
            this.mErrorCode = ErrorCode.INVALID_PATH;
            return -1;
        }
        int replyCode;
        try {
            replyCode = this.mFtp.sendCommand("SIZE " + remoteFilename);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            replyCode = 0;
        }
        if (replyCode != 213) {
            setErrorResult(replyCode);
            return -1;
        }
        // Reply is "213 <size>"
        return Convert.toInt64(this.mFtp.getReplyString().trim().substring(4), -1);
    }

    public boolean removeFile(String remoteFilename) {
        this.mErrorCode = ErrorCode.NONE;
        if (TextUtils.isEmpty(remoteFilename)) {
            this.mErrorCode = ErrorCode.INVALID_PATH;
            return false;
        }
        try {
            return this.mFtp.deleteFile(remoteFilename);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return false;
        }
    }

    /**
     * Rejects a missing local file with INVALID_PATH. When overwrite is false and getFileExists
     * reports the remote path as present, it fails with FILE_OVERWRITE instead of transferring.
     */
    public boolean uploadFile(String localFilename, String remotePath, ProgressCallback progress, boolean overwrite) {
        boolean z = false;
        this.mErrorCode = ErrorCode.NONE;
        if (TextUtils.isEmpty(localFilename) || TextUtils.isEmpty(remotePath)) {
            this.mErrorCode = ErrorCode.INVALID_PATH;
            return false;
        }
        File localFile = new File(localFilename);
        if (!localFile.exists()) {
            this.mErrorCode = ErrorCode.INVALID_PATH;
            return false;
        } else if (overwrite || !getFileExists(remotePath)) {
            InputStream input = null;
            OutputStream output = null;
            try {
                // Opens the STOR data connection; a null stream means the server did not accept
                // the transfer.
                output = this.mFtp.storeFileStream(remotePath);
                if (output == null) {
                    this.mErrorCode = ErrorCode.DATA_CONN_FAILURE;
                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException e2) {
                        }
                    }
                    return false;
                }
                input = new FileInputStream(localFile);
                long totalBytesRead = 0;
                byte[] buffer = new byte[4096];
                Thread thread = Thread.currentThread();
                while (true) {
                    int bytesRead = input.read(buffer);
                    if (bytesRead == -1) {
                        break;
                    } else if (thread.isInterrupted()) {
                        this.mFtp.abort();
                        this.mErrorCode = ErrorCode.TRANSFER_ABORTED;
                        if (input != null) {
                            try {
                                input.close();
                            } catch (IOException e3) {
                            }
                        }
                        if (output != null) {
                            try {
                                output.close();
                            } catch (IOException e4) {
                            }
                        }
                        return false;
                    } else {
                        output.write(buffer, 0, bytesRead);
                        totalBytesRead += (long) bytesRead;
                        if (progress != null) {
                            // Percent is based on the local file length: 2048 of 8192 bytes
                            // reports 25. An empty file reads -1 at once and never reaches this
                            // division.
                            progress.onProgressChanged((int) ((100 * totalBytesRead) / localFile.length()));
                        }
                    }
                }
                // Closing the output stream ends the data connection, which the server needs
                // before it sends the final transfer reply.
                output.flush();
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e5) {
                    }
                }
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e6) {
                    }
                }
            } catch (IOException ioe) {
                this.mErrorCode = ErrorCode.DATA_UPLOAD;
                ioe.printStackTrace();
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e7) {
                    }
                }
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e8) {
                    }
                }
            } catch (Throwable th) {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e9) {
                    }
                }
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e10) {
                    }
                }
                throw th;
            }
            // Reached after the copy loop ends normally and also after an IOException in it.
            // Commons Net requires completePendingCommand after storeFileStream before any other
            // command is sent.
            try {
                if (this.mFtp.completePendingCommand()) {
                    // Verifies the upload by comparing SIZE with the local length; on a mismatch
                    // the partial remote file is deleted and FILE_CORRUPTED is set.
                    long serverFileLength = getFileSize(remotePath);
                    if (localFile.length() != serverFileLength) {
                        this.mFtp.deleteFile(remotePath);
                        this.mErrorCode = ErrorCode.FILE_CORRUPTED;
                    } else {
                        z = true;
                    }
                    return z;
                }
                this.mErrorCode = ErrorCode.COMMAND_FAILURE;
                return false;
            } catch (IOException e11) {
                e11.printStackTrace();
                return false;
            }
        } else {
            this.mErrorCode = ErrorCode.FILE_OVERWRITE;
            return false;
        }
    }

    /**
     * The remote size is fetched first. It sets the error code when it returns -1 and supplies
     * both the free-space check and the final length check.
     */
    public boolean downloadFile(String remoteFilename, String localFilename, ProgressCallback progress, boolean overwrite) {
        boolean z = false;
        this.mErrorCode = ErrorCode.NONE;
        if (TextUtils.isEmpty(localFilename) || TextUtils.isEmpty(remoteFilename)) {
            this.mErrorCode = ErrorCode.INVALID_PATH;
            return false;
        }
        long fileLength = getFileSize(remoteFilename);
        if (fileLength == -1) {
            return false;
        }
        File localFile = new File(localFilename);
        // Fails with NOT_ENOUGH_SPACE before opening any data connection when the remote size
        // exceeds the free space reported for the target location.
        if (fileLength > FileUtils.getFreeSpace(localFile)) {
            this.mErrorCode = ErrorCode.NOT_ENOUGH_SPACE;
            return false;
        } else if (overwrite || !localFile.exists()) {
            // Creates missing parent directories so the FileOutputStream can be opened.
            File parent = localFile.getParentFile();
            if (!(parent == null || parent.exists())) {
                parent.mkdirs();
            }
            InputStream input = null;
            OutputStream output = null;
            try {
                // Opens the RETR data connection; a null stream means the server refused to send
                // the file.
                input = this.mFtp.retrieveFileStream(remoteFilename);
                if (input == null) {
                    this.mErrorCode = ErrorCode.DATA_CONN_FAILURE;
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e2) {
                        }
                    }
                    return false;
                }
                output = new FileOutputStream(localFile);
                long totalBytesRead = 0;
                byte[] buffer = new byte[4096];
                Thread thread = Thread.currentThread();
                while (true) {
                    int bytesRead = input.read(buffer);
                    if (bytesRead == -1) {
                        break;
                    } else if (thread.isInterrupted()) {
                        this.mFtp.abort();
                        this.mErrorCode = ErrorCode.TRANSFER_ABORTED;
                        if (output != null) {
                            try {
                                output.close();
                            } catch (IOException e3) {
                            }
                        }
                        if (input != null) {
                            try {
                                input.close();
                            } catch (IOException e4) {
                            }
                        }
                        return false;
                    } else {
                        output.write(buffer, 0, bytesRead);
                        totalBytesRead += (long) bytesRead;
                        if (progress != null) {
                            // Percent is based on the remote size: 512 of 2048 bytes reports 25.
                            progress.onProgressChanged((int) ((100 * totalBytesRead) / fileLength));
                        }
                    }
                }
                output.flush();
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e5) {
                    }
                }
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e6) {
                    }
                }
            } catch (IOException ioe) {
                this.mErrorCode = ErrorCode.DATA_DOWNLOAD;
                ioe.printStackTrace();
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e7) {
                    }
                }
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e8) {
                    }
                }
            } catch (Throwable th) {
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e9) {
                    }
                }
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e10) {
                    }
                }
                throw th;
            }
            try {
                // A failed final reply deletes the local copy. An IOException here is only
                // printed, and the length check below still runs.
                if (!this.mFtp.completePendingCommand()) {
                    localFile.delete();
                    this.mErrorCode = ErrorCode.COMMAND_FAILURE;
                    return false;
                }
            } catch (IOException e112) {
                e112.printStackTrace();
            }
            // A length differing from the earlier SIZE result marks the download FILE_CORRUPTED,
            // but the local file is kept.
            if (localFile.length() != fileLength) {
                this.mErrorCode = ErrorCode.FILE_CORRUPTED;
            } else {
                z = true;
            }
            return z;
        } else {
            this.mErrorCode = ErrorCode.FILE_OVERWRITE;
            return false;
        }
    }

    /**
     * Maps an FTP reply code to an ErrorCode: 550 becomes ACCESS_DENIED, 421 SERVICE_UNAVAILABLE,
     * and 0 (used for an IOException) or any unlisted code becomes UNKNOWN.
     */
    private void setErrorResult(int statusCode) {
        switch (statusCode) {
            case 425:
            case 451:
                this.mErrorCode = ErrorCode.DATA_CONN_FAILURE;
                return;
            case 426:
                this.mErrorCode = ErrorCode.TRANSFER_ABORTED;
                return;
            case 450:
            case 550:
                this.mErrorCode = ErrorCode.ACCESS_DENIED;
                return;
            case 452:
            case 552:
                this.mErrorCode = ErrorCode.NOT_ENOUGH_SPACE;
                return;
            case 500:
            case 502:
            case 504:
                this.mErrorCode = ErrorCode.INVALID_COMMAND;
                return;
            case 501:
            case 551:
            case 553:
                this.mErrorCode = ErrorCode.INVALID_PARAMETER;
                return;
            case 503:
                this.mErrorCode = ErrorCode.INVALID_COMMAND_SEQ;
                return;
            case 530:
                this.mErrorCode = ErrorCode.NOT_LOGGED_IN;
                return;
            case 532:
                this.mErrorCode = ErrorCode.NEED_ACCOUNT;
                return;
            case 421:
                this.mErrorCode = ErrorCode.SERVICE_UNAVAILABLE;
                return;
            default:
                this.mErrorCode = ErrorCode.UNKNOWN;
                return;
        }
    }
}
