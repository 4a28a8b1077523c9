/*
 * Tests that FilePath.getAsset copies a bundled asset to the given path, reports success, and that
 * the copied profile is a shared preferences XML map.
 */
package io;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilePathTest {

	@Test
	public void bundledProfileIsCopiedForADeviceWithoutOne() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File sent = new File(app.getCacheDir(), "profile.xml");

		// The asset name and the target file name are the same here, so only the folder differs.
		assertTrue(FilePath.getAsset(app, "profile.xml", sent.getPath()));
		assertTrue("a shared-preferences map", new String(Files.readAllBytes(sent.toPath()), "UTF-8").contains("<map"));
	}
}
