package charset;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

final class MazoviaCharset
        extends Charset {
    /**
     * Polish Mazovia: code page 437 with the Polish letters in place of some accented letters
     * and signs, e.g. 'ą' at 0x86 for 'å' and 'Ł' at 0x9C for '£'. The line and block graphics
     * stay where they are.
     *
     * Sixteen rows of eight: row r, column k is byte 0x80 + 8r + k. The decoder and encoder share
     * this table, which must hold 128 entries.
     */
    private final char[] mMapping = new char[]{

            'Ç', 'ü', 'é', 'â', 'ä', 'à', 'ą', 'ç',
            'ê', 'ë', 'è', 'ï', 'î', 'ć', 'Ä', 'Ą',
            'Ę', 'ę', 'ł', 'ô', 'ö', 'Ć', 'û', 'ù',
            'Ś', 'Ö', 'Ü', '¢', 'Ł', '¥', 'ś', 'ƒ',
            'Ź', 'Ż', 'ó', 'Ó', 'ń', 'Ń', 'ź', 'ż',
            '¿', '⌐', '¬', '½', '¼', '¡', '«', '»',
            '░', '▒', '▓', '│', '┤', '╡', '╢', '╖',
            '╕', '╣', '║', '╗', '╝', '╜', '╛', '┐',
            '└', '┴', '┬', '├', '─', '┼', '╞', '╟',
            '╚', '╔', '╩', '╦', '╠', '═', '╬', '╧',
            '╨', '╤', '╥', '╙', '╘', '╒', '╓', '╫',
            '╪', '┘', '┌', '█', '▄', '▌', '▐', '▀',
            'α', 'ß', 'Γ', 'π', 'Σ', 'σ', 'µ', 'τ',
            'Φ', 'Θ', 'Ω', 'δ', '∞', 'φ', 'ε', '∩',
            '≡', '±', '≥', '≤', '⌠', '⌡', '÷', '≈',
            '°', '∙', '·', '√', 'ⁿ', '²', '■', '\u00A0'
    };

    public MazoviaCharset() {
        // Charsets.forName resolves only the name; the aliases are not looked up there.
        super("CP790", new String[]{"cp790", "mazovia"});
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
