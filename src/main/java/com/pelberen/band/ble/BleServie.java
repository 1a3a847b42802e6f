/*
 * Runs as a long-lived background service that owns the static BandBleManager and turns app-wide
 * broadcast intents into writes and reads on the band's GATT connection. onCreate builds the
 * manager, wires bleEventCallback into it, registers commandReceiver for a fixed list of actions
 * and then tries to reconnect to the saved address. Most receiver cases fetch a BleBandCallback
 * through one of the manager's accessors. They then either write a packet straight to the display
 * characteristic of the base service, or pass bytes to writeOrQueue, writeData or
 * sendPushNotification, and some set pendingCommand to tag the write. sequenceRunnable replays the
 * stored settings by broadcasting actions to this same receiver, one step every 500 ms while
 * connected. Static helpers derive distance and calorie strings from a step count and the stored
 * profile.
 */
package com.pelberen.band.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import app.scan.AlertHelper;
import band.ble.BandBleManager;
import band.listener.BandServiceBridge;
import band.control.DeviceAccessor;
import band.control.DisplayController;
import band.control.DisplayFormatter;
import band.debug.DebugConfig;
import app.band.gatt.BleBandCallback;
import app.band.gatt.GattUuids;
import app.band.gatt.OtaController;
import app.band.gatt.TimeoutTimer;
import app.ota.OtaUtilKt;

import com.pelberen.band.ProfitApp;
import com.pelberen.band.data.UserData;
import com.pelberen.band.model.AlarmModel;
import com.pelberen.band.model.SedentaryModel;
import com.pelberen.band.push.AppPush;
import com.pelberen.band.weather.Weather;
import com.xdandroid.hellodaemon.AbsWorkService;

import java.math.RoundingMode;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The static bleManager, alertHelper and flags are shared through class access, so they always
 * hold whatever the most recent onCreate assigned. Code that reads them before any onCreate sees
 * null or false.
 */
public class BleServie extends AbsWorkService {
    /**
     * Assigned from UserData.getInstance() in onCreate, so it is null until then. sendUserProfile
     * and the receiver cases that read profile, alarm or sedentary settings all depend on onCreate
     * having run.
     */
    public UserData userData;
    /**
     * Built during field initialisation with this service and handed to bleManager.serviceCallback
     * in onCreate, after the manager exists.
     */
    public BandServiceBridge bleEventCallback = new BleServiceBinder(this);

    // bleManager's serviceCallback: hands the band events back to this service
    public static class BleServiceBinder implements BandServiceBridge {
        /**
         * Back-reference to the owning service. afterSyncEnd is static and does not use it.
         */
        public BleServie service;

        public BleServiceBinder(BleServie service) {
            this.service = service;
        }

        /**
         * Reaches the controller through the static bleManager.commandSender and calls setTime.
         * This needs onCreate to have run; before that, bleManager is null and the call throws a
         * NullPointerException.
         */
        public static void afterSyncEnd() {
            bleManager.commandSender.controller.setTime();
        }
    }

    /**
     * Reads six profile values and replaces each out-of-range value with a fixed default. It then
     * writes one 10-byte packet straight to the display characteristic, but only when a GATT
     * object exists and syncMode is 0. In every other case nothing is sent and nothing is queued,
     * so a caller that needs the profile on the band must call again later.
     */
    public static void sendUserProfile(BleServie service) {
        // A null service throws a NullPointerException here, before any profile field is read.
        if (service == null) {
            throw null;
        }
        // If bleManager is null, reading commandSender throws at this line, ahead of the explicit
        // check below.
        DisplayController commandSender = bleManager.commandSender;
        int gender = service.userData.getGender();
        int age = service.userData.getAge();
        int height = service.userData.getHeight();
        int weight = service.userData.getWeight();
        int unit = service.userData.getUnit();
        int step = service.userData.getTargetSteps();
        if (commandSender == null) {
            throw null;
        } else {
            // isInvalid only drives the debug log. The corrected defaults are still sent.
            boolean isInvalid = false;
            // Only 0 and 1 are accepted for gender; anything else becomes 0.
            if (gender > 1 || gender < 0) {
                gender = 0;
                isInvalid = true;
            }

            // Age must be between 1 and 100. For example, an unset age of 0 is sent as 20.
            if (age > 100 || age < 1) {
                age = 20;
                isInvalid = true;
            }

            // Height must be between 60 and 250, and 250 still fits in one unsigned byte of the
            // packet. Anything outside that range becomes 165.
            if (height > 250 || height < 60) {
                height = 165;
                isInvalid = true;
            }

            // Weight must be between 8 and 250; anything outside becomes 55.
            if (weight > 250 || weight < 8) {
                weight = 55;
                isInvalid = true;
            }

            // Only 0 and 1 are accepted for unit, matching the two branches in formatDistance.
            if (unit > 1 || unit < 0) {
                unit = 0;
                isInvalid = true;
            }

            // The step target must be between 1000 and 30000, and 30000 fits in the two bytes the
            // packet gives it. Anything outside that range becomes 8000.
            if (step > 30000 || step < 1000) {
                step = 8000;
                isInvalid = true;
            }

            if (isInvalid && DebugConfig.enabled) {
                android.util.Log.i("", "setProfile() - parameters error.");
            }

            BleBandCallback controller = commandSender.controller;
            // A nonzero syncMode blocks this write, and the profile is not retried afterwards.
            if (controller.gatt != null && controller.syncMode == 0) {
                BluetoothGattService baseService = controller.gatt.getService(GattUuids.baseUuid);
                if (baseService != null) {
                    BluetoothGattCharacteristic characteristic = baseService.getCharacteristic(GattUuids.displayCharacteristic);
                    if (characteristic != null) {
                        if (DebugConfig.enabled) {
                            StringBuilder builder = new StringBuilder();
                            builder.append("setProfile() - gender = ");
                            builder.append(gender);
                            builder.append(", age = ");
                            builder.append(age);
                            builder.append(", height = ");
                            builder.append(height).append(", weight = ").append(weight).append(", position = ");
                            builder.append(0).append(", unit = ").append(unit).append(", targetSteps = ");
                            android.util.Log.i("", builder.append(step).toString());
                        }
                        // After the two fixed leading bytes come gender, age, height and weight,
                        // then a zero byte (logged as position), then unit, then the step target
                        // low byte first. For example, 8000 is 0x1F40: step << 8 >> 8 leaves 8000
                        // unchanged and the byte cast keeps 0x40, while step >> 8 gives 0x1F.
                        characteristic.setValue(new byte[]{-15, 1, (byte) gender, (byte) age, (byte) height, (byte) weight, 0, (byte) unit, (byte) (step << 8 >> 8), (byte) (step >> 8)});
                        // The tag is set before writeCharacteristic starts the write.
                        controller.pendingCommand = 6;
                        controller.gatt.writeCharacteristic(characteristic);
                    }
                }
            }
        }
    }

    /**
     * Returns "0" when bleManager is null. It returns "-1" when the step count or height is
     * negative, or when unit is neither 0 nor 1. Otherwise the stride is taken as 41% of the
     * height in centimetres. For example, 10000 steps at height 170 gives 10000*170*41/100 =
     * 697000 cm, then /1000/100 = 6.97 km. For unit 1 this is multiplied by 0.62, giving 4.3214,
     * before the shared formatter rounds it down to its digit count.
     */
    public static String formatDistance(int stepCount) {
        UserData userData = UserData.getInstance();
        String distanceString = "0";
        if (bleManager != null) {
            DisplayFormatter displayFormatter = bleManager.displayFormatter;
            int height = userData.getHeight();
            int unit = userData.getUnit();
            // This changes the rounding mode on the formatter object held by displayFormatter. Any
            // other code that formats through the same object afterwards also rounds down.
            displayFormatter.formatter.setRoundingMode(RoundingMode.DOWN);
            if (stepCount >= 0 && height >= 0) {
                float accurateDistance;
                if (unit == 0) {
                    accurateDistance = (float) stepCount * (float) height * 41.0F / 100.0F / 1000.0F / 100.0F;
                    // Replacing commas with dots keeps the decimal separator a dot even under
                    // locales whose formatter writes a comma.
                    distanceString = displayFormatter.formatter.format(accurateDistance).replace(",", ".");
                    return distanceString;
                } else if (unit == 1) {
                    accurateDistance = (float) stepCount * (float) height * 41.0F / 100.0F / 1000.0F / 100.0F;
                    // accurateDistance * 0.62 is computed as a double, so the formatter is given a
                    // double here and a float in the unit 0 branch.
                    distanceString = displayFormatter.formatter.format(accurateDistance * 0.62).replace(",", ".");
                    return distanceString;
                }
            }

            // Reached only for a negative step count, a negative height, or a unit other than 0 or
            // 1.
            distanceString = "-1";
            return distanceString;
        } else {
            return distanceString;
        }
    }

    /**
     * Returns "0" when bleManager is null, and "-1" when the step count, height or weight is
     * negative. Otherwise the result is distance times weight times a fixed factor. With 10000
     * steps, height 170 and weight 60, the steps are: 10000*170*41 = 69,700,000; /100 gives
     * 697000.0; *60 gives 41,820,000; /100000 gives 418.2; *1036/1000 gives 433.2552, which is
     * then rounded down by the formatter. Unlike formatDistance, commas are not replaced here.
     */
    public static String formatCalories(int stepCount) {
        UserData userData = UserData.getInstance();
        String calorieString = "0";
        if (bleManager != null) {
            DisplayFormatter displayFormatter = bleManager.displayFormatter;
            int height = userData.getHeight();
            int weight = userData.getWeight();
            displayFormatter.formatter.setRoundingMode(RoundingMode.DOWN);
            if (stepCount >= 0 && height >= 0 && weight >= 0) {
                // stepCount * height * 41 is multiplied as an int before the first float division.
                // It wraps once the product passes 2,147,483,647, which at height 170 happens
                // above about 308,000 steps.
                calorieString = displayFormatter.formatter.format(stepCount * height * 41 / 100.0F * weight / 100000.0F * 1036.0F / 1000.0F);
                return calorieString;
            } else {
                calorieString = "-1";
                return calorieString;
            }
        } else {
            return calorieString;
        }
    }

    public static boolean bleConnectedFlag = false;
    /**
     * Combined with isConnected in isWeatherReady.
     */
    public static boolean weatherSupported = false;
    public static boolean musicControlSupported = false;
    public static boolean musicSupported = false;
    public static boolean musicManagerSupported = false;
    /**
     * Assigned in onCreate. Every static helper and every receiver case reads it, and it stays
     * null until the first onCreate.
     */
    public static BandBleManager bleManager;

    /**
     * True only when the manager exists and the controller reached through deviceAccessor reports
     * connectionState 2. The sync case and sequenceRunnable use this same test to decide whether
     * to proceed.
     */
    public static boolean isConnected() {
        return bleManager != null && bleManager.deviceAccessor.controller.connectionState == 2;
    }

    public static boolean isWeatherReady() {

        return weatherSupported && isConnected();
    }

    /**
     * Acts in one of two ways. If the controller has no GATT object, the adapter is enabled, a
     * saved address exists and the controller is active, it opens a new connection by address. If
     * a GATT object exists, connectionState is not 2 and the controller is active, it calls
     * gatt.connect() again, or drops the GATT object when the adapter is off. Afterwards it always
     * disables and then re-enables the AppPush component.
     */
    public void reconnectDevice(Long delay) {
        BleBandCallback controller = bleManager.deviceAccessor.controller;
        // A null controller throws a NullPointerException here. If bleManager is null, the read on
        // the line above throws first.
        if (controller == null) {
            throw null;
        } else {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // The first block is entered when there is no GATT object, when the controller is
            // already connected, or when it is inactive. Of these three cases, only the one with
            // no GATT object leads to any action.
            if (controller.gatt == null || controller.connectionState == 2 || !controller.active) {
                if (controller.gatt == null) {
                    if (bluetoothAdapter.isEnabled()) {
                        String deviceAddress = controller.deviceAddress;
                        if (deviceAddress != null && controller.active) {
                            controller.connect(deviceAddress);
                        }
                    }
                }
            } else {
                android.util.Log.d("", "auto re connect");
                if (bluetoothAdapter.isEnabled()) {
                    controller.gatt.connect();
                } else {
                    // Clearing the GATT object when Bluetooth is off means the next call takes the
                    // connect-by-address path instead of reusing a stale GATT object.
                    controller.gatt = null;
                }
            }

            Log.i("BleService", "sDisposable ->");

            try {
                // The component is disabled and then enabled with DONT_KILL_APP, so the app
                // process is not killed by the state change. It ends in the enabled state.
                PackageManager PM = this.getPackageManager();
                ComponentName name = new ComponentName(ProfitApp.instance, AppPush.class);
                PM.setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                PM.setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

            } catch (NullPointerException ignored) {
                ignored.printStackTrace();
            } catch (IllegalStateException ignored) {
                ignored.printStackTrace();
            } catch (SecurityException ignored) {
                ignored.printStackTrace();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

        }
    }

    /**
     * Dispatches each registered action to the band. Every case reads the static bleManager, so
     * this receiver must only be registered after onCreate has assigned it, as onCreate does. Each
     * missing GATT, service or characteristic ends its case silently with break.
     */
    public BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        // Starts the connection first and then stores the address and name. onCreate reads the
        // stored address on the next start to reconnect.
        public void connectAndSave(String deviceAddress, String deviceName) {
            bleManager.deviceAccessor.controller.connect(deviceAddress);
            userData.setDevice(deviceAddress);
            userData.setDeviceName(deviceName);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                // The whole case is skipped while OtaController reports writing or pending. The
                // received bytes are written unchanged with no pendingCommand tag.
                case "com.pelberen.weather_data": {
                    if (!OtaController.instance.writing && !OtaController.instance.pending) {
                        byte[] bytes = intent.getByteArrayExtra("bytes");
                        BleBandCallback gattClient = bleManager.gattClient;
                        if (gattClient.gatt == null) {
                            break;
                        }
                        if (DebugConfig.enabled) {
                            android.util.Log.i("", "writeValue");
                        }
                        BluetoothGattService service = gattClient.gatt.getService(GattUuids.baseUuid);
                        if (service == null) {
                            break;
                        }
                        BluetoothGattCharacteristic characteristic = service.getCharacteristic(GattUuids.displayCharacteristic);
                        if (characteristic == null) {
                            break;
                        }
                        characteristic.setValue(bytes);
                        gattClient.gatt.writeCharacteristic(characteristic);
                    }
                    break;
                }
                // Both call-state actions share one path. Nothing is sent while there is no GATT
                // object or an OTA write is in progress.
                case "com.pelberen.phone_idle":
                case "com.pelberen.phone_offhook": {
                    BleBandCallback controller = bleManager.commandSender.controller;
                    if (controller.gatt != null && !OtaController.instance.writing) {
                        if (DebugConfig.enabled) {
                            android.util.Log.i("", "setIncomingOff()");
                        }
                        String name;
                        boolean nameMatches = controller.getConnectedDevice() != null
                                && (name = controller.getConnectedDevice().getName()) != null && name.equals("");
                        // Devices that pass this name test take their own path. The characteristic
                        // is written directly and the case ends before the firmware check.
                        if (nameMatches) {
                            BluetoothGatt gatt = controller.gatt;
                            if (gatt == null) {
                                break;
                            }
                            BluetoothGattService service = gatt.getService(GattUuids.baseUuid);
                            if (service == null) {
                                break;
                            }
                            BluetoothGattCharacteristic characteristic = service.getCharacteristic(GattUuids.displayCharacteristic);
                            if (characteristic == null) {
                                break;
                            }
                            characteristic.setValue(new byte[]{});
                            gatt.writeCharacteristic(characteristic);
                            break;
                        }
                        // firmware version "x.yy.z.w": the second part is read as hex
                        String firmwareVersion = BleBandCallback.firmwareVersion;
                        String[] versionParts;
                        boolean newFirmware = !firmwareVersion.equals("")
                                && (versionParts = firmwareVersion.split("\\.")).length == 4
                                && Integer.parseInt(versionParts[1], 16) >= 80;
                        if (newFirmware) {
                            // the call has ended: the incoming-call packets not yet sent are dropped
                            controller.clearPushPackets();
                            // Three single bytes are concatenated into a 3-byte packet and sent
                            // through writeData. The older path below sends the same first and
                            // last bytes with 1 in the middle, and writes directly instead.
                            byte[] packet = OtaUtilKt.concat(OtaUtilKt.concat(new byte[]{-14}, new byte[]{3}), new byte[]{0});
                            controller.writeData(GattUuids.displayCharacteristic, packet);
                            break;
                        }
                        BluetoothGatt gatt = controller.gatt;
                        if (gatt == null) {
                            break;
                        }
                        BluetoothGattService service = gatt.getService(GattUuids.baseUuid);
                        if (service == null) {
                            break;
                        }
                        BluetoothGattCharacteristic characteristic = service.getCharacteristic(GattUuids.displayCharacteristic);
                        if (characteristic == null) {
                            break;
                        }
                        characteristic.setValue(OtaUtilKt.concat(OtaUtilKt.concat(new byte[]{-14}, new byte[]{1}), new byte[]{0}));
                        gatt.writeCharacteristic(characteristic);
                    }
                    break;
                }
                case "com.pelberen.bt_conn": {
                    // A missing extra counts as false. The flag is stored on gattClient.active.
                    boolean enable = intent.getBooleanExtra("enable", false);
                    BleServie.bleManager.gattClient.active = enable;
                    break;
                }
                case "com.pelberen.scandevice": {
                    // When the adapter is off, the system enable request is launched and no scan
                    // starts. FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service
                    // context.
                    if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                        Intent enableBtIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                        enableBtIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        BleServie.this.startActivity(enableBtIntent);
                        break;
                    }
                    // The period is in seconds and defaults to 15 when absent. A value of 0 or
                    // less becomes 12.
                    int scanPeriodInSeconds = intent.getIntExtra("scan_period", 15);
                    DeviceAccessor scanner = bleManager.deviceAccessor;
                    long scanPeriod = scanPeriodInSeconds;
                    BleBandCallback controller = scanner.controller;
                    if (scanPeriod <= 0L) {
                        scanPeriod = 12L;
                    }
                    BluetoothAdapter adapter = controller.bluetoothAdapter;
                    if (adapter == null) {
                        break;
                    }
                    // The controller itself is passed as the scan callback, so scan results reach
                    // the controller.
                    boolean started = adapter.startLeScan(controller);
                    if (DebugConfig.enabled) {
                        new StringBuilder("scan() - ").append(started).append("");
                    }
                    // The timer is built with the period in milliseconds, for example 15 s giving
                    // 15000, plus a 1000 ms step.
                    new TimeoutTimer(controller, scanPeriod * 1000L, 1000L).start();
                    break;
                }
                case "com.pelberen.stop_scan":
                    bleManager.deviceAccessor.controller.stopScan();
                    break;
                case "com.pelberen.set_userinfo":
                    // Runs the same validation and syncMode gate as any other sendUserProfile
                    // call, and sends nothing when they fail.
                    sendUserProfile(BleServie.this);
                    break;
                case "com.pelberen.remote_pictrue": {
                    // Handled the same way as the selfie case, but reads the "take_picture" extra.
                    // A missing extra counts as false.
                    boolean remoteAction = intent.getBooleanExtra("take_picture", false);
                    BleServie.bleManager.commandSender.setSelfieDetection(remoteAction);
                    break;
                }
                case "com.pelberen.reset": {
                    // This case reaches the controller through connectionHolder rather than
                    // commandSender.
                    BleBandCallback controller = bleManager.connectionHolder.controller;
                    if (controller == null) {
                        throw null;
                    }
                    if (DebugConfig.enabled) {
                        android.util.Log.i("", "reset()");
                    }
                    BluetoothGatt gatt = controller.gatt;
                    if (gatt == null) {
                        break;
                    }
                    BluetoothGattService service = gatt.getService(GattUuids.baseUuid);
                    if (service == null) {
                        break;
                    }
                    BluetoothGattCharacteristic characteristic = service.getCharacteristic(GattUuids.displayCharacteristic);
                    if (characteristic == null) {
                        break;
                    }
                    // The write goes straight to the characteristic, without writeOrQueue and
                    // without a pendingCommand tag.
                    characteristic.setValue(new byte[]{});
                    controller.gatt.writeCharacteristic(characteristic);
                    break;
                }
                case "com.pelberen.sedentary": {
                    SedentaryModel sedentary = userData.getSedentary();
                    DisplayController commandSender = bleManager.commandSender;

                    boolean sedentaryEnable = sedentary.isEnable();

                    int time = sedentary.getSedentary();
                    if (commandSender == null) {
                        throw null;
                    }
                    // Only 30, 60, 90 and 120 minutes are accepted; any other value is sent as 60.
                    if (time != 30 && time != 60 && time != 90 && time != 120) {
                        if (DebugConfig.enabled) {
                            android.util.Log.i("", "setSedentary() - parameters error.");
                        }
                        time = 60;
                    }
                    BleBandCallback controller = commandSender.controller;
                    if (controller == null) {
                        throw null;
                    }
                    // The packet is 4 bytes: a fixed first byte, the enable flag, then the minutes
                    // low byte first. For example, enabled at 90 minutes gives 7, 1, 90, 0.
                    byte[] data = new byte[4];
                    data[0] = 7;
                    data[2] = (byte) (time & 0xff);
                    data[3] = (byte) (time >> 8 & 0xff);
                    if (sedentaryEnable) {
                        data[1] = 1;
                    } else {
                        data[1] = 0;
                    }
                    if (DebugConfig.enabled) {
                        android.util.Log.i("", "setSedentary() - " + sedentaryEnable + ", minutes = " + time);
                    }
                    // The tag is set only when writeOrQueue returns true, so a refused write
                    // leaves pendingCommand as it was.
                    if (controller.writeOrQueue(controller.gatt, GattUuids.baseUuid, GattUuids.displayCharacteristic, data)) {
                        controller.pendingCommand = 4;
                    }
                    break;
                }
                case "com.pelberen.set_vibrate": {
                    DisplayController commandSender = bleManager.commandSender;
                    // A missing extra counts as true. sequenceRunnable always supplies the stored
                    // preference.
                    byte isVibrate = intent.getBooleanExtra("vibrate", true) ? (byte) 1 : 0;

                    BleBandCallback controller = commandSender.controller;
                    if (controller == null) {
                        throw null;
                    }
                    if (DebugConfig.enabled) {
                        new StringBuilder("setVibrate() - ").append(isVibrate != 0).append("");
                    }
                    // The 2-byte packet is a fixed first byte followed by the flag. Tag 3 is
                    // applied only when writeOrQueue accepts it.
                    if (controller.writeOrQueue(controller.gatt, GattUuids.baseUuid, GattUuids.displayCharacteristic, new byte[]{1, isVibrate})) {
                        controller.pendingCommand = 3;
                    }
                    break;
                }
                case "com.pelberen.selfie": {
                    boolean active = intent.getBooleanExtra("selfie", false);
                    // A missing extra counts as false.
                    BleServie.bleManager.commandSender.setSelfieDetection(active);

                    break;
                }

                case "com.pelberen.set_alarm": {

                    // At most three alarms are sent. Slots beyond the size of the stored list are
                    // filled with a fresh AlarmModel, and list entries past the third are ignored.
                    List<AlarmModel> alarm = userData.getAlarm();
                    AlarmModel alarmModel1 = alarm.size() >= 1 ? alarm.get(0) : new AlarmModel();
                    AlarmModel alarmModel2 = alarm.size() >= 2 ? alarm.get(1) : new AlarmModel();
                    AlarmModel alarmModel3 = alarm.size() >= 3 ? alarm.get(2) : new AlarmModel();

                    DisplayController displayController = BleServie.bleManager.commandSender;
                    boolean firstAlarmEnable = alarmModel1.isEnable();
                    int firstAlarmHour = alarmModel1.getHour();
                    int firstAlarmMinute = alarmModel1.getMinute();
                    byte firstAlarmDaysOfWeek = alarmModel1.getRepeat();
                    boolean secondAlarmEnable = alarmModel2.isEnable();
                    int secondAlarmHour = alarmModel2.getHour();
                    int secondAlarmMinute = alarmModel2.getMinute();
                    byte secondAlarmDaysOfWeek = alarmModel2.getRepeat();
                    boolean thirdAlarmEnable = alarmModel3.isEnable();
                    int thirdAlarmHour = alarmModel3.getHour();
                    int thirdAlarmMinute = alarmModel3.getMinute();
                    byte thirdAlarmDaysOfWeek = alarmModel3.getRepeat();
                    // The controller is only reached through displayController, so this check runs
                    // after all three alarms have been read.
                    if (displayController == null) {
                        throw null;
                    }

                    int errorCount = 0;
                    // An alarm is valid only when hour is 0 to 23, minute is 0 to 59 and repeat is
                    // 0 to 127. An invalid alarm is disabled and zeroed rather than rejected, and
                    // the other alarms are still sent. errorCount only decides the debug log.
                    if (firstAlarmHour > 23 || firstAlarmHour < 0 || firstAlarmMinute > 59 || firstAlarmMinute < 0 || firstAlarmDaysOfWeek > 127 || firstAlarmDaysOfWeek < 0) {
                        firstAlarmEnable = false;
                        firstAlarmHour = 0;
                        firstAlarmMinute = 0;
                        firstAlarmDaysOfWeek = 0;
                        ++errorCount;
                    }

                    if (secondAlarmHour > 23 || secondAlarmHour < 0 || secondAlarmMinute > 59 || secondAlarmMinute < 0 || secondAlarmDaysOfWeek > 127 || secondAlarmDaysOfWeek < 0) {
                        secondAlarmEnable = false;
                        secondAlarmHour = 0;
                        secondAlarmMinute = 0;
                        secondAlarmDaysOfWeek = 0;
                        ++errorCount;
                    }

                    if (thirdAlarmHour > 23 || thirdAlarmHour < 0 || thirdAlarmMinute > 59 || thirdAlarmMinute < 0 || thirdAlarmDaysOfWeek > 127 || thirdAlarmDaysOfWeek < 0) {
                        thirdAlarmEnable = false;
                        thirdAlarmHour = 0;
                        thirdAlarmMinute = 0;
                        thirdAlarmDaysOfWeek = 0;
                        ++errorCount;
                    }

                    if (errorCount != 0 && DebugConfig.enabled) {
                        android.util.Log.i("", "setSmartAlarm() - parameters error.");
                    }

                    BleBandCallback controller = displayController.controller;
                    // Unlike sendUserProfile, this direct write does not check syncMode.
                    if (controller.gatt != null) {
                        BluetoothGattService service = controller.gatt.getService(GattUuids.baseUuid);
                        if (service != null) {
                            BluetoothGattCharacteristic characteristic = service.getCharacteristic(GattUuids.displayCharacteristic);
                            if (characteristic != null) {
                                if (DebugConfig.enabled) {
                                    StringBuilder builder = new StringBuilder();
                                    builder.append("setSmartAlarm() - 1stSetEnable = ");
                                    builder.append(firstAlarmEnable);
                                    builder.append("");
                                    builder.append(firstAlarmHour);
                                    builder.append("");
                                    builder.append(firstAlarmMinute).append("").append(firstAlarmDaysOfWeek).append("");
                                    builder.append(secondAlarmEnable);
                                    builder.append("");
                                    builder.append(secondAlarmEnable);
                                    builder.append("");
                                    builder.append(secondAlarmMinute).append("").append(secondAlarmDaysOfWeek).append("");
                                    android.util.Log.i("", builder.append(thirdAlarmEnable).append("").append(thirdAlarmHour)
                                            .append("").append(thirdAlarmMinute).append("")
                                            .append(thirdAlarmDaysOfWeek).toString());
                                }

                                // The packet is 14 bytes: a fixed first byte, a flag telling
                                // whether any alarm is enabled, then three 4-byte groups at
                                // offsets 2, 6 and 10, each holding enable, hour, minute and
                                // repeat. For example, a first alarm enabled at 7:30 with repeat
                                // 31 fills bytes 2 to 5 with 1, 7, 30, 31.
                                byte[] data = new byte[14];
                                data[0] = 12;
                                if (firstAlarmEnable || secondAlarmEnable || thirdAlarmEnable) {
                                    data[1] = 1;
                                    data[2] = firstAlarmEnable ? (byte) 1 : 0;
                                    data[6] = secondAlarmEnable ? (byte) 1 : 0;
                                    data[10] = thirdAlarmEnable ? (byte) 1 : 0;
                                    data[3] = (byte) firstAlarmHour;
                                    data[7] = (byte) secondAlarmHour;
                                    data[11] = (byte) thirdAlarmHour;
                                    data[4] = (byte) firstAlarmMinute;
                                    data[8] = (byte) secondAlarmMinute;
                                    data[12] = (byte) thirdAlarmMinute;
                                    data[5] = firstAlarmDaysOfWeek;
                                    data[9] = secondAlarmDaysOfWeek;
                                    data[13] = thirdAlarmDaysOfWeek;
                                } else {
                                    for (int i = 1; i < 14; ++i) {
                                        data[i] = 0;
                                    }
                                }

                                characteristic.setValue(data);
                                controller.pendingCommand = 8;
                                controller.gatt.writeCharacteristic(characteristic);
                            }
                        }
                    }
                    break;
                }
                case "com.pelberen.connect_device": {
                    String deviceName;
                    String deviceAddress = intent.getStringExtra("device_mac");
                    deviceName = intent.getStringExtra("device_name");
                    BleServie.markFlag(true);
                    // Without an address nothing happens, and the name is not saved either. The
                    // name may be null and is saved as received.
                    if (deviceAddress != null) {
                        bleManager.deviceAccessor.controller.stopScan();
                        // The scan is stopped first. The connect and the save run 1000 ms later on
                        // the main looper, after the receiver has returned.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> connectAndSave(deviceAddress, deviceName), 1000L);
                    }


                    break;
                }
                case "com.pelberen.update_image": {
                    BleBandCallback gattClient = BleServie.bleManager.gattClient;
                    BluetoothGatt gatt = gattClient.gatt;
                    if (gatt == null) {
                        break;
                    }

                    // The image characteristic lives in its own service. The control
                    // characteristic is the notify characteristic of the base service.
                    BluetoothGattService telinkService = gatt.getService(GattUuids.telinkService);
                    if (telinkService == null) {
                        break;
                    }

                    BluetoothGattCharacteristic otaCharacteristic = telinkService.getCharacteristic(GattUuids.telinkCharacteristic);
                    BluetoothGattCharacteristic notifyCharacteristic = gattClient.gatt.getService(GattUuids.baseUuid).getCharacteristic(GattUuids.notifyCharacteristic);
                    OtaController otaState = BleBandCallback.otaState;
                    // All three characteristic fields and the GATT object are set on the shared
                    // otaState before writing is set. The data and image characteristics are the
                    // same object.
                    otaState.gatt = gattClient.gatt;
                    otaState.ctrlCharacteristic = notifyCharacteristic;
                    otaState.dataCharacteristic = otaCharacteristic;
                    otaState.imageCharacteristic = otaCharacteristic;
                    // Setting writing at once marks the transfer as started before restart runs.
                    // The weather and call cases test OtaController.instance.writing before
                    // sending.
                    otaState.writing = true;
                    (new Handler(Looper.myLooper())).postDelayed(() -> {
                        otaState.restart();
                    }, 1000L);
                    break;
                }
                case "com.pelberen.home_incoming": {
                    DisplayController commandSender = bleManager.commandSender;
                    String phoneNumber = intent.getStringExtra("phone_number");
                    if (commandSender == null) {
                        throw null;
                    }
                    // A null number is logged and dropped. An empty number is only logged and is
                    // still sent.
                    if (phoneNumber == null) {
                        if (DebugConfig.enabled) {
                            android.util.Log.i("", "setIncomingOn() - parameters error.");
                        }
                        break;
                    }
                    if (phoneNumber.length() == 0 && DebugConfig.enabled) {
                        android.util.Log.i("", "setIncomingOn() - parameters error.");
                    }
                    // The second argument passed to setIncomingOn is always 1.
                    commandSender.controller.setIncomingOn(phoneNumber, 1);
                    break;
                }
                case "com.pelberen.app_push": {

                    String appContent = intent.getStringExtra("push_context");
                    DisplayController commandSender = bleManager.commandSender;
                    int appCmd = intent.getIntExtra("app_cmd", -1);
                    if (commandSender == null) {
                        throw null;
                    }

                    // app_cmd defaults to -1 and only 1 to 7 are accepted. Content must be
                    // non-null and a GATT object must exist, or the push is dropped.
                    if (appCmd <= 7 && appCmd >= 1) {
                        if (appContent == null) {
                            if (DebugConfig.enabled) {
                                android.util.Log.i("", "setOtherAppNotify() - parameters error.");
                            }
                            break;
                        }

                        BleBandCallback controller = commandSender.controller;
                        if (controller.gatt == null) {
                            break;
                        }

                        if (DebugConfig.enabled) {
                            String message = "setOtherAppNotify() - " + appCmd;
                            android.util.Log.i("", message);
                        }

                        // The switch maps app_cmd to push type app_cmd + 16: 1 goes through
                        // default to 17, 2 to 6 give 18 to 22, and 7 keeps the initial 23. SMS
                        // below uses 16, just before this range.
                        int pushType = 23;
                        switch (appCmd) {
                            case 2:
                                pushType = 18;
                                break;
                            case 3:
                                pushType = 19;
                                break;
                            case 4:
                                pushType = 20;
                                break;
                            case 5:
                                pushType = 21;
                                break;
                            case 6:
                                pushType = 22;
                                break;
                            case 7:
                                break;
                            default:
                                pushType = 17;
                        }

                        controller.sendPushNotification(pushType, appContent);
                        break;
                    }

                    if (DebugConfig.enabled) {
                        android.util.Log.i("", "setOtherAppNotify() - parameters error.");
                    }
                    break;
                }

                case "com.pelberen.sms": {
                    intent.getBooleanExtra("sms_context", false);
                    String smsContext = intent.getStringExtra("push_sms_context");
                    DisplayController commandSender = bleManager.commandSender;
                    if (commandSender == null) {
                        throw null;
                    }
                    if (smsContext == null) {
                        if (DebugConfig.enabled) {
                            android.util.Log.i("", "setSMSNotify() - parameters error.");
                        }
                        break;
                    }
                    // An empty message is dropped here, unlike the incoming-call case, which still
                    // sends an empty number.
                    if (smsContext.length() == 0) {
                        if (DebugConfig.enabled) {
                            android.util.Log.i("", "setSMSNotify() - parameters error.");
                        }
                        break;
                    }
                    BleBandCallback controller = commandSender.controller;
                    if (controller.gatt == null) {
                        break;
                    }
                    if (DebugConfig.enabled) {
                        android.util.Log.i("", "setSMSNotify()");
                    }
                    // Messages are sent as push type 16.
                    controller.sendPushNotification(16, smsContext);

                    break;
                }

                case "com.pelberen.add_contact": {
                    BandBleManager manager = BleServie.bleManager;
                    String contactName = intent.getStringExtra("contact_name");
                    String contactNumber = intent.getStringExtra("contact_number");
                    int contactIndex = intent.getIntExtra("contact_index", 0);
                    BleBandCallback gattClient = manager.gattClient;
                    if (gattClient == null) {
                        throw null;
                    }

                    android.util.Log.d("", "setContact");
                    // The number and index are kept on gattClient. The number itself is not part
                    // of this packet.
                    gattClient.contactNumber = contactNumber;
                    gattClient.contactIndex = contactIndex;
                    // The packet is 20 bytes: three fixed leading bytes, the contact index as one
                    // byte at offset 3, and the name from offset 4.
                    byte[] arr = new byte[20];
                    arr[0] = -15;
                    arr[1] = 3;
                    arr[2] = 28;
                    arr[3] = (byte) contactIndex;

                    try {
                        byte[] b = contactName.getBytes("Unicode");
                        OtaUtilKt.swapBytePairs(b);
                        // skip the 2-byte byte order mark
                        byte[] s = Arrays.copyOfRange(b, 2, b.length);
                        // At most 16 name bytes are copied, so longer names are cut. Shorter names
                        // leave the rest of the packet zero. For example, a 4-character name fills
                        // offsets 4 to 11 and leaves 12 to 19 at zero.
                        System.arraycopy(s, 0, arr, 4, Math.min(s.length, 16));

                        if (gattClient.writeOrQueue(gattClient.gatt, GattUuids.baseUuid, GattUuids.displayCharacteristic, arr)) {
                            // Tag 200 is applied only when writeOrQueue accepts the packet.
                            gattClient.pendingCommand = 200;
                        }
                    } catch (Exception e) {
                        if (DebugConfig.enabled) {
                            android.util.Log.i("", "setSingleVastAlarmName() - cannot parsing String \"name\" to Unicode.");
                        }
                    }
                    break;
                }

                case "com.pelberen.delete_contact": {

                    BandBleManager manager = BleServie.bleManager;
                    int contactIndex = intent.getIntExtra("contact_index", 0);
                    BleBandCallback gattClient = manager.gattClient;
                    if (gattClient == null) {
                        throw null;
                    }

                    // The packet has the same 20-byte shape as add_contact, with 30 as the third
                    // byte and no name. It is sent through writeData with no pendingCommand tag.
                    byte[] arr = new byte[20];
                    arr[0] = -15;
                    arr[1] = 3;
                    arr[2] = 30;
                    arr[3] = (byte) contactIndex;
                    gattClient.writeData(GattUuids.displayCharacteristic, arr);

                    break;
                }

                case "com.pelberen.lift": {

                    DisplayController sender = bleManager.commandSender;
                    // The lift preference is sent as 1 or 0 in the seventh argument of setDisplay
                    // below.
                    int lift = userData.getLift() ? 1 : 0;

                    Locale locale = Locale.getDefault(); // get the current locale
                    String languageCode = locale.getLanguage();
                    int code = 1;


                    // Locale.equals compares language, country and variant together. A default
                    // locale such as en_US therefore does not equal Locale.ENGLISH and is handled
                    // by the language-string checks in the else branch.
                    if (locale.equals(Locale.SIMPLIFIED_CHINESE)) {
                        code = 1; // 中文简体
                    } else if (locale.equals(Locale.TRADITIONAL_CHINESE)) {

                        code = 2; // 中文繁体
                    } else if (locale.equals(Locale.ENGLISH)) {
                        code = 5; // 英语
                    } else if (locale.equals(Locale.JAPANESE) || locale.equals(Locale.JAPAN)) {
                        code = 3; // 日本
                    } else if (locale.equals(Locale.KOREAN) || locale.equals(Locale.KOREA)) {

                        code = 4; // 韩国
                    } else if (locale.equals(Locale.FRENCH) || locale.equals(Locale.FRANCE)) {
                        code = 6; // 法国
                    } else if (locale.equals(Locale.GERMAN) || locale.equals(Locale.GERMANY)) {
                        code = 7; // 德国
                    } else if (locale.equals(Locale.ITALY) || locale.equals(Locale.ITALIAN)) {
                        code = 8; // 意大利
                    } else {
                        String language = locale.getLanguage();

                        if (language.contains("") || language.startsWith("")) {
                            code = 4;
                        } else if (language.contains("")) {
                            code = 16;
                        } else if (language.contains("")) {
                            code = 17;
                        } else if (language.contains("")) {
                            code = 9;
                        } else if (language.contains("")) {
                            code = 13;
                        } else if (language.contains("")) {
                            code = 19;
                        } else if (language.contains("")) {
                            code = 25;
                        } else if (language.contains("")) {
                            code = 24;
                        } else if (language.contains("")) {
                            code = 11;
                        } else if (language.contains("")) {
                            code = 6;
                        } else if (language.contains("")) {
                            code = 10;
                        } else if (language.contains("")) {
                            code = 15;
                        } else if (language.contains("")) {
                            code = 7;
                        } else if (language.contains("")) {
                            code = 22;
                        } else if (language.contains("")) {
                            code = 13;
                        } else {

                            if (languageCode.equals("")) {
                                if (locale.toString().contains("Hans")) {
                                    code = 1; // 中文简体
                                } else if (locale.toString().contains("Hant")) {
                                    code = 2; // 中文繁体
                                }
                            } else if (language.contains("")) {
                                code = 23;
                            } else {
                                language.contains("");
                                code = 5;
                            }
                        }
                    }
                    // Apart from the lift flag and the language code in the ninth position, every
                    // argument is fixed at 1.
                    sender.setDisplay(1, 1, 1, 1, 1, 1, lift, 1, code, 1);

                    break;
                }
                case "com.pelberen.test_bp": {
                    DisplayController commandSender = bleManager.commandSender;
                    byte testFlag = intent.getBooleanExtra("test", false) ? (byte) 1 : 0;

                    BleBandCallback controller = commandSender.controller;
                    if (controller == null) {
                        throw null;
                    } else if (DebugConfig.enabled) {
                        new StringBuilder("setBloodPressureTest() - ").append(testFlag != 0).append("");
                    }

                    // None of the four test cases sets pendingCommand. The blood pressure packet
                    // shares its two leading bytes with the temperature packet and differs in the
                    // third byte, 20 versus 10.
                    controller.writeOrQueue(controller.gatt, GattUuids.baseUuid, GattUuids.displayCharacteristic, new byte[]{-15, 3, 20, testFlag});

                    break;
                }

                case "com.pelberen.test_heart": {
                    DisplayController commandSender = bleManager.commandSender;
                    byte testFlag = intent.getBooleanExtra("test", false) ? (byte) 1 : 0;

                    BleBandCallback controller = commandSender.controller;
                    if (controller == null) {
                        throw null;
                    } else if (DebugConfig.enabled) {
                        new StringBuilder("setHeartRateTest() - ").append(testFlag != 0).append("");
                    }

                    // The heart-rate packet is only two bytes: a fixed first byte and the flag.
                    controller.writeOrQueue(controller.gatt, GattUuids.baseUuid, GattUuids.displayCharacteristic, new byte[]{10, testFlag});

                    break;
                }
                case "com.pelberen.test_spo2": {
                    DisplayController commandSender = bleManager.commandSender;
                    byte testFlag = intent.getBooleanExtra("test", false) ? (byte) 1 : 0;

                    BleBandCallback controller = commandSender.controller;
                    // Like sendUserProfile, this case writes directly and only when syncMode is 0,
                    // so it is skipped during a sync.
                    if (controller.gatt != null && controller.syncMode == 0) {

                        BluetoothGattService service = controller.gatt.getService(GattUuids.baseUuid);
                        if (service == null) {
                            break;
                        }

                        BluetoothGattCharacteristic characteristic = service.getCharacteristic(GattUuids.displayCharacteristic);
                        if (characteristic == null) {
                            break;
                        }
                        if (DebugConfig.enabled) {
                            new StringBuilder("").append(testFlag != 0).append("");
                        }

                        // The packet is 3 bytes: two fixed leading bytes followed by the flag.
                        characteristic.setValue(new byte[]{-15, 7, testFlag});
                        controller.gatt.writeCharacteristic(characteristic);
                    }
                    break;
                }

                case "com.pelberen.test_tmp": {
                    DisplayController commandSender = bleManager.commandSender;
                    byte testFlag = intent.getBooleanExtra("test", false) ? (byte) 1 : 0;

                    BleBandCallback controller = commandSender.controller;
                    if (controller == null) {
                        throw null;
                    } else if (DebugConfig.enabled) {
                        new StringBuilder("setTmpTest() - ").append(testFlag != 0).append("");
                    }

                    byte[] data = new byte[]{-15, 3, 10, testFlag};
                    controller.writeOrQueue(controller.gatt, GattUuids.baseUuid, GattUuids.displayCharacteristic, data);
                    break;
                }


                case "com.pelberen.sync": {

                    // When not connected, neither sync_start is broadcast nor a sync requested.
                    if (!BleServie.isConnected()) {
                        return;
                    }

                    Intent syncStartIntent = new Intent("com.pelberen.sync_start");
                    // sync_start is broadcast before requestSync, so listeners are told of the
                    // sync before the request goes out.
                    BleServie.this.sendBroadcast(syncStartIntent);
                    bleManager.deviceAccessor.controller.requestSync();
                    break;
                }


                case "com.pelberen.find_device": {

                    BleBandCallback controller = bleManager.commandSender.controller;
                    if (controller == null) {
                        throw null;
                    }
                    if (DebugConfig.enabled) {
                        android.util.Log.i("", "findWristband()");
                    }
                    // The result of writeOrQueue is ignored and no tag is set.
                    controller.writeOrQueue(controller.gatt, GattUuids.baseUuid, GattUuids.displayCharacteristic, new byte[]{});
                    break;
                }

                case "com.pelberen.band.ACTION_LOAD_WEATHER_FINISH":
                    // Moves Weather on to its next day's data once loading is reported finished.
                    Weather.getInstance().nextDayWeather();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound. Other code reaches it through the
        // static members and broadcasts instead.
        return null;
    }

    @Override
    public void onCreate() {
        // The order matters. userData must exist before the receiver or reconnectDevice reads it,
        // and bleManager must exist before its callback is set and before any broadcast arrives.
        super.onCreate();
        userData = UserData.getInstance();
        bleManager = new BandBleManager(this);
        bleManager.serviceCallback = bleEventCallback;
        // alertHelper is static and is replaced by each onCreate.
        alertHelper = new AlertHelper(this);
        IntentFilter filter = new IntentFilter();
        // Only actions in this list reach commandReceiver. A new case added to the switch also
        // needs its action added here.
        for (String action : new String[]{"com.pelberen.weather_data", "com.pelberen.phone_idle",
                "com.pelberen.phone_offhook", "com.pelberen.bt_conn", "com.pelberen.scandevice",
                "com.pelberen.stop_scan", "com.pelberen.set_userinfo", "com.pelberen.remote_pictrue",
                "com.pelberen.reset", "com.pelberen.sedentary", "com.pelberen.set_vibrate",
                "com.pelberen.selfie", "com.pelberen.set_alarm", "com.pelberen.connect_device",
                "com.pelberen.update_image", "com.pelberen.home_incoming", "com.pelberen.app_push",
                "com.pelberen.sms", "com.pelberen.add_contact", "com.pelberen.delete_contact",
                "com.pelberen.lift", "com.pelberen.test_bp", "com.pelberen.test_heart",
                "com.pelberen.test_spo2", "com.pelberen.test_tmp", "com.pelberen.sync",
                "com.pelberen.find_device", "com.pelberen.band.ACTION_LOAD_WEATHER_FINISH"}) {
            filter.addAction(action);
        }
        if (Build.VERSION.SDK_INT >= 33) {
            // On API 33 and later, RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from
            // this app. Older releases use the two-argument form, which has no such flag.
            registerReceiver(commandReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(commandReceiver, filter);
        }
        // reconnect the band saved by the last connect
        if (BluetoothAdapter.checkBluetoothAddress(userData.getDevice())) {
            bleManager.gattClient.deviceAddress = userData.getDevice();
        }
        // Called with 0, which reconnectDevice does not read.
        reconnectDevice(0L);
    }

    public final void updateSteps(int step) {
        // The count is stored before the broadcast, so receivers that read UserData see the new
        // value.
        userData.setTodaySteps(step);
        Intent intent = new Intent("com.pelberen.steps_change");
        intent.putExtra("steps", step);
        this.sendBroadcast(intent);
    }

    /**
     * The no-argument constructor binds the handler to the looper of the thread that creates the
     * service. It is used only to post syncEndRunnable.
     */
    public Handler delayHandler = new Handler();
    /**
     * Posted by step 5 of sequenceRunnable 60000 ms after the vibrate setting is sent.
     */
    public Runnable syncEndRunnable = new Runnable() {
        @Override
        public void run() {
            Intent syncEndIntent = new Intent("com.profig.sync_end");
            BleServie.this.sendBroadcast(syncEndIntent);
        }
    };

    public static boolean pass(boolean ready) {
        return ready;
    }


    public static boolean markFlag(boolean state) {
        return state;
    }

    public static void doNothing() {
    }

    public static AlertHelper alertHelper;
    /**
     * Index of the next step of sequenceRunnable. It starts at 0 and is only incremented here, so
     * a replay from the first step needs it set back to 0 before sequenceRunnable is posted.
     */
    public int sequenceStep = 0;
    public Handler loopHandler = new Handler(Looper.getMainLooper());

    // sends the device settings one after another, 0.5 seconds apart
    public Runnable sequenceRunnable = new Runnable() {
        @Override
        public void run() {
            android.util.Log.d("BleService", new StringBuilder("set runnable state = ").append(sequenceStep).toString());


            // Steps 0 to 3 and step 5 do not write to the band themselves. Each broadcasts an
            // action that commandReceiver handles later on the main thread, with that case's own
            // validation and gates.
            if (sequenceStep == 0) {
                Intent intent = new Intent("com.pelberen.sedentary");
                sendBroadcast(intent);
            } else if (sequenceStep == 1) {
                Intent intent = new Intent("com.pelberen.set_userinfo");
                sendBroadcast(intent);
            } else if (sequenceStep == 2) {
                Intent intent = new Intent("com.pelberen.set_alarm");
                sendBroadcast(intent);
            } else if (sequenceStep == 3) {
                Intent intent = new Intent("com.pelberen.lift");
                sendBroadcast(intent);
            } else if (sequenceStep == 4) {
                // Step 4 issues a direct characteristic read tagged with pendingCommand 2. It is
                // skipped if the GATT object, service or characteristic is missing.
                BleBandCallback controller = bleManager.connectionHolder.controller;
                BluetoothGatt gatt = controller.gatt;
                if (gatt != null) {
                    BluetoothGattService service = gatt.getService(GattUuids.baseUuid);
                    if (service != null) {
                        BluetoothGattCharacteristic characteristic = service.getCharacteristic(GattUuids.telinkCharacteristic);
                        if (characteristic != null) {
                            if (DebugConfig.enabled) {
                                android.util.Log.i("", "readBatteryLevel()");
                            }
                            controller.pendingCommand = 2;
                            controller.gatt.readCharacteristic(characteristic);
                        }
                    }
                }
            } else if (sequenceStep == 5) {
                Intent intent = new Intent("com.pelberen.set_vibrate");
                // The stored vibrate preference is passed explicitly, so the receiver's default of
                // true applies only to other senders.
                intent.putExtra("vibrate", userData.getVibrate());
                sendBroadcast(intent);
                // The sync_end broadcast follows 60 seconds after this last step, regardless of
                // whether the settings writes succeeded.
                delayHandler.postDelayed(syncEndRunnable, 60000);

            }

            // The next step is posted only while the current step is below 5 and the band is
            // connected. For example, steps 0 to 5 run at 0, 0.5, 1, 1.5, 2 and 2.5 seconds. A
            // disconnect stops the chain, and the increment below still runs, so a later post
            // resumes at the following step.
            if (sequenceStep < 5 && BleServie.isConnected()) {
                loopHandler.postDelayed(sequenceRunnable, 500); // 0.5 seconds delay
            }
            sequenceStep++;
        }
    };

}
