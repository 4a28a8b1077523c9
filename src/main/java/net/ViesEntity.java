/*
 * Builds the SOAP request body for a VIES checkVat call from one TaxNumber and serves it as an
 * in-memory HTTP entity. The XML is rendered once in the constructor. Every later getContent or
 * writeTo reads the same byte array, which is why the entity reports itself as repeatable and
 * non-streaming and gives an exact length. consumeContent drops the bytes; after that getContent
 * returns null, writeTo throws and the length becomes -1.
 */
package net;

import android.text.TextUtils;

import data.TaxNumber;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

final class ViesEntity implements HttpEntity {
    /**
     * UTF-8 bytes of the whole envelope, or null once consumed.
     */
    private byte[] mContent;

    public ViesEntity(TaxNumber Number) {
        if (Number == null) {
            throw new IllegalArgumentException("TaxNumber is null");
        }

        mContent = prepareContent(Number);
    }

    public Header getContentEncoding() {
        return new BasicHeader("Content-Encoding", "UTF-8");
    }

    public long getContentLength() {
        // Byte count of the encoded body, which can exceed the character count for non-ASCII
        // names.
        return mContent != null ? mContent.length : -1;
    }

    public Header getContentType() {
        return new BasicHeader("Content-Type", "application/soap+xml; charset=UTF-8");
    }

    public boolean isChunked() {
        return false;
    }

    /**
     * Each getContent call wraps the same bytes in a new stream, so the client can resend the
     * body.
     */
    public boolean isRepeatable() {
        return true;
    }

    public boolean isStreaming() {
        return false;
    }

    public void consumeContent() throws IOException {
        mContent = null;
    }

    public InputStream getContent() throws IOException, IllegalStateException {
        return mContent != null ? new ByteArrayInputStream(mContent) : null;
    }

    public void writeTo(OutputStream Out) throws IOException {
        if (mContent == null) {
            throw new IllegalStateException("Content has been consumed");
        } else {
            Out.write(mContent);
        }
    }

    //<editor-fold desc="Helpers">


    private byte[] prepareContent(TaxNumber Number) {
        ByteArrayOutputStream out;
        BufferedWriter writer;

        writer = null;
        out = null;

        try {
            out = new ByteArrayOutputStream(300);
            // Encodes to UTF-8 to match the charset announced by getContentType.
            writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"), 600);

            writer.write("<?xml version=\"1.0\"?>");
            writer.write("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">");
            writer.write("<soap:Body>");
            writer.write("<vies:checkVat xmlns:vies=\"urn:ec.europa.eu:taxud:vies:services:checkVat:types\">");

            writer.write("<vies:countryCode>");
            // htmlEncode escapes markup characters, so a value containing < or & cannot break the
            // envelope structure.
            writer.write(TextUtils.htmlEncode(Number.countryCode));
            writer.write("</vies:countryCode>");

            writer.write("<vies:vatNumber>");
            writer.write(TextUtils.htmlEncode(Number.number));
            writer.write("</vies:vatNumber>");

            writer.write("</vies:checkVat>");
            writer.write("</soap:Body>");
            writer.write("</soap:Envelope>");
            // Moves the buffered characters into out before its bytes are copied; without it the
            // array would be short or empty.
            writer.flush();

            mContent = out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }

            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }

        return mContent;
    }

    //</editor-fold>
}
