/*
 * Opens the singleton Database in a fresh Robolectric application and checks that the new file
 * gets every expected table and the current schema version.
 */
package data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	@Test
	public void aNewDatabaseGetsTheWholeSchemaAtVersion3090() {
		Database db = Database.getSingleton();
		// Closing first means open always starts from a closed singleton, whatever an earlier test
		// left open.
		db.close();
		assertTrue(db.open(RuntimeEnvironment.getApplication()));

		Set<String> tables = new HashSet<>();
		// Names are lower-cased so the check does not depend on how each table's name was cased
		// when created.
		try (Cursor c = db.executeCursor("SELECT lower(name) FROM sqlite_master WHERE type = 'table'")) {
			while (c.moveToNext()) tables.add(c.getString(0));
		}
		assertTrue(tables.toString(), tables.containsAll(List.of("towary", "klienci", "magazyny", "dokumenty", "pozycje",
				"rozliczenia", "rozrachunki", "rabaty", "rabaty_gg", "rabaty_gk", "rabaty_gt", "promocje", "promocje_progi",
				"promocje_podmioty", "promocje_warunki", "promocje_efekty", "promocje_gratisy", "ceny", "cechy",
				"cechy_wartosci", "stany", "ograniczenia", "kody_wizyt", "zezwolenia", "barkody", "historia",
				"repozytorium", "konfig", "admin", "wersja")));
		assertTrue(db.hasTable("dokumenty_list"));
		// The query packs major and minor into one number, so major 3 with minor 9 reads as 3090.
		assertEquals(3090, db.executeInt("SELECT major * 1000 + minor * 10 FROM wersja"));
		db.close();
	}
}
