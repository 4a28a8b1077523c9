/*
 * Shows discovered Bluetooth devices as two-line rows, with the device name in the first text
 * field and its address in the second, using BindingAdapter's inflate-and-tag recycling.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import bluetooth.BluetoothDiscoveryInfo;

import com.mayer.esale.R;

import java.util.List;

public final class BluetoothDeviceAdapter extends BindingAdapter<BluetoothDiscoveryInfo> {

	public BluetoothDeviceAdapter(Context context, List<BluetoothDiscoveryInfo> list) {
		super(context, R.layout.listitem_bluetooth_device, list);
	}

	protected Binder<BluetoothDiscoveryInfo> createBinder(View view) {
		return new BluetoothDiscoveryInfoBinder(view);
	}

	private final class BluetoothDiscoveryInfoBinder implements
			Binder<BluetoothDiscoveryInfo> {

		private TextView txtField1;

		private TextView txtField2;

		/**
		 * Views are looked up once per inflated row and kept, so bind only sets text when a row is
		 * recycled.
		 */
		public BluetoothDiscoveryInfoBinder(View view) {
			txtField1 = (TextView) view.findViewById(R.id.txtField1);
			txtField2 = (TextView) view.findViewById(R.id.txtField2);
		}

		public void bind(BluetoothDiscoveryInfo object) {
			String name = object.getName();
			String address = object.getAddress();

			txtField1.setText(name);
			txtField2.setText(address);
		}
	}
}
