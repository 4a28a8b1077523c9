/*
 * Shows the lines of one historical document from HISTORIA_POZYCJE as a read-only list, with the
 * footer hidden and double-clicks ignored. getConstantConstraints turns the DOCUMENT_HISTORY extra
 * into fixed conditions on date, document id, document type and client.
 */
package activities;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.mayer.esale.R;

import data.DatabaseFilter;
import data.DocumentHistory;

import java.util.ArrayList;

public final class HistoricalItemsActivity extends FilterActivity {

	//
	// Overriden methods
	//

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mTable = "HISTORIA_POZYCJE";

		super.onCreate(savedInstanceState);

		empty.setText(R.string.empty_items);

		fvFooter.setVisibility(View.GONE);

	}

	@Override
	protected ArrayList<String> getConstantConstraints() {
		ArrayList<String> constraints = new ArrayList<String>(3);

		Intent intent = getIntent();

		if (intent.hasExtra("com.mayer.esale.extra.DOCUMENT_HISTORY")) {
			DocumentHistory documentHistory = (DocumentHistory) intent.getSerializableExtra("com.mayer.esale.extra.DOCUMENT_HISTORY");

			constraints.add("data = "
					+ DatabaseUtils.sqlEscapeString(documentHistory.date));

			// A null id or type becomes IS NULL, because comparing with = to NULL never matches in
			// SQL.
			if (documentHistory.documentId != null) {
				constraints.add("iddokumentu = "
						+ DatabaseUtils.sqlEscapeString(documentHistory.documentId));
			} else {
				constraints.add("iddokumentu IS NULL");
			}

			if (documentHistory.documentType != null) {
				constraints.add("typdokumentu = "
						+ DatabaseUtils.sqlEscapeString(documentHistory.documentType));
			} else {
				constraints.add("typdokumentu IS NULL");
			}

			constraints.add("idklienta = "
					+ DatabaseUtils.sqlEscapeString(documentHistory.clientId));
		}

		// Without the extra the list is empty, so no fixed condition is applied.
		return constraints;
	}

	@Override
	protected DatabaseFilter[] getPredefinedFilters() {
		return null;
	}

	@Override
	public void onItemDoubleClick(AdapterView<?> av, View v, int pos, long id) {
	}
}
