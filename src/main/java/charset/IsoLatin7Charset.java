package charset;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

final class IsoLatin7Charset
        extends Charset {
    /**
     * ISO Latin-7, Baltic Rim, which also has all Polish letters. 0x80 to 0x9F are the C1
     * control codes.
     *
     * Sixteen rows of eight: row r, column k is byte 0x80 + 8r + k. The decoder and encoder share
     * this table, which must hold 128 entries.
     */
    private final char[] mMapping = new char[]{

            '\u0080', '\u0081', '\u0082', '\u0083', '\u0084', '\u0085', '\u0086', '\u0087',
            '\u0088', '\u0089', '\u008A', '\u008B', '\u008C', '\u008D', '\u008E', '\u008F',
            '\u0090', '\u0091', '\u0092', '\u0093', '\u0094', '\u0095', '\u0096', '\u0097',
            '\u0098', '\u0099', '\u009A', '\u009B', '\u009C', '\u009D', '\u009E', '\u009F',
            '\u00A0', '”', '¢', '£', '¤', '„', '¦', '§',
            'Ø', '©', 'Ŗ', '«', '¬', '\u00AD', '®', 'Æ',
            '°', '±', '²', '³', '“', 'µ', '¶', '·',
            'ø', '¹', 'ŗ', '»', '¼', '½', '¾', 'æ',
            'Ą', 'Į', 'Ā', 'Ć', 'Ä', 'Å', 'Ę', 'Ē',
            'Č', 'É', 'Ź', 'Ė', 'Ģ', 'Ķ', 'Ī', 'Ļ',
            'Š', 'Ń', 'Ņ', 'Ó', 'Ō', 'Õ', 'Ö', '×',
            'Ų', 'Ł', 'Ś', 'Ū', 'Ü', 'Ż', 'Ž', 'ß',
            'ą', 'į', 'ā', 'ć', 'ä', 'å', 'ę', 'ē',
            'č', 'é', 'ź', 'ė', 'ģ', 'ķ', 'ī', 'ļ',
            'š', 'ń', 'ņ', 'ó', 'ō', 'õ', 'ö', '÷',
            'ų', 'ł', 'ś', 'ū', 'ü', 'ż', 'ž', '’'
    };

    public IsoLatin7Charset() {
        // Charsets.forName resolves only the name; the aliases are not looked up there.
        super("ISO-8859-13", new String[]{"iso-8859-13", "latin7"});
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
