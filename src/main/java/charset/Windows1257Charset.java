package charset;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

final class Windows1257Charset
        extends Charset {
    /**
     * Windows Baltic. Bytes the code page leaves undefined hold 0, so they decode to the
     * control code of the same number and encode back to it.
     *
     * Sixteen rows of eight: row r, column k is byte 0x80 + 8r + k. The decoder and encoder share
     * this table, which must hold 128 entries.
     */
    private final char[] mMapping = new char[]{

            '€', '\u0000', '‚', '\u0000', '„', '…', '†', '‡',
            '\u0000', '‰', '\u0000', '‹', '\u0000', '¨', 'ˇ', '¸',
            '\u0000', '‘', '’', '“', '”', '•', '–', '—',
            '\u0000', '™', '\u0000', '›', '\u0000', '¯', '˛', '\u0000',
            '\u00A0', '\u0000', '¢', '£', '¤', '\u0000', '¦', '§',
            'Ø', '©', 'Ŗ', '«', '¬', '\u00AD', '®', 'Æ',
            '°', '±', '²', '³', '´', 'µ', '¶', '·',
            'ø', '¹', 'ŗ', '»', '¼', '½', '¾', 'æ',
            'Ą', 'Į', 'Ā', 'Ć', 'Ä', 'Å', 'Ę', 'Ē',
            'Č', 'É', 'Ź', 'Ė', 'Ģ', 'Ķ', 'Ī', 'Ļ',
            'Š', 'Ń', 'Ņ', 'Ó', 'Ō', 'Õ', 'Ö', '×',
            'Ų', 'Ł', 'Ś', 'Ū', 'Ü', 'Ż', 'Ž', 'ß',
            'ą', 'į', 'ā', 'ć', 'ä', 'å', 'ę', 'ē',
            'č', 'é', 'ź', 'ė', 'ģ', 'ķ', 'ī', 'ļ',
            'š', 'ń', 'ņ', 'ó', 'ō', 'õ', 'ö', '÷',
            'ų', 'ł', 'ś', 'ū', 'ü', 'ż', 'ž', '˙'
    };

    public Windows1257Charset() {
        // Charsets.forName resolves only the name; the aliases are not looked up there.
        super("Windows-1257", new String[]{"windows-1257", "cp1257"});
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
