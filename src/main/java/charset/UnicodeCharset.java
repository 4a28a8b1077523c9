/*
 * Implements a charset named "Unicode" that stores each Java char as two bytes with no byte-order
 * mark. It uses the buffers' byte order, which is big-endian unless changed. The decoder joins
 * byte pairs into chars and the encoder splits chars into pairs, so surrogate halves pass through
 * one at a time.
 */
package charset;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

final class UnicodeCharset
        extends Charset {
    public UnicodeCharset() {
        super("Unicode", new String[]{"csUnicode"});
    }

    @Override
    public boolean contains(final Charset charset) {
        return "US-ASCII".equalsIgnoreCase(charset.name());
    }

    @Override
    public CharsetEncoder newEncoder() {
        return new UnicodeEncoder(this);
    }

    @Override
    public CharsetDecoder newDecoder() {
        return new UnicodeDecoder(this);
    }

    private final class UnicodeDecoder
            extends CharsetDecoder {

        public UnicodeDecoder(final Charset charset) {
            super(charset, 0.5F, 0.5F);
        }

        @Override
        protected CoderResult decodeLoop(final ByteBuffer source,
                                         final CharBuffer dest) {
            // At least two bytes are needed. An odd trailing byte is left unread with UNDERFLOW,
            // and at end of input CharsetDecoder then reports it as malformed. For example, 0x00
            // 0x41 decodes to 'A'.
            while (source.remaining() > 1) {
                if (!dest.hasRemaining()) {
                    return CoderResult.OVERFLOW;
                }

                dest.put(source.getChar());
            }
            return CoderResult.UNDERFLOW;
        }
    }

    private final class UnicodeEncoder
            extends CharsetEncoder {
        public UnicodeEncoder(final Charset charset) {
            // The replacement must be the two-byte form of '?'. The base constructor checks it by
            // decoding, and a single byte would be malformed.
            super(charset, 2.0F, 2.0F, new byte[]{0, '?'});
        }

        @Override
        protected CoderResult encodeLoop(final CharBuffer source,
                                         final ByteBuffer dest) {
            while (source.hasRemaining()) {
                // putChar needs two bytes, so a single free byte already counts as overflow.
                if (dest.remaining() <= 1) {
                    return CoderResult.OVERFLOW;
                }

                dest.putChar(source.get());
            }
            return CoderResult.UNDERFLOW;
        }
    }
}
