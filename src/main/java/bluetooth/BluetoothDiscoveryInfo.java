/*
 * Holds the device and advertised name taken from a Bluetooth discovery broadcast intent. equals
 * and hashCode depend only on the device, so the same device reported twice, even under different
 * names, counts as one entry in a set. getName falls back to the device's own name and caches it
 * in the same field that toString returns.
 */
package bluetooth;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

public final class BluetoothDiscoveryInfo {

	private BluetoothDevice mDevice;
	private String mName;

	public BluetoothDiscoveryInfo(Intent intent) {
		mDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		BluetoothClass cls = intent.getParcelableExtra(BluetoothDevice.EXTRA_CLASS);
		mName = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
		intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mDevice == null) ? 0 : mDevice.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o instanceof BluetoothDiscoveryInfo) {
			BluetoothDiscoveryInfo other = (BluetoothDiscoveryInfo) o;
			if (mDevice != null)
				return mDevice.equals(other.mDevice);
			else
				return other.mDevice == null;
		}
		return false;
	}

	public String getName() {
		if (mName != null && mName.length() > 0)
			return mName;

		if (mDevice != null) {
			String name = mDevice.getName();
			// A device name equal to its hardware address is treated as no name, so null is
			// returned when neither source gives a real name.
			if (name != null && name.length() > 0 && !mDevice.getAddress().equals(name)) {
				mName = name;
				return name;
			}
		}

		return null;
	}

	public String getAddress() {
		return mDevice != null ? mDevice.getAddress() : null;
	}

	public BluetoothDevice getDevice() {
		return mDevice;
	}

	@Override
	public String toString() {
		return mName;
	}
}
