/*
 * Serves an update folder over HTTP on port 80 with the local ExchangeServer. It checks that
 * UpdateTask lists all three packages and that findPatch chooses by version and by the beta
 * switch. It also checks that DownloadTask fetches a package to a new folder.
 */
package net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.TransferLocation;
import io.TransferResults;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ExchangeServer;

/** The update host is mapped to this machine by src/test/resources/hosts (surefire's argLine). */
@RunWith(RobolectricTestRunner.class)
public class UpdateTaskTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void theUpdateListNamesThePackagesAndOneIsDownloaded() throws Exception {
		// Only the first package holds content that is compared after the download; the other two
		// are single bytes.
		File packages = folder.newFolder("updates", "com.mayer.esale");
		byte[] apk = "apk 1.0.38.2".getBytes("US-ASCII");
		Files.write(new File(packages, "1.0.38.2.apk").toPath(), apk);
		Files.write(new File(packages, "1.0.39.0-beta.apk").toPath(), new byte[] { 1 });
		Files.write(new File(packages, "1.1.0.0.apk").toPath(), new byte[] { 2 });
		// Port 80 is fixed because the update host is mapped to this machine. No user pair is
		// given.
		ExchangeServer server = new ExchangeServer(80, folder.getRoot(), null);
		try {
			UpdateTask task = new UpdateTask();
			ArrayList<UpdatePackage> list = task.execute().get();
			assertEquals(3, list.size());

			// Only the same major.minor counts as a patch of 1.0.38.1; betas only when asked for.
			assertEquals("1.0.38.2", task.findPatch(list, false).getVersion().toString());
			assertEquals("1.0.39.0", task.findPatch(list, true).getVersion().toString());

			UpdatePackage patch = task.findPatch(list, false);
			File target = new File(folder.getRoot(), "download/esale.apk");
			// A missing package before it does not stop the next download.
			TransferResults results = new DownloadTask().execute(
					new TransferLocation(patch.getPath().replace("1.0.38.2", "9.9.9.9"), new File(folder.getRoot(), "missing.apk").getPath()),
					new TransferLocation(patch.getPath(), target.getPath())).get();
			// Results are indexed in the order the locations were passed.
			assertFalse(results.getResult(0));
			assertTrue(results.getResult(1));
			assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
		} finally {
			server.stop();
		}
	}
}
