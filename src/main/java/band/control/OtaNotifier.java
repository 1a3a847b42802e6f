/*
 * Reacts to the end of a firmware download: on success it starts the OTA on the band by the path
 * its serviceType selects, and in either case has the bound service broadcast the outcome. The
 * OtaManager built here does the download and reports back through this OtaListener.
 */
package band.control;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.band.gatt.BleBandCallback;
import app.band.gatt.GattUuids;
import app.ota.update.FirmwareImage;
import app.ota.update.OtaManager;
import band.ble.BandBleManager;
import band.debug.DebugConfig;
import band.listener.OtaListener;
import band.listener.OtaNotifierOwner;

import com.pelberen.band.ble.BleServie;
import com.pelberen.band.ble.BleServie.BleServiceBinder;

public class OtaNotifier implements OtaListener {


    public OtaManager downloader;
    public FirmwareImage firmwareImage;
    public BleBandCallback gattClient;
    public OtaNotifierOwner owner;


    public OtaNotifier(BleBandCallback gattClient, FirmwareImage firmwareImage, Context context) {
        this.gattClient = gattClient;
        this.firmwareImage = firmwareImage;
        downloader = new OtaManager(context, firmwareImage);
        // The callback is assigned on a separate thread, so it may still be unset right after the
        // constructor returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloader.callback = OtaNotifier.this;
            }

        }).start();
    }

    public void sendNewFirmwareBroadcast(boolean newFw) {
        // owner must be a BandBleManager whose serviceCallback is a BleServiceBinder, or the casts
        // throw.
        BleServiceBinder binder = (BleServiceBinder) ((BandBleManager) owner).serviceCallback;
		Intent intent = new Intent("com.pelberen.ota.version");
		intent.putExtra("new_fw", newFw);
		binder.service.sendBroadcast(intent);
    }

    @Override
    public void onDownloadFinished(boolean success) {
        BleServiceBinder binder = (BleServiceBinder) ((BandBleManager) owner).serviceCallback;
		if (success) {
			// The client comes from the static manager's notifier, not from this instance's
			// gattClient.
			BleBandCallback band = BleServie.bleManager.otaNotifier.gattClient;
			if (DebugConfig.enabled) {
				Log.i("", "startOTA()");
			}
			int otaType = band.serviceType;
			// Type 1 writes the telink characteristic and type 2 enables notifications on the
			// legacy OTA characteristic; a missing gatt, service or characteristic skips the start
			// without a report.
			if (otaType == 1) {
				BluetoothGatt gatt = band.gatt;
				if (gatt != null) {
					BluetoothGattService service = gatt.getService(GattUuids.telinkService);
					if (service != null) {
						BluetoothGattCharacteristic characteristic = service.getCharacteristic(GattUuids.telinkCharacteristic);
						if (characteristic != null) {
							if (DebugConfig.enabled) {
								Log.i("", "startTelinkOta()");
							}
							characteristic.setValue(new byte[]{});
							band.syncMode = 1;
							band.gatt.writeCharacteristic(characteristic);
						}
					}
				}
			} else if (otaType == 2) {
				BluetoothGatt gatt = band.gatt;
				if (gatt != null) {
					BluetoothGattService service = gatt.getService(GattUuids.legacyOtaService);
					if (service != null) {
						BluetoothGattCharacteristic characteristic = service.getCharacteristic(GattUuids.legacyOtaCharacteristic);
						if (characteristic != null) {
							// Notifications need both the local setCharacteristicNotification and
							// the descriptor write to the band; without the descriptor only the
							// local side is enabled.
							band.gatt.setCharacteristicNotification(characteristic, true);
							BluetoothGattDescriptor descriptor = characteristic.getDescriptor(GattUuids.legacyOtaDescriptor);
							if (descriptor != null) {
								descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
								band.gatt.writeDescriptor(descriptor);
							}
						}
					}
				}
			} else if (DebugConfig.enabled) {
				Log.e("", "startOTA() ota error with unknow oat type service");
			}
		}
		// Sent after the start attempt whatever the outcome, with the success flag in the
		// error_MSG extra.
		Intent intent = new Intent("com.pelberen.download.finish");
		intent.putExtra("error_MSG", success);
		binder.service.sendBroadcast(intent);

    }
}
