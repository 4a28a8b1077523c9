/*
 * Encodes chars into single bytes as the inverse of BinaryDecoder, using the same 128-entry table.
 * ASCII passes through, and a char found at table index i becomes byte i + 128. A char of 128 to
 * 255 that is absent from the table is written as its low byte. A larger char stops encoding with
 * an unmappable result.
 */
package charset;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

final class BinaryEncoder
        extends CharsetEncoder {
    private final char[] mMapping;
    private final int mMappingLength;

    public BinaryEncoder(final Charset charset, final char[] mapping) {
        super(charset, 1.0F, 1.0F);
        if (mapping == null) {
            throw new IllegalArgumentException("Mapping is null");
        }
        mMapping = mapping;
        mMappingLength = mapping.length;
    }

    @Override
    protected CoderResult encodeLoop(final CharBuffer input,
                                     final ByteBuffer output) {
        while (input.hasRemaining()) {
            if (!output.hasRemaining()) {
                return CoderResult.OVERFLOW;
            }

            char c = input.get(input.position());
            int b;
            if (c >= 128) {
                int i;
                // This is a linear search. If the table holds duplicates, the first index wins.
                // Zero entries never match, because only chars of 128 or more reach this loop.
                for (i = 0; i < mMappingLength; i++) {
                    if (c == mMapping[i]) {
                        break;
                    }
                }
                // For example, a char found at index 37 gives byte 165 (0xA5). Falling off the end
                // leaves -1 as the not-found marker.
                b = i < mMappingLength ? i + 128 : -1;
            } else {
                b = c;
            }
            if (b != -1) {
                output.put((byte) b);
            } else {
                if (c >= 256) {
                    // This returns before input.get(), so the offending char stays at the buffer's
                    // position for the caller's error action.
                    return CoderResult.unmappableForLength(1);
                }
                output.put((byte) c);
            }

            input.get();
        }
        return CoderResult.UNDERFLOW;
    }
}
