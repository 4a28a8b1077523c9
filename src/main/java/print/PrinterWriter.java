/*
 * Writer that encodes text into a 4096-byte buffer with a charset encoder and also accepts raw
 * byte arrays into the same buffer, so command codes and text reach the output stream in the order
 * written. Bytes go to the stream only when the buffer fills or on flush and close. Closing
 * flushes, closes the stream and clears the fields, after which every write and flush throws
 * IOException. All buffer work synchronizes on the Writer lock, which is the output stream itself.
 */
package print;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

public final class PrinterWriter extends Writer
{
    private CharsetEncoder mEncoder;
    private OutputStream mOutput;
    private ByteBuffer mBytes;
    /**
     * Same object as Writer.lock, which super(output) sets to the output stream.
     */
    private final Object mLock = super.lock;

    public PrinterWriter(OutputStream output, Charset charset)
    {
        this(output, charset.newEncoder());
    }

    public PrinterWriter(OutputStream output, CharsetEncoder encoder)
    {
        super(output);

        mOutput = output;
        mEncoder = encoder;
        // With REPLACE, characters the charset cannot represent are written as the encoder's
        // replacement bytes instead of failing the write.
        mEncoder.onMalformedInput(CodingErrorAction.REPLACE);
        mEncoder.onUnmappableCharacter(CodingErrorAction.REPLACE);

        mBytes = ByteBuffer.allocate(4096);
    }

    @Override
    public void close() throws IOException
    {
        synchronized (mLock)
        {
            // A null encoder marks the writer closed, which makes a second close a no-op.
            if (mEncoder != null)
            {
                flushImpl(true);
                mOutput.close();
                mOutput = null;
                mEncoder = null;
                mBytes = null;
            }
        }
    }

    @Override
    public void flush() throws IOException
    {
        flushImpl(true);
    }

    @Override
    public void write(char[] cbuf, int offset, int count) throws IOException
    {
        CharBuffer buffer = CharBuffer.wrap(cbuf, offset, count);
        writeImpl(buffer);
    }

    public void write(byte[] chars) throws IOException
    {
        write(chars, 0, chars.length);
    }

    /**
     * Copies in chunks, draining the buffer to the stream without flushing it whenever the rest
     * does not fit; for example with 4000 bytes buffered, writing 200 puts 96, sends 4096, then
     * buffers the remaining 104.
     */
    public void write(byte[] chars, int offset, int count) throws IOException
    {
        checkStatus();

        synchronized (mLock)
        {
            int index = 0;

            while (count > 0)
            {
                int available = mBytes.remaining();

                if (count > available)
                {
                    if (available > 0)
                    {
                        mBytes.put(chars, offset + index, available);
                        index += available;
                        count -= available;
                    }

                    flushImpl(false);
                }
                else
                {
                    mBytes.put(chars, offset + index, count);
                    index += count;
                    count = 0;
                }
            }
        }
    }

    private void writeImpl(CharBuffer buffer) throws IOException
    {
        checkStatus();

        synchronized (mLock)
        {
            CoderResult result;

            while (true)
            {
                // Overflow means the byte buffer filled, so it is drained and encoding resumes
                // where it stopped; any other result ends the loop.
                result = mEncoder.encode(buffer, mBytes, false);

                if (result.isOverflow())
                    flushImpl(false);
                else
                    break;
            }

            // Malformed or unmappable input is already replaced, so only other reported errors are
            // thrown here.
            if (result.isError())
                result.throwException();
        }
    }

    private void flushImpl(boolean flush) throws IOException
    {
        synchronized (mLock)
        {
            checkStatus();

            // position counts the bytes put since the last drain.
            int available = mBytes.position();
            // After flip the data starts at position 0, so the backing array is written from
            // arrayOffset for the counted bytes, then clear frees all 4096 bytes; the Buffer casts
            // call the base-class methods rather than covariant ByteBuffer overrides that newer
            // Java releases add.
            if (available > 0)
            {
                ((Buffer) mBytes).flip();
                mOutput.write(mBytes.array(), mBytes.arrayOffset(), available);
                ((Buffer) mBytes).clear();
            }

            // false only drains into the stream, as writes do; true also flushes the stream
            // itself.
            if (flush)
                mOutput.flush();
        }
    }

    private void checkStatus() throws IOException
    {
        if (mEncoder == null)
            throw new IOException("Writer is closed");
    }
}
