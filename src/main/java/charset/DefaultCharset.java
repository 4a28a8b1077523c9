/*
 * Implements a lossy ASCII charset named "Default". Decoding widens each byte to the char of the
 * same value (0x00..0xFF). Encoding keeps ASCII and replaces accented Latin letters with a base
 * letter through two parallel tables. Any other char yields no byte and no error, so encoded
 * output is always ASCII. Decoding does not undo the folding, so encoding and then decoding turns
 * 'Ł' into 'L'.
 */
package charset;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

final class DefaultCharset
        extends Charset {
    /**
     * These are the source chars for the folding. Index i here pairs with index i of mToMapping,
     * so both arrays must keep the same length and order. For example, 'Ą' is at index 9 and maps
     * to 'A'.
     */
    protected final char[] mFromMapping = new char[]{
            'À', 'Á', 'Â', 'Ã', 'Ä', 'Å', 'Æ',
            'Ā', 'Ă', 'Ą',
            'Ç', 'Ć', 'Ĉ', 'Ċ', 'Č',
            'Ð', 'Ď', 'Đ',
            'È', 'É', 'Ê', 'Ë',
            'Ē', 'Ĕ', 'Ė', 'Ę', 'Ě',
            'Ĝ', 'Ğ', 'Ġ', 'Ģ',
            'Ĥ', 'Ħ',
            'Ì', 'Í', 'Î', 'Ï',
            'Ĩ', 'Ī', 'Ĭ', 'Į', 'İ',
            'Ĵ',
            'Ķ',
            'Ĺ', 'Ļ', 'Ľ', 'Ŀ', 'Ł',
            'Ń', 'Ņ', 'Ň', 'Ŋ',
            'Ò', 'Ó', 'Ô', 'Õ', 'Ö', 'Ø',
            'Ō', 'Ŏ', 'Ő',
            'Ŕ', 'Ŗ', 'Ř',
            'ẞ',
            'Ś', 'Ŝ', 'Ş', 'Š',
            'Ţ', 'Ť', 'Ŧ',
            'Ù', 'Ú', 'Û', 'Ü',
            'Ũ', 'Ū', 'Ŭ', 'Ů', 'Ű', 'Ų',
            'Ŵ',
            'Ĳ',
            'Ý', 'Ŷ', 'Ÿ',
            'Ź', 'Ż', 'Ž',
            'à', 'á', 'â', 'ã', 'ä', 'å', 'æ',
            'ā', 'ă', 'ą',
            'ç', 'ć', 'ĉ', 'ċ', 'č',
            'ð', 'ď', 'đ',
            'è', 'é', 'ê', 'ë',
            'ē', 'ĕ', 'ė', 'ę', 'ě',
            'ĝ', 'ğ', 'ġ', 'ģ',
            'ĥ', 'ħ',
            'ì', 'í', 'î', 'ï',
            'ĩ', 'ī', 'ĭ', 'į', 'ı',
            'ĵ',
            'ķ', 'ĸ',
            'ĺ', 'ļ', 'ľ', 'ŀ', 'ł',
            'ń', 'ņ', 'ň', 'ŉ', 'ŋ',
            'ò', 'ó', 'ô', 'õ', 'ö', 'ø',
            'ō', 'ŏ', 'ő',
            'ŕ', 'ŗ', 'ř',
            'ß',
            'ś', 'ŝ', 'ş', 'š',
            'ţ', 'ť', 'ŧ',
            'ù', 'ú', 'û', 'ü',
            'ũ', 'ū', 'ŭ', 'ů', 'ű', 'ų',
            'ŵ',
            'ĳ',
            'ý', 'ŷ', 'ÿ',
            'ź', 'ż', 'ž'
    };
    /**
     * Holds one ASCII letter per entry of mFromMapping. Several sources share a target: 'ẞ' folds
     * to 'S', 'ß' to 's', and both 'ķ' and 'ĸ' to 'k'.
     */
    protected final byte[] mToMapping = new byte[]{
            'A', 'A', 'A', 'A', 'A', 'A', 'A',
            'A', 'A', 'A',
            'C', 'C', 'C', 'C', 'C',
            'D', 'D', 'D',
            'E', 'E', 'E', 'E',
            'E', 'E', 'E', 'E', 'E',
            'G', 'G', 'G', 'G',
            'H', 'H',
            'I', 'I', 'I', 'I',
            'I', 'I', 'I', 'I', 'I',
            'J',
            'K',
            'L', 'L', 'L', 'L', 'L',
            'N', 'N', 'N', 'N',
            'O', 'O', 'O', 'O', 'O', 'O',
            'O', 'O', 'O',
            'R', 'R', 'R',
            'S',
            'S', 'S', 'S', 'S',
            'T', 'T', 'T',
            'U', 'U', 'U', 'U',
            'U', 'U', 'U', 'U', 'U', 'U',
            'W',
            'Y',
            'Y', 'Y', 'Y',
            'Z', 'Z', 'Z',
            'a', 'a', 'a', 'a', 'a', 'a', 'a',
            'a', 'a', 'a',
            'c', 'c', 'c', 'c', 'c',
            'd', 'd', 'd',
            'e', 'e', 'e', 'e',
            'e', 'e', 'e', 'e', 'e',
            'g', 'g', 'g', 'g',
            'h', 'h',
            'i', 'i', 'i', 'i',
            'i', 'i', 'i', 'i', 'i',
            'j',
            'k', 'k',
            'l', 'l', 'l', 'l', 'l',
            'n', 'n', 'n', 'n', 'n',
            'o', 'o', 'o', 'o', 'o', 'o',
            'o', 'o', 'o',
            'r', 'r', 'r',
            's',
            's', 's', 's', 's',
            't', 't', 't',
            'u', 'u', 'u', 'u',
            'u', 'u', 'u', 'u', 'u', 'u',
            'w',
            'y',
            'y', 'y', 'y',
            'z', 'z', 'z'
    };

    public DefaultCharset() {
        // Null aliases give the charset no aliases, so it is known only as "Default".
        super("Default", null);
    }

    public boolean contains(Charset cs) {
        return "US-ASCII".equalsIgnoreCase(cs.name());
    }

    public CharsetEncoder newEncoder() {
        return new DefaultEncoder(this);
    }

    public CharsetDecoder newDecoder() {
        return new DefaultDecoder(this);
    }

    /**
     * These inner classes are not static, so the encoder reads the enclosing instance's tables.
     */
    private final class DefaultDecoder
            extends CharsetDecoder {
        public DefaultDecoder(final Charset charset) {
            super(charset, 1.0F, 1.0F);
        }

        protected CoderResult decodeLoop(ByteBuffer source,
                                         CharBuffer dest) {
            while (source.hasRemaining()) {
                if (!dest.hasRemaining()) {
                    return CoderResult.OVERFLOW;
                }
                // Masking with 0xFF turns byte -1 into U+00FF rather than U+FFFF. Every byte value
                // decodes, so no malformed result is ever returned.
                dest.put((char) (source.get() & 0xFF));
            }
            return CoderResult.UNDERFLOW;
        }
    }

    private final class DefaultEncoder
            extends CharsetEncoder {
        public DefaultEncoder(final Charset charset) {
            super(charset, 1.0F, 1.0F);
        }

        @Override
        protected CoderResult encodeLoop(final CharBuffer source,
                                         final ByteBuffer dest) {
            while (source.hasRemaining()) {
                // The room check runs before a char is read. Even a char that ends up producing no
                // byte therefore needs one free output byte.
                if (!dest.hasRemaining()) {
                    return CoderResult.OVERFLOW;
                }
                char c = source.get();
                if (c < 128) {
                    dest.put((byte) c);
                } else {
                    // Scans linearly for each non-ASCII char. A char absent from the table, such
                    // as '©', is consumed without writing anything.
                    for (int i = 0; i < mFromMapping.length; i++) {
                        if (mFromMapping[i] == c) {
                            dest.put(mToMapping[i]);
                            break;
                        }
                    }
                }
            }
            return CoderResult.UNDERFLOW;
        }
    }
}
