/*
 * Defines the CP852 code page as a table-driven Charset. ASCII passes through, and bytes
 * 0x80..0xFF come from mMapping through the shared BinaryEncoder and BinaryDecoder.
 */
package charset;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

final class DosLatin2Charset
        extends Charset {
    /**
     * Sixteen rows of eight cover bytes 0x80..0xFF in order. For example, 'ą' sits at index 37, so
     * it encodes to 0xA5, and 0xA5 decodes back to 'ą'.
     */
    private final char[] mMapping = new char[]{

            'Ç', 'ü', 'é', 'â', 'ä', 'ů', 'ć', 'ç',
            'ł', 'ë', 'Ő', 'ő', 'î', 'Ź', 'Ä', 'Ć',
            'É', 'Ĺ', 'ĺ', 'ô', 'ö', 'Ľ', 'ľ', 'Ś',
            'ś', 'Ö', 'Ü', 'Ť', 'ť', 'Ł', '×', 'č',
            'á', 'í', 'ó', 'ú', 'Ą', 'ą', 'Ž', 'ž',
            'Ę', 'ę', '¬', 'ź', 'Č', 'ş', '«', '»',
            '░', '▒', '▓', '│', '┤', 'Á', 'Â', 'Ě',
            'Ş', '╣', '║', '╗', '╝', 'Ż', 'ż', '┐',
            '└', '┴', '┬', '├', '─', '┼', 'Ă', 'ă',
            '╚', '╔', '╩', '╦', '╠', '═', '╬', '¤',
            'đ', 'Đ', 'Ď', 'Ë', 'ď', 'Ň', 'Í', 'Î',
            'ě', '┘', '┌', '█', '▄', 'Ţ', 'Ů', '▀',
            'Ó', 'ß', 'Ô', 'Ń', 'ń', 'ň', 'Š', 'š',
            'Ŕ', 'Ú', 'ŕ', 'Ű', 'ý', 'Ý', 'ţ', '´',
            '\u00AD', '˝', '˛', 'ˇ', '˘', '§', '÷', '¸',
            '°', '¨', '˙', 'ű', 'Ř', 'ř', '■', '\u00A0'
    };

    public DosLatin2Charset() {
        // Charsets.forName reaches this class only through "CP852" in any letter case. The "852"
        // and "csPCp852" aliases are registered on the object but not recognised by that lookup.
        super("CP852", new String[]{"cp852", "852", "csPCp852"});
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
