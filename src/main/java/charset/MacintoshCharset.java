/*
 * Defines the charset named "MacOS-CE" over the shared single-byte coders, with mMapping giving
 * the chars for bytes 0x80..0xFF.
 */
package charset;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

final class MacintoshCharset
        extends Charset {
    /**
     * The rows have uneven lengths but hold 128 entries in total, the count the decoder's b + 128
     * index relies on. For example, 'Ä' is byte 0x80 and 'ˇ' is byte 0xFF. Adding or removing an
     * entry shifts every later byte.
     */
    private final char[] mMapping = new char[]{
            'Ä', 'Ā', 'ā', 'É', 'Ą', 'Ö', 'Ü', 'á', 'ą', 'Č', 'ä', 'č', 'Ć', 'ć', 'é', 'Ź', 'ź',
            'Ď', 'í', 'ď', 'Ē', 'ē', 'Ė', 'ó', 'ė', 'ô', 'ö', 'õ', 'ú', 'Ě', 'ě', 'ü', '†', '°', 'Ę', '£', '§', '•', '¶',
            'ß', '®', '©', '™', 'ę', '¨', '≠', 'ģ', 'Į', 'į', 'Ī', '≤', '≥', 'ī', 'Ķ', '∂', '\u2211', 'ł', 'Ļ', 'ļ', 'Ľ', 'ľ', 'Ĺ',
            'ĺ', 'Ņ', 'ņ', 'Ń', '¬', '√', 'ń', 'Ň', '\u2206', '«', '»', '…', '\u00A0', 'ň', 'Ő', 'Õ', 'ő', 'Ō', '–', '—', '“',
            '”', '‘', '’', '÷', '◊', 'ō', 'Ŕ', 'ŕ', 'Ř', '‹', '›', 'ř', 'Ŗ', 'ŗ', 'Š', '\u201A', '„', 'š', 'Ś', 'ś',
            'Á', 'Ť', 'ť', 'Í', 'Ž', 'ž', 'Ū', 'Ó', 'Ô', 'ū', 'Ů', 'Ú', 'ů', 'Ű', 'ű',
            'Ų', 'ų', 'Ý', 'ý', 'ķ', 'Ż', 'Ł', 'ż', 'Ģ', 'ˇ'
    };

    public MacintoshCharset() {
        // Null aliases leave "MacOS-CE" as the only name.
        super("MacOS-CE", null);
    }

    @Override
    public boolean contains(final Charset charset) {
        return "US-ASCII".equalsIgnoreCase(charset.name());
    }

    @Override
    public CharsetEncoder newEncoder() {
        return new BinaryEncoder(this, mMapping);
    }

    @Override
    public CharsetDecoder newDecoder() {
        return new BinaryDecoder(this, mMapping);
    }
}
