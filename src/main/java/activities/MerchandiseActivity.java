/*
 * Lists rows of the TOWARY table through the FilterActivity base, adds a details button to the
 * footer and opens MerchandiseDetailsActivity for the chosen row, either on double click or from
 * that button.
 */
package activities;

import activities.details.MerchandiseDetailsActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.mayer.esale.R;

import data.DatabaseFilter;

import helpers.Toast;

import java.util.ArrayList;

public final class MerchandiseActivity
		extends FilterActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mTable is assigned before the parent's onCreate runs, so it is already set for anything
		// that onCreate reads.
		mTable = "TOWARY";
		super.onCreate(savedInstanceState);

		empty.setText(R.string.empty_merchandise);

		// Slot 4 holds the details button, which onClick below handles as bFooterE.
		fvFooter.setButton(4, R.string.footer_details, R.drawable.ic_menu_details);
	}

	@Override
	public void onItemDoubleClick(AdapterView<?> parent, View view, int pos, long id) {
		showDetails(id);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.bFooterE:
				// showDetails answers an INVALID_ROW_ID with a toast instead of opening the
				// details screen.
				showDetails(lvList.getCheckedItemId());
				break;
			default:
				super.onClick(view);
				break;
		}
	}

	@Override
	protected DatabaseFilter[] getPredefinedFilters() {
		// Five fixed filters over TOWARY columns, each labelled by its own string resource.
		return new DatabaseFilter[]{
			new DatabaseFilter("TOWARY", "Stan", "0", 2, 1, R.string.filter_TOWARY_1),
			new DatabaseFilter("TOWARY", "CenaT", "0", 2, 1, R.string.filter_TOWARY_2),
			new DatabaseFilter("TOWARY", "Promocja", "1", 0, 1, R.string.filter_TOWARY_4),
			new DatabaseFilter("TOWARY", "Cena", "0", 0, 1, R.string.filter_TOWARY_3),
			new DatabaseFilter("TOWARY", "VatStawka", "0", 0, 1, R.string.filter_TOWARY_5),
		};
	}

	protected void showDetails(long id) {
		if (id == AdapterView.INVALID_ROW_ID) {
			Toast.show(this, R.string.toast_no_selection_merchandise);
			return;
		}

		Intent intent = new Intent(this, MerchandiseDetailsActivity.class);
		// The row id travels as a long extra under this key, so the details screen must read the
		// same key.
		intent.putExtra("com.mayer.esale.extra.ROWID", id);

		startActivity(intent);
	}

	@Override
	protected ArrayList<String> getConstantConstraints() {
		// No fixed constraints are added to this list.
		return null;
	}

}
