/*
 * Round-trips client rows through the tab-separated package files that the database writes and
 * reads. The first test inserts one new and one known client and exports them. It checks the
 * encoding and which rows went out, then re-imports into the emptied table. The second test
 * imports a hand-written package. Both open the singleton on the same file name and clear klienci
 * first, so neither depends on the other's rows.
 */
package data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import helpers.Profile;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The packages that net/ExchangeClient sends and receives: a table written out and read back. */
@RunWith(RobolectricTestRunner.class)
public class TableExchangeTest {

	@Test
	public void aNewClientIsExportedAndImportedBack() throws Exception {
		Database db = Database.getSingleton();
		db.open(RuntimeEnvironment.getApplication(), "exchange.dat");
		db.executeNonQuery("DELETE FROM klienci");
		// Nowy 1 marks the client that should be exported; the one with Nowy 0 must be left out.
		db.executeNonQuery("INSERT INTO klienci (Id, Nazwa1, Miejscowosc, Rabat, Nowy) VALUES (?, ?, ?, ?, ?)", "K1", "Zakład", "Łódź", 2.5, 1);
		db.executeNonQuery("INSERT INTO klienci (Id, Nazwa1, Nowy) VALUES (?, ?, ?)", "K2", "Known", 0);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "klienci.ppc");

		// Only new clients go out, one tab-separated row each, in Windows-1250.
		assertTrue(db.exportTable("KLIENCI", file.getPath(), new Profile(RuntimeEnvironment.getApplication()), null));
		String text = new String(Files.readAllBytes(file.toPath()), "windows-1250");
		// The empty columns between the name and the town still produce their own tabs.
		assertTrue(text, text.startsWith("K1\tZakład\t\t\tŁódź\t"));
		assertFalse(text.contains("K2"));

		// The office's packages end every row with CRLF; the exported one leaves it off the last.
		Files.write(file.toPath(), "\r\n".getBytes("US-ASCII"), StandardOpenOption.APPEND);
		db.executeNonQuery("DELETE FROM klienci");
		assertTrue(db.importTable("KLIENCI", file.getPath(), null));
		// The re-imported row must keep the Polish letters and the 2.5 discount.
		assertEquals(1, db.executeInt("SELECT count(*) FROM klienci WHERE Id = ? AND Nazwa1 = ? AND Miejscowosc = ? AND Rabat = 2.5", "K1", "Zakład", "Łódź"));
		// A missing file makes the import return false.
		assertFalse(db.importTable("KLIENCI", file.getPath() + ".missing", null));
	}

	@Test
	public void theLastRowOfAPackageWithoutALineEndIsImported() throws Exception {
		Database db = Database.getSingleton();
		db.open(RuntimeEnvironment.getApplication(), "exchange.dat");
		db.executeNonQuery("DELETE FROM klienci");
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "klienci.ppc");
		// The second row has no line end and must still be read.
		Files.write(file.toPath(), "K1\tFirst\r\nK2\tSecond".getBytes("US-ASCII"));

		assertTrue(db.importTable("KLIENCI", file.getPath(), null));
		assertEquals("First Second", db.executeString("SELECT group_concat(Nazwa1, ' ') FROM klienci"));
	}
}
