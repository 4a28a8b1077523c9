/*
 * Runs a data exchange with the server in the background and shows its progress as a list. The
 * user picks a direction and a data set, and beginExchange checks battery, lock flags, unsent
 * documents and network. It then starts an ExchangeClient on mThread. The client posts messages
 * through a Handler bound to this activity, and handleMessage adds or updates ExchangeStatus rows
 * in mItems, which ExchangeAdapter renders in lvList. A finish message re-enables the controls,
 * sets RESULT_OK when the result is 0, shows a result dialog and beeps. While mThread is alive,
 * the Back key and the options menu are refused.
 */
package activities;

import adapters.ExchangeAdapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mayer.esale.R;

import data.Database;
import data.ExchangeStatus;

import dialogs.InputDialog;
import dialogs.MessageDialog;

import framework.BaseActivity;

import helpers.SoundPoolCompat;
import helpers.Toast;
import helpers.ViewUtils;

import java.util.ArrayList;

import net.ExchangeClient;
import net.NetworkUtils;

import views.FooterView;

public final class ExchangeActivity extends BaseActivity implements
		View.OnClickListener, Handler.Callback,
		AdapterView.OnItemSelectedListener {

	/**
	 * Opened with this activity in onCreate; beginExchange queries it for the lock flags and for
	 * unsent documents.
	 */
	protected Database mDb;

	protected SoundPool mSoundPool;
	protected AudioManager mAudioManager;
	/**
	 * Id returned by SoundPool.load, which playSound later passes to play.
	 */
	protected int mSoundEffectId;

	/**
	 * Put into cmbSyncData when action position 0 (send) is selected; mReceiveAdapter is used for
	 * position 1.
	 */
	protected ArrayAdapter<CharSequence> mSendAdapter;

	protected ArrayAdapter<CharSequence> mReceiveAdapter;

	/**
	 * Log messages append rows, while update, progress and show-progress messages change the last
	 * row. Those messages therefore need at least one earlier log message, otherwise index -1
	 * makes get throw.
	 */
	protected ArrayList<ExchangeStatus> mItems;
	protected ExchangeAdapter mAdapter;

	/**
	 * Created on the first beginExchange and reused by later runs, with only its settings replaced
	 * each time.
	 */
	protected ExchangeClient mExchangeClient;

	/**
	 * Null before the first run and after endExchange; onPrepareOptionsMenu and onBackPressed
	 * treat a live thread as a running exchange.
	 */
	protected Thread mThread;

	protected Spinner cmbSyncAction;
	protected Spinner cmbSyncData;

	protected ListView lvList;
	protected TextView empty;
	protected TextView txtTrace;
	protected TextView txtClass;
	protected FooterView fvFooter;

	/**
	 * Copy of the checkable menu item's state, read only when the next exchange starts.
	 */
	protected boolean mUpdateOnly;

	//
	// Overriden methods
	//

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDb = Database.getSingleton();
		mDb.open(this);

		mItems = new ArrayList<ExchangeStatus>(30);
		mAdapter = new ExchangeAdapter(this, mItems);

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mSoundPool = new SoundPoolCompat.Builder().build();
		mSoundEffectId = mSoundPool.load(this, R.raw.beep, 1);

		mSendAdapter = ArrayAdapter.createFromResource(this,
				R.array.exchange_send_types, R.layout.spinner_item);
		mSendAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		mReceiveAdapter = ArrayAdapter.createFromResource(this,
				R.array.exchange_receive_types, R.layout.spinner_item);
		mReceiveAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

		setContentView(R.layout.activity_exchange);

		cmbSyncAction = (Spinner) findViewById(R.id.cmbSyncAction);
		cmbSyncData = (Spinner) findViewById(R.id.cmbSyncData);
		lvList = (ListView) findViewById(R.id.list);
		empty = (TextView) findViewById(R.id.empty_list);
		txtTrace = (TextView) findViewById(R.id.txtTrace);
		txtClass = (TextView) findViewById(R.id.txtClass);
		fvFooter = (FooterView) findViewById(R.id.footer);

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.exchange_action_types, R.layout.spinner_item);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

		cmbSyncAction.setPromptId(R.string.prompt_exchange_mode);
		cmbSyncAction.setAdapter(adapter);

		cmbSyncData.setPromptId(R.string.prompt_exchange_data);
		// Action position 0 is selected first, so the data spinner starts with the send types.
		cmbSyncData.setAdapter(mSendAdapter);

		lvList.setEmptyView(empty);
		lvList.setAdapter(mAdapter);

		fvFooter.setButton(0, R.string.footer_connect,
				R.drawable.ic_menu_exchange);
		fvFooter.setButton(1, R.string.footer_abort, R.drawable.ic_menu_stop);

		// Abort stays disabled until beginExchange starts a worker.
		fvFooter.setEnabled(1, false);

		// Volume keys then control the music stream, which is the same stream playSound uses.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Focus is set only on a fresh start; after recreation the restored state decides focus.
		if (savedInstanceState == null) {
			cmbSyncAction.requestFocus();
		}

		cmbSyncAction.setOnItemSelectedListener(this);
		fvFooter.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Only a finishing activity interrupts the worker and frees the sound pool, so a plain
		// pause leaves the exchange running.
		if (isFinishing()) {
			endExchange();

			if (mSoundPool != null) {
				mSoundPool.release();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.exchange_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// Returning false keeps the menu closed while the worker thread is alive.
		boolean b = mThread != null && mThread.isAlive();

		if (b) {
			Toast.show(this, R.string.toast_exchange_running);
		}

		return !b;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.mTrace:
			setTrace();
			return true;
		case R.id.mClass:
			setClass();
			return true;
		case R.id.mUpdateOnly:
			mUpdateOnly = item.isChecked();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean hasOptionsMenu() {
		return true;
	}

	@Override
	public boolean handleMessage(final Message msg) {
		// Messages that arrive after the activity starts finishing are ignored and reported as
		// unhandled.
		if (isFinishing()) {
			return false;
		}

		switch (msg.what) {
		case R.id.token_exchange_log:
			// obj supplies the text and arg1 the status code of a new row.
			mItems.add(new ExchangeStatus(msg.obj.toString(), msg.arg1));
			mAdapter.notifyDataSetChanged();
			return true;
		case R.id.token_exchange_log_update:
			int index = mItems.size() - 1;
			ExchangeStatus status;

			status = mItems.get(index);
			status.status = msg.arg1;
			status.message = msg.obj.toString();
			// Only the changed row's view is refreshed, not the whole list.
			ViewUtils.notifyDataChanged(lvList, index);

			return true;
		case R.id.token_exchange_progress:
			index = mItems.size() - 1;
			mItems.get(index).progress = msg.arg1;
			ViewUtils.notifyDataChanged(lvList, index);
			return true;
		case R.id.token_exchange_show_progress:
			index = mItems.size() - 1;
			mItems.get(index).showProgress = msg.arg1 != 0;
			ViewUtils.notifyDataChanged(lvList, index);
			return true;
		case R.id.token_exchange_finish:
			cmbSyncAction.setEnabled(true);
			// Data can be chosen only for action positions 0 and 1, which matches onItemSelected.
			cmbSyncData.setEnabled(cmbSyncAction.getSelectedItemPosition() < 2);

			fvFooter.setEnabled(0, true);
			fvFooter.setEnabled(1, false);

			lvList.setSelection(mItems.size() - 1);

			int result;
			// obj must hold an Integer here; showResult maps 0 to success, 1 to abort and any
			// other value to failure.
			result = (Integer) msg.obj;

			if (result == 0) {
				setResult(RESULT_OK);
			}

			showResult(result);

			return true;
		default:
			return false;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> av, View v, int pos, long id) {
		if (av.getId() == R.id.cmbSyncAction) {
			// Positions 2 to 4 reset the data choice to entry 0 and lock it, so beginExchange
			// always sends data 0 for them.
			switch (pos) {
			case 0:
				cmbSyncData.setAdapter(mSendAdapter);
				cmbSyncData.setSelection(0, true);
				cmbSyncData.setEnabled(true);
				break;
			case 1:
				cmbSyncData.setAdapter(mReceiveAdapter);
				cmbSyncData.setSelection(0, true);
				cmbSyncData.setEnabled(true);
				break;
			case 2:
			case 3:
			case 4:
				cmbSyncData.setSelection(0, true);
				cmbSyncData.setEnabled(false);
				break;
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> av) {
	}

	@Override
	public void onBackPressed() {
		if (mThread != null && mThread.isAlive()) {
			Toast.show(this, R.string.toast_exchange_running);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bFooterA:
			beginExchange();
			break;
		case R.id.bFooterB:
			endExchange();
			break;
		}
	}

	//
	// Class specific methods
	//

	private double getBatteryLevel() {
		// Registering a null receiver returns the sticky battery intent without keeping any
		// registration.
		Intent battery = registerReceiver(null, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));

		if (battery == null) {
			// -1 means the level is unknown or not checked; beginExchange lets any negative value
			// pass.
			return -1;
		}

		int status = battery
				.getIntExtra(BatteryManager.EXTRA_STATUS, 0);

		switch (status) {
		case BatteryManager.BATTERY_STATUS_CHARGING:
			return -1; // level is not checked while charging
		case BatteryManager.BATTERY_STATUS_FULL:
			return 100;
		default:
			int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			// 100.0 makes this floating-point division, so level 45 with scale 50 gives 90.0
			// rather than an integer result.
			return 100.0 * level / scale;
		}
	}

	private void setTrace() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					dialog.dismiss();
					// The cast holds because this listener is only installed on an InputDialog.
					InputDialog dlg = (InputDialog) dialog;
					txtTrace.setText(dlg.getText());
					break;
				default:
					dialog.cancel();
					break;
				}
			}
		};

		InputDialog dlg = new InputDialog(this);
		dlg.setTitle(R.string.title_enter_trace);
		dlg.setHint(R.string.hint_enter_trace);
		dlg.setText(txtTrace.getText());
		dlg.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setOnClickListener(dialogClickListener);
		// An empty entry is accepted, which clears the trace text.
		dlg.setAllowEmpty(true);
		dlg.show();
	}

	/**
	 * Works like setTrace, but edits txtClass.
	 */
	private void setClass() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					dialog.dismiss();
					InputDialog dlg = (InputDialog) dialog;
					txtClass.setText(dlg.getText());
					break;
				default:
					dialog.cancel();
					break;
				}
			}
		};

		InputDialog dlg = new InputDialog(this);
		dlg.setTitle(R.string.title_enter_class);
		dlg.setHint(R.string.hint_enter_class);
		dlg.setText(txtClass.getText());
		dlg.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setOnClickListener(dialogClickListener);
		dlg.setAllowEmpty(true);
		dlg.show();
	}

	private void beginExchange() {
		// Clear results from previous exchange
		endExchange();
		mItems.clear();
		mAdapter.notifyDataSetChanged();

		// Do not perform exchange with battery level below threshold
		double level = getBatteryLevel();
		// Only a known level blocks the run: 5.0 blocks, 5.5 passes, and -1 (charging or unknown)
		// passes.
		if (level >= 0 && level <= 5) {
			Toast.show(this, R.string.toast_battery_critical);
			return;
		}

		// Determine requested exchange action and data type
		int action, data;

		action = cmbSyncAction.getSelectedItemPosition();
		switch (action) {
		case 0:
			data = cmbSyncData.getSelectedItemPosition();
			// Send positions above 0 are shifted by 2, so position 1 becomes data 3 and position 2
			// becomes data 4; 0 (all data) stays 0.
			data = data > 0 ? data + 2 : 0;
			break;
		case 1:
			data = cmbSyncData.getSelectedItemPosition();
			break;
		default:
			data = 0;
			break;
		}

		// Check restrictions when all data types selected
		if (data == 0) {
			// Bit 4 of the admin lock_type value locks full sends, and bit 2 locks full receive or
			// prepare actions. For example, type 4 blocks a full send.
			int type = mDb.executeInt(
					"SELECT wartosc FROM admin WHERE klucz = ?", "lock_type");

			if ((type & 6) != 6) {
				if (ExchangeClient.isSendAction(action)
						&& (type & 4) != 0) {
					Toast.show(this, R.string.toast_exchange_send_locked);
					return;
				} else if ((ExchangeClient.isReceiveAction(action) || ExchangeClient
						.isPrepareAction(action)) && (type & 2) != 0) {
					Toast.show(this, R.string.toast_exchange_receive_locked);
					return;
				}
			}
		}

		// Perform additional validations
		if (action == 1
				&& (data == 0 || data == 3)
				&& mDb.hasUnsentDocuments(null)) {
			Toast.show(this, R.string.toast_document_unsent);
			return;
		}

		// Check network status
		int status = NetworkUtils.getNetworkStatus(this);

		// Only network status 1 lets the exchange proceed; any other code is shown through its
		// description.
		if (status != 1) {
			Toast.show(this,
					NetworkUtils.getNetworkStatusDescription(getResources(), status));
			return;
		}

		// Disable action buttons
		cmbSyncData.setEnabled(false);
		cmbSyncAction.setEnabled(false);

		// Enable command buttons
		fvFooter.setEnabled(0, false);
		fvFooter.setEnabled(1, true);

		// Create workerthread
		if (mExchangeClient == null) {
			// The Handler is created here on the UI thread, so the worker's messages reach
			// handleMessage on that thread.
			mExchangeClient = new ExchangeClient(this, new Handler(this));
		}

		mExchangeClient.setActionType(action);
		mExchangeClient.setDataType(data);
		mExchangeClient.setTrace(txtTrace.getText());
		mExchangeClient.setClass(txtClass.getText());
		mExchangeClient.setUpdateOnly(mUpdateOnly);

		mThread = new Thread(mExchangeClient);
		// One step below normal priority, so the UI thread is favoured over the worker.
		mThread.setPriority(Thread.NORM_PRIORITY - 1);
		mThread.start();
	}

	private void endExchange() {
		if (mThread != null) {
			// interrupt only asks the worker to stop. mThread is cleared at once, so a finish
			// message can still arrive later.
			mThread.interrupt();
			mThread = null;
		}
	}

	private void playSound() {
		if (mAudioManager == null || mSoundPool == null) {
			return;
		}

		// No beep in silent or vibrate mode, or when transient audio focus is not granted.
		if (mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			return;
		}

		if (mAudioManager.requestAudioFocus(null,
				AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			return;
		}

		int requestedVolume, maxVolume;
		float volume;

		requestedVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Matches the beep to the music volume, e.g. 7 of a maximum 15 gives about 0.47.
		volume = (float) requestedVolume / maxVolume;

		mSoundPool.play(mSoundEffectId, volume, volume, 0, 0,
				1.0f);

		// Focus is released right after play is called, not when the sound ends.
		mAudioManager.abandonAudioFocus(null);
	}

	private void showResult(int result) {
		int message;

		switch (result) {
		case 0:
			message = R.string.message_exchange_success;
			break;
		case 1:
			message = R.string.message_exchange_abort;
			break;
		default:
			message = R.string.message_exchange_failure;
			break;
		}

		MessageDialog dlg = new MessageDialog(this);
		dlg.setTitle(R.string.title_dialog_info);
		dlg.setMessage(message);
		dlg.setDefaultButton(DialogInterface.BUTTON_POSITIVE);
		dlg.setPositiveButton(R.string.button_ok);
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();

		playSound();
	}

}
