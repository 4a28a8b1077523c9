package charset;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

final class Windows1250Charset
        extends Charset {
    /**
     * Windows Central European. Bytes the code page leaves undefined (0x81, 0x83, 0x88, 0x90,
     * 0x98) hold 0, so they decode to the control code of the same number and encode back to it.
     *
     * Sixteen rows of eight: row r, column k is byte 0x80 + 8r + k. The decoder and encoder share
     * this table, which must hold 128 entries.
     */
    private final char[] mMapping = new char[]{

            '€', '\u0000', '‚', '\u0000', '„', '…', '†', '‡',
            '\u0000', '‰', 'Š', '‹', 'Ś', 'Ť', 'Ž', 'Ź',
            '\u0000', '‘', '’', '“', '”', '•', '–', '—',
            '\u0000', '™', 'š', '›', 'ś', 'ť', 'ž', 'ź',
            '\u00A0', 'ˇ', '˘', 'Ł', '¤', 'Ą', '¦', '§',
            '¨', '©', 'Ş', '«', '¬', '\u00AD', '®', 'Ż',
            '°', '±', '˛', 'ł', '´', 'µ', '¶', '·',
            '¸', 'ą', 'ş', '»', 'Ľ', '˝', 'ľ', 'ż',
            'Ŕ', 'Á', 'Â', 'Ă', 'Ä', 'Ĺ', 'Ć', 'Ç',
            'Č', 'É', 'Ę', 'Ë', 'Ě', 'Í', 'Î', 'Ď',
            'Đ', 'Ń', 'Ň', 'Ó', 'Ô', 'Ő', 'Ö', '×',
            'Ř', 'Ů', 'Ú', 'Ű', 'Ü', 'Ý', 'Ţ', 'ß',
            'ŕ', 'á', 'â', 'ă', 'ä', 'ĺ', 'ć', 'ç',
            'č', 'é', 'ę', 'ë', 'ě', 'í', 'î', 'ď',
            'đ', 'ń', 'ň', 'ó', 'ô', 'ő', 'ö', '÷',
            'ř', 'ů', 'ú', 'ű', 'ü', 'ý', 'ţ', '˙'
    };

    public Windows1250Charset() {
        // Charsets.forName resolves only the name; the aliases are not looked up there.
        super("Windows-1250", new String[]{"windows-1250", "cp1250"});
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
