/*
 * Runs one file transfer sequence through client type 0 against an embedded Apache FtpServer, and
 * through type 2 against the local ExchangeServer. It also checks how each client reports a wrong
 * password and a host that does not answer. Each server starts on a free port and is stopped in a
 * finally block.
 */
package net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import data.FtpPreferences;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import server.ExchangeServer;

/** The transfer steps of net/ExchangeClient, through both clients that FtpClientFactory makes. */
@RunWith(RobolectricTestRunner.class)
public class FtpClientTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Builds settings for a loopback server with the user "rep". The type picks which client
	 * FtpClientFactory returns.
	 */
	private static FtpPreferences settings(int type, int port, String password) {
		FtpPreferences prefs = new FtpPreferences();
		prefs.type = type;
		prefs.server = "127.0.0.1";
		prefs.user = "rep";
		prefs.password = password;
		prefs.port = port;
		return prefs;
	}

	/** Creates a folder, sends, sizes, lists, fetches and removes a package, as one exchange does. */
	private void transfer(FtpClient ftp) throws Exception {
		File local = folder.newFile("klienci.ppc.zlw");
		byte[] data = "1\tZakład\r\n2\tSklep\r\n".getBytes("UTF-8");
		Files.write(local.toPath(), data);

		assertTrue(ftp.connect());
		assertTrue(ftp.login());
		assertTrue(ftp.createDirectory("/esale/"));
		assertTrue(ftp.createDirectory("/esale/demo"));
		assertTrue(ftp.uploadFile(local.getPath(), "/esale/demo/klienci.ppc.zlw", null));
		// A second upload named "ok" gives the folder two entries. So the "*.ppc.zlw" pattern list
		// and listNames differ by one name.
		assertTrue(ftp.uploadFile(local.getPath(), "/esale/demo/ok", null));
		assertEquals(data.length, ftp.getFileSize("/esale/demo/klienci.ppc.zlw"));
		assertEquals(Collections.singletonList("klienci.ppc.zlw"), ftp.list("/esale/demo/", "*.ppc.zlw"));
		// The test does not rely on the order of listNames, so the names are sorted before
		// comparing.
		assertEquals(Arrays.asList("klienci.ppc.zlw", "ok"), sorted(ftp.listNames("/esale/demo/")));

		File back = new File(folder.getRoot(), "in/klienci.ppc.zlw");
		// Registers free space figures for the temporary folder with ShadowStatFs. The "in"
		// subfolder does not exist yet, so a successful download has to create it.
		ShadowStatFs.registerStats(folder.getRoot(), 100, 100, 100);
		assertTrue(ftp.downloadFile("/esale/demo/klienci.ppc.zlw", back.getPath(), null));
		assertArrayEquals(data, Files.readAllBytes(back.toPath()));

		assertTrue(ftp.removeFile("/esale/demo/ok"));
		assertFalse(ftp.getFileExists("/esale/demo/ok"));
		// After removal, both the existence check and a download of that file report false.
		assertFalse(ftp.downloadFile("/esale/demo/ok", back.getPath(), null));
		ftp.disconnect();
	}

	/**
	 * Sorts the given list in place and returns it, so the list passed in must be mutable.
	 */
	private static java.util.List<String> sorted(java.util.List<String> list) {
		Collections.sort(list);
		return list;
	}

	@Test
	public void apacheClientExchangesFilesWithAnFtpServer() throws Exception {
		File home = folder.newFolder("ftp");
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Port 0 binds any free port; the real port is read back from the listener after start.
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
		users.setFile(folder.newFile("users.properties"));
		BaseUser user = new BaseUser();
		user.setName("rep");
		user.setPassword("secret");
		user.setHomeDirectory(home.getPath());
		// WritePermission lets the user create folders, upload and delete, which the transfer
		// sequence needs.
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		factory.setUserManager(users.createUserManager());
		factory.getUserManager().save(user);
		FtpServer server = factory.createServer();
		server.start();
		try {
			int port = ((DefaultFtpServer) server).getListener("default").getPort();
			transfer(FtpClientFactory.create(settings(0, port, "secret")));

			FtpClient wrong = FtpClientFactory.create(settings(0, port, "guess"));
			// The FTP client connects even with a bad password and fails only at login. The HTTP
			// client below fails at connect, with ERR_ACCESS_DENIED.
			assertTrue(wrong.connect());
			assertFalse(wrong.login());
			wrong.disconnect();
		} finally {
			server.stop();
		}
	}

	@Test
	public void httpClientExchangesFilesWithTheStandIn() throws Exception {
		// "rep:secret" is the user and password pair this server accepts; port 0 takes a free
		// port.
		ExchangeServer server = new ExchangeServer(0, folder.newFolder("http"), "rep:secret");
		try {
			transfer(FtpClientFactory.create(settings(2, server.getPort(), "secret")));

			FtpClient wrong = FtpClientFactory.create(settings(2, server.getPort(), "guess"));
			assertFalse(wrong.connect());
			assertEquals("ERR_ACCESS_DENIED", wrong.getLastError());
		} finally {
			server.stop();
		}
	}

	@Test
	public void aServerThatIsDownIsReported() throws Exception {
		// Opening and closing a server socket gives a port with no listener, so both client types
		// meet a refused connection.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		for (int type : new int[] { 0, 2 }) {
			FtpClient ftp = FtpClientFactory.create(settings(type, closed.getLocalPort(), "secret"));
			assertFalse(ftp.connect());
			assertEquals("ERR_HOST_UNREACHABLE", ftp.getLastError());
		}
	}
}
