package data;

import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.mayer.esale.R;
import helpers.DateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Read-only queries for reports, discounts, order history, restrictions and promotions. Every
 * method closes its cursor in a finally block, including when a row constructor throws.
 */
public final class Database {

    public Report getReport(Date from, Date to) {

        // BETWEEN compares these as text, so the bounds must use the same layout as the stored
        // utworzony values. The lower bound has no time part, so it sorts before any timestamp on
        // the first day.
        String fromDb = DateTime.format(from, "yyyy-MM-dd");
        // The literal 23:59:59 keeps every timestamp of the last day inside the range. A bound
        // without a time part would drop all of that day except midnight.
        String toDb = DateTime.format(to, "yyyy-MM-dd 23:59:59");
        Cursor cursor = null;

        try {
            // Each SELECT aggregates without GROUP BY, so it always yields exactly one row. The
            // result is always 14 rows, keyed 0 to 13 in the first column. total() gives 0.0 on no
            // matches, so sums are never NULL. The numbered parameters ?1 and ?2 are reused in
            // every branch, so only two arguments are bound. Row 4 nets DZ against the other
            // sales. Row 6 does the same but also includes ZA. Row 9 subtracts KW/KWS from KP/KPS.
            // Row 10 covers only documents with a non-zero kasa. Row 13 nets MW against MP.
            cursor = executeCursor(
                "SELECT 0, count(*), round(total(netto), 2), round(total(brutto), 2), round(total(kasa), 2)" +
                " FROM repozytorium WHERE typ = 'FK' AND utworzony BETWEEN ?1 AND ?2" +
                " UNION ALL" +
                " SELECT 1, count(*), round(total(netto), 2), round(total(brutto), 2), round(total(kasa), 2)" +
                " FROM repozytorium WHERE typ = 'PR' AND utworzony BETWEEN ?1 AND ?2" +
                " UNION ALL" +
                " SELECT 2, count(*), round(total(netto), 2), round(total(brutto), 2), NULL" +
                " FROM repozytorium WHERE typ = 'DD' AND utworzony BETWEEN ?1 AND ?2" +
                " UNION ALL" +
                " SELECT 3, count(*), round(total(netto), 2), round(total(brutto), 2), NULL" +
                " FROM repozytorium WHERE typ = 'DZ' AND utworzony BETWEEN ?1 AND ?2" +
                " UNION ALL" +
                " SELECT 4, NULL, round(total(CASE typ WHEN 'DZ' THEN -netto ELSE netto END), 2)," +
                " round(total(CASE typ WHEN 'DZ' THEN -brutto ELSE brutto END), 2)," +
                " round(total(CASE typ WHEN 'DZ' THEN -kasa ELSE kasa END), 2)" +
                " FROM repozytorium WHERE typ IN ('FK','PR','DD','DZ') AND utworzony BETWEEN ?1 AND ?2" +
                " UNION ALL" +
                " SELECT 5, count(*), round(total(netto), 2), round(total(brutto), 2), NULL" +
                " FROM repozytorium WHERE typ = 'ZA' AND utworzony BETWEEN ?1 AND ?2" +
                " UNION ALL" +
                " SELECT 6, NULL, round(total(CASE typ WHEN 'DZ' THEN -netto ELSE netto END), 2)," +
                " round(total(CASE typ WHEN 'DZ' THEN -brutto ELSE brutto END), 2), NULL" +
                " FROM repozytorium WHERE typ IN ('FK','PR','DD','DZ','ZA') AND utworzony BETWEEN ?1 AND ?2" +
                " UNION ALL" +
                " SELECT 7, count(*), NULL, NULL, round(total(kasa), 2)" +
                " FROM repozytorium WHERE typ IN ('KP','KPS') AND utworzony BETWEEN ?1 AND ?2" +
                " UNION ALL" +
                " SELECT 8, count(*), NULL, NULL, round(total(kasa), 2)" +
                " FROM repozytorium WHERE typ IN ('KW','KWS') AND utworzony BETWEEN ?1 AND ?2" +
                " UNION ALL" +
                " SELECT 9, NULL, NULL, NULL, round(total(CASE typ WHEN 'KW' THEN -kasa WHEN 'KWS' THEN -kasa ELSE kasa END), 2)" +
                " FROM repozytorium WHERE typ IN ('KP','KPS','KW','KWS') AND utworzony BETWEEN ?1 AND ?2" +
                " UNION ALL" +
                " SELECT 10, NULL, NULL, NULL, round(total(CASE typ WHEN 'KW' THEN -kasa WHEN 'KWS' THEN -kasa ELSE kasa END), 2)" +
                " FROM repozytorium WHERE typ IN ('FK','PR','KP','KPS','KW','KWS') AND kasa != 0 AND utworzony BETWEEN ?1 AND ?2" +
                " UNION ALL" +
                " SELECT 11, count(*), round(total(netto), 2), round(total(brutto), 2), NULL" +
                " FROM repozytorium WHERE typ = 'MP' AND utworzony BETWEEN ?1 AND ?2" +
                " UNION ALL" +
                " SELECT 12, count(*), round(total(netto), 2), round(total(brutto), 2), NULL" +
                " FROM repozytorium WHERE typ = 'MW' AND utworzony BETWEEN ?1 AND ?2" +
                " UNION ALL" +
                " SELECT 13, NULL, round(total(CASE typ WHEN 'MW' THEN -netto ELSE netto END), 2)," +
                " round(total(CASE typ WHEN 'MW' THEN -brutto ELSE brutto END), 2), NULL" +
                " FROM repozytorium WHERE typ IN ('MP','MW') AND utworzony BETWEEN ?1 AND ?2",
                fromDb, toDb);

            // Items are appended in cursor order. Since UNION ALL has no ORDER BY, the order
            // relies on SQLite returning the branches as written.
            Report report = new Report(from, to);
            ArrayList<ReportItem> items = report.getItems();
            while (cursor.moveToNext()) {
                items.add(new ReportItem(report, cursor));
            }
            return report;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public ArrayList<Discount> getDiscounts(Client client, Merchandise merchandise, boolean sort) {
        if (client == null) throw new IllegalArgumentException("Client is null");
        if (merchandise == null) throw new IllegalArgumentException("Merchandise is null");
        Cursor cursor = null;
        // Pobierz obiekty rabatów ze wszystkich tabel rabatów, typ rabatu w ostatniej kolumnie
        StringBuilder sql = new StringBuilder(600);
        ArrayList<String> args = new ArrayList<>(8);
        // A NULL key in a discount table acts as a wildcard. When the client or merchandise lacks
        // a key, only wildcard rows of that side are selected.
        boolean clientHasId = client.discountId != null;
        boolean clientHasGroup = client.discountGroup != null;
        boolean merchandiseHasId = merchandise.discountId != null;
        boolean merchandiseHasGroup = merchandise.discountGroup != null;
        if (clientHasId && merchandiseHasId) {
            // Arguments are added in the same order as the placeholders are appended across all
            // four branches. Reordering a branch without its args.add calls binds values to the
            // wrong columns.
            sql.append("SELECT *, 'KT' FROM rabaty WHERE (idrklienta = ? OR idrklienta IS NULL) AND (idrtowaru = ? OR idrtowaru IS NULL)");
            args.add(client.discountId);
            args.add(merchandise.discountId);
        } else if (clientHasId) {
            sql.append("SELECT *, 'KT' FROM rabaty WHERE (idrklienta = ? OR idrklienta IS NULL) AND (idrtowaru IS NULL)");
            args.add(client.discountId);
        } else if (merchandiseHasId) {
            sql.append("SELECT *, 'KT' FROM rabaty WHERE (idrklienta IS NULL) AND (idrtowaru = ? OR idrtowaru IS NULL)");
            args.add(merchandise.discountId);
        } else {
            sql.append("SELECT *, 'KT' FROM rabaty WHERE (idrklienta IS NULL) AND (idrtowaru IS NULL)");
        }
        sql.append(" UNION ALL ");
        if (clientHasGroup && merchandiseHasGroup) {
            sql.append("SELECT *, 'GKGT' FROM rabaty_gg WHERE (gruparklienta = ? OR gruparklienta IS NULL) AND (grupartowaru = ? OR grupartowaru IS NULL)");
            args.add(client.discountGroup);
            args.add(merchandise.discountGroup);
        } else if (clientHasGroup) {
            sql.append("SELECT *, 'GKGT' FROM rabaty_gg WHERE (gruparklienta = ? OR gruparklienta IS NULL) AND (grupartowaru IS NULL)");
            args.add(client.discountGroup);
        } else if (merchandiseHasGroup) {
            sql.append("SELECT *, 'GKGT' FROM rabaty_gg WHERE (gruparklienta IS NULL) AND (grupartowaru = ? OR grupartowaru IS NULL)");
            args.add(merchandise.discountGroup);
        } else {
            sql.append("SELECT *, 'GKGT' FROM rabaty_gg WHERE (gruparklienta IS NULL) AND (grupartowaru IS NULL)");
        }
        sql.append(" UNION ALL ");
        if (clientHasGroup && merchandiseHasId) {
            sql.append("SELECT *, 'GKT' FROM rabaty_gk WHERE (gruparklienta = ? OR gruparklienta IS NULL) AND (idrtowaru = ? OR idrtowaru IS NULL)");
            args.add(client.discountGroup);
            args.add(merchandise.discountId);
        } else if (clientHasGroup) {
            sql.append("SELECT *, 'GKT' FROM rabaty_gk WHERE (gruparklienta = ? OR gruparklienta IS NULL) AND (idrtowaru IS NULL)");
            args.add(client.discountGroup);
        } else if (merchandiseHasId) {
            sql.append("SELECT *, 'GKT' FROM rabaty_gk WHERE (gruparklienta IS NULL) AND (idrtowaru = ? OR idrtowaru IS NULL)");
            args.add(merchandise.discountId);
        } else {
            sql.append("SELECT *, 'GKT' FROM rabaty_gk WHERE (gruparklienta IS NULL) AND (idrtowaru IS NULL)");
        }
        sql.append(" UNION ALL ");
        if (clientHasId && merchandiseHasGroup) {
            sql.append("SELECT *, 'KGT' FROM rabaty_gt WHERE (idrklienta = ? OR idrklienta IS NULL) AND (grupartowaru = ? OR grupartowaru IS NULL)");
            args.add(client.discountId);
            args.add(merchandise.discountGroup);
        } else if (clientHasId) {
            sql.append("SELECT *, 'KGT' FROM rabaty_gt WHERE (idrklienta = ? OR idrklienta IS NULL) AND (grupartowaru IS NULL)");
            args.add(client.discountId);
        } else if (merchandiseHasGroup) {
            sql.append("SELECT *, 'KGT' FROM rabaty_gt WHERE (idrklienta IS NULL) AND (grupartowaru = ? OR grupartowaru IS NULL)");
            args.add(merchandise.discountGroup);
        } else {
            sql.append("SELECT *, 'KGT' FROM rabaty_gt WHERE (idrklienta IS NULL) AND (grupartowaru IS NULL)");
        }

        try {
            cursor = executeCursor(sql, args.toArray(new String[args.size()]));
            ArrayList<Discount> list = new ArrayList<>(cursor.getCount());
            int columnCount = cursor.getColumnCount();
            // The type literal sits in the last column, whatever the tables' own columns are. It
            // must match a DiscountBaseType constant name exactly, or valueOf throws
            // IllegalArgumentException.
            int columnType = columnCount - 1;
            while (cursor.moveToNext()) {
                list.add(new Discount(cursor, DiscountType.DiscountBaseType.valueOf(cursor.getString(columnType))));
            }
            if (sort) {
                // This sorts in descending order of Discount's own ordering.
                Collections.sort(list, Collections.reverseOrder());
            }
            return list;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public ArrayList<ItemHistory> getItemHistory(DocumentHistory document, boolean terminalMode, boolean ungrouped) {
        // A null document throws NullPointerException here, not IllegalArgumentException.
        if (TextUtils.isEmpty(document.clientId))
            throw new IllegalArgumentException("ClientId is null or empty");
        Cursor cursor = null;
        StringBuilder sql = new StringBuilder(120);

        try {
            sql.append("SELECT historia.iddokumentu, ")
               .append("historia.typdokumentu, ")
               .append("historia.idtowaru, ")
               .append("towary.jm, ")
               // W trybie terminala nie pozwalaj z historii zamawiać
               // ilości przekraczających dostępny zapas w magazynie
               .append("round(")
               .append(terminalMode ? "min(historia.ilosc, towary.stan)" : "historia.ilosc")
               .append(", 3), ")
               .append("round(historia.cena, 2), ")
               .append("historia.data ")
               .append("FROM historia ")
               .append("INNER JOIN towary ON historia.idtowaru = towary.id ")
               .append("WHERE historia.data = ?");

            // The document id and type are inlined as escaped literals rather than bound. This
            // keeps the bound arguments fixed at exactly date and clientId, in that order.
            if (!TextUtils.isEmpty(document.documentId)) {
                sql.append(" AND historia.iddokumentu = ");
                DatabaseUtils.appendEscapedSQLString(sql, document.documentId);
            }

            if (!TextUtils.isEmpty(document.documentType)) {
                sql.append(" AND historia.typdokumentu = ");
                DatabaseUtils.appendEscapedSQLString(sql, document.documentType);
            }

            sql.append(" AND historia.idklienta = ?")
               .append(" AND historia.ilosc > 0");

            if (terminalMode) {
                // In terminal mode, products out of stock are excluded entirely. Products in stock
                // have their quantity capped at the current stock by the min() above.
                sql.append(" AND towary.stan > 0");
            }

            sql.append(" AND towary.blokada = 0");

            if (!ungrouped) {
                // Grouped mode returns one row per product. The non-aggregated columns then come
                // from one row of each group.
                sql.append(" GROUP BY historia.idtowaru");
            }

            // Newest first. rowid breaks ties between rows with the same date, so later inserts
            // come first.
            sql.append(" ORDER BY historia.data DESC, historia.rowid DESC");

            cursor = executeCursor(sql, document.date, document.clientId);

            ArrayList<ItemHistory> results = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                results.add(new ItemHistory(cursor));
            }
            return results;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public ArrayList<ItemHistory> getItemHistory(String clientId, String merchandiseId) {
        if (TextUtils.isEmpty(clientId))
            throw new IllegalArgumentException("ClientId is null or empty");
        if (TextUtils.isEmpty(merchandiseId))
            throw new IllegalArgumentException("MerchandiseId is null or empty");
        Cursor cursor = null;
        StringBuilder sql = new StringBuilder(120);

        try {
            sql.append("SELECT historia.iddokumentu, ")
               .append("historia.typdokumentu, ")
               .append("historia.idtowaru, ")
               .append("towary.jm, ")
               .append("round(historia.ilosc, 3), ")
               .append("round(historia.cena, 2), ")
               .append("historia.data ")
               .append("FROM historia ")
               .append("INNER JOIN towary ON historia.idtowaru = towary.id ")
               .append("WHERE historia.idklienta = ?")
               .append(" AND historia.idtowaru = ?")
               .append(" AND historia.ilosc > 0")
               .append(" AND towary.blokada = 0")
               .append(" ORDER BY historia.data DESC, historia.rowid DESC");

            cursor = executeCursor(sql, clientId, merchandiseId);

            ArrayList<ItemHistory> results = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                results.add(new ItemHistory(cursor));
            }
            return results;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public ArrayList<String> getLimitedMerchandiseList(Client client) {
        if (client == null) throw new IllegalArgumentException("Client is null");
        // Returns null, not an empty list, when the client is not limited or has no limitId. An
        // empty list means a limit exists but matches no product.
        if (client.limited && !TextUtils.isEmpty(client.limitId)) {
            Cursor cursor = null;
            try {
                cursor = executeCursor("SELECT towary.id FROM ograniczenia " +
                                    "INNER JOIN towary ON ograniczenia.idotowaru = towary.ido " +
                                    "WHERE ograniczenia.idoklienta = ?", client.limitId);
                ArrayList<String> results = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    results.add(cursor.getString(0));
                }
                return results;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    public ArrayList<String> getFeatureValues(Merchandise merchandise) {
        if (merchandise == null) throw new IllegalArgumentException("Merchanise is null");
        // Returns null when the product has no feature, as distinct from a feature with no values.
        if (merchandise.featureId == null) return null;
        Cursor cursor = null;
        try {
            cursor = executeCursor("SELECT wartosc FROM cechy_wartosci WHERE idcechy = ?", merchandise.featureId);
            ArrayList<String> results = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                results.add(cursor.getString(0));
            }
            return results;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public ArrayList<Price> getPrices(Resources resources, int mode) {
        Cursor cursor = null;
        try {
            // Only price levels 0 to 9 are read.
            cursor = executeCursor("SELECT id, nazwa FROM ceny WHERE id BETWEEN 0 AND 9 ORDER BY id");
            ArrayList<Price> prices = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                prices.add(new Price(cursor));
            }
            // Domyślne nazwy cen, gdy tabela cen jest pusta
            if (prices.isEmpty()) {
                for (int i = 0; i <= 9; i++) {
                    prices.add(new Price(resources.getString(R.string.price_name, i), i));
                }
            }
            // Mode is a bit set: bit 1 adds the purchase price (id -1), and bit 2 adds the minimum
            // price (id -2). Both are inserted at index 0, so the purchase price is added second
            // and ends up first. For example, mode 3 gives purchase, minimum, then levels 0 to 9.
            if ((mode & 2) == 2) {
                prices.add(0, new Price(resources.getString(R.string.min_price_name), -2));
            }
            if ((mode & 1) == 1) {
                prices.add(0, new Price(resources.getString(R.string.purchase_price_name), -1));
            }
            return prices;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public ArrayList<Visit> getVisitCodes() {
        Cursor cursor = null;
        try {
            cursor = executeCursor("SELECT kod, opis FROM kody_wizyt");
            ArrayList<Visit> results = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                results.add(new Visit(cursor));
            }
            return results;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public ArrayList<Promotion> getPromotions(Document document, Client client) {
        if (document == null) throw new IllegalArgumentException("Document is null");
        if (client == null) throw new IllegalArgumentException("Client is null");
        Cursor cursor = null;
        // This date is bound three times. A missing start or end date falls back to the document
        // date itself, so that side of the range is open.
        String date = DateTime.format(document.created, "yyyy-MM-dd");
        ArrayList<String> args = new ArrayList<>(5);
        args.add(date);
        args.add(date);
        args.add(date);
        StringBuilder sql = new StringBuilder(120);

        sql.append("SELECT promocje_list.* FROM promocje_list ")
           .append("LEFT JOIN promocje_podmioty ON promocje_list.id = promocje_podmioty.idpromocji ")
           .append("WHERE ")
           .append("(? BETWEEN ifnull(datarozpoczecia, ?) AND ifnull(datazakonczenia, ?)) AND ")
           .append("(promocje_podmioty.idpodmiotu IS NULL");

        if (client.id != null) {
            sql.append(" OR (promocje_podmioty.idpodmiotu = ? AND promocje_podmioty.typpodmiotu = 1)");
            args.add(client.id);
        }
        if (client.group != null) {
            sql.append(" OR (promocje_podmioty.idpodmiotu = ? AND promocje_podmioty.typpodmiotu = 0)");
            args.add(client.group);
        }

        // This closes the parenthesis opened with the IS NULL condition, so the OR alternatives
        // stay grouped apart from the date condition.
        sql.append(')');

        ArrayList<Promotion> promotions;
        try {
            cursor = executeCursor(sql, args.toArray(new String[args.size()]));
            promotions = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                promotions.add(new Promotion(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Details are loaded only after the cursor is closed and the list is complete.
        // findDependants needs the whole list, and each loader runs its own query. Type 0 gets no
        // conditions, and types other than 0 and 1 get nothing loaded.
        for (Promotion promotion : promotions) {
            if (promotion.type == 1) {
                promotion.findDependants(promotions);
                promotion.setConditions(getPromotionConditions(promotion));
                promotion.setEffects(getPromotionEffects(promotion));
                promotion.setFreebies(getPromotionFreebies(promotion));
            } else if (promotion.type == 0) {
                promotion.setEffects(getPromotionEffects(promotion));
                promotion.setFreebies(getPromotionFreebies(promotion));
            }
        }
        return promotions;
    }

    public ArrayList<PromotionCondition> getPromotionConditions(Promotion promotion) {
        Cursor cursor = null;
        try {
            cursor = executeCursor("SELECT promocje_warunki.idpromocji, " +
                                "promocje_warunki.idobiektu, " +
                                "promocje_warunki.typobiektu, " +
                                "obiekty.skrot, " +
                                "obiekty.nazwa " +
                                "FROM promocje_warunki " +
                                "LEFT JOIN obiekty ON (promocje_warunki.idobiektu = obiekty.id AND promocje_warunki.typobiektu = obiekty.oid) " +
                                "WHERE idpromocji = ?", promotion.id);
            ArrayList<PromotionCondition> conditions = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                conditions.add(new PromotionCondition(cursor));
            }
            return conditions;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
