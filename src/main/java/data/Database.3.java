package data;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import helpers.DateTime;
import helpers.Profile;
import helpers.SQLiteBinder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Database {

	/**
	 * Get list of effects assigned to promotion.
	 *
	 * @param promotion Promotion.
	 * @return Collection of promotion effects.
	 */
	public ArrayList<PromotionEffect> getPromotionEffects(Promotion promotion) {
		// LEFT JOIN keeps effects whose object is missing from obiekty; skrot and nazwa are then
		// null.
		final String sqlPromo = "SELECT promocje_efekty.idpromocji, promocje_efekty.idprogu, promocje_efekty.idobiektu, promocje_efekty.typobiektu, obiekty.skrot, obiekty.nazwa, promocje_efekty.typ, promocje_efekty.ilosc, promocje_efekty.wartosc, promocje_efekty.odbrutto FROM promocje_efekty LEFT JOIN obiekty ON (promocje_efekty.idobiektu = obiekty.id AND promocje_efekty.typobiektu = obiekty.oid) WHERE idpromocji = ? AND idprogu IS NULL";
		final String sqlThreshold = "SELECT promocje_efekty.idpromocji, promocje_efekty.idprogu, promocje_efekty.idobiektu, promocje_efekty.typobiektu, obiekty.skrot, obiekty.nazwa, promocje_efekty.typ, promocje_efekty.ilosc, promocje_efekty.wartosc, promocje_efekty.odbrutto FROM promocje_efekty LEFT JOIN obiekty ON (promocje_efekty.idobiektu = obiekty.id AND promocje_efekty.typobiektu = obiekty.oid) WHERE idpromocji = ? AND idprogu = ?";
		String sql;
		String[] params;
		Cursor c = null;
		ArrayList<PromotionEffect> r;

		// Type 0 reads effects attached to the promotion itself (idprogu IS NULL); any other type
		// reads the effects of its threshold.
		if (promotion.type == 0) {
			sql = sqlPromo;
			params = new String[] { promotion.id };
		} else {
			sql = sqlThreshold;
			params = new String[] { promotion.id, promotion.thresholdId} ;
		}

		try {
			c = executeCursor(sql, params);
			r = new ArrayList<PromotionEffect>(c.getCount());
			while (c.moveToNext())
				r.add(new PromotionEffect(c));
		} finally {
			if (c != null) c.close();
		}
		return r;
	}

	/**
	 * Get list of freebies assigned to promotion.
	 *
	 * @param promotion Promotion.
	 * @return Collection of promotion effects.
	 */
	public ArrayList<PromotionEffect> getPromotionFreebies(Promotion promotion) {
		final String sqlPromo = "SELECT promocje_gratisy.idpromocji, promocje_gratisy.idprogu, promocje_gratisy.idobiektu, promocje_gratisy.typobiektu, obiekty.skrot, obiekty.nazwa, promocje_gratisy.typ, promocje_gratisy.ilosc, promocje_gratisy.wartosc, promocje_gratisy.odbrutto FROM promocje_gratisy LEFT JOIN obiekty ON (promocje_gratisy.idobiektu = obiekty.id AND promocje_gratisy.typobiektu = obiekty.oid) WHERE idpromocji = ? AND idprogu IS NULL";
		final String sqlThreshold = "SELECT promocje_gratisy.idpromocji, promocje_gratisy.idprogu, promocje_gratisy.idobiektu, promocje_gratisy.typobiektu, obiekty.skrot, obiekty.nazwa, promocje_gratisy.typ, promocje_gratisy.ilosc, promocje_gratisy.wartosc, promocje_gratisy.odbrutto FROM promocje_gratisy LEFT JOIN obiekty ON (promocje_gratisy.idobiektu = obiekty.id AND promocje_gratisy.typobiektu = obiekty.oid) WHERE idpromocji = ? AND idprogu = ?";
		String sql;
		String[] params;
		Cursor c = null;
		ArrayList<PromotionEffect> r;

		// Same split as for effects: type 0 reads promotion-level freebies, and any other type
		// reads the given threshold's freebies.
		if (promotion.type == 0) {
			sql = sqlPromo;
			params = new String[] { promotion.id };
		} else {
			sql = sqlThreshold;
			params = new String[] { promotion.id, promotion.thresholdId} ;
		}

		try {
			c = executeCursor(sql, params);
			r = new ArrayList<PromotionEffect>(c.getCount());
			while (c.moveToNext())
				r.add(new PromotionEffect(c));
		} finally {
			if (c != null) c.close();
		}
		return r;
	}

	/**
	 * Get set of monthly numbered types.
	 *
	 * @return Set of monthly numbered types.
	 */
	public Set<DocumentType> getMonthlyNumberedDocumentTypes() {
		Cursor cursor = null;
		String template = executeString("SELECT szablon FROM konfig");
		if (TextUtils.isEmpty(template)) template = "%T/%N/%r/%A";
		Set<DocumentType> monthlyNumbered = null;

		try {
			cursor = executeCursor("SELECT szza, szfk, szpr, szdd, szdz, szkp, szkw, szmp, szmw, szzp, szin, szli, szwg, szwiz FROM konfig");
			// Returns null, not an empty set, when konfig has no row.
			if (!cursor.moveToNext()) return monthlyNumbered;
			monthlyNumbered = new HashSet<DocumentType>(14);

			for (int i = 0, count = cursor.getColumnCount(); i < count; ++i) {
				String value = cursor.getString(i);
				// A column left null uses the global template, which itself defaults when empty.
				if (value == null) value = template;
				if (value.contains("%X")) {
					// The column name minus its "sz" prefix must name a DocumentType: "szza"
					// becomes ZA. A column added to the query without a matching constant makes
					// valueOf throw.
					monthlyNumbered.add(DocumentType.valueOf(cursor
							.getColumnName(i).substring(2).toUpperCase(Locale.US)));
				}
			}
		} finally {
			if (cursor != null) cursor.close();
		}
		return monthlyNumbered;
	}

	/**
	 * Fetch document items from database.
	 *
	 * @param document Document containing valid UID.
	 */
	public void fetchItems(Document document) {
		if (document == null) throw new IllegalArgumentException("Document is null");
		ArrayList<Item> items = document.getItems();
		Cursor cursor = null;

		// Cleared first, so repeated calls replace the items instead of appending to them.
		items.clear();
		try {
			cursor = executeCursor("SELECT * FROM pozycje WHERE uiddokumentu = " + document.uid);
			while (cursor.moveToNext()) items.add(new Item(cursor));
		} finally {
			if (cursor != null) cursor.close();
		}
	}

	/**
	 * fetch document settlements from database.
	 *
	 * @param document Document containing valid UID.
	 */
	public void fetchSettlements(Document document) {
		if (document == null) throw new IllegalArgumentException("Document is null");
		ArrayList<Settlement> settlements = document.getSettlements();
		Cursor cursor = null;

		// Cleared first, so repeated calls replace the settlements instead of appending to them.
		settlements.clear();
		try {
			cursor = executeCursor("SELECT * FROM rozliczenia WHERE uiddokumentu = " + document.uid);
			while (cursor.moveToNext()) settlements.add(new Settlement(cursor));
		} finally {
			if (cursor != null) cursor.close();
		}
	}

	/**
	 * Generate and set number and ID of document based on report scheme.
	 *
	 * @param document Document.
	 * @param config Application configuration.
	 * @param resources Resources.
	 */
	public void fetchDocumentId(Document document, Profile config, Resources resources) {
		fetchDocumentId(document, config, resources, true);
	}

	/**
	 * Generate and set number and ID of document based on report scheme.
	 *
	 * @param document Document.
	 * @param config Application configuration.
	 * @param resources Resources.
	 * @param fetchNumber Set to true to fetch number from db.
	 */
	public void fetchDocumentId(Document document, Profile config, Resources resources, boolean fetchNumber) {
		if (document == null) throw new IllegalArgumentException("Document is null");
		DocumentType type = document.type;
		if (type == null) throw new IllegalArgumentException("Document has no type");
		if (resources == null) throw new IllegalArgumentException("Resources is null");
		DocumentType baseType = type.getBaseType();
		int number;
		String series, template, replacement;
		String salesman, department, warehouse;
		Cursor cursor = null;

		try {
			// The column names are built from the base type, so types that share a base type share
			// one counter, series and template override.
			cursor = executeCursor("SELECT oddid, akwid, magid, szablon, nr" + baseType + ", sr" + baseType +
					", sz" + baseType + " FROM konfig");
			if (!cursor.moveToFirst()) throw new IllegalStateException("No data in konfig table");
			department = cursor.getString(0);
			salesman = cursor.getString(1);
			warehouse = cursor.getString(2);
			template = cursor.getString(3);
			// With fetchNumber the stored counter is raised to the configured minimum: minimum 100
			// and stored 42 give 100. Without it the document keeps its current number.
			number = fetchNumber ? Math.max(config.getDocumentMinNumber(baseType), cursor.getInt(4)) :
					document.number;
			series = cursor.getString(5);
			replacement = cursor.getString(6);
		} finally {
			if (cursor != null) cursor.close();
		}

		if (TextUtils.isEmpty(template)) template = "%T/%N/%r/%A";
		// A non-empty per-type template in sz<type> wins over the global one, which in turn falls
		// back to "%T/%N/%r/%A".
		String output = !TextUtils.isEmpty(replacement) ? replacement : template;
		// Each code is one letter with an optional single width digit; %D takes no width.
		Matcher matcher = Pattern.compile("%[AMNOSTXdmnr][0-9]?|%[D]").matcher(output);
		StringBuffer sb = new StringBuffer(60);

		while (matcher.find()) {
			String group = matcher.group();
			// Optional digit after the code gives the field width
			int substringLength = group.length() > 2 ? Character.digit(group.charAt(2), 10) : 0;
			String value = null;

			switch (group.charAt(1)) {
				case 'A':
					if (salesman != null) {
						if (substringLength > 0) {
							// A text field longer than the width is cut, and a shorter one is
							// left-padded with spaces: "ABCDE" with %A3 gives "ABC", and "AB" with
							// %A4 gives "  AB".
							value = salesman.length() > substringLength ?
									salesman.substring(0, substringLength) : String.format("%" +
									substringLength + "s", salesman);
						} else value = salesman;
					}
					break;
				case 'M':
					if (warehouse != null) {
						if (substringLength > 0) {
							value = warehouse.length() > substringLength ?
									warehouse.substring(0, substringLength) : String.format("%" +
									substringLength + "s", warehouse);
						} else value = warehouse;
					}
					break;
				case 'O':
					if (department != null) {
						if (substringLength > 0) {
							value = department.length() > substringLength ?
									department.substring(0, substringLength) : String.format("%" +
									substringLength + "s", department);
						} else value = department;
					}
					break;
				case 'r':
					// Only width 2 gives a two-digit year; any other width, or none, gives four
					// digits.
					value = substringLength == 2 ? DateTime.format(document.created, "yy") :
							DateTime.format(document.created, "yyyy");
					break;
				case 'm':
					if (document.created != null) {
						if (substringLength > 0) {
							Calendar calendar = Calendar.getInstance();
							calendar.setTime(document.created);
							value = String.format("%0" + substringLength + "d", calendar.get(
									Calendar.MONTH) + 1);
						} else value = DateTime.format(document.created, "MM");
					}
					break;
				case 'd':
					if (document.created != null) {
						if (substringLength > 0) {
							Calendar calendar = Calendar.getInstance();
							calendar.setTime(document.created);
							value = String.format("%0" + substringLength + "d", calendar
									.get(Calendar.DAY_OF_MONTH));
						} else value = DateTime.format(document.created, "dd");
					}
					break;
				case 'N':
				case 'X':
					// Numbers are zero-padded: 7 with %N4 gives "0007". A number wider than the
					// width is not cut.
					if (substringLength > 0) value = String.format("%0" + substringLength + "d", number);
					else value = Integer.toString(number);
					break;
				case 'S':
					if (series != null) {
						if (substringLength > 0) {
							value = series.length() > substringLength ?
									series.substring(0, substringLength) : String.format("%" +
									substringLength + "s", series);
						} else value = series;
					}
					break;
				case 'T':
					if (baseType != null) {
						value = baseType.getPrefix(resources);
						if (substringLength > 0) {
							value = value.length() > substringLength ?
									value.substring(0, substringLength) : String.format("%" +
									substringLength + "s", value);
						}
					}
					break;
				case 'n':
					if (document.created != null) {
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(document.created);
						int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
						value = substringLength > 0 ? String.format("%0" +
								substringLength + "d", dayOfYear) : Integer.toString(dayOfYear);
					}
					break;
				case 'D':
					value = DateTime.format(document.created, "yyyy.MM.dd");
					break;
				default:
					break;
			}

			// A code whose source value is null is removed from the output rather than left as
			// text.
			matcher.appendReplacement(sb, value != null ? value : "");
		}
		matcher.appendTail(sb);

		document.id = sb.toString();
		document.sellerId = salesman;
		// The number is written back so that setDocument can store number + 1 as the next counter.
		document.number = number;
	}

	/**
	 * Save client to database.
	 *
	 * @param client Client.
	 */
	public long setClient(Client client) {
		if (client == null) throw new IllegalArgumentException("Client is null");
		SQLiteStatement stmt = null;
		String sql;

		// A uid of 0 means the client is not stored yet: it is inserted and the new rowid is
		// returned. Otherwise the row is updated and the existing uid is returned.
		if (client.uid != 0) 
			sql = String.format("UPDATE klienci SET %s WHERE rowid = " + client.uid,
					Client.getSqlUpdateFields());
		else sql = String.format("INSERT INTO klienci (%s) VALUES (%s)",
				Client.getSqlFields(), Client.getSqlParams());

		try {
			stmt = prepareStatement(sql);
			client.bindParams(new SQLiteBinder(stmt));
			if (client.uid != 0) {
				stmt.execute();
				return client.uid;
			}
			return stmt.executeInsert();
		} finally {
			if (stmt != null) stmt.close();
		}
	}

	/**
	 * Save document to database.
	 *
	 * @param document Document.
	 * @param app Application configuration.
	 */
	public long setDocument(Document document, Profile app) {
		if (document == null) throw new IllegalArgumentException("Document is null");
		if (document.type == null) throw new IllegalArgumentException("Document has no type");
		SQLiteStatement stmt = null;
		String sql;
		SQLiteBinder binder = new SQLiteBinder();

		// setTransactionSuccessful is reached only when every step below completes without
		// throwing.
		beginTransaction();
		try {
			sql = String.format("INSERT INTO dokumenty (%s) VALUES (%s)",
					Document.getSqlFields(document.type), Document.getSqlParams(document.type));
			try {
				stmt = prepareStatement(sql);
				binder.setStatement(stmt);
				document.bindParams(binder);
				// The uid must be set before items, settlements and history rows are written,
				// because they all reference it.
				document.uid = stmt.executeInsert();
			} finally {
				if (stmt != null) stmt.close();
			}

			if (document.type.isValueType() && document.hasItems()) {
				sql = String.format("INSERT INTO pozycje (%s) VALUES (%s)",
						Item.getSqlFields(), Item.getSqlParams());
				ArrayList<Item> items = document.getItems();

				try {
					stmt = prepareStatement(sql);
					binder.setStatement(stmt);
					for (Item item : items) {
						item.documentUid = document.uid;
						item.bindParams(binder);
						stmt.execute();
					}
				} finally {
					if (stmt != null) stmt.close();
				}

				if (document.type.isChangingAmounts(app)) {
					// For IN, SET expressions read the old row, so stan becomes the counted
					// quantity and stanz moves by the difference. With old stan 10 and a count of
					// 7, stan becomes 7 and stanz drops by 3.
					sql = document.type == DocumentType.IN ?
							"UPDATE towary SET stan = ?, stanz = stanz + ? - stan WHERE id = ? AND typ != 1" :
							"UPDATE towary SET stan = stan + ?, stanz = stanz + ? WHERE id = ? AND typ != 1";

					try {
						stmt = prepareStatement(sql);
						binder.setStatement(stmt);

						// Outgoing types bind negated quantities to the additive statement, while
						// DZ, MP and IN bind them as they are. Any other type changes nothing.
						switch (document.type) {
							case ZA:
							case FK:
							case PR:
							case DD:
							case MW:
							case LI:
								for (Item item : items) {
									binder.bind(1, -item.quantity);
									binder.bind(2, -item.quantity);
									binder.bind(3, item.merchId);
									stmt.execute();
								}
								break;
							case DZ:
							case MP:
							case IN:
								for (Item item : items) {
									binder.bind(1, item.quantity);
									binder.bind(2, item.quantity);
									binder.bind(3, item.merchId);
									stmt.execute();
								}
								break;
							default:
								break;
						}
					} finally {
						if (stmt != null) stmt.close();
					}
				}
			}

			if (document.type.isPayableType() && !document.isInstantlyPaid()) {
				sql = String.format("INSERT INTO rozrachunki (%s) VALUES (%s)",
						Account.getSqlFields(), Account.getSqlParams());

				try {
					stmt = prepareStatement(sql);
					binder.setStatement(stmt);
					Account account = new Account(document);
					account.bindParams(binder);
					account.uid = (int)stmt.executeInsert();
				} finally {
					if (stmt != null) stmt.close();
				}

				// An unpaid payable document raises the debt of the payer when one is set,
				// otherwise of the entity, by the gross value.
				executeNonQuery("UPDATE klienci SET dlug = round(dlug + ?, 2) WHERE id = ?",
						document.grossValue, document.payerId != null ? document.payerId : document.entityId);
			}

			if (document.type.isCashType() && document.hasSettlements()) {
				sql = String.format("INSERT INTO rozliczenia (%s) VALUES (%s)",
						Settlement.getSqlFields(), Settlement.getSqlParams());
				ArrayList<Settlement> settlements = document.getSettlements();

				try {
					stmt = prepareStatement(sql);
					binder.setStatement(stmt);
					for (Settlement settlement : settlements) {
						settlement.documentUid = document.uid;
						settlement.bindParams(binder);
						stmt.execute();
					}
				} finally {
					if (stmt != null) stmt.close();
				}

				if (document.type == DocumentType.KP || document.type == DocumentType.KW) {
					try {
						sql = "UPDATE rozrachunki SET dozaplaty = round(dozaplaty + ?, 2) WHERE _id = ?";
						stmt = prepareStatement(sql);
						binder.setStatement(stmt);

						// KP lowers each referenced account's amount due by the settled value, and
						// KW raises it.
						if (document.type == DocumentType.KP) {
							for (Settlement settlement : settlements) {
								binder.bind(1, -settlement.value);
								binder.bind(2, settlement.accountUid);
								stmt.execute();
							}
						} else {
							for (Settlement settlement : settlements) {
								binder.bind(1, settlement.value);
								binder.bind(2, settlement.accountUid);
								stmt.execute();
							}
						}
					} finally {
						if (stmt != null) stmt.close();
					}
				}

				// KPS and KWS adjust the client's debt only when the document has no custom
				// client.
				if (document.type == DocumentType.KP || (document.type == DocumentType.KPS &&
						!document.hasCustomClient())) {
					executeNonQuery("UPDATE klienci SET dlug = round(dlug - ?, 2) WHERE id = ?",
							document.cashValue, document.entityId);
				}  else if (document.type == DocumentType.KW ||
						(document.type == DocumentType.KWS && !document.hasCustomClient())) {
					executeNonQuery("UPDATE klienci SET dlug = round(dlug + ?, 2) WHERE id = ?",
							document.cashValue, document.entityId);
				}
			}

			// Only new documents advance the counter. KPS and KWS advance the KP and KW counters.
			if (document.modified == null) {
				DocumentType childType = document.type;
				switch (childType) {
					case KPS:
						childType = DocumentType.KP;
						break;
					case KWS:
						childType = DocumentType.KW;
						break;
					default:
						break;
				}

				executeNonQuery(String.format(Locale.US, "UPDATE konfig "
						+ "SET nr%s = %d", childType, document.number + 1));
			}

			// This copies rows from pozycje by uid, so it must run after the items are inserted.
			if (document.type.hasHistory()) {
				executeNonQuery("INSERT INTO historia SELECT ?, idtowaru, ?, ilosc, cenas, "
						+ "uiddokumentu, iddokumentu, typdokumentu FROM pozycje WHERE uiddokumentu = ?",
						document.entityId, DateTime.format(document.created, "yyyy-MM-dd HH:mm:ss"),
						document.uid);
			}

			// This reads the document back through dokumenty_list, so the document row must
			// already exist.
			if (document.type.hasRepository()) {
				executeNonQuery("INSERT INTO repozytorium SELECT null, id, idklienta, typ, "
						+ "utworzony, zmodyfikowany, netto, brutto, kasa, skrotklienta, nazwa1klienta, "
						+ "nazwa2klienta FROM dokumenty_list WHERE _id = ?", document.uid);
			}

			if (document.modified == null) {
				executeNonQuery("REPLACE INTO admin VALUES (?, ?)", "last_document",
						DateTime.format(document.created, "yyyy-MM-dd HH:mm:ss"));
			}

			setTransactionSuccessful();
		} finally {
			endTransaction();
		}
		return document.uid;
	}
}
