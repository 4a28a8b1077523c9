/*
 * Defines the CP775 code page as a Charset whose coding is delegated to BinaryEncoder and
 * BinaryDecoder over one 128-entry table. Both coders wrap the same table, so entry k is what byte
 * 0x80 + k decodes to and what that char encodes back to.
 */
package charset;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

final class DosBalticCharset
        extends Charset {
    /**
     * Entry 0 is byte 0x80 ('Ć'), and the last entry, the no-break space U+00A0, is byte 0xFF.
     * Every entry is non-zero, so the decoder's Latin-1 fallback never applies to this table.
     * Unicode escapes mark the invisible soft hyphen, no-break space and micro sign.
     */
    private final char[] mMapping = new char[]{

            'Ć', 'ü', 'é', 'ā', 'ä', 'ģ', 'å',
            'ć', 'ł', 'ē', 'Ŗ', 'ŗ', 'ī',
            'Ź', 'Ä', 'Å', 'É',
            'æ', 'Æ',
            'ō', 'ö', 'Ģ', '¢', 'Ś', 'ś', 'Ö', 'Ü',
            'ø', '£', 'Ø', '×', '¤',
            'Ā', 'Ī', 'ó',
            'Ż', 'ż', 'ź',
            '”', '¦', '©', '®', '¬', '½', '¼', 'Ł',
            '«', '»',
            '░', '▒', '▓', '│', '┤',
            'Ą', 'Č', 'Ę', 'Ė', '╣',
            '║', '╗', '╝', 'Į', 'Š', '┐', '└', '┴', '┬', '├', '─', '┼',
            'Ų', 'Ū', '╚', '╔', '╩', '╦', '╠', '═', '╬',
            'Ž',
            'ą', 'č', 'ę', 'ė', 'į', 'š', 'ų', 'ū',
            'ž',
            '┘', '┌', '█', '▄', '▌', '▐', '▀',
            'Ó', 'ß', 'Ō', 'Ń', 'õ', 'Õ', '\u00B5', 'ń',
            'Ķ', 'ķ', 'Ļ', 'ļ', 'ņ', 'Ē', 'Ņ',
            '’',
            '\u00AD',
            '±',
            '“',
            '¾',
            '¶',
            '§',
            '÷',
            '„',
            '°',
            '∙',
            '·',
            '¹',
            '³',
            '²',
            '■',
            '\u00A0'
    };

    public DosBalticCharset() {
        // Charsets.forName reaches this class through "CP775" in any letter case. The
        // "csPC775Baltic" alias is held on the object but not matched by that lookup.
        super("CP775", new String[]{"cp775", "csPC775Baltic"});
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
