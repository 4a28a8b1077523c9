/*
 * Round-trips a file of 500 UTF-8 lines through Zlw's compress and decompress. It checks that the
 * packed file is smaller and that the original bytes come back exactly.
 */
package helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZlwTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void packingAndUnpackingGivesBackTheFile() throws Exception {
		File file = folder.newFile("klienci.ppc");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 500; i++) {
			sb.append(i).append(";Zakład Łódź;ul. Żółta ").append(i % 7).append("\r\n");
		}
		byte[] data = sb.toString().getBytes("UTF-8");
		Files.write(file.toPath(), data);

		Zlw zlw = new Zlw();
		// With true, the source is deleted after packing and the output gets a ".zlw" suffix.
		// Decompress with true likewise removes the packed file.
		zlw.compress(file.getPath(), true);
		File packed = new File(file.getPath() + ".zlw");
		assertFalse(file.exists());
		assertTrue(packed.length() > 0 && packed.length() < data.length);

		zlw.decompress(packed.getPath(), true);
		assertFalse(packed.exists());
		assertArrayEquals(data, Files.readAllBytes(file.toPath()));
	}
}
