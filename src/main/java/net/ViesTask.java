/*
 * Checks one or more tax numbers against the EU VIES SOAP service in the background.
 * doInBackground posts one ViesEntity per argument through a shared client and request, passing
 * itself as the response handler. handleResponse then parses each reply into a ViesResult on the
 * worker thread. Results keep the order of the arguments, and a number whose request or parse
 * fails leaves a null slot while the rest are still checked.
 */
package net;

import android.os.AsyncTask;

import data.TaxNumber;

import helpers.LogFile;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ViesTask extends AsyncTask<TaxNumber, Void, ViesResult[]> implements
        ResponseHandler<ViesResult> {

    @Override
    protected final ViesResult[] doInBackground(TaxNumber... Args) {
        HttpParams params;
        HttpClient client;
        HttpPost post;
        ViesResult[] list;

        // A null argument array yields null, and an empty one yields an empty array without
        // creating a client.
        if (Args == null) {
            return null;
        }

        list = new ViesResult[Args.length];
        if (list.length == 0) {
            return list;
        }

        client = new DefaultHttpClient();
        params = client.getParams();
        // Same limits as the update check: 60 s to connect, 30 s per read, 60 s to get a
        // connection.
        HttpConnectionParams.setConnectionTimeout(params, 60000);
        HttpConnectionParams.setSoTimeout(params, 30000);
        ConnManagerParams.setTimeout(params, 60000);

        post = new HttpPost("http://ec.europa.eu/taxation_customs/vies/services/checkVatService.wsdl");
        // One request object and its headers serve every number; only the entity is replaced in
        // the loop.
        post.addHeader("SOAPAction", "http://ec.europa.eu/taxation_customs/vies/services/checkVatService");
        post.addHeader("Cache-Control", "no-cache, no-store, must-revalidate");
        post.addHeader("Pragma", "no-cache");

        try {
            for (int i = 0; i < list.length; i++) {
                try {
                    // Setting a fresh body each time keeps list[i] paired with Args[i].
                    post.setEntity(new ViesEntity(Args[i]));
                    list[i] = client.execute(post, this);
                } catch (IOException e) {
                    e.printStackTrace();
                    LogFile.log(e);
                    // The failure is logged and its slot stays null; the remaining numbers are
                    // still sent.
                    continue;
                }
            }
        } finally {
            // Runs after the last number even if one threw an unchecked exception.
            client.getConnectionManager().shutdown();
        }

        return list;
    }

    /**
     * Gets its result by scanning the body for a checkVatResponse element after the same status
     * and entity checks used for update replies.
     */
    public final ViesResult handleResponse(HttpResponse Response) throws IOException {
        StatusLine status;
        HttpEntity entity;
        InputStream stream;
        XmlPullParser parser;
        String name;
        ViesResult result;

        stream = null;
        result = null;
        name = null;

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
            // With namespaces on, getName returns local names, so checkVatResponse and its fields
            // match without their prefixes.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(stream, null);

            while (true) {
                int type = parser.next();
                if (type == XmlPullParser.END_DOCUMENT) {
                    break;
                }

                switch (type) {
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        // A result is created only when this element appears; a reply without it
                        // returns null.
                        if ("checkVatResponse".equals(name)) {
                            result = new ViesResult();
                        }
                        break;

                    // Text goes to the field named by the enclosing element, e.g.
                    // <valid>true</valid> sets valid true, and any text other than true, ignoring
                    // case, gives false.
                    case XmlPullParser.TEXT:
                        if (result != null) {
                            if ("countryCode".equals(name)) {
                                result.countryCode = parser.getText();
                            } else if ("vatNumber".equals(name)) {
                                result.taxNumber = parser.getText();
                            } else if ("valid".equals(name)) {
                                result.valid = Boolean.parseBoolean(parser.getText());
                            } else if ("name".equals(name)) {
                                result.name = parser.getText();
                            } else if ("address".equals(name)) {
                                result.address = parser.getText();
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        // Clearing name on each end tag stops whitespace between elements from
                        // overwriting the field that just closed.
                        name = null;
                        break;
                }
            }
        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
            // Wrapped so execute reports it as an IOException, which doInBackground logs before
            // leaving that slot null.
            throw new IOException(e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }

            try {
                entity.consumeContent();
            } catch (IOException e) {
            }
        }

        return result;
    }

}
