package data;

public final class Database {

	/**
	 * Builds the SQL views of the database, using a shared StringBuilder and executeNonQuery.
	 */
	private void createViews(StringBuilder buffer) {
        // All statements share this buffer and each one starts by clearing it. Without the reset,
        // the next CREATE would be appended to the previous SQL text.
        buffer.setLength(0);
        // IF NOT EXISTS makes rerunning this method harmless. It also means an edited definition
        // never reaches a database that already holds the view; the old view has to be dropped
        // first.
        buffer.append("CREATE VIEW IF NOT EXISTS podmioty AS SELECT ");
        // Client rows carry OId 1 and warehouse rows OId 2. The dokumenty views join on both Id
        // and OIdPodmiotu, so a client and a warehouse may share an Id.
        buffer.append("1 AS OId, ");
        buffer.append("Id AS Id, ");
        buffer.append("IdPlatnika AS IdPlatnika, ");
        buffer.append("Skrot AS Skrot, ");
        buffer.append("Nazwa1 AS Nazwa1, ");
        buffer.append("Nazwa2 AS Nazwa2 ");
        buffer.append("FROM klienci ");
        // UNION ALL takes column names from the first SELECT and pairs the second by position, so
        // both lists must keep the same count and order. Warehouses have no payer, hence the NULL
        // IdPlatnika.
        buffer.append("UNION ALL SELECT ");
        buffer.append("2 AS OId, ");
        buffer.append("Id AS Id, ");
        buffer.append("NULL AS IdPlatnika, ");
        buffer.append("Skrot AS Skrot, ");
        buffer.append("Nazwa1 AS Nazwa1, ");
        buffer.append("Nazwa2 AS Nazwa2 ");
        buffer.append("FROM magazyny");
        executeNonQuery(buffer);

        buffer.setLength(0);
        buffer.append("CREATE VIEW IF NOT EXISTS obiekty AS SELECT ");
        buffer.append("1 AS OId, ");
        buffer.append("Id AS Id, ");
        buffer.append("Skrot AS Skrot, ");
        buffer.append("Nazwa AS Nazwa ");
        buffer.append("FROM towary ");
        // Each product that has a group adds one row with OId 0, using the group name as Id, Skrot
        // and Nazwa. UNION ALL keeps duplicates, so a group holding three products appears three
        // times.
        buffer.append("UNION ALL SELECT ");
        buffer.append("0 AS OId, ");
        buffer.append("Grupa AS Id, ");
        buffer.append("Grupa AS Skrot, ");
        buffer.append("Grupa AS Nazwa ");
        buffer.append("FROM towary WHERE Grupa IS NOT NULL");
        executeNonQuery(buffer);

        buffer.setLength(0);
        buffer.append("CREATE VIEW IF NOT EXISTS towary_ext AS SELECT ");
        buffer.append("Id, ");
        buffer.append("Skrot, ");
        buffer.append("Nazwa, ");
        buffer.append("SwwPkwiu, ");
        // Negative VAT rates come out as NULL; a zero rate is kept.
        buffer.append("CASE WHEN VatStawka < 0.0 THEN NULL ELSE VatStawka END AS VatStawka, ");
        buffer.append("NULL AS VatGrupa, ");
        buffer.append("Jm, ");
        buffer.append("Cena, ");
        buffer.append("CenaM, ");
        buffer.append("Stan, ");
        buffer.append("CenaZ, ");
        buffer.append("Opak, ");
        buffer.append("Grupa, ");
        buffer.append("Info1, ");
        buffer.append("Info2, ");
        buffer.append("Info3, ");
        buffer.append("Cena1, ");
        buffer.append("Cena2, ");
        buffer.append("Cena3, ");
        buffer.append("GrupaR, ");
        buffer.append("CenaT, ");
        buffer.append("Barkod, ");
        buffer.append("StanP, ");
        buffer.append("StanZ, ");
        buffer.append("Promocja, ");
        buffer.append("Producent, ");
        buffer.append("Blokada, ");
        buffer.append("IdO, ");
        buffer.append("IdR, ");
        buffer.append("Klasa, ");
        buffer.append("Typ, ");
        buffer.append("MarzaMin, ");
        buffer.append("RabatMax, ");
        buffer.append("WymagalnoscCechy, ");
        buffer.append("TypCechy, ");
        buffer.append("IdCechy, ");
        buffer.append("WymaganeZezwolenia, ");
        buffer.append("Cena4, ");
        buffer.append("Cena5, ");
        buffer.append("Cena6, ");
        buffer.append("Cena7, ");
        buffer.append("Cena8, ");
        buffer.append("Cena9, ");
        buffer.append("CenaU, ");
        buffer.append("Link, ");
        // These NULL columns have no source in towary and keep the view's column set fixed.
        buffer.append("NULL AS Nowy, ");
        buffer.append("NULL AS Ilosc, ");
        buffer.append("NULL AS Rabat, ");
        buffer.append("NULL AS CenaS, ");
        buffer.append("NULL AS Opis, ");
        buffer.append("NULL AS UpustN, ");
        buffer.append("NULL AS UpustB, ");
        buffer.append("NULL AS CenaB ");
        buffer.append("FROM towary");
        executeNonQuery(buffer);

        buffer.setLength(0);
        buffer.append("CREATE VIEW IF NOT EXISTS klienci_ext AS SELECT ");
        buffer.append("Id, ");
        buffer.append("Nazwa1, ");
        buffer.append("Nazwa2, ");
        buffer.append("Kod, ");
        buffer.append("Miejscowosc, ");
        buffer.append("Adres, ");
        buffer.append("Nip, ");
        buffer.append("IdPlatnika, ");
        buffer.append("Rabat, ");
        buffer.append("TypPlat, ");
        buffer.append("DniPlat, ");
        buffer.append("Dlug, ");
        buffer.append("Info1, ");
        buffer.append("Info2, ");
        buffer.append("Info3, ");
        buffer.append("Telefon, ");
        buffer.append("Email, ");
        buffer.append("NumerCeny, ");
        buffer.append("GrupaR, ");
        buffer.append("Ograniczenie, ");
        // Negative debt limits come out as NULL; zero stays zero.
        buffer.append("CASE WHEN LimitDlugu >= 0 THEN LimitDlugu ELSE NULL END AS LimitDlugu, ");
        buffer.append("NULL AS Obrot, ");
        buffer.append("NULL AS Target, ");
        buffer.append("Skrot, ");
        buffer.append("Grupa, ");
        buffer.append("Blokada, ");
        buffer.append("IdO, ");
        buffer.append("IdR, ");
        buffer.append("Trasa, ");
        buffer.append("Rola, ");
        buffer.append("Zezwolenia, ");
        buffer.append("DniPrzeterm, ");
        buffer.append("LimitPrzeterm, ");
        buffer.append("Link, ");
        buffer.append("Nowy ");
        buffer.append("FROM klienci");
        executeNonQuery(buffer);

        buffer.setLength(0);
        buffer.append("CREATE VIEW IF NOT EXISTS magazyny_ext AS SELECT ");
        buffer.append("Id, ");
        buffer.append("Skrot, ");
        buffer.append("Nazwa1, ");
        buffer.append("Nazwa2, ");
        buffer.append("Kod, ");
        buffer.append("Miejscowosc, ");
        buffer.append("Adres, ");
        buffer.append("Blokada ");
        buffer.append("FROM magazyny");
        executeNonQuery(buffer);

        buffer.setLength(0);
        buffer.append("CREATE VIEW IF NOT EXISTS dokumenty_ext AS SELECT ");
        buffer.append("dokumenty.Id AS Id, ");
        // KPS and KWS are reported as KP and KW. The same mapping is repeated in dokumenty2_ext
        // and rozliczenia_ext and must be kept in step with this one.
        buffer.append("CASE dokumenty.Typ WHEN 'KPS' THEN 'KP' WHEN 'KWS' THEN 'KW' ELSE dokumenty.Typ END AS Typ, ");
        buffer.append("dokumenty.Numer AS Numer, ");
        buffer.append("dokumenty.IdPlatnika AS IdPlatnika, ");
        buffer.append("dokumenty.IdKlienta AS IdKlienta, ");
        buffer.append("podmioty.Skrot AS SkrotKlienta, ");
        buffer.append("ifnull(podmioty.Nazwa1, trim(dokumenty.IdKlienta, '\u00ff')) AS NazwaKlienta, ");
        buffer.append("dokumenty.IdAkwizytora AS IdAkwizytora, ");
        // strftime returns NULL for a NULL or unparseable timestamp, so DataWyst is NULL as well.
        // Otherwise the output is year, month and day joined by dots.
        buffer.append("strftime('%Y.%m.%d', dokumenty.Utworzony) AS DataWyst, ");
        buffer.append("dokumenty.TypPlat AS TypPlat, ");
        buffer.append("dokumenty.DniPlat AS DniPlat, ");
        buffer.append("dokumenty.TypReal AS TypReal, ");
        buffer.append("dokumenty.DniReal AS DniReal, ");
        buffer.append("dokumenty.Rabat AS Rabat, ");
        buffer.append("dokumenty.Netto AS Netto, ");
        buffer.append("dokumenty.Vat AS Vat, ");
        // Kasa is used only when Brutto is NULL.
        buffer.append("ifnull(dokumenty.Brutto, dokumenty.Kasa) AS Brutto, ");
        buffer.append("NULL as RabatNetto, ");
        buffer.append("NULL as RabatBrutto, ");
        buffer.append("rozliczenia.IdErp AS UIdRoz, ");
        buffer.append("rozliczenia.IdRoz AS IdRoz, ");
        buffer.append("rozliczenia.TypRoz AS TypRoz, ");
        buffer.append("rozliczenia.NumerRoz AS NumerRoz, ");
        // In SQLite & binds tighter than AND, so this means Typ 'PR' with bit 2 of Flagi set. Any
        // other document keeps its own KodWiz.
        buffer.append("CASE WHEN dokumenty.Typ == 'PR' AND dokumenty.Flagi & 2 THEN 'F' ELSE dokumenty.KodWiz END AS KodWiz, ");
        buffer.append("dokumenty.Licznik AS Licznik, ");
        buffer.append("dokumenty.Komentarz AS Komentarz, ");
        buffer.append("strftime('%Y.%m.%d %H:%M:%S', dokumenty.Utworzony) AS CzasStart, ");
        buffer.append("strftime('%Y.%m.%d %H:%M:%S', dokumenty.Zatwierdzony) AS CzasStop, ");
        buffer.append("dokumenty.Marza AS Marza, ");
        buffer.append("dokumenty.OdBrutta AS OdBrutta, ");
        buffer.append("dokumenty.GpsSzerokosc AS GpsSzerokosc, ");
        buffer.append("dokumenty.GpsDlugosc AS GpsDlugosc, ");
        buffer.append("strftime('%Y.%m.%d', dokumenty.GpsCzasUTC) AS GpsData, ");
        // The stored UTC value is shown as is; no conversion to local time is applied.
        buffer.append("time(dokumenty.GpsCzasUTC) AS GpsCzas ");
        buffer.append("FROM dokumenty ");
        buffer.append("LEFT JOIN podmioty ON (dokumenty.IdKlienta = podmioty.Id) AND (dokumenty.OIdPodmiotu = podmioty.OId) ");
        // A document with several settlements yields one row per settlement. A document with none
        // yields a single row with NULL settlement columns.
        buffer.append("LEFT JOIN rozliczenia ON dokumenty._id = rozliczenia.UIdDokumentu ");
        // 13 is 1 + 4 + 8, so a document with any of those flag bits set is left out. Bit 2 is
        // outside the mask, so PR documents with bit 2 set still show up here and get KodWiz 'F'.
        buffer.append("WHERE (Flagi & 13) = 0 ");
        buffer.append("ORDER BY dokumenty.Utworzony");
        executeNonQuery(buffer);

        buffer.setLength(0);
        // Same columns in the same order as dokumenty_ext, but the settlement columns are NULL.
        // rozliczenia is not joined, so each document appears exactly once.
        buffer.append("CREATE VIEW IF NOT EXISTS dokumenty2_ext AS SELECT ");
        buffer.append("dokumenty.Id AS Id, ");
        buffer.append("CASE dokumenty.Typ WHEN 'KPS' THEN 'KP' WHEN 'KWS' THEN 'KW' ELSE dokumenty.Typ END AS Typ, ");
        buffer.append("dokumenty.Numer AS Numer, ");
        buffer.append("dokumenty.IdPlatnika AS IdPlatnika, ");
        buffer.append("dokumenty.IdKlienta AS IdKlienta, ");
        buffer.append("podmioty.Skrot AS SkrotKlienta, ");
        buffer.append("ifnull(podmioty.Nazwa1, trim(dokumenty.IdKlienta, '\u00ff')) AS NazwaKlienta, ");
        buffer.append("dokumenty.IdAkwizytora AS IdAkwizytora, ");
        buffer.append("strftime('%Y.%m.%d', dokumenty.Utworzony) AS DataWyst, ");
        buffer.append("dokumenty.TypPlat AS TypPlat, ");
        buffer.append("dokumenty.DniPlat AS DniPlat, ");
        buffer.append("dokumenty.TypReal AS TypReal, ");
        buffer.append("dokumenty.DniReal AS DniReal, ");
        buffer.append("dokumenty.Rabat AS Rabat, ");
        buffer.append("dokumenty.Netto AS Netto, ");
        buffer.append("dokumenty.Vat AS Vat, ");
        buffer.append("ifnull(dokumenty.Brutto, dokumenty.Kasa) AS Brutto, ");
        buffer.append("NULL AS RabatNetto, ");
        buffer.append("NULL AS RabatBrutto, ");
        buffer.append("NULL AS UIdRoz, ");
        buffer.append("NULL AS IdRoz, ");
        buffer.append("NULL AS TypRoz, ");
        buffer.append("NULL AS NumerRoz, ");
        buffer.append("CASE WHEN dokumenty.Typ == 'PR' AND dokumenty.Flagi & 2 THEN 'F' ELSE dokumenty.KodWiz END AS KodWiz, ");
        buffer.append("dokumenty.Licznik AS Licznik, ");
        buffer.append("dokumenty.Komentarz AS Komentarz, ");
        buffer.append("strftime('%Y.%m.%d %H:%M:%S', dokumenty.Utworzony) AS CzasStart, ");
        buffer.append("strftime('%Y.%m.%d %H:%M:%S', dokumenty.Zatwierdzony) AS CzasStop, ");
        buffer.append("dokumenty.Marza AS Marza, ");
        buffer.append("dokumenty.OdBrutta AS OdBrutta, ");
        buffer.append("dokumenty.GpsSzerokosc AS GpsSzerokosc, ");
        buffer.append("dokumenty.GpsDlugosc AS GpsDlugosc, ");
        buffer.append("strftime('%Y.%m.%d', dokumenty.GpsCzasUTC) AS GpsData, ");
        buffer.append("time(dokumenty.GpsCzasUTC) AS GpsCzas ");
        buffer.append("FROM dokumenty ");
        buffer.append("LEFT JOIN podmioty ON (dokumenty.IdKlienta = podmioty.Id) AND (dokumenty.OIdPodmiotu = podmioty.OId) ");
        buffer.append("WHERE (Flagi & 13) = 0 ");
        buffer.append("ORDER BY dokumenty.Utworzony");
        executeNonQuery(buffer);

        buffer.setLength(0);
        buffer.append("CREATE VIEW IF NOT EXISTS pozycje_ext AS SELECT ");
        buffer.append("pozycje.IdDokumentu AS IdDokumentu, ");
        buffer.append("pozycje.TypDokumentu AS TypDokumentu, ");
        buffer.append("pozycje.IdTowaru AS IdTowaru, ");
        buffer.append("towary.Skrot AS SkrotTowaru, ");
        buffer.append("towary.Nazwa AS NazwaTowaru, ");
        buffer.append("CASE WHEN pozycje.VatStawka < 0.0 THEN NULL ELSE pozycje.VatStawka END AS VatStawka, ");
        buffer.append("pozycje.NumerCeny AS NumerCeny, ");
        buffer.append("pozycje.Cena AS Cena, ");
        buffer.append("pozycje.UpustN AS UpustN, ");
        buffer.append("pozycje.UpustB AS UpustB, ");
        buffer.append("pozycje.Ilosc AS Ilosc, ");
        buffer.append("pozycje.Rabat AS Rabat, ");
        buffer.append("pozycje.CenaS AS CenaS, ");
        buffer.append("pozycje.Opis AS Opis, ");
        buffer.append("pozycje.CenaB AS CenaB, ");
        // Several columns are renamed from here on. Readers of this view see only the new names,
        // not the pozycje names.
        buffer.append("pozycje.IdCechy AS CechaLista, ");
        buffer.append("pozycje.WartoscCechy AS CechaWart, ");
        buffer.append("pozycje.IdPromocji AS PakId, ");
        buffer.append("pozycje.IdProgu AS PakProgId, ");
        buffer.append("pozycje.Gratis AS PakGratis, ");
        buffer.append("pozycje.Uzgodnienie AS Uzgodn, ");
        buffer.append("pozycje.Zmiana AS Zmiana ");
        buffer.append("FROM pozycje ");
        buffer.append("LEFT JOIN towary ON pozycje.IdTowaru = towary.Id ");
        // A position matches a document only when both Id and Typ agree.
        buffer.append("LEFT JOIN dokumenty ON (pozycje.IdDokumentu = dokumenty.Id) AND (pozycje.TypDokumentu = dokumenty.Typ) ");
        // For a position with no matching document, dokumenty.Flagi is NULL and this test yields
        // NULL, so the row is dropped. Despite the LEFT JOIN, only positions with a matching
        // unflagged document appear.
        buffer.append("WHERE (dokumenty.Flagi & 13) = 0");
        executeNonQuery(buffer);

        buffer.setLength(0);
        buffer.append("CREATE VIEW IF NOT EXISTS rozrachunki_ext AS SELECT ");
        buffer.append("rozrachunki.IdErp AS IdErp, ");
        buffer.append("rozrachunki.IdDokumentu AS IdDokumentu, ");
        buffer.append("rozrachunki.Typ AS Typ, ");
        buffer.append("rozrachunki.Numer AS Numer, ");
        buffer.append("rozrachunki.IdKlienta AS IdKlienta, ");
        buffer.append("klienci.Skrot AS SkrotKlienta, ");
        buffer.append("klienci.Nazwa1 AS NazwaKlienta, ");
        buffer.append("strftime('%Y.%m.%d', rozrachunki.DataWyst) AS DataWyst, ");
        buffer.append("strftime('%Y.%m.%d', rozrachunki.DataPlat) AS DataPlat, ");
        buffer.append("rozrachunki.DoZaplaty AS DoZaplaty, ");
        buffer.append("rozrachunki.WartoscPocz AS WartoscPocz, ");
        buffer.append("rozrachunki.Nowy AS Nowy, ");
        buffer.append("NULL AS Zaplacono, ");
        buffer.append("NULL AS Kwota ");
        buffer.append("FROM rozrachunki ");
        // The LEFT JOIN keeps entries whose client is missing, with NULL name columns.
        buffer.append("LEFT JOIN klienci ON rozrachunki.IdKlienta = klienci.Id");
        executeNonQuery(buffer);

        buffer.setLength(0);
        buffer.append("CREATE VIEW IF NOT EXISTS rozliczenia_ext AS SELECT ");
        buffer.append("rozliczenia.IdDokumentu AS IdDokumentu, ");
        buffer.append("CASE rozliczenia.Typ WHEN 'KPS' THEN 'KP' WHEN 'KWS' THEN 'KW' ELSE rozliczenia.Typ END AS Typ, ");
        buffer.append("rozliczenia.IdErp AS IdErp, ");
        buffer.append("rozliczenia.IdRoz AS IdRoz, ");
        buffer.append("rozliczenia.TypRoz AS TypRoz, ");
        buffer.append("rozliczenia.NumerRoz AS NumerRoz, ");
        buffer.append("strftime('%Y.%m.%d', rozliczenia.DataWystRoz) AS DataWystRoz, ");
        buffer.append("rozliczenia.Kwota AS Kwota ");
        buffer.append("FROM rozliczenia ");
        // The join uses the stored Typ, not the mapped one, so a KPS settlement matches its KPS
        // document even though the view reports it as KP.
        buffer.append("LEFT JOIN dokumenty ON (rozliczenia.IdDokumentu = dokumenty.Id) AND (rozliczenia.Typ = dokumenty.Typ) ");
        // As in pozycje_ext, settlements without a matching document fail this test and are
        // dropped.
        buffer.append("WHERE (dokumenty.Flagi & 13) = 0");
        executeNonQuery(buffer);

        buffer.setLength(0);
        // The four rabaty views differ only in whether the client and the product are given by id
        // or by group. IdKliTow is always NULL in all of them.
        buffer.append("CREATE VIEW IF NOT EXISTS rabaty_ext AS SELECT ");
        buffer.append("IdRKlienta, ");
        buffer.append("IdRTowaru, ");
        buffer.append("Cena, ");
        buffer.append("Upust, ");
        buffer.append("Rabat, ");
        buffer.append("NumerCeny, ");
        buffer.append("Ostatni, ");
        buffer.append("TypLaczenia, ");
        buffer.append("Priorytet, ");
        buffer.append("Id, ");
        buffer.append("NULL AS IdKliTow ");
        buffer.append("FROM rabaty");
        executeNonQuery(buffer);

        buffer.setLength(0);
        buffer.append("CREATE VIEW IF NOT EXISTS rabaty_gg_ext AS SELECT ");
        buffer.append("GrupaRKlienta, ");
        buffer.append("GrupaRTowaru, ");
        buffer.append("Cena, ");
        buffer.append("Upust, ");
        buffer.append("Rabat, ");
        buffer.append("NumerCeny, ");
        buffer.append("Ostatni, ");
        buffer.append("TypLaczenia, ");
        buffer.append("Priorytet, ");
        buffer.append("Id, ");
        buffer.append("NULL AS IdKliTow ");
        buffer.append("FROM rabaty_gg");
        executeNonQuery(buffer);

        buffer.setLength(0);
        buffer.append("CREATE VIEW IF NOT EXISTS rabaty_gk_ext AS SELECT ");
        buffer.append("GrupaRKlienta, ");
        buffer.append("IdRTowaru, ");
        buffer.append("Cena, ");
        buffer.append("Upust, ");
        buffer.append("Rabat, ");
        buffer.append("NumerCeny, ");
        buffer.append("Ostatni, ");
        buffer.append("TypLaczenia, ");
        buffer.append("Priorytet, ");
        buffer.append("Id, ");
        buffer.append("NULL AS IdKliTow ");
        buffer.append("FROM rabaty_gk");
        executeNonQuery(buffer);

        buffer.setLength(0);
        buffer.append("CREATE VIEW IF NOT EXISTS rabaty_gt_ext AS SELECT ");
        buffer.append("IdRKlienta, ");
        buffer.append("GrupaRTowaru, ");
        buffer.append("Cena, ");
        buffer.append("Upust, ");
        buffer.append("Rabat, ");
        buffer.append("NumerCeny, ");
        buffer.append("Ostatni, ");
        buffer.append("TypLaczenia, ");
        buffer.append("Priorytet, ");
        buffer.append("Id, ");
        buffer.append("NULL AS IdKliTow ");
        buffer.append("FROM rabaty_gt");
        executeNonQuery(buffer);

        buffer.setLength(0);
        buffer.append("CREATE VIEW IF NOT EXISTS promocje_ext AS SELECT ");
        buffer.append("Id, ");
        buffer.append("Nazwa, ");
        buffer.append("Typ, ");
        buffer.append("strftime('%Y.%m.%d', DataRozpoczecia) AS DataRozpoczecia, ");
        buffer.append("strftime('%Y.%m.%d', DataZakonczenia) AS DataZakonczenia ");
        buffer.append("FROM promocje");
        executeNonQuery(buffer);

        buffer.setLength(0);
        buffer.append("CREATE VIEW IF NOT EXISTS promocje_progi_ext AS SELECT ");
        buffer.append("Id, ");
        buffer.append("IdPromocji, ");
        buffer.append("Typ, ");
        buffer.append("Wartosc ");
        buffer.append("FROM promocje_progi");
        executeNonQuery(buffer);

        buffer.setLength(0);
        buffer.append("CREATE VIEW IF NOT EXISTS promocje_podmioty_ext AS SELECT ");
        buffer.append("IdPromocji, ");
        buffer.append("IdPodmiotu, ");
        buffer.append("TypPodmiotu ");
        buffer.append("FROM promocje_podmioty");
        executeNonQuery(buffer);

        buffer.setLength(0);
        buffer.append("CREATE VIEW IF NOT EXISTS promocje_warunki_ext AS SELECT ");
        buffer.append("IdPromocji, ");
        buffer.append("IdObiektu, ");
        buffer.append("TypObiektu, ");
        buffer.append("Ilosc ");
        buffer.append("FROM promocje_warunki");
        executeNonQuery(buffer);

        buffer.setLength(0);
        buffer.append("CREATE VIEW IF NOT EXISTS promocje_efekty_ext AS SELECT ");
        buffer.append("IdPromocji, ");
        buffer.append("IdProgu, ");
        buffer.append("IdObiektu, ");
        buffer.append("TypObiektu, ");
        buffer.append("Ilosc, ");
        buffer.append("Typ, ");
        buffer.append("Wartosc, ");
        buffer.append("OdBrutto ");
        buffer.append("FROM promocje_efekty");
        executeNonQuery(buffer);

        buffer.setLength(0);
        buffer.append("CREATE VIEW IF NOT EXISTS promocje_gratisy_ext AS SELECT ");
        buffer.append("IdPromocji, ");
        buffer.append("IdProgu, ");
        buffer.append("IdObiektu, ");
        buffer.append("TypObiektu, ");
        buffer.append("Ilosc, ");
        buffer.append("Typ, ");
        buffer.append("Wartosc, ");
        buffer.append("OdBrutto ");
        buffer.append("FROM promocje_gratisy");
        executeNonQuery(buffer);

        buffer.setLength(0);
        buffer.append("CREATE VIEW IF NOT EXISTS ceny_ext AS SELECT ");
        buffer.append("Id, ");
        buffer.append("Nazwa ");
        buffer.append("FROM ceny");
        executeNonQuery(buffer);

        buffer.setLength(0);
        buffer.append("CREATE VIEW IF NOT EXISTS cechy_ext AS SELECT ");
        buffer.append("Id, ");
        buffer.append("Nazwa ");
        buffer.append("FROM cechy");
        executeNonQuery(buffer);

        buffer.setLength(0);
        buffer.append("CREATE VIEW IF NOT EXISTS cechy_wartosci_ext AS SELECT ");
        buffer.append("IdCechy, ");
        buffer.append("Wartosc ");
        buffer.append("FROM cechy_wartosci");
        executeNonQuery(buffer);

        buffer.setLength(0);
        buffer.append("CREATE VIEW IF NOT EXISTS stany_ext AS SELECT ");
        buffer.append("IdTowaru, ");
        buffer.append("Ilosc, ");
        buffer.append("Stan ");
        buffer.append("FROM stany");
        executeNonQuery(buffer);

        buffer.setLength(0);
        buffer.append("CREATE VIEW IF NOT EXISTS ograniczenia_ext AS SELECT ");
        buffer.append("IdOKlienta, ");
        buffer.append("IdOTowaru ");
        buffer.append("FROM ograniczenia");
        executeNonQuery(buffer);

        buffer.setLength(0);
        buffer.append("CREATE VIEW IF NOT EXISTS kody_wizyt_ext AS SELECT ");
        buffer.append("Kod, ");
        buffer.append("Opis ");
        buffer.append("FROM kody_wizyt");
        executeNonQuery(buffer);

        buffer.setLength(0);
        buffer.append("CREATE VIEW IF NOT EXISTS zezwolenia_ext AS SELECT ");
        buffer.append("Id, ");
        buffer.append("Nazwa ");
        buffer.append("FROM zezwolenia");
        executeNonQuery(buffer);

        buffer.setLength(0);
        buffer.append("CREATE VIEW IF NOT EXISTS barkody_ext AS SELECT ");
        buffer.append("Barkod, ");
        buffer.append("Barkod1 ");
        buffer.append("FROM barkody");
        executeNonQuery(buffer);

        buffer.setLength(0);
        buffer.append("CREATE VIEW IF NOT EXISTS historia_ext AS SELECT ");
        buffer.append("IdKlienta, ");
        buffer.append("IdTowaru, ");
        buffer.append("strftime('%Y.%m.%d', Data) AS Data, ");
        buffer.append("Ilosc, ");
        buffer.append("Cena, ");
        buffer.append("NULL AS IdKliTow, ");
        buffer.append("IdDokumentu, ");
        buffer.append("TypDokumentu ");
        buffer.append("FROM historia");
        executeNonQuery(buffer);

        buffer.setLength(0);
        buffer.append("CREATE VIEW IF NOT EXISTS konfig_ext AS SELECT ");
        buffer.append("SprNazwa1, ");
        buffer.append("SprNazwa2, ");
        buffer.append("SprAdres1, ");
        buffer.append("SprAdres2, ");
        buffer.append("SprNip, ");
        buffer.append("SprRegon, ");
        buffer.append("SprBank, ");
        buffer.append("OddId, ");
        buffer.append("OddNazwa, ");
        buffer.append("OddAdres, ");
        buffer.append("AkwId, ");
        buffer.append("AkwNazwisko, ");
        buffer.append("AkwImie, ");
        buffer.append("MagId, ");
        buffer.append("Szablon, ");
        buffer.append("NULL AS StanyKontrola, ");
        buffer.append("NULL AS StanyUjemne, ");
        buffer.append("NrFK, ");
        buffer.append("NrDD, ");
        buffer.append("NrPR, ");
        buffer.append("NrZA, ");
        buffer.append("NrMP, ");
        buffer.append("NrMW, ");
        buffer.append("NrKP, ");
        buffer.append("NrKW, ");
        buffer.append("NrDZ, ");
        buffer.append("NrZP, ");
        buffer.append("NULL AS ZmienNum, ");
        buffer.append("SrFK, ");
        buffer.append("SrDD, ");
        buffer.append("SrPR, ");
        buffer.append("SrZA, ");
        buffer.append("SrMP, ");
        buffer.append("SrMW, ");
        buffer.append("SrKP, ");
        buffer.append("SrKW, ");
        buffer.append("SrDZ, ");
        buffer.append("SrZP, ");
        buffer.append("SzFK, ");
        buffer.append("SzDD, ");
        buffer.append("SzPR, ");
        buffer.append("SzZA, ");
        buffer.append("SzMP, ");
        buffer.append("SzMW, ");
        buffer.append("SzKP, ");
        buffer.append("SzKW, ");
        buffer.append("SzDZ, ");
        buffer.append("SzZP, ");
        buffer.append("NULL AS ClickInterval, ");
        buffer.append("NULL AS EnterInterval, ");
        buffer.append("NULL AS mPort, ");
        buffer.append("NULL AS mHandshaking, ");
        buffer.append("NULL AS mSettings, ");
        buffer.append("NULL AS sPort, ");
        buffer.append("NULL AS sHandshaking, ");
        buffer.append("NULL AS sSettings, ");
        buffer.append("NULL AS pPort, ");
        buffer.append("NULL AS pHandshaking, ");
        buffer.append("NULL AS pSettings, ");
        // A NULL AkwId becomes an empty string. The local time stamp in %Y%m%d%H%M%S form loses
        // its first two characters, which leaves 12 digits running from the two-digit year through
        // the seconds. The value is computed each time the view is read, so two reads a second
        // apart differ.
        buffer.append("ifnull(AkwId, '') || substr(strftime('%Y%m%d%H%M%S', 'now', 'localtime'), 3) AS ePhone, ");
        buffer.append("NrLI, ");
        buffer.append("NrIN, ");
        buffer.append("SrLI, ");
        buffer.append("SrIN, ");
        buffer.append("SzLI, ");
        buffer.append("SzIN, ");
        buffer.append("NrWG, ");
        buffer.append("SrWG, ");
        buffer.append("SzWG, ");
        buffer.append("NrWIZ, ");
        buffer.append("SrWIZ, ");
        buffer.append("SzWIZ ");
        buffer.append("FROM konfig");
        executeNonQuery(buffer);

        executeNonQuery("CREATE VIEW IF NOT EXISTS towary_list AS SELECT * FROM towary");
        executeNonQuery("CREATE VIEW IF NOT EXISTS magazyny_list AS SELECT * FROM magazyny");

        buffer.setLength(0);
        // Unlike the _ext views, this list applies no Flagi filter and so includes every document.
        buffer.append("CREATE VIEW IF NOT EXISTS dokumenty_list AS SELECT ");
        buffer.append("dokumenty.*, ");
        buffer.append("podmioty.Skrot AS SkrotKlienta, ");
        buffer.append("ifnull(podmioty.Nazwa1, trim(dokumenty.IdKlienta, '\u00ff')) AS Nazwa1Klienta, ");
        buffer.append("podmioty.Nazwa2 AS Nazwa2Klienta ");
        buffer.append("FROM dokumenty ");
        buffer.append("LEFT JOIN podmioty ON (dokumenty.IdKlienta = podmioty.Id) AND (dokumenty.OIdPodmiotu = podmioty.OId)");
        executeNonQuery(buffer);

        buffer.setLength(0);
        buffer.append("CREATE VIEW IF NOT EXISTS klienci_list AS SELECT ");
        buffer.append("klienci.*, ");
        // Positive DoZaplaty feeds the Nal columns and negative DoZaplaty feeds the Zob columns. A
        // zero amount counts in neither but still enters SaldoRoz.
        buffer.append("(SELECT count(*) FROM rozrachunki WHERE idklienta = klienci.id AND dozaplaty > 0) AS LiczbaNal, ");
        // A NULL DataPlat is replaced by today's date, so such an entry is never counted as
        // overdue. CURRENT_DATE is the UTC date, unlike the local time used in konfig_ext.
        buffer.append("(SELECT count(*) FROM rozrachunki WHERE idklienta = klienci.id AND dozaplaty > 0 AND ifnull(date(dataplat), CURRENT_DATE) < CURRENT_DATE) AS LiczbaNalPoTerm, ");
        buffer.append("(SELECT count(*) FROM rozrachunki WHERE idklienta = klienci.id AND dozaplaty < 0) AS LiczbaZob, ");
        buffer.append("(SELECT count(*) FROM rozrachunki WHERE idklienta = klienci.id AND dozaplaty < 0 AND ifnull(date(dataplat), CURRENT_DATE) < CURRENT_DATE) AS LiczbaZobPoTerm, ");
        // total() returns 0.0 when no rows match, so these sums are never NULL. With DoZaplaty
        // values 100, -30 and 0 the results are SumaNal 100, SumaZob 30 (after abs) and SaldoRoz
        // 70.
        buffer.append("(SELECT total(DoZaplaty) FROM rozrachunki WHERE idklienta = klienci.id AND dozaplaty > 0) AS SumaNal, ");
        buffer.append("(SELECT total(DoZaplaty) FROM rozrachunki WHERE idklienta = klienci.id AND dozaplaty > 0 AND ifnull(date(dataplat), CURRENT_DATE) < CURRENT_DATE) AS SumaNalPoTerm, ");
        buffer.append("(SELECT abs(total(DoZaplaty)) FROM rozrachunki WHERE idklienta = klienci.id AND dozaplaty < 0) AS SumaZob, ");
        buffer.append("(SELECT abs(total(DoZaplaty)) FROM rozrachunki WHERE idklienta = klienci.id AND dozaplaty < 0 AND ifnull(date(dataplat), CURRENT_DATE) < CURRENT_DATE) AS SumaZobPoTerm, ");
        buffer.append("(SELECT total(DoZaplaty) FROM rozrachunki WHERE idklienta = klienci.id) AS SaldoRoz, ");
        buffer.append("(SELECT total(DoZaplaty) FROM rozrachunki WHERE idklienta = klienci.id AND ifnull(date(dataplat), CURRENT_DATE) < CURRENT_DATE) AS SaldoRozPoTerm ");
        buffer.append("FROM klienci ");
        executeNonQuery(buffer);

        buffer.setLength(0);
        buffer.append("CREATE VIEW IF NOT EXISTS rozrachunki_list AS SELECT ");
        buffer.append("rozrachunki.*, ");
        buffer.append("klienci.Skrot AS SkrotKlienta, ");
        buffer.append("klienci.Nazwa1 as NazwaKlienta, ");
        // This is the number of days past DataPlat, clamped at zero. A payment due 10 days ago
        // gives 10, and one due in the future or with NULL DataPlat gives 0. A fractional
        // difference such as 3.5, from a time-of-day part, is truncated to 3.
        buffer.append("CAST(max(0, julianday(CURRENT_DATE) - julianday(ifnull(rozrachunki.DataPlat, CURRENT_DATE))) AS INTEGER) AS DniPoTerminie ");
        buffer.append("FROM rozrachunki ");
        buffer.append("LEFT JOIN klienci ON rozrachunki.IdKlienta = klienci.Id");
        executeNonQuery(buffer);

        buffer.setLength(0);
        buffer.append("CREATE VIEW IF NOT EXISTS promocje_list AS SELECT ");
        buffer.append("promocje.*, ");
        buffer.append("promocje_progi.Id AS IdProgu, ");
        buffer.append("promocje_progi.Typ AS TypProgu, ");
        buffer.append("promocje_progi.Wartosc AS WartoscProgu ");
        buffer.append("FROM promocje ");
        // One row per threshold. A promotion without thresholds appears once with NULL threshold
        // columns.
        buffer.append("LEFT JOIN promocje_progi ON promocje.Id = promocje_progi.IdPromocji");
        executeNonQuery(buffer);

        buffer.setLength(0);
        buffer.append("CREATE VIEW IF NOT EXISTS historia_dokumenty_list AS SELECT ");
        buffer.append("historia.rowid AS _id, ");
        buffer.append("historia.IdDokumentu, ");
        buffer.append("historia.TypDokumentu, ");
        buffer.append("historia.IdKlienta, ");
        buffer.append("klienci.Skrot AS SkrotKlienta, ");
        buffer.append("klienci.Nazwa1 AS Nazwa1Klienta, ");
        buffer.append("klienci.Nazwa2 AS Nazwa2Klienta, ");
        buffer.append("historia.Data ");
        buffer.append("FROM historia ");
        // The INNER JOIN drops history rows whose client is missing.
        buffer.append("INNER JOIN klienci ON historia.IdKlienta = klienci.Id ");
        // Grouping leaves one row per document. _id and the other ungrouped columns come from one
        // row of the group, and SQLite chooses which row.
        buffer.append("GROUP BY historia.Data, historia.IdDokumentu, historia.TypDokumentu, historia.IdKlienta");
        executeNonQuery(buffer);

        buffer.setLength(0);
        buffer.append("CREATE VIEW IF NOT EXISTS historia_pozycje_list AS SELECT ");
        buffer.append("historia.rowid AS _id, ");
        buffer.append("historia.IdDokumentu, ");
        buffer.append("historia.TypDokumentu, ");
        buffer.append("historia.IdKlienta, ");
        buffer.append("historia.IdTowaru, ");
        buffer.append("towary.Skrot AS SkrotTowaru, ");
        buffer.append("towary.Nazwa AS NazwaTowaru, ");
        buffer.append("towary.Grupa AS Grupa, ");
        buffer.append("towary.Jm AS Jm, ");
        buffer.append("historia.Ilosc, ");
        buffer.append("historia.Cena, ");
        buffer.append("historia.Data ");
        buffer.append("FROM historia ");
        // The INNER JOIN drops history rows whose product is missing. Here _id is the history
        // rowid, one per row.
        buffer.append("INNER JOIN towary ON historia.IdTowaru = towary.Id");
        executeNonQuery(buffer);
    }
}
