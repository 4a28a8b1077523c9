/*
 * Static Bluetooth helpers: enabling the adapter, removing or cancelling bonds, and creating
 * RFCOMM sockets through hidden device methods and a hidden socket constructor reached by
 * reflection. Reflection failures are printed and reported as false or null. An IOException thrown
 * inside the invoked code is unwrapped and rethrown to the caller.
 */
package bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.os.ParcelUuid;
import android.os.SystemClock;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

public final class BluetoothUtils {

	public static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	public static final UUID HUMAN_INTERFACE_DEVICE_UUID = UUID.fromString("00001124-0000-1000-8000-00805F9B34FB");

	public static boolean enable(BluetoothAdapter adapter, boolean waitUntilEnabled) {
		if (adapter == null)
			return false;
		if (adapter.isEnabled())
			return true;

		if (!waitUntilEnabled)
			return adapter.enable();

		// Enable is requested at most once. Seeing STATE_OFF again after that request returns
		// false. Transitional states are polled every 500 ms with no overall timeout. STATE_ON
		// waits one more interval before returning true, and any other state returns false.
		boolean enableRequested = false;
		while (true) {
			switch (adapter.getState()) {
			case BluetoothAdapter.STATE_OFF:
				if (enableRequested || !adapter.enable())
					return false;
				enableRequested = true;
				SystemClock.sleep(500);
				break;
			case BluetoothAdapter.STATE_ON:
				SystemClock.sleep(500);
				return true;
			case BluetoothAdapter.STATE_TURNING_OFF:
			case BluetoothAdapter.STATE_TURNING_ON:
				SystemClock.sleep(500);
				break;
			default:
				return false;
			}
		}
	}

	public static boolean removeBond(BluetoothDevice device) {
		// A bond still forming is cancelled instead of removed, and an unbonded device counts as
		// success. A bonded device goes through the hidden removeBond, whose boolean result is
		// returned.
		switch (device.getBondState()) {
		case BluetoothDevice.BOND_BONDING:
			return cancelBondProcess(device);
		case BluetoothDevice.BOND_NONE:
			return true;
		default:
			try {
				Method m = device.getClass().getDeclaredMethod("removeBond");
				return (Boolean) (m.invoke(device));
			} catch (InvocationTargetException e) {
				e.getCause().printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		return false;
	}

	public static boolean cancelBondProcess(BluetoothDevice device) {
		try {
			Method m = device.getClass().getDeclaredMethod("cancelBondProcess");
			return (Boolean) (m.invoke(device));
		} catch (InvocationTargetException e) {
			e.getCause().printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static BluetoothSocket createRfcommSocket(BluetoothDevice device, int port) throws IOException {
		try {
			Method m = device.getClass().getDeclaredMethod("createRfcommSocket", new Class[] { int.class });
			// port is passed unchanged as the int argument of the hidden method. Its IOException
			// surfaces through InvocationTargetException and is rethrown below.
			return (BluetoothSocket) (m.invoke(device, port));
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof IOException)
				throw (IOException) cause;
			cause.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static BluetoothSocket createInsecureRfcommSocket(BluetoothDevice device, int port) throws IOException {
		try {
			Method m = device.getClass().getDeclaredMethod("createInsecureRfcommSocket", new Class[] { int.class });
			return (BluetoothSocket) (m.invoke(device, port));
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof IOException)
				throw (IOException) cause;
			cause.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	public static BluetoothSocket createInsecureRfcommSocketToServiceRecord(BluetoothDevice device, UUID uuid)
			throws IOException {
		// From API level GINGERBREAD_MR1 the public method is used. Below it the socket is built
		// through a private constructor made accessible, with the fixed argument values shown and
		// the UUID wrapped in a ParcelUuid.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1)
			return device.createInsecureRfcommSocketToServiceRecord(uuid);

		// Older platforms: build the socket through the hidden constructor
		try {
			Constructor<BluetoothSocket> c = BluetoothSocket.class.getDeclaredConstructor(int.class, int.class,
					boolean.class, boolean.class, BluetoothDevice.class, int.class, ParcelUuid.class);
			c.setAccessible(true);
			return c.newInstance(1, -1, false, false, device, -1, new ParcelUuid(uuid));
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof IOException)
				throw (IOException) cause;
			cause.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
