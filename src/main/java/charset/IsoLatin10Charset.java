package charset;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

final class IsoLatin10Charset
        extends Charset {
    /**
     * ISO Latin-10, South-Eastern European, which also has all Polish letters. 0x80 to 0x9F are
     * the C1 control codes.
     *
     * Sixteen rows of eight: row r, column k is byte 0x80 + 8r + k. The decoder and encoder share
     * this table, which must hold 128 entries.
     */
    private final char[] mMapping = new char[]{

            '\u0080', '\u0081', '\u0082', '\u0083', '\u0084', '\u0085', '\u0086', '\u0087',
            '\u0088', '\u0089', '\u008A', '\u008B', '\u008C', '\u008D', '\u008E', '\u008F',
            '\u0090', '\u0091', '\u0092', '\u0093', '\u0094', '\u0095', '\u0096', '\u0097',
            '\u0098', '\u0099', '\u009A', '\u009B', '\u009C', '\u009D', '\u009E', '\u009F',
            '\u00A0', 'Ą', 'ą', 'Ł', '€', '„', 'Š', '§',
            'š', '©', 'Ș', '«', 'Ź', '\u00AD', 'ź', 'Ż',
            '°', '±', 'Č', 'ł', 'Ž', '”', '¶', '·',
            'ž', 'č', 'ș', '»', 'Œ', 'œ', 'Ÿ', 'ż',
            'À', 'Á', 'Â', 'Ă', 'Ä', 'Ć', 'Æ', 'Ç',
            'È', 'É', 'Ê', 'Ë', 'Ì', 'Í', 'Î', 'Ï',
            'Đ', 'Ń', 'Ò', 'Ó', 'Ô', 'Ő', 'Ö', 'Ś',
            'Ű', 'Ù', 'Ú', 'Û', 'Ü', 'Ę', 'Ț', 'ß',
            'à', 'á', 'â', 'ă', 'ä', 'ć', 'æ', 'ç',
            'è', 'é', 'ê', 'ë', 'ì', 'í', 'î', 'ï',
            'đ', 'ń', 'ò', 'ó', 'ô', 'ő', 'ö', 'ś',
            'ű', 'ù', 'ú', 'û', 'ü', 'ę', 'ț', 'ÿ'
    };

    public IsoLatin10Charset() {
        // Charsets.forName resolves only the name; the aliases are not looked up there.
        super("ISO-8859-16", new String[]{"iso-8859-16", "latin10"});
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
