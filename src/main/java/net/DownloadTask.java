package net;

import android.os.AsyncTask;

import helpers.LogFile;

import io.TransferLocation;
import io.TransferProgress;
import io.TransferResults;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Downloads each source URI in order to its target file, publishing progress per location and
 * collecting a per-location success flag.
 */
public class DownloadTask extends AsyncTask<TransferLocation, TransferProgress, TransferResults> {
    /**
     * Null input yields null and an empty array yields empty results. Redirects are off, so a 3xx
     * reply fails as a non-200 status. One buffer is reused for every location, each gets its own
     * request, since a failed one is aborted, and the client is always shut down. Progress starts
     * at -1 because the size is not yet known.
     * Percent is current*100/total, so 2048 of 8192 bytes gives 25, and it is published only when
     * setProgress returns true. With an unknown length (-1), any completed read counts as success.
     * After a cancel, the partly written target is deleted.
     */
    @Override
    protected final TransferResults doInBackground(TransferLocation... params) { if (params == null) { return null; } if (params.length == 0) { return new TransferResults(new TransferLocation[0]); } final byte[] buffer = new byte[4096]; final TransferResults results = new TransferResults(params); final HttpClient client = new DefaultHttpClient(); try { final HttpParams httpParams = client.getParams(); HttpClientParams.setRedirecting(httpParams, false); HttpConnectionParams.setConnectionTimeout(httpParams, 60000); HttpConnectionParams.setSoTimeout(httpParams, 30000); ConnManagerParams.setTimeout(httpParams, 60000); HttpEntity entity = null; InputStream input = null; OutputStream output = null; for (TransferLocation location : params) { if (isCancelled()) { break; } final TransferProgress progress = new TransferProgress(location, -1); publishProgress(progress); final HttpGet request = new HttpGet(); request.addHeader("Cache-Control", "no-cache, no-store, must-revalidate"); request.addHeader("Pragma", "no-cache"); request.setURI(URI.create(location.getSource())); final File target = new File(location.getTarget()); final File parentFolder = target.getParentFile(); if (parentFolder != null && !parentFolder.exists()) { parentFolder.mkdirs(); } try { final HttpResponse response = client.execute(request); if (response != null) { final StatusLine status = response.getStatusLine(); if (status != null) { if (status.getStatusCode() == 200) { entity = response.getEntity(); if (entity != null) { input = entity.getContent(); output = new FileOutputStream(target); final long total = entity.getContentLength(); long current = 0; int count; while ((count = input.read(buffer)) != -1) { if (isCancelled()) { request.abort(); break; } output.write(buffer, 0, count); current += count; if (total >= 0) { if (progress.setProgress((int) ((current * 100d) / total))) { publishProgress(progress); } } } progress.setProgress(100); publishProgress(progress); results.setResult(location, (total < 0) || ((current == total))); } else { throw new IOException("Invalid entity"); } } else { throw new IOException("Invalid status code: " + status.getStatusCode()); } } else { throw new IOException("Invalid status line"); } } else { throw new IOException("Invalid response"); } } catch (IOException e) { e.printStackTrace(); LogFile.log(e); request.abort(); if (mCancelOnError) { cancel(true); } } finally { if (output != null) { try { output.close(); } catch (IOException e) { } output = null; } if (entity != null) { try { entity.consumeContent(); } catch (IOException e) { } } if (input != null) { try { input.close(); } catch (IOException e) { } input = null; } } if (isCancelled()) { /* Clean up incomplete file */ if (target.exists()) { target.delete(); } } } } finally { client.getConnectionManager().shutdown(); } return results; } 
    /**
     * When true, an IOException cancels the task, which skips the remaining locations and deletes
     * the current target.
     */
    private boolean mCancelOnError; }
