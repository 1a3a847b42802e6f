/*
 * Builds and writes settings packets to the display characteristic under the base service, using
 * the gatt held by the shared BleBandCallback.
 */
package band.control;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import app.band.gatt.BleBandCallback;
import app.band.gatt.GattUuids;
import band.debug.DebugConfig;

public class DisplayController {

	public BleBandCallback controller;

	public DisplayController(BleBandCallback controller) {
		this.controller = controller;
	}

	/**
	 * Each setting except language must be 0 or 1; an out-of-range value is replaced by 0 and only
	 * adds a log line, so the write still happens. Returns false when the gatt, service or
	 * characteristic is missing, otherwise the result of writeCharacteristic.
	 */
	public boolean setDisplay(int format, int steps, int distance, int calories, int lte, int fitness,
							   int lift, int tiltControl, int language, int bloodPressure) {
		boolean result = false;
		if (format > 1 || format < 0) {
			result = true;
			format = 0;
		}
		if (steps > 1 || steps < 0) {
			result = true;
			steps = 0;
		}
		if (distance > 1 || distance < 0) {
			result = true;
			distance = 0;
		}
		if (calories > 1 || calories < 0) {
			result = true;
			calories = 0;
		}
		if (lte > 1 || lte < 0) {
			result = true;
			lte = 0;
		}
		if (fitness > 1 || fitness < 0) {
			result = true;
			fitness = 0;
		}
		if (lift > 1 || lift < 0) {
			result = true;
			lift = 0;
		}
		if (tiltControl > 1 || tiltControl < 0) {
			result = true;
			tiltControl = 0;
		}
		if (bloodPressure > 1 || bloodPressure < 0) {
			result = true;
			bloodPressure = 0;
		}
		if (result && DebugConfig.enabled) {
			Log.i("", "setDisplay() - parameters error.");
		}

		BluetoothGatt gatt = controller.gatt;
		if (gatt == null) {
			return false;
		}

		BluetoothGattService service = gatt.getService(GattUuids.baseUuid);
		if (service == null) {
			return false;
		}

		BluetoothGattCharacteristic characteristic = service.getCharacteristic(GattUuids.displayCharacteristic);
		if (characteristic == null) {
			return false;
		}

		if (DebugConfig.enabled) {
			StringBuilder sb = new StringBuilder();
			sb.append("setDisplay() - format = ").append(format).append(", steps = ").append(steps).append(", distance = ").append(distance).append(", calorie = ").append(calories).append("");
			sb.append(lte).append(", battery = ").append(fitness).append(", lift = ");
			sb.append(lift).append(", rotate = ").append(tiltControl).append(", language = ");
			sb.append(language).append(", blood = ").append(bloodPressure);
			Log.i("", sb.toString());
		}

		// A 14-byte packet: a three-byte prefix, eight flags, a fixed 0 at index 11, then language
		// and blood pressure; language is narrowed to a byte, so 256 is sent as 0.
		byte[] bytes = new byte[]{
				(byte) 0xF1, 2, 1,
				(byte) format,
				(byte) steps,
				(byte) distance,
				(byte) calories,
				(byte) lte,
				(byte) fitness,
				(byte) lift,
				(byte) tiltControl, 0,
				(byte) language,
				(byte) bloodPressure};
		characteristic.setValue(bytes);
		// Recorded on the controller before the write is issued.
		controller.pendingCommand = 7;
		return controller.gatt.writeCharacteristic(characteristic);
	}

	/**
	 * Lookup and write of the base service's display characteristic are left to
	 * controller.writeOrQueue, whose result is returned; status reaches only the log.
	 */
	public boolean setSelfieDetection(boolean status) {
		if (DebugConfig.enabled) {
			StringBuilder sb = new StringBuilder();
			sb.append("setSelfieDetection() - ");
			sb.append(status);
			sb.append("");
			Log.i("", sb.toString());
		}
		return controller.writeOrQueue(controller.gatt, GattUuids.baseUuid, GattUuids.displayCharacteristic, new byte[]{});
	}

}
