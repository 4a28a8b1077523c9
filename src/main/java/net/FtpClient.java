/*
 * Declares the shared contract for FTP clients: subclasses supply connection, login, directory,
 * listing and transfer operations, while this base class derives a few helpers from them. Server,
 * alternate server, credentials, port and the last error code are held in protected fields for
 * subclasses to use. Callers must connect and log in through the subclass methods before
 * transfers.
 */
package net;

import helpers.ProgressCallback;

import java.util.ArrayList;

public abstract class FtpClient {
    protected static final String TAG = "FtpClient";
    protected enum ErrorCode { NONE, HOST_UNKNOWN, HOST_UNREACHABLE, DATA_CONN_FAILURE, INVALID_COMMAND_SEQ, INVALID_PARAMETER, INVALID_RESPONSE, INVALID_COMMAND, INVALID_PATH, FILE_OVERWRITE, COMMAND_FAILURE, RESPONSE_FAILURE, DATA_UPLOAD, DATA_DOWNLOAD, NOT_ENOUGH_SPACE, NOT_LOGGED_IN, NEED_ACCOUNT, SERVICE_UNAVAILABLE, TRANSFER_ABORTED, ACCESS_DENIED, FILE_CORRUPTED, UNKNOWN }
    public abstract boolean connect(); 
    public abstract void disconnect(); 
    public abstract boolean isConnected(); 
    public abstract boolean login(); 
    public abstract boolean createDirectory(String newDirectory); 
    public abstract boolean removeFile(String fileName); 
    public abstract long getFileSize(String fileName); 
    /**
     * A file counts as present when getFileSize returns 0 or more, so implementations must return
     * -1 (or lower) for a missing file; an empty file of size 0 still exists.
     */
    public boolean getFileExists(final String fileName) { return (getFileSize(fileName) > -1); } 
    public abstract void setEncoding(String encoding); 
    public abstract boolean setOption(String name, Object value); 
    public abstract ArrayList<String> listNames(String path); 
    public abstract ArrayList<String> list(String path, String searchPattern); 
    public abstract boolean uploadFile(String localFile, String remoteFile, ProgressCallback callback, boolean useApi); 
    /**
     * Passes true for useApi, so a three-argument upload behaves exactly like the four-argument
     * form with useApi set.
     */
    public boolean uploadFile(final String localFile, final String remoteFile, ProgressCallback callback) { return uploadFile(localFile, remoteFile, callback, true); } 
    public abstract boolean downloadFile(String localFile, String remoteFile, ProgressCallback callback, boolean useApi); 
    public boolean downloadFile(final String localFile, final String remoteFile, ProgressCallback callback) { return downloadFile(localFile, remoteFile, callback, true); } 
    /**
     * Prefixes the enum constant name, for example ACCESS_DENIED gives "ERR_ACCESS_DENIED"; if no
     * code has been stored yet, string concatenation yields "ERR_null".
     */
    public String getLastError() { return "ERR_" + mErrorCode; } 
    protected String mServer; 
    protected String mAltServer; 
    protected String mUsername; 
    protected String mPassword; 
    protected int mPort; 
    protected ErrorCode mErrorCode; }
