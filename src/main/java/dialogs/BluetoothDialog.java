/*
 * Shows a list of nearby Bluetooth devices found by discovery and passes the tapped one to a
 * caller-supplied listener. Discovery runs only while the dialog is started. onStart registers the
 * inner receiver and either starts discovery or asks for the adapter to be turned on. onStop
 * cancels discovery and unregisters the receiver. The receiver fills the shared device list as
 * devices are found, starts discovery once the adapter reports it is on, and closes the dialog
 * with a toast if discovery ends with nothing found.
 */
package dialogs;

import adapters.BluetoothDeviceAdapter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import bluetooth.BluetoothDiscoveryInfo;

import com.mayer.esale.R;

import framework.BaseDialog;

import helpers.Toast;

import java.util.ArrayList;

public final class BluetoothDialog extends BaseDialog implements AdapterView.OnItemClickListener {

	protected ListView lvList;

	/**
	 * Backing list shared with mAdapter: the receiver appends to it and the ListView shows it, so
	 * row positions index into it.
	 */
	protected ArrayList<BluetoothDiscoveryInfo> mDevices = new ArrayList<>(6);

	protected BluetoothDiscoveryReceiver mReceiver = new BluetoothDiscoveryReceiver();
	protected AdapterView.OnItemSelectedListener mListener;
	protected BluetoothDeviceAdapter mAdapter = new BluetoothDeviceAdapter(mContext, mDevices);
	protected BluetoothAdapter mBluetooth = BluetoothAdapter.getDefaultAdapter();

	public BluetoothDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A device without Bluetooth has no default adapter, so the dialog closes before any view
		// is built.
		if (mBluetooth == null) {
			dismiss();
		}
		else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			setContentView(R.layout.dialog_list);

			lvList = (ListView) findViewById(R.id.list);
			lvList.setAdapter(mAdapter);
			lvList.setOnItemClickListener(this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Registered even when there is no adapter, so the unconditional unregister in onStop
		// always has a matching registration.
		mContext.registerReceiver(mReceiver, mReceiver.filter);

		if (mBluetooth != null) {
			// When Bluetooth is on, discovery starts unless it is already running. Otherwise
			// enable() only requests the switch-on, discovery then starts from the receiver's
			// STATE_ON case, and a false return closes the dialog.
			if (mBluetooth.isEnabled()) {
				if (!mBluetooth.isDiscovering()) {
					mBluetooth.startDiscovery();
				}
			}
			else if (!mBluetooth.enable()) {
				dismiss();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (mBluetooth != null && mBluetooth.isDiscovering()) {
			mBluetooth.cancelDiscovery();
		}

		mContext.unregisterReceiver(mReceiver);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Closes the dialog first, then reports the tap as onItemSelected with the position of the
		// tapped row in the device list.
		dismiss();
		if (mListener != null) {
			mListener.onItemSelected(parent, view, position, id);
		}
	}

	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
		mListener = listener;
	}

	private final class BluetoothDiscoveryReceiver extends BroadcastReceiver {

		public final IntentFilter filter = new IntentFilter();

		public BluetoothDiscoveryReceiver() {

			filter.addAction(BluetoothDevice.ACTION_FOUND);
			filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
				case BluetoothAdapter.ACTION_STATE_CHANGED:
					if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
						mBluetooth.startDiscovery();
					}
					break;
				case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
					// Finishing with an empty list closes the dialog, so the user is not left with
					// an empty list.
					if (mDevices.isEmpty()) {
						dismiss();
						Toast.show(context, R.string.toast_discovery_empty);
					}
					else {
						mAdapter.notifyDataSetChanged();

						Toast.show(context, R.string.toast_discovery_finished);
					}
					break;
				case BluetoothDevice.ACTION_FOUND:
					BluetoothDiscoveryInfo device = new BluetoothDiscoveryInfo(intent);
					// Discovery can report a device again; entries equal to one already listed, by
					// BluetoothDiscoveryInfo equality, are dropped.
					if (!mDevices.contains(device)) {
						mDevices.add(device);
						mAdapter.notifyDataSetChanged();
					}
					break;
			}
		}
	}
}
