/*
 * Decodes single-byte text for the table-driven charsets in this package. Bytes below 0x80 become
 * the char of the same value, and each higher byte is looked up in a 128-entry table that the
 * matching BinaryEncoder also uses.
 */
package charset;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;

final class BinaryDecoder
        extends CharsetDecoder {
    private final char[] mMapping;

    public BinaryDecoder(final Charset charset, final char[] mapping) {
        super(charset, 1.0F, 1.0F);
        if (mapping == null) {
            throw new IllegalArgumentException("Mapping is null");
        }
        mMapping = mapping;
    }

    @Override
    protected CoderResult decodeLoop(final ByteBuffer input,
                                     final CharBuffer output) {
        while (input.hasRemaining()) {
            if (!output.hasRemaining()) {
                return CoderResult.OVERFLOW;
            }

            byte b = input.get(input.position());
            if (b >= 0) {
                output.put((char) b);
            } else {
                // Signed bytes -128..-1 stand for 0x80..0xFF, so adding 128 gives the table index:
                // 0x80 reads entry 0 and 0xFF reads entry 127. A zero entry falls back to the
                // byte's own Latin-1 value, for example 0xA9 becomes U+00A9.
                char c = mMapping[b + 128];
                if (c != 0) {
                    output.put(c);
                } else {
                    output.put((char) (b & 0xFF));
                }
            }
            input.get();
        }
        return CoderResult.UNDERFLOW;
    }
}
