/*
 * Lists the promotions that apply to the current document and lets the user switch them on or off
 * before moving on to TransactionActivity. The document, the client and the payer are read from
 * SharedObject, or restored from saved state and published back there, and onCreate fails when
 * there is no document. The promotion list is loaded once from the Database singleton. After each
 * activation or deactivation, and on each restart, refreshPromotions recounts every promotion's
 * progress against the document and redraws the list. A successful transaction screen finishes
 * this screen with RESULT_OK.
 */
package activities;

import activities.details.PromotionDetailsActivity;

import adapters.PromotionAdapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mayer.esale.R;

import data.Client;
import data.Database;
import data.Document;
import data.Promotion;

import dialogs.MessageDialog;
import dialogs.NumericDialog;

import framework.BaseActivity;

import helpers.Profile;
import helpers.SharedObject;
import helpers.Toast;

import java.util.ArrayList;

import views.FooterView;
import views.ListView;

public final class PromotionsActivity
		extends BaseActivity
		implements View.OnClickListener, ListView.OnItemDoubleClickListener {

	protected Database mDb;

	protected Profile mProfile;

	protected PromotionAdapter mAdapter;

	protected ArrayList<Promotion> mPromotions;

	/**
	 * Reachable by other screens through SharedObject under the key "document".
	 */
	protected Document mDocument;

	protected Client mPayer;

	protected Client mClient;

	protected View lvListHeader;

	protected ListView lvList;

	protected TextView empty;

	protected FooterView fvFooter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDb = Database.getSingleton();
		mDb.open(this);

		// SharedObject takes precedence; saved state is used only when the shared entry is
		// missing, and is then put back for the screens started from here.
		if (SharedObject.contains("document")) {
			mDocument = (Document)SharedObject.get("document");
			mClient = (Client)SharedObject.get("entity");
			mPayer = (Client)SharedObject.get("payer");
		} else if (savedInstanceState != null) {
			mDocument = (Document)savedInstanceState.getSerializable("SAVED_DOCUMENT");
			mClient = (Client)savedInstanceState.getSerializable("SAVED_ENTITY");
			mPayer = (Client)savedInstanceState.getSerializable("SAVED_PAYER");

			SharedObject.put("document", mDocument);
			SharedObject.put("entity", mClient);
			SharedObject.put("payer", mPayer);
		}

		// With no document from either source the screen cannot work, so creation fails at once.
		if (mDocument == null) throw new NullPointerException("Document is null");

		mProfile = new Profile(this);

		// Conditions are taken from the payer or from the client, depending on the document
		mPromotions = mDb.getPromotions(mDocument,
				mDocument.conditionsEntity == 1 ? mPayer : mClient);

		mAdapter = new PromotionAdapter(this, mPromotions);

		// The activation check runs for every promotion before any progress is counted, and both
		// loops finish before the adapter is attached to the list.
		for (Promotion promotion : mPromotions) {
			promotion.reverseCheckActivation(mDocument);
		}

		for (Promotion promotion: mPromotions) {
			promotion.countProgress(mDocument);
		}

		setContentView(R.layout.activity_list);

		lvList = (ListView) findViewById(R.id.list);
		empty = (TextView) findViewById(R.id.empty_list);
		fvFooter = (FooterView) findViewById(R.id.footer);

		empty.setText(R.string.empty_promotions);
		lvListHeader = getLayoutInflater().inflate(R.layout.listheader_promotion, lvList, false);
		lvList.addHeaderView(lvListHeader, null, false);
		lvList.setEmptyView(empty);
		lvList.setAdapter(mAdapter);

		fvFooter.setButton(3, R.string.footer_details, R.drawable.ic_menu_details);
		fvFooter.setButton(4, R.string.footer_next, R.drawable.ic_menu_next);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case R.id.request_transaction:
				// A cancelled or failed transaction leaves this screen open; success closes it and
				// passes RESULT_OK back to the screen that started it.
				if (resultCode != RESULT_OK) return;

				setResult(RESULT_OK);
				finish();
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Progress is recounted on the way back from another screen, since the shared document may
		// have changed there.
		refreshPromotions();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		if (savedInstanceState == null)
			lvList.requestFocus();

		lvList.setOnItemDoubleClickListener(this);
		fvFooter.setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saved so that a recreated activity can rebuild itself when SharedObject no longer holds
		// the document.
		outState.putSerializable("SAVED_DOCUMENT", mDocument);
		outState.putSerializable("SAVED_ENTITY", mClient);
		outState.putSerializable("SAVED_PAYER", mPayer);
	}

	@Override
	public void onItemDoubleClick(AdapterView<?> parent, View view, int position, long id) {
		togglePromotion(position);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.bFooterD:
				showDetails(lvList.getCheckedItemPosition());
				break;

			case R.id.bFooterE:
				Intent intent = new Intent(this, TransactionActivity.class);
				// Started for a result so that a completed transaction can close this screen in
				// onActivityResult.
				startActivityForResult(intent, R.id.request_transaction);
				break;
		}
	}

	/**
	 * Recounts progress for every promotion, then redraws the whole list; activation state is not
	 * checked again here.
	 */
	protected void refreshPromotions() {
		for (Promotion promotion: mPromotions) {
			promotion.countProgress(mDocument);
		}

		mAdapter.notifyDataSetChanged();
	}

	protected void togglePromotion(int position) {
		if (position < 0) {
			Toast.show(this, R.string.toast_no_selection_promotion);
			return;
		}

		// List positions include the header rows; with one header, checked position 3 maps to
		// mPromotions index 2.
		final Promotion promotion = mPromotions.get(position - lvList.getHeaderViewsCount());

		// A disabled promotion cannot be toggled, and the message says whether active dependants
		// are the reason.
		if (!promotion.isEnabled()) {
			int resId = promotion.hasActiveDependants() ? R.string.toast_promotion_active_dependant : R.string.toast_promotion_inactive;
			Toast.show(this, resId);
			return;
		}

		// Deactivation asks for confirmation first, then recounts the progress of all promotions.
		if (promotion.isActive()) {
			DialogInterface.OnClickListener deactivate = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int button) {
					switch (button) {
						case DialogInterface.BUTTON_POSITIVE:
							dialog.dismiss();
							promotion.deactivate(mDocument);
							refreshPromotions();
							Toast.show(PromotionsActivity.this, R.string.toast_promotion_deactivated);
							break;
						default:
							dialog.cancel();
							break;
					}
				}
			};

			MessageDialog dialog = new MessageDialog(this);
			dialog.setTitle(R.string.title_dialog_question);
			dialog.setMessage(R.string.message_promotion_deactivate);
			dialog.setDefaultButton(DialogInterface.BUTTON_NEGATIVE);
			dialog.setPositiveButton(R.string.button_yes);
			dialog.setNegativeButton(R.string.button_no);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnClickListener(deactivate);
			dialog.show();
		} else {
			int type = promotion.type;

			// Type 0 promotions need a number of packages, asked for with a numeric dialog limited
			// to 1 through Integer.MAX_VALUE; every other type asks only for a yes.
			if (type == 0) {
				DialogInterface.OnClickListener activate = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int button) {
						switch (button) {
							case DialogInterface.BUTTON_POSITIVE:
								dialog.dismiss();

								// The dialog passed in is the NumericDialog shown below, so the
								// cast holds.
								int quantity = ((NumericDialog)dialog).getIntValue();
								int result = promotion.activate(mDocument, mProfile, quantity);

								// activate returns 0 or 1 on success; any other code is shown as a
								// toast through getErrorRes.
								if (result == 0 || result == 1) {
									refreshPromotions();
									Toast.show(PromotionsActivity.this, R.string.toast_promotion_activated);
								} else {
									Toast.show(PromotionsActivity.this, getErrorRes(result));
								}
								break;
							default:
								dialog.cancel();
								break;
						}
					}
				};

				NumericDialog dialog = new NumericDialog(this);
				dialog.setTitle(R.string.title_enter_packages);
				dialog.setRange(1d, Integer.MAX_VALUE);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setOnClickListener(activate);
				dialog.show();
			} else {
				DialogInterface.OnClickListener activate = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int button) {
						switch (button) {
							case DialogInterface.BUTTON_POSITIVE:
								dialog.dismiss();
								int result = promotion.activate(mDocument, mProfile);

								if (result == 0 || result == 1) {
									refreshPromotions();
									Toast.show(PromotionsActivity.this, R.string.toast_promotion_activated);
								} else {
									Toast.show(PromotionsActivity.this, getErrorRes(result));
								}
								break;
							default:
								dialog.cancel();
								break;
						}
					}
				};

				MessageDialog dialog = new MessageDialog(this);
				dialog.setTitle(R.string.title_dialog_question);
				dialog.setMessage(R.string.message_promotion_activate);
				dialog.setDefaultButton(DialogInterface.BUTTON_NEGATIVE);
				dialog.setPositiveButton(R.string.button_yes);
				dialog.setNegativeButton(R.string.button_no);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setOnClickListener(activate);
				dialog.show();
			}
		}
	}

	protected void showDetails(int position) {
		if (position < 0) {
			Toast.show(this, R.string.toast_no_selection_promotion);
			return;
		}

		// Same header offset as in togglePromotion.
		Promotion promotion = mPromotions.get(position - lvList.getHeaderViewsCount());

		Intent intent = new Intent(this, PromotionDetailsActivity.class);
		intent.putExtra("com.mayer.esale.extra.PROMOTION", promotion);

		startActivity(intent);
	}

	/**
	 * Maps activation results 2 to 6 to their own messages; 0 and 1 never reach here from the
	 * dialogs, and any other value falls back to the generic not-activated message.
	 */
	protected int getErrorRes(int error) {
		int resId;

		switch (error) {
			case 2:
				resId = R.string.toast_promotion_inactive;
				break;
			case 3:
				resId = R.string.toast_promotion_quick_sale;
				break;
			case 4:
				resId = R.string.toast_promotion_no_quantity;
				break;
			case 5:
				resId = R.string.toast_promotion_no_merchandise;
				break;
			case 6:
				resId = R.string.toast_promotion_invalid_effect;
				break;
			default:
				resId = R.string.toast_promotion_not_activated;
				break;
		}

		return resId;
	}

}
