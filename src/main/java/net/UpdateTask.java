/*
 * Asks a remote update service which builds exist for one fixed package name, then picks the one
 * worth installing. doInBackground sends a single GET that bypasses caches and has redirects
 * turned off, and it passes itself as the response handler. handleResponse therefore runs on the
 * worker thread and turns the XML reply into UpdatePackage entries whose name matches mName and
 * that pass isValid. findPatch then filters that list against the fixed installed version
 * mVersion. A failed request or parse makes doInBackground return null, and findPatch treats null
 * like an empty list.
 */
package net;

import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Xml;

import data.Version;

import helpers.LogFile;
import helpers.XmlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class UpdateTask extends AsyncTask<Void, Void, ArrayList<UpdatePackage>> implements
        ResponseHandler<ArrayList<UpdatePackage>> {
    /**
     * Sent as the last part of the request path, and compared ignoring case with each package
     * element's name attribute.
     */
    private String mName;
    /**
     * Version treated as installed; findPatch only accepts newer versions with the same major and
     * minor numbers.
     */
    private Version mVersion;

    public UpdateTask() {
        mName = "com.mayer.esale";
        mVersion = Version.parse("1.0.38.1");
    }

    @Override
    protected final ArrayList<UpdatePackage> doInBackground(Void... Args) {
        String host;
        HttpGet get;
        HttpParams params;
        HttpClient client;

        host = "http://updates.example/software/getUpdate/" + mName;
        client = new DefaultHttpClient();
        params = client.getParams();
        // With redirects off, a 3xx reply reaches handleResponse and is rejected there as a status
        // other than 200.
        HttpClientParams.setRedirecting(params, false);
        // Connecting may take up to 60 s, each read waits up to 30 s, and getting a connection
        // from the manager is capped at 60 s.
        HttpConnectionParams.setConnectionTimeout(params, 60000);
        HttpConnectionParams.setSoTimeout(params, 30000);
        ConnManagerParams.setTimeout(params, 60000);
        get = new HttpGet(host);
        // Both headers ask caches and proxies not to serve a stored copy, so each check sees the
        // current package list.
        get.addHeader("Cache-Control", "no-cache, no-store, must-revalidate");
        get.addHeader("Pragma", "no-cache");

        try {
            // execute hands the reply to handleResponse, and any IOException it throws, including
            // wrapped parse errors, lands in the catch below.
            return client.execute(get, this);
        } catch (IOException e) {
            e.printStackTrace();
            LogFile.log(e);
            return null;
        } finally {
            // Runs whether the call returned or threw; the client is created per call and never
            // reused.
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * A null response, a missing status line, any status other than 200 or a missing body each
     * raise IOException before any parsing starts.
     */
    public final ArrayList<UpdatePackage> handleResponse(HttpResponse Response) throws
            IOException {
        StatusLine status;
        HttpEntity entity;
        InputStream stream;
        XmlPullParser parser;
        AttributeSet attr;
        String name, text;
        UpdatePackage packet;
        ArrayList<UpdatePackage> list;

        stream = null;
        list = null;
        packet = null;

        if (Response == null) {
            throw new IOException("Invalid response");
        }

        status = Response.getStatusLine();
        if (status == null) {
            throw new IOException("Invalid status line");
        }

        if (status.getStatusCode() != HttpStatus.SC_OK) {
            throw new IOException("Invalid status code: " + status.getStatusCode());
        }

        entity = Response.getEntity();
        if (entity == null) {
            throw new IOException("Invalid entity");
        }

        try {
            stream = entity.getContent();
            parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(stream, null);

            XmlUtils.beginDocument(parser, "update");
            // The list exists only once the root check has passed, so it is never null when this
            // method returns normally.
            list = new ArrayList<UpdatePackage>(5);

            // The attribute set reads from the live parser, so querying it at a START_TAG returns
            // that tag's attributes.
            attr = Xml.asAttributeSet(parser);
            name = null;

            // name holds the tag most recently started or ended, so text is credited to a package
            // only while inside that element.
            while (true) {
                int type = parser.next();
                if (type == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                switch (type) {
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        if ("package".equals(name)) {
                            packet = new UpdatePackage();
                            packet.mName = attr.getAttributeValue(null, "name");
                            packet.mVersion = Version.parse(attr.getAttributeValue(null,
                                    "version"));
                            packet.mBeta = attr.getAttributeBooleanValue(null, "beta", false);
                        }
                        break;

                    case XmlPullParser.TEXT:
                        if ("package".equals(name) && packet != null) {
                            text = parser.getText();

                            // A path beginning with ./ is relative to the update host: the dot is
                            // dropped and the host is prefixed, so ./files/a.apk becomes the host
                            // followed by /files/a.apk.
                            if (text.startsWith("./")) {
                                text = "http://updates.example" + text.substring(1);
                            }

                            // Each TEXT event overwrites the path, so the last text chunk inside
                            // the element wins.
                            packet.mPath = text;
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        name = parser.getName();

                        // The package is kept only if it passes isValid and its name matches;
                        // packet is cleared either way, so later text is ignored.
                        if ("package".equals(name)) {
                            if (packet != null && packet.isValid() && mName.equalsIgnoreCase(
                                    packet.mName)) {
                                list.add(packet);
                            }
                            packet = null;
                        } else if ("update".equals(name)) {
                            // The closing update tag ends the loop, so nothing after the root
                            // element is read.
                            type = XmlPullParser.END_DOCUMENT;
                        }
                        break;
                }

                if (type == XmlPullParser.END_DOCUMENT) {
                    break;
                }
            }
        } catch (IOException | XmlPullParserException e) {
            // Wrapping lets execute surface stream and XML errors as one failure type.
            throw new IOException(e);
        } finally {
            // The body is consumed and closed even after a failure, and errors while cleaning up
            // are swallowed so they cannot replace the result or the original exception.
            try {
                entity.consumeContent();
            } catch (IOException e) {
            }

            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }

        return list;
    }

    protected final UpdatePackage findPatch(ArrayList<UpdatePackage> List, boolean Beta) {
        UpdatePackage best = null;

        if (List != null && !List.isEmpty()) {
            for (UpdatePackage temp : List) {
                if (temp.mVersion.major != mVersion.major || temp.mVersion.minor != mVersion.minor) {
                    continue;
                }
                if (temp.mVersion.compareTo(mVersion) <= 0) {
                    continue;
                }
                if (temp.mBeta && !Beta) {
                    continue;
                }
                if (best == null || temp.mVersion.compareTo(best.mVersion) > 0) {
                    best = temp;
                }
            }
        }

        return best;
    }

}
