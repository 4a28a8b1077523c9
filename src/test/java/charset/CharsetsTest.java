/*
 * Checks that the charsets returned by Charsets.forName encode and decode the Polish letters in
 * both directions. For code pages the JDK also has, the JDK's own charset supplies the expected
 * bytes; for CP790 the bytes are given by hand.
 */
package charset;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.Charset;

import org.junit.Test;

public class CharsetsTest {

	private static final String POLISH = "ąćęłńóśźż ĄĆĘŁŃÓŚŹŻ";

	/**
	 * Encoding must give exactly the expected bytes, and decoding them must give the letters back,
	 * so a wrong entry in either direction fails.
	 */
	private static void assertPolish(String name, byte[] expected) {
		Charset charset = Charsets.forName(name);
		assertArrayEquals(name, expected, POLISH.getBytes(charset));
		assertEquals(name, POLISH, new String(expected, charset));
	}

	@Test
	public void newCodePagesEncodeAndDecodePolishLetters() {
		// The JDK's own charsets of the same names give the code pages' bytes.
		for (String name : new String[] { "Windows-1250", "Windows-1257", "ISO-8859-2", "ISO-8859-13", "ISO-8859-16" }) {
			assertPolish(name, POLISH.getBytes(Charset.forName(name)));
		}
		// Mazovia, which the JDK lacks.
		int[] mazovia = { 0x86, 0x8D, 0x91, 0x92, 0xA4, 0xA2, 0x9E, 0xA6, 0xA7, 0x20,
			0x8F, 0x95, 0x90, 0x9C, 0xA5, 0xA3, 0x98, 0xA0, 0xA1 };
		byte[] bytes = new byte[mazovia.length];
		for (int i = 0; i < bytes.length; i++) {
			// The cast is needed because values above 0x7F do not fit a Java byte; it keeps the
			// low eight bits.
			bytes[i] = (byte) mazovia[i];
		}
		assertPolish("CP790", bytes);
	}
}
