/*
 * Carries out the FtpClient operations by sending HTTP POST requests whose "Action" header (GET,
 * PUT, HEAD or DELETE) names the operation. connect builds a DefaultHttpClient with timeouts and
 * probes the primary server, then the alternate one; the first that answers is stored in
 * mCurrentServer. Every later request uses that host, so connect must have returned true before
 * any other operation is called. Each operation resets mErrorCode, builds an http URI from
 * mCurrentServer, mPort and the path, checks the status line, maps non-200 codes through
 * setErrorResult and releases the response entity in a finally block. Uploads stream through
 * UploadEntity, and both transfers report percentage progress and stop when the calling thread is
 * interrupted.
 */
package net;

import android.text.TextUtils;
import android.util.Log;

import helpers.ProgressCallback;

import io.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.AbortableHttpRequest;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

/**
 * FTP-like client over HTTP. This client is not a real (definition based) HTTP
 * FTP client. It simply performs the different actions by the means of HTTP
 * POST requests carrying an "Action" header.
 */
final class HttpFtpClient extends FtpClient {

    /**
     * Host that answered the probe in connect; used as the host of every request URI and cleared
     * by disconnect so a reconnect probes again.
     */
    private String mCurrentServer;
    /**
     * Null whenever disconnected. isConnected tests only this field, so a non-null client is what
     * the class counts as a connection.
     */
    private DefaultHttpClient mHttpClient;
    /**
     * Preemptive Basic authorization header, built once in the constructor from the credentials
     * and added to every request; it stays null when no username is given.
     */
    private Header mAuthHeader;

    /**
     * Only stores settings and builds the auth header; no network traffic happens until connect.
     * The port check is inclusive, so 0 and 65535 are both accepted, and a null server falls back
     * to "localhost".
     */
    public HttpFtpClient(String server, String altServer, String username, String password, int port) {

        // Check port is correct
        if (port < 0 || port > 65535)
            throw new IllegalArgumentException("Port must be between 0 and 65535");

        // Sets members
        mServer = (server != null ? server : "localhost");
        // May be null, in which case connect tries the primary server only.
        mAltServer = altServer;
        mUsername = username;
        mPassword = password;
        mPort = port;

        // Sets authorization header
        if (username != null)
            mAuthHeader =
                BasicScheme.authenticate(
                    new UsernamePasswordCredentials(mUsername, mPassword), "US-ASCII", false);
    }

    /**
     * Does not check reachability: after a successful connect this stays true until disconnect,
     * even if the server stops answering.
     */
    @Override
    public boolean isConnected() {
        // Connected as long as an HTTP client exists
        return mHttpClient != null;
    }

    /**
     * Builds a fresh client on every call. If the primary fails, the alternate is tried only when
     * it is non-null and differs from the primary. If both fail, disconnect drops the client so
     * false is returned, and mErrorCode keeps the result of the last probe.
     */
    @Override
    public boolean connect() {

        // Set time-out parameters
        mHttpClient = new DefaultHttpClient();
        final HttpParams params = mHttpClient.getParams();
        // Times are in milliseconds: 60 s to open a connection, 30 s of socket inactivity while
        // reading, and 60 s to obtain a connection from the connection manager.
        HttpConnectionParams.setConnectionTimeout(params, 60000);
        HttpConnectionParams.setSoTimeout(params, 30000);
        ConnManagerParams.setTimeout(params, 60000);

        // Verifies hosts
        if (!isServerAvailable(mServer))
            if ((mAltServer == null) || mAltServer.equals(mServer)
                || !isServerAvailable(mAltServer)) {
                // The client exists at this point, so disconnect passes its isConnected check and
                // actually shuts the client down.
                disconnect();
            }

        // False only when disconnect ran above; otherwise mCurrentServer holds the server that
        // answered.
        return isConnected();
    }

    @Override
    public void disconnect() {

        // Make sure we are connected
        if (!isConnected())
            return;

        // Shutting down the connection manager closes its pooled connections; the client cannot be
        // reused, so the field is cleared and connect must build a new one.
        mHttpClient.getConnectionManager().shutdown();
        mHttpClient = null;
        mCurrentServer = null;
    }

    /**
     * Returns the entry names the server reports for a folder, or null with mErrorCode set on any
     * failure. A path without a trailing slash is cut back at its last slash, so "/a/b/c.txt"
     * becomes "/a/b" and "file" becomes "". A non-null fileFormat is sent as the query
     * "filter=<fileFormat>".
     */
    @Override
    public ArrayList<String> list(String remoteFolder, String fileFormat) {
        mErrorCode = ErrorCode.NONE;

        // Check path is correct
        if (TextUtils.isEmpty(remoteFolder)) {
            mErrorCode = ErrorCode.INVALID_PATH;
            return null;
        }

        // Trim remote folder if needed (remove last path segment)
        if (!remoteFolder.endsWith("/"))
            remoteFolder = remoteFolder.substring(0, Math.max(remoteFolder.lastIndexOf('/'), 0));

        String data;
        final ArrayList<String> strings;
        BufferedReader reader = null;
        HttpEntity entity = null;

        try {
            // The multi-argument URI constructor quotes illegal characters in the path and query,
            // for example spaces, instead of rejecting them.
            final URI uri =
                new URI("http", null, mCurrentServer, mPort, remoteFolder, fileFormat != null ? "filter="
                    + fileFormat : null, null);
            if (Log.isLoggable(TAG, Log.DEBUG))
                Log.d(TAG, "GET " + uri.toASCIIString());

            final HttpPost request = new HttpPost(uri);
            // The server picks the operation from this header, not from the HTTP method, which is
            // always POST.
            request.addHeader("Action", "GET");
            request.addHeader(mAuthHeader);

            // Network failures surface as IOException from execute and are mapped to error codes
            // in the catch clauses below.
            final HttpResponse response = mHttpClient.execute(request);
            if (response == null) {
                mErrorCode = ErrorCode.INVALID_RESPONSE;
                return null;
            }

            // Get HTTP entity from answer.
            entity = response.getEntity();

            // Output response if needed
            final StatusLine status = response.getStatusLine();
            if (status == null) {
                mErrorCode = ErrorCode.INVALID_RESPONSE;
                return null;
            }
            if (Log.isLoggable(TAG, Log.DEBUG))
                Log.d(TAG, status.toString());

            // Check status is correct
            final int statusCode = status.getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                setErrorResult(statusCode);
                return null;
            }
            // The entity is checked only after the status, so a non-200 answer without a body is
            // still reported through setErrorResult.
            if (entity == null) {
                mErrorCode = ErrorCode.INVALID_RESPONSE;
                return null;
            }

            // Prepare to read the file list result
            strings = new ArrayList<String>(12);
            // The server names the list's charset in the Content-Encoding header.
            final Header encoding = entity.getContentEncoding();
            // Without that header the reader falls back to HTTP.DEFAULT_CONTENT_CHARSET, which is
            // ISO-8859-1.
            reader =
                new BufferedReader(new InputStreamReader(entity.getContent(),
                    encoding != null ? encoding.getValue() : HTTP.DEFAULT_CONTENT_CHARSET));
            // Each non-empty line describes one entry; blank lines are skipped before any
            // splitting.
            while ((data = reader.readLine()) != null) {
                if (data.length() == 0)
                    continue;

                // Retrieve file name and item type from tab-separated fields,
                // skipping directories ("D") when listing names only
                String[] temp = data.split("\t", -1);
                // The first field is the name and the second the type. Split with limit -1 keeps
                // trailing empty fields, so "a.txt\t" gives ["a.txt", ""]. Only listNames passes
                // "*.*", so only it drops "D" entries (any case): "docs\tD" is skipped there but
                // returned by list(folder, "*.txt").
                if ("D".equalsIgnoreCase(temp[1]) && "*.*".equals(fileFormat))
                    continue;

                // Retrieve file name by stripping any path at its beginning
                String name = temp[0];
                // For example "/a/b/c.txt\tF" yields "c.txt"; a name without a slash is kept as
                // is.
                int pos = name.lastIndexOf('/');
                if (pos != -1)
                    name = name.substring(pos + 1);
                // The check runs after stripping, so "/a/.." is dropped as well as "..".
                if (".".equals(name) || "..".equals(name))
                    continue;
                if (Log.isLoggable(TAG, Log.DEBUG))
                    Log.d(TAG, data);

                // Add item to list
                strings.add(name);
            }

            // Return the file list
            return strings;
        } catch (ConnectTimeoutException cte) {
            // ConnectTimeoutException is a subclass of IOException, so its clause must come first;
            // javac rejects a subclass catch placed after its superclass.
            cte.printStackTrace();
            mErrorCode = ErrorCode.RESPONSE_FAILURE;
        } catch (URISyntaxException use) {
            use.printStackTrace();
            mErrorCode = ErrorCode.COMMAND_FAILURE;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            mErrorCode = ErrorCode.COMMAND_FAILURE;
        } finally {

            // Close entity and reader
            if (entity != null)
                try {
                    // consumeContent reads any unread body so the connection can go back to the
                    // connection manager; it runs on the early returns too, since they pass
                    // through finally.
                    entity.consumeContent();
                } catch (IOException ex1) {
                    // Nothing to do
                }
            if (reader != null)
                try {
                    // Closing the reader also closes the entity's content stream it wraps.
                    reader.close();
                } catch (IOException ex2) {
                    // Nothing to do
                }
        }

        // Reached only after one of the catch clauses has set mErrorCode.
        return null;
    }

    /**
     * Passing "*.*" is what makes list skip directory entries, so this returns names of
     * non-directory entries only.
     */
    @Override
    public ArrayList<String> listNames(String remoteFolder) {

        // Use list method
        return list(remoteFolder, "*.*");
    }

    /**
     * Sends the PUT action on a folder path; true only for a 200 answer. A missing trailing slash
     * is added, so "docs" is sent as "docs/".
     */
    @Override
    public boolean createDirectory(String folder) {
        mErrorCode = ErrorCode.NONE;

        // Check folder path is correct
        if (TextUtils.isEmpty(folder)) {
            mErrorCode = ErrorCode.INVALID_PATH;
            return false;
        }

        // Trim folder if needed
        if (!folder.endsWith("/"))
            folder += "/";

        HttpEntity entity = null;

        try {
            final URI uri = new URI("http", null, mCurrentServer, mPort, folder, null, null);
            if (Log.isLoggable(TAG, Log.DEBUG))
                Log.d(TAG, "PUT " + uri.toASCIIString());

            final HttpPost request = new HttpPost(uri);
            request.addHeader("Action", "PUT");
            request.addHeader(mAuthHeader);

            final HttpResponse response = mHttpClient.execute(request);
            if (response == null) {
                mErrorCode = ErrorCode.INVALID_RESPONSE;
                return false;
            }

            // Retrieve HTTP response entity
            entity = response.getEntity();

            // Output response if needed
            final StatusLine status = response.getStatusLine();
            if (status == null) {
                mErrorCode = ErrorCode.INVALID_RESPONSE;
                return false;
            }
            if (Log.isLoggable(TAG, Log.DEBUG))
                Log.d(TAG, status.toString());

            // Check status is correct
            final int statusCode = status.getStatusCode();
            if (statusCode == HttpStatus.SC_OK)
                return true;

            // Any other status, such as 403 or 404, is translated into an error code before
            // falling through to return false.
            setErrorResult(statusCode);
        } catch (ConnectTimeoutException cte) {
            cte.printStackTrace();
            mErrorCode = ErrorCode.RESPONSE_FAILURE;
        } catch (URISyntaxException use) {
            use.printStackTrace();
            mErrorCode = ErrorCode.COMMAND_FAILURE;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            mErrorCode = ErrorCode.COMMAND_FAILURE;
        } finally {

            // Close entity
            if (entity != null)
                try {
                    entity.consumeContent();
                } catch (IOException ex) {
                    // Nothing to do
                }
        }

        return false;
    }

    /**
     * Returns the Content-Length of a 200 answer to a HEAD action, for example 2048 for
     * "Content-Length: 2048". If a 200 answer has no such header, -1 is returned with mErrorCode
     * left at NONE, which lets a caller tell it apart from a failed request.
     */
    @Override
    public long getFileSize(String remoteFile) {
        mErrorCode = ErrorCode.NONE;

        // Check path is correct
        if (TextUtils.isEmpty(remoteFile)) {
            mErrorCode = ErrorCode.INVALID_PATH;
            return -1;
        }

        HttpEntity entity = null;

        try {
            final URI uri = new URI("http", null, mCurrentServer, mPort, remoteFile, null, null);
            if (Log.isLoggable(TAG, Log.DEBUG))
                Log.d(TAG, "HEAD " + uri.toASCIIString());

            final HttpPost request = new HttpPost(uri);
            request.addHeader("Action", "HEAD");
            request.addHeader(mAuthHeader);

            final HttpResponse response = mHttpClient.execute(request);
            if (response == null) {
                mErrorCode = ErrorCode.INVALID_RESPONSE;
                return -1;
            }

            // Retrieve HTTP response entity
            entity = response.getEntity();

            // Output response if needed
            final StatusLine status = response.getStatusLine();
            if (status == null) {
                mErrorCode = ErrorCode.INVALID_RESPONSE;
                return -1;
            }
            if (Log.isLoggable(TAG, Log.DEBUG))
                Log.d(TAG, status.toString());

            // Check status is correct
            final int statusCode = status.getStatusCode();
            if (statusCode == HttpStatus.SC_OK)
                if (response.containsHeader("Content-Length"))
                    return Long.parseLong(response.getFirstHeader("Content-Length").getValue());
                else
                    return -1;

            // Reached only for non-200 statuses; the 200 branch above always returns.
            setErrorResult(statusCode);
        } catch (ConnectTimeoutException cte) {
            cte.printStackTrace();
            mErrorCode = ErrorCode.RESPONSE_FAILURE;
        } catch (URISyntaxException use) {
            use.printStackTrace();
            mErrorCode = ErrorCode.COMMAND_FAILURE;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            mErrorCode = ErrorCode.COMMAND_FAILURE;
        } finally {

            // Close entity
            if (entity != null)
                try {
                    entity.consumeContent();
                } catch (IOException ex) {
                    // Nothing to do
                }
        }

        return -1;
    }

    /**
     * Same request pattern as createDirectory, with the DELETE action on the file path; true only
     * for a 200 answer.
     */
    @Override
    public boolean removeFile(String remoteFile) {
        mErrorCode = ErrorCode.NONE;

        // Check path is correct
        if (TextUtils.isEmpty(remoteFile)) {
            mErrorCode = ErrorCode.INVALID_PATH;
            return false;
        }

        HttpEntity entity = null;

        try {
            final URI uri = new URI("http", null, mCurrentServer, mPort, remoteFile, null, null);
            if (Log.isLoggable(TAG, Log.DEBUG))
                Log.d(TAG, "DELETE " + uri.toASCIIString());

            final HttpPost request = new HttpPost(uri);
            request.addHeader("Action", "DELETE");
            request.addHeader(mAuthHeader);

            final HttpResponse response = mHttpClient.execute(request);
            if (response == null) {
                mErrorCode = ErrorCode.INVALID_RESPONSE;
                return false;
            }

            // Retrieve HTTP response entity
            entity = response.getEntity();

            // Output response if needed
            final StatusLine status = response.getStatusLine();
            if (status == null) {
                mErrorCode = ErrorCode.INVALID_RESPONSE;
                return false;
            }
            if (Log.isLoggable(TAG, Log.DEBUG))
                Log.d(TAG, status.toString());

            // Check status is correct
            final int statusCode = status.getStatusCode();
            if (statusCode == HttpStatus.SC_OK)
                return true;

            setErrorResult(statusCode);
        } catch (ConnectTimeoutException cte) {
            cte.printStackTrace();
            mErrorCode = ErrorCode.RESPONSE_FAILURE;
        } catch (URISyntaxException use) {
            use.printStackTrace();
            mErrorCode = ErrorCode.COMMAND_FAILURE;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            mErrorCode = ErrorCode.COMMAND_FAILURE;
        } finally {

            // Close entity
            if (entity != null)
                try {
                    entity.consumeContent();
                } catch (IOException ex) {
                    // Nothing to do
                }
        }

        return false;
    }

    /**
     * Streams a local file to the server with the PUT action. The local file must exist, and
     * unless overwriting is allowed a getFileExists check on the remote path must come back false;
     * both checks run before any upload request is sent.
     */
    @Override
    public boolean uploadFile(String localFile, String remoteFile, ProgressCallback callback,
        boolean allowOverwrite) {
        mErrorCode = ErrorCode.NONE;

        // Check paths are correct
        if (TextUtils.isEmpty(localFile) || TextUtils.isEmpty(remoteFile)) {
            mErrorCode = ErrorCode.INVALID_PATH;
            return false;
        }

        // Check for local file existence
        final File local = new File(localFile);
        if (!local.exists()) {
            mErrorCode = ErrorCode.INVALID_PATH;
            return false;
        }

        // Check for file overwrite
        if (!allowOverwrite && getFileExists(remoteFile)) {
            mErrorCode = ErrorCode.FILE_OVERWRITE;
            return false;
        }

        // Built outside the try block so the IOException handler can test isAborted and abort it.
        final HttpPost request = new HttpPost();
        request.addHeader("Action", "PUT");
        request.addHeader(mAuthHeader);
        HttpEntity entity = null;

        try {
            final URI uri = new URI("http", null, mCurrentServer, mPort, remoteFile, null, null);
            if (Log.isLoggable(TAG, Log.DEBUG))
                Log.d(TAG, "PUT " + uri.toASCIIString());

            request.setURI(uri);
            // The entity holds the request so its write loop can abort the request when the thread
            // is interrupted.
            request.setEntity(new UploadEntity(local, "application/octet-stream", request, callback));

            final HttpResponse response = mHttpClient.execute(request);
            if (response == null) {
                mErrorCode = ErrorCode.INVALID_RESPONSE;
                return false;
            }

            // Retrieve HTTP response entity
            entity = response.getEntity();

            // Output response if needed
            final StatusLine status = response.getStatusLine();
            if (status == null) {
                mErrorCode = ErrorCode.INVALID_RESPONSE;
                return false;
            }
            if (Log.isLoggable(TAG, Log.DEBUG))
                Log.d(TAG, status.toString());

            // Check status is correct
            final int statusCode = status.getStatusCode();
            if (statusCode == HttpStatus.SC_OK)
                return true;

            setErrorResult(statusCode);
        } catch (URISyntaxException use) {
            use.printStackTrace();
            mErrorCode = ErrorCode.COMMAND_FAILURE;
        } catch (IOException ioe) {
            // Timeouts are told apart by instanceof because they arrive as IOException here. An
            // aborted request, for example after UploadEntity saw an interrupt, is reported as
            // TRANSFER_ABORTED rather than as a command failure.
            if (ioe instanceof ConnectTimeoutException)
                mErrorCode = ErrorCode.RESPONSE_FAILURE;
            else if (request.isAborted())
                mErrorCode = ErrorCode.TRANSFER_ABORTED;
            else
                mErrorCode = ErrorCode.COMMAND_FAILURE;
            ioe.printStackTrace();

            // Aborting releases the underlying connection; the guard avoids aborting a request
            // twice.
            if (!request.isAborted())
                request.abort();
        } finally {

            // Close entity
            if (entity != null)
                try {
                    entity.consumeContent();
                } catch (IOException ex) {
                    // Nothing to do
                }
        }

        return false;
    }

    /**
     * Fetches a remote file with the GET action and writes it to localFile in 4096-byte chunks,
     * reporting percentage progress. Missing parent folders are created before the request is
     * sent.
     */
    @Override
    public boolean downloadFile(String remoteFile, String localFile, ProgressCallback callback,
        boolean allowOverwrite) {
        mErrorCode = ErrorCode.NONE;

        // Check paths are correct
        if (TextUtils.isEmpty(localFile) || TextUtils.isEmpty(remoteFile)) {
            mErrorCode = ErrorCode.INVALID_PATH;
            return false;
        }

        // Check for file overwrite and create any missing parent folder
        final File local = new File(localFile);
        // Only the local side is checked for overwriting; an existing file is replaced when
        // allowOverwrite is true.
        if (!allowOverwrite && local.exists()) {
            mErrorCode = ErrorCode.FILE_OVERWRITE;
            return false;
        }
        final File parent = local.getParentFile();
        if (parent != null && !parent.exists())
            parent.mkdirs();

        final HttpPost request = new HttpPost();
        request.addHeader("Action", "GET");
        request.addHeader(mAuthHeader);
        HttpEntity entity = null;
        InputStream is = null;
        OutputStream os = null;

        try {
            final URI uri = new URI("http", null, mCurrentServer, mPort, remoteFile, null, null);
            if (Log.isLoggable(TAG, Log.DEBUG))
                Log.d(TAG, "GET " + uri.toASCIIString());

            request.setURI(uri);

            final HttpResponse response = mHttpClient.execute(request);
            if (response == null) {
                mErrorCode = ErrorCode.INVALID_RESPONSE;
                return false;
            }

            // Retrieve HTTP response entity
            entity = response.getEntity();

            // Output response if needed
            final StatusLine status = response.getStatusLine();
            if (status == null) {
                mErrorCode = ErrorCode.INVALID_RESPONSE;
                return false;
            }
            if (Log.isLoggable(TAG, Log.DEBUG))
                Log.d(TAG, status.toString());

            final int statusCode = status.getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                setErrorResult(statusCode);
                return false;
            }

            // Check if enough free space is available
            if (entity == null) {
                mErrorCode = ErrorCode.INVALID_RESPONSE;
                return false;
            }
            // getContentLength returns -1 when the length is unknown. Then the space check below
            // passes, no progress is reported, and the final size comparison is skipped.
            long fileSize = entity.getContentLength();
            long writtenSize = 0;
            // Compared against the free space FileUtils reports for the target file, before the
            // file is opened, so nothing is created when space is short.
            if (fileSize > FileUtils.getFreeSpace(local)) {
                mErrorCode = ErrorCode.NOT_ENOUGH_SPACE;
                return false;
            }

            // Download file contents
            final Thread current = Thread.currentThread();
            is = entity.getContent();
            os = new FileOutputStream(local);
            final byte[] buffer = new byte[4096];
            // Reads once before the loop so an empty body writes nothing and leaves an empty file.
            int read = is.read(buffer);

            while (read != -1) {

                // Check for aborting
                if (current.isInterrupted()) {

                    // Abort request
                    request.abort();
                    mErrorCode = ErrorCode.TRANSFER_ABORTED;
                    return false;
                }

                os.write(buffer, 0, read);
                writtenSize += read;

                // Update progress callback
                if (callback != null && fileSize > 0)
                    callback.onProgressChanged((int)((writtenSize * 100) / fileSize));

                // Read next bytes
                read = is.read(buffer);
            }

            // Verify copy of file is OK
            return (fileSize < 0 || fileSize == writtenSize);
        } catch (URISyntaxException use) {
            use.printStackTrace();
            mErrorCode = ErrorCode.COMMAND_FAILURE;
        } catch (IOException ioe) {
            if (ioe instanceof ConnectTimeoutException)
                mErrorCode = ErrorCode.RESPONSE_FAILURE;
            else
                mErrorCode = ErrorCode.COMMAND_FAILURE;
            ioe.printStackTrace();

            // Abort request
            if (!request.isAborted())
                request.abort();

            // Remove partially written file
            if (os != null)
                local.delete();
        } finally {

            // Close entity
            if (entity != null)
                try {
                    entity.consumeContent();
                } catch (IOException ex) {
                    // Nothing to do
                }

            // Streams are closed in finally so they are released on every return path, including
            // the interrupt return inside the loop.
            if (os != null)
                try {
                    os.close();
                } catch (IOException ex) {
                    // Nothing to do
                }

            if (is != null)
                try {
                    is.close();
                } catch (IOException ex) {
                    // Nothing to do
                }
        }

        return false;
    }

    /**
     * The credentials travel in the authorization header of every request, so there is no separate
     * login step.
     */
    @Override
    public boolean login() {

        // Not needed in HTTP FTP
        return true;
    }

    @Override
    public void setEncoding(String encoding) {

        // Not needed in HTTP FTP
    }

    /**
     * No options are recognised; false tells the caller the option was not applied.
     */
    @Override
    public boolean setOption(String name, Object val) {

        // Not supported
        return false;
    }

    /**
     * Tests if the server is available or not. If the server answers correctly,
     * a call to this method will set the {@link #mCurrentServer} member to the
     * tested server.
     * 
     * @param server The server to test.
     * 
     * @return Returns true if the server answered without an authorization
     *         failure, false otherwise.
     */
    private boolean isServerAvailable(String server) {
        // Probes the root path "/" with the HEAD action. Any answer other than 401, including 404
        // or 500, counts as available.
        mErrorCode = ErrorCode.NONE;

        HttpEntity entity = null;

        try {
            final URI uri = new URI("http", null, server, mPort, "/", null, null);
            if (Log.isLoggable(TAG, Log.DEBUG))
                Log.d(TAG, "HEAD " + uri.toASCIIString());

            final HttpPost request = new HttpPost(uri);
            request.addHeader("Action", "HEAD");
            request.addHeader(mAuthHeader);

            final HttpResponse response = mHttpClient.execute(request);
            if (response == null) {
                mErrorCode = ErrorCode.INVALID_RESPONSE;
                return false;
            }

            // Retrieve HTTP response entity
            entity = response.getEntity();

            // Output response if needed
            final StatusLine status = response.getStatusLine();
            if (status == null) {
                mErrorCode = ErrorCode.INVALID_RESPONSE;
                return false;
            }
            if (Log.isLoggable(TAG, Log.DEBUG))
                Log.d(TAG, status.toString());

            // Check status is correct
            final int statusCode = status.getStatusCode();
            // A 401 here is reported as ACCESS_DENIED, whereas setErrorResult maps 401 to
            // NOT_LOGGED_IN for the other operations.
            if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
                mErrorCode = ErrorCode.ACCESS_DENIED;
                return false;
            }

            // Keep this server name for later
            mCurrentServer = server;
            return true;
        } catch (UnknownHostException use) {
            use.printStackTrace();
            mErrorCode = ErrorCode.HOST_UNKNOWN;
        } catch (URISyntaxException use) {
            use.printStackTrace();
            mErrorCode = ErrorCode.HOST_UNKNOWN;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            mErrorCode = ErrorCode.HOST_UNREACHABLE;
        } finally {

            // Close entity
            if (entity != null)
                try {
                    entity.consumeContent();
                } catch (IOException ex) {
                    // Nothing to do
                }
        }

        return false;
    }

    /**
     * Utility method used to set the error code result based on the provided
     * HTTP status code.
     * 
     * @param code The HTTP request status code as returned by a call to
     *            {@link StatusLine#getStatusCode()}.
     */
    private void setErrorResult(int code) {

        // Set adequate error code result
        switch (code) {
            // 420 has no HttpStatus constant, so it is written as a number.
            case 420:
                mErrorCode = ErrorCode.COMMAND_FAILURE;
                break;
            case HttpStatus.SC_UNAUTHORIZED:
                mErrorCode = ErrorCode.NOT_LOGGED_IN;
                break;
            case HttpStatus.SC_FORBIDDEN:
                mErrorCode = ErrorCode.ACCESS_DENIED;
                break;
            case HttpStatus.SC_NOT_FOUND:
                mErrorCode = ErrorCode.INVALID_PATH;
                break;
            // Every other status, for example 500, maps to UNKNOWN.
            default:
                mErrorCode = ErrorCode.UNKNOWN;
                break;
        }
    }

    /**
     * Helper class used when uploading files. This custom class is necessary
     * as it allows notifying the progress of file upload on the fly.
     */
    private static final class UploadEntity extends FileEntity {

        /**
         * May be null, in which case no progress is reported.
         */
        private ProgressCallback mCallback;
        /**
         * Aborted from writeTo when the sending thread is interrupted.
         */
        private AbortableHttpRequest mRequest;

        public UploadEntity(File file, String contentType, AbortableHttpRequest request,
            ProgressCallback callback) {

            super(file, contentType);
            mRequest = request;
            mCallback = callback;
        }

        @Override
        public void writeTo(OutputStream outputstream) throws IOException {
            if (outputstream == null)
                throw new IllegalArgumentException("Output stream may not be null");

            final Thread current = Thread.currentThread();
            InputStream is = null;

            try {
                is = getContent();
                final byte[] buffer = new byte[4096];
                // The file's length as read here is the denominator for every progress value.
                final long length = getContentLength();
                long writtenSize = 0;
                int read = is.read(buffer);

                while (read != -1) {

                    // Check for aborting
                    if (current.isInterrupted()) {

                        // Abort request
                        if (mRequest != null)
                            mRequest.abort();
                        return;
                    }

                    outputstream.write(buffer, 0, read);
                    writtenSize += read;

                    // Update progress callback
                    if (mCallback != null)
                        mCallback.onProgressChanged((int)((writtenSize * 100) / length));

                    // Read next bytes
                    read = is.read(buffer);
                }
            } finally {
                // Closes the file stream on every exit, including the early return after an
                // interrupt.
                if (is != null)
                    try {
                        is.close();
                    } catch (IOException e) {
                        // Nothing to do
                    }
            }
        }
    }
}
