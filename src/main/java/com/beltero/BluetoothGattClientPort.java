/*
 * Gives a serial-style byte port over a BLE GATT link. startConnect opens the connection, and the
 * GATT callback drives the rest: connecting starts service discovery, discovery finds the FFE1
 * characteristic and turns on its notifications, and then state goes to READY. Each notification
 * is handed to the InputListener. The volatile fields are shared between the caller's thread and
 * the thread that runs the GATT callbacks. write needs READY first, because caracteristicaSerial
 * and gatt stay null until then.
 */
package com.beltero;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

/**
 * AndroidPort over a BLE GATT connection: connects, finds the serial characteristic of the
 * device, enables its notifications and passes each notification to the InputListener.
 */
public class BluetoothGattClientPort implements AndroidPort {

	/**
	 * Serial characteristic of the BLE serial modules (service FFE0, characteristic FFE1).
	 */
	public static final UUID SERIAL_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
	/**
	 * Client Characteristic Configuration descriptor, written to switch notifications on.
	 */
	public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private final BluetoothDevice device;
	private volatile BluetoothGatt gatt = null;
	private volatile BluetoothGattCharacteristic caracteristicaSerial = null;
	private volatile InputListener inputListener = null;
	private volatile PortListener portListener = null;
	/**
	 * Stays LIMBO until discovery succeeds (READY) or fails, or until the link drops (FAILED).
	 */
	private volatile int state = STATE_LIMBO;

	public BluetoothGattClientPort(BluetoothDevice device) {
		this.device = device;
	}

	private final BluetoothGattCallback callback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			System.out.println("gatt estado = " + newState + " status = " + status);
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// The characteristic can only be looked up after discovery, and the result arrives
				// in onServicesDiscovered.
				g.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// A disconnect at any time, even after READY, ends in FAILED; nothing here
				// reconnects.
				setState(STATE_FAILED);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			// The first service that holds FFE1 wins, and the loop returns at once.
			for (BluetoothGattService service : g.getServices()) {
				BluetoothGattCharacteristic c = service.getCharacteristic(SERIAL_UUID);
				if (c != null) {
					caracteristicaSerial = c;
					// This only enables delivery on the phone; the CCCD write below is what asks
					// the module to send notifications.
					g.setCharacteristicNotification(c, true);
					BluetoothGattDescriptor d = c.getDescriptor(CCCD_UUID);
					if (d != null) {
						d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
						g.writeDescriptor(d);
					}
					// READY is set as soon as the descriptor write is queued, without waiting for
					// it to be confirmed.
					setState(STATE_READY);
					return;
				}
			}
			System.out.println("caracteristica serial nao encontrada");
			setState(STATE_FAILED);
		}

		// Android 13 and later
		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
			if (inputListener != null) {
				inputListener.dataReceived(value, value.length);
			}
		}

		// before Android 13
		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
			// The older callback carries no value, so it is read from the characteristic and sent
			// down the Android 13 path.
			onCharacteristicChanged(g, c, c.getValue());
		}
	};

	private void setState(int novoEstado) {
		state = novoEstado;
		if (portListener != null) {
			// Runs on the GATT callback thread, not the UI thread.
			portListener.portStateChanged();
		}
	}

	public void startConnect(Context context) throws IOException {
		// With autoConnect false, one direct attempt is made; the outcome arrives only through the
		// callback.
		gatt = device.connectGatt(context, false, callback);
		if (gatt == null) {
			throw new IOException("connectGatt falhou");
		}
	}

	@Override
	public boolean setBaudRate(int baud) {
		// a BLE link has no baud rate
		return false;
	}

	@Override
	public int getBaudRate() {
		return 0;
	}

	@Override
	public boolean drain() {
		// each write goes out at once
		return true;
	}

	@Override
	public int write(byte[] data, int len) {
		// setValue sends the whole array, so only the first len bytes are copied.
		caracteristicaSerial.setValue(Arrays.copyOf(data, len));
		// Returns len if the write was queued and 0 if it was refused; there are no partial
		// counts.
		return gatt.writeCharacteristic(caracteristicaSerial) ? len : 0;
	}

	@Override
	public void setInputListener(InputListener inputListener) {
		this.inputListener = inputListener;
	}

	@Override
	public void setListener(PortListener portListener) {
		this.portListener = portListener;
	}

	@Override
	public void close() {
		// gatt is null when startConnect was never called.
		if (gatt != null) {
			gatt.close();
		}
	}

	@Override
	public int getState() {
		return state;
	}
}
