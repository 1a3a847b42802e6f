/*
 * Drives a Bluetooth LE wristband link. It opens the GATT connection, discovers services, reads
 * the device-info characteristic, enables notifications in a fixed chain and then runs a staged
 * health-data sync, while also sending pushed texts, the time and settings and parsing the
 * notifications the band sends. Nearly all writes go to GattUuids.displayCharacteristic in the
 * base service, and pendingCommand records whose write acknowledgement is awaited, so
 * onCharacteristicWrite and onDescriptorWrite pick the next step from it. Sync stages hand off
 * through ack flags and Handler-posted tasks that poll every 100 ms until the previous write is
 * acknowledged before sending the next request. Parsed readings are stored through BandBleManager
 * and the model classes and announced with broadcasts from the bound BleServie. Most state lives
 * in public mutable fields that both the GATT callbacks and the posted tasks read and write.
 */
package app.band.gatt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;

import app.ota.OtaUtilKt;
import app.scan.AlertHelper;
import band.ble.BandBleManager;
import band.debug.DebugConfig;
import band.listener.BandEventListener;

import com.pelberen.band.R;
import com.pelberen.band.ble.BleServie;
import com.pelberen.band.ble.BleServie.BleServiceBinder;
import com.pelberen.band.data.BPModel;
import com.pelberen.band.data.SPO2Model;
import com.pelberen.band.data.TmpModel;
import com.pelberen.band.weather.Weather;
import core.ble.sdk.api.connect.DeviceFeatures;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Acts both as the GATT callback handed to connectGatt and as the LE scan callback; stopScan
 * unregisters it from scanning on each connection state change.
 */
public class BleBandCallback extends BluetoothGattCallback implements BluetoothAdapter.LeScanCallback {
    public BluetoothAdapter bluetoothAdapter;
    public BluetoothGatt gatt;
    public BluetoothManager bluetoothManager;
    public Context context;
    /**
     * Number sent back when a 241, 3, 28 notification arrives, cut to 16 bytes, with contactIndex
     * as its slot byte.
     */
    public String contactNumber;
    public String deviceAddress;
    /**
     * Becomes 2 after a successful connect and 0 otherwise, the same values passed to
     * onConnectionChanged.
     */
    public int connectionState = 0;
    public BandEventListener eventListener;
    /**
     * Static, so it holds the last four-part hex version read, such as 02.4B.05.01, across
     * instances.
     */
    public static String firmwareVersionRaw = "";
    public int contactIndex;
    public boolean active = true;

    /**
     * Parses the date strings built from band timestamps in the default time zone;
     * SimpleDateFormat keeps internal state, and here it is used only inside
     * onCharacteristicChanged.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    /**
     * Static OTA state; while its writing flag is set, notify-characteristic packets are treated
     * as OTA replies and nothing else in them is parsed.
     */
    public static OtaController otaState = new OtaController();
    /**
     * Code of the command whose write or descriptor write is awaited, 0 meaning idle. Codes
     * handled here include 1 device-info read, 3 and 9 battery notification, 10 and 11
     * notification chain, 14 set time, 41 push packets, 51 to 53 alarm and medicine packets, 122
     * sync start, 1221 to 1223 and 131 to 134 sync stages, and 201 contact reply.
     */
    public int pendingCommand = 0;
    /**
     * Writes through the sync helpers and writeOrQueue go out only while this is 0; on a
     * telink-characteristic write ack, 1, 2 and 3 select the listener's OTA start, progress and
     * end steps.
     */
    public int syncMode = 0;
    /**
     * Set once the last descriptor of the notification chain is written. Before that, reads and
     * writes leave pendingCommand in place so the chain can match its step; afterwards simple
     * commands clear it on any ack.
     */
    public boolean notificationsReady = false;
    /**
     * Chooses the sync start command in requestSync; true by default and recomputed from the
     * firmware version on each device-info read.
     */
    public boolean legacyProtocol = true;
    public boolean healthHistorySupported = false;
    public boolean featureFlagB = false;
    public boolean weatherEnabled;
    public boolean musicEnabled;
    public boolean musicControlEnabled;
    public boolean temperatureEnabled = false;
    public boolean batteryNotifyEnabled = false;
    public boolean syncNotifyEnabled = false;
    public boolean realtimeNotifyEnabled = false;
    /**
     * While false, a disconnect makes onConnectionStateChange call gatt.connect() again; connect()
     * clears it.
     */
    public boolean userDisconnected = false;
    public int reconnectCount = 0;

    /**
     * Base time in ms for the minute offsets of step-history records; 0 means none is known.
     */
    public long syncBaseTime = 0;
    public boolean syncAcked = false;
    public boolean realtimeAcked = false;
    public boolean historyAcked = false;
    /**
     * Set when a 244/2 page arrives; tells summaryRetryTask which ack to wait for.
     */
    public boolean historyInProgress = false;
    public int historyCount = 0;
    public long spo2BaseTime = 0;
    public boolean cmd131Acked = false;
    public boolean cmd132Acked = false;
    public boolean cmd133Acked = false;
    /**
     * Set when a 244/6 page arrives; tells tempRetryTask which ack to wait for.
     */
    public boolean historyDone = false;
    public int bpHistoryCount = 0;
    /**
     * 20-byte push packets waiting to be written; packetIndex is the packet last written and
     * packetCount the total, advanced on each write ack under command 41.
     */
    public ArrayList<byte[]> pendingPackets = new ArrayList<>();
    public int packetCount = 0;
    public int packetIndex = 0;
    /**
     * A single queued push sent when the current one finishes; a newer push arriving while 41 is
     * pending replaces it.
     */
    public int pendingPushType = -1;
    public String pendingPushText = null;
    /**
     * Packets for commands 51 and 52, stepped through by alarmRetryTask; alarmTimeoutTicks counts
     * 10 ms polls while alarmWaiting is false.
     */
    public ArrayList<byte[]> alarmPackets = new ArrayList<>();
    public int alarmPacketCount = 0;
    public int alarmPacketIndex = 0;
    public boolean alarmWaiting = false;
    public int alarmTimeoutTicks = 0;
    /**
     * Same scheme as the alarm fields, for command 53 and medicineRetryTask.
     */
    public ArrayList<byte[]> medicinePackets = new ArrayList<>();
    public int medicineCount = 0;
    public int medicineIndex = 0;
    public boolean medicineWaiting = false;
    public int medicineTimeoutTicks = 0;
    /**
     * Keeps onDescriptorWrite from starting a second sync; cleared by connect and by each
     * connection change.
     */
    public boolean syncRequested = false;
    /**
     * 1 or 2 when the telink or legacy OTA service was found during discovery, 0 otherwise.
     */
    public int serviceType = 0;
    /**
     * Limits the empty music-setting write after the set-time ack to once per connection.
     */
    public boolean musicSetSent = false;

    /**
     * Cleared on each connection change and when the device-info value is too short to parse.
     */
    public static String firmwareVersion = "";

    /**
     * Writes that writeCharacteristic refused; each map holds the keys service, characteris and
     * value, and onCharacteristicWrite retries the first one whenever pendingCommand is 0.
     */
    public ArrayList<HashMap<String, Object>> deferredWrites = new ArrayList<>();

    /**
     * Built with the no-argument Handler constructor, so this and the other handlers post to the
     * looper of the thread that constructs this object, which must have one.
     */
    public Handler realtimeHandler = new Handler();

    /**
     * Runs after the 244/1 notification. It polls every 100 ms until the sync-start write (command
     * 122) is acknowledged, then sends F4 01 as command 1221. The byte -12 is 0xF4, the 244 that
     * the band's sync replies start with.
     */
    public Runnable realtimeRetryTask = new Runnable() {
        @Override
        public void run() {
            if (syncAcked) {
                realtimeHandler.removeCallbacks(realtimeRetryTask);
                syncAcked = false;
                BluetoothGatt currentGatt = gatt;
                // With no link or with an OTA mode set, no request is sent and the chain does not
                // advance past this stage.
                if (currentGatt != null && syncMode == 0) {
                    BluetoothGattService service = currentGatt.getService(GattUuids.baseUuid);
                    if (service != null) {
                        BluetoothGattCharacteristic character = service.getCharacteristic(GattUuids.displayCharacteristic);
                        if (character != null) {
                            realtimeAcked = false;
                            pendingCommand = 1221;
                            character.setValue(new byte[] { -12, 1 });
                            currentGatt.writeCharacteristic(character);
                        }
                    }
                }
            } else {
                // Removing before posting keeps at most one queued copy, so repeated notifications
                // do not multiply the 100 ms polling.
                realtimeHandler.removeCallbacks(realtimeRetryTask);
                realtimeHandler.postDelayed(realtimeRetryTask, 100L);
            }
        }
    };
    public Handler historyHandler = new Handler();

    /**
     * Sends the next step-history request once the previous write is acknowledged. For the first
     * page (historyCount 0) it waits on the 1221 ack, for later pages on the 1222 ack, then
     * requests the index that the last 244/2 notification named.
     */
    public Runnable historyRetryTask = new Runnable() {
        @Override
        public void run() {
            // historyCount is the next index from the last page; a page naming index 12 leads to
            // the request F4 02 0C 00.
            if (BleBandCallback.this.historyCount != 0) {
                if (historyAcked) {
                    realtimeHandler.removeCallbacks(realtimeRetryTask);
                    historyAcked = false;
                    BleBandCallback.sendRecordRequest(BleBandCallback.this, gatt, historyCount);
                } else {
                    historyHandler.removeCallbacks(historyRetryTask);
                    historyHandler.postDelayed(historyRetryTask, 100L);
                }
            } else if (realtimeAcked) {
                historyHandler.removeCallbacks(historyRetryTask);
                realtimeAcked = false;
                BleBandCallback.sendRecordRequest(BleBandCallback.this, gatt, historyCount);
            } else {
                historyHandler.removeCallbacks(historyRetryTask);
                historyHandler.postDelayed(historyRetryTask, 100L);
            }
        }
    };

    public Handler summaryHandler = new Handler();

    /**
     * Sends the status query F4 03 (command 1223) once the prior write is acknowledged. With no
     * history page received, the last write was the 1221 request, so it waits on realtimeAcked;
     * otherwise it waits on historyAcked.
     */
    public Runnable summaryRetryTask = new Runnable() {
        @Override
        public void run() {
            if (!historyInProgress) {
                if (realtimeAcked) {
                    realtimeHandler.removeCallbacks(realtimeRetryTask);
                    realtimeAcked = false;
                    sendStatusQuery(BleBandCallback.this, gatt);
                } else {
                    summaryHandler.removeCallbacks(summaryRetryTask);
                    summaryHandler.postDelayed(summaryRetryTask, 100L);
                }
            } else if (historyAcked) {
                summaryHandler.removeCallbacks(summaryRetryTask);
                historyAcked = false;
                sendStatusQuery(BleBandCallback.this, gatt);
            } else {
                summaryHandler.removeCallbacks(summaryRetryTask);
                summaryHandler.postDelayed(summaryRetryTask, 100L);
            }
        }
    };

    public Handler bpHandler = new Handler();

    /**
     * Runs after the 244/5 notification: it waits for the ack of command 131, then sends F4 05 as
     * command 132.
     */
    public Runnable bpRetryTask = new Runnable() {
        @Override
        public void run() {
            if (cmd131Acked) {
                bpHandler.removeCallbacks(bpRetryTask);
                cmd131Acked = false;
                BluetoothGatt currentGatt = gatt;
                if (currentGatt != null && syncMode == 0) {
                    BluetoothGattService service = currentGatt.getService(GattUuids.baseUuid);
                    if (service != null) {
                        BluetoothGattCharacteristic character = service.getCharacteristic(GattUuids.displayCharacteristic);
                        if (character != null) {
                            cmd132Acked = false;
                            pendingCommand = 132;
                            character.setValue(new byte[] { -12, 5 });
                            currentGatt.writeCharacteristic(character);
                        }
                    }
                }
            } else {
                bpHandler.removeCallbacks(bpRetryTask);
                bpHandler.postDelayed(bpRetryTask, 100L);
            }
        }
    };

    public Handler spo2Handler = new Handler();

    /**
     * Mirrors historyRetryTask for the health-history list. For index 0 it waits on the 132 ack,
     * for later pages on the 133 ack, then sends the next index from the last 244/6 page through
     * sendSettingValue.
     */
    public Runnable spo2RetryTask = new Runnable() {
        @Override
        public void run() {
            if (bpHistoryCount != 0) {
                if (cmd133Acked) {
                    bpHandler.removeCallbacks(bpRetryTask);
                    cmd133Acked = false;
                    sendSettingValue(BleBandCallback.this, gatt, bpHistoryCount);
                } else {
                    spo2Handler.removeCallbacks(spo2RetryTask);
                    spo2Handler.postDelayed(spo2RetryTask, 100L);
                }
            } else if (cmd132Acked) {
                spo2Handler.removeCallbacks(spo2RetryTask);
                cmd132Acked = false;
                sendSettingValue(BleBandCallback.this, gatt, bpHistoryCount);
            } else {
                spo2Handler.removeCallbacks(spo2RetryTask);
                spo2Handler.postDelayed(spo2RetryTask, 100L);
            }
        }
    };

    public Handler tempHandler = new Handler();

    /**
     * Runs after the 244/7 notification and sends the stop command F4 07 once the last write is
     * acknowledged: the 132 ack when no 244/6 page arrived, otherwise the 133 ack.
     */
    public Runnable tempRetryTask = new Runnable() {
        @Override
        public void run() {
            if (!historyDone) {
                if (cmd132Acked) {
                    bpHandler.removeCallbacks(bpRetryTask);
                    cmd132Acked = false;
                    sendStopCommand(BleBandCallback.this, gatt);
                } else {
                    tempHandler.removeCallbacks(tempRetryTask);
                    tempHandler.postDelayed(tempRetryTask, 100L);
                }
            } else if (cmd133Acked) {
                tempHandler.removeCallbacks(tempRetryTask);
                cmd133Acked = false;
                sendStopCommand(BleBandCallback.this, gatt);
            } else {
                tempHandler.removeCallbacks(tempRetryTask);
                tempHandler.postDelayed(tempRetryTask, 100L);
            }
        }
    };

    public Handler alarmHandler = new Handler();

    /**
     * Steps through alarmPackets every 10 ms. While alarmWaiting is set it advances the index and
     * writes the next packet, or resets all alarm state after the last one; otherwise it counts a
     * tick and gives up after 500 ticks, about 5 seconds.
     */
    public Runnable alarmRetryTask = new Runnable() {
        @Override
        public void run() {
            // Captured before resetAlarmState and pendingCommand = 0, so the finishing branch
            // still knows whether command 51 or 52 was running.
            int requestCode = pendingCommand;
            if (alarmWaiting) {
                alarmHandler.removeCallbacks(alarmRetryTask);
                alarmPacketIndex++;
                alarmWaiting = false;
                // With 3 packets, the third acknowledgement makes the index 3 and ends the run.
                if (alarmPacketIndex == alarmPacketCount) {
                    resetAlarmState();
                    pendingCommand = 0;
                    if (requestCode == 51) {
                        if (((BandBleManager) eventListener).serviceCallback == null) {
                            throw null;
                        }
                    } else if (requestCode == 52 && ((BandBleManager) eventListener).serviceCallback == null) {
                        throw null;
                    }
                } else if (alarmPackets.size() > alarmPacketIndex) {
                    writeData(GattUuids.displayCharacteristic, alarmPackets.get(alarmPacketIndex));
                }
            } else {
                alarmHandler.removeCallbacks(alarmRetryTask);
                alarmTimeoutTicks++;
                if (alarmTimeoutTicks >= 500) {
                    resetAlarmState();
                    pendingCommand = 0;
                    if (requestCode == 51) {
                        if (((BandBleManager) eventListener).serviceCallback == null) {
                            throw null;
                        }
                    } else if (requestCode == 52 && ((BandBleManager) eventListener).serviceCallback == null) {
                        throw null;
                    }
                } else {
                    alarmHandler.postDelayed(alarmRetryTask, 10L);
                }
            }
        }
    };

    public Handler medicineHandler = new Handler();

    /**
     * Same stepping and 500-tick timeout as alarmRetryTask, for medicinePackets under command 53,
     * with the reset written out inline.
     */
    public Runnable medicineRetryTask = new Runnable () {
        @Override
        public void run() {
            int requestCode = pendingCommand;
            if (medicineWaiting) {
                medicineHandler.removeCallbacks(medicineRetryTask);
                medicineIndex++;
                if (medicineIndex == medicineCount) {
                    medicineHandler.removeCallbacks(medicineRetryTask);
                    medicinePackets.clear();
                    medicineIndex = 0;
                    medicineCount = 0;
                    medicineWaiting = false;
                    medicineTimeoutTicks = 0;
                    pendingCommand = 0;
                    if (requestCode == 53 && ((BandBleManager) eventListener).serviceCallback == null) {
                        throw null;
                    }
                } else {
                    if (medicinePackets.size() > medicineIndex) {
                        writeData(GattUuids.displayCharacteristic, medicinePackets.get(medicineIndex));
                    }
                }
            } else {
                medicineHandler.removeCallbacks(medicineRetryTask);
                medicineTimeoutTicks++;
                if (medicineTimeoutTicks >= 500) {
                    medicineHandler.removeCallbacks(medicineRetryTask);
                    medicinePackets.clear();
                    medicineIndex = 0;
                    medicineCount = 0;
                    medicineWaiting = false;
                    medicineTimeoutTicks = 0;
                    pendingCommand = 0;
                    if (((BandBleManager) eventListener).serviceCallback == null) {
                        throw null;
                    }
                } else {
                    medicineHandler.postDelayed(medicineRetryTask, 10L);
                }
            }
        }
    };

    /**
     * Only looks up the system BluetoothManager and its adapter; no connection or scan starts
     * here, while the field initializers bind the handlers to the calling thread.
     */
    public BleBandCallback(Context context) {
        this.context = context;
        if (DebugConfig.enabled) {
            Log.i("", "initBluetooth()");
        }
        bluetoothManager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
    }

    /**
     * Writes F4 03 as command 1223. Its ack makes onCharacteristicWrite close the step stage and
     * either start the health-history stage or finish the sync. Does nothing when the link, base
     * service or characteristic is missing or an OTA mode is active.
     */
    public static void sendStatusQuery(BleBandCallback handler, BluetoothGatt gatt) {
        BluetoothGattService service;

        BluetoothGattCharacteristic character;

        if (handler == null) {
            throw null;
        }

        if (gatt == null || handler.syncMode != 0) {
            return;
        }

        service = gatt.getService(GattUuids.baseUuid);

        if (service == null) {
            return;
        }

        character = service.getCharacteristic(GattUuids.displayCharacteristic);

        if (character == null) {
            return;
        }

        // Set before writing so onCharacteristicWrite sees this code for the acknowledgement.
        handler.pendingCommand = 1223;
        character.setValue(new byte[] { -12, 3 });
        gatt.writeCharacteristic(character);
    }

    /**
     * Requests a page of the health-history list by index: writes F4 06 and the index
     * little-endian as command 133, clearing cmd133Acked first so the waiting tasks wait for this
     * write's ack.
     */
    public static void sendSettingValue(BleBandCallback handler, BluetoothGatt gatt, int restingBP) {
        BluetoothGattService service;

        BluetoothGattCharacteristic character;

        if (handler == null) {
            throw null;
        }

        if (gatt == null || handler.syncMode != 0) {
            return;
        }

        service = gatt.getService(GattUuids.baseUuid);

        if (service == null) {
            return;
        }

        character = service.getCharacteristic(GattUuids.displayCharacteristic);

        if (character == null) {
            return;
        }

        byte[] value = new byte[2];
        // Only the low 16 bits are sent: 300 (0x012C) becomes 2C 01, and larger values wrap.
        value[0] = (byte) (restingBP & 0xff);
        value[1] = (byte) ((restingBP >> 8) & 0xff);

        handler.cmd133Acked = false;
        handler.pendingCommand = 133;
        character.setValue(new byte[] { -12, 6, value[0], value[1] });
        gatt.writeCharacteristic(character);
    }

    /**
     * Writes F4 07 as command 134; its ack clears the health-history state and then sets the time
     * or returns to idle.
     */
    public static void sendStopCommand(BleBandCallback handler, BluetoothGatt gatt) {
        BluetoothGattService service;

        BluetoothGattCharacteristic character;

        if (handler == null) {
            throw null;
        }

        if (gatt == null || handler.syncMode != 0) {
            return;
        }

        service = gatt.getService(GattUuids.baseUuid);

        if (service == null) {
            return;
        }

        character = service.getCharacteristic(GattUuids.displayCharacteristic);

        if (character == null) {
            return;
        }

        handler.pendingCommand = 134;
        character.setValue(new byte[] { -12, 7 });
        gatt.writeCharacteristic(character);
    }

    /**
     * Requests step-history page index: F4 02 and the index low byte first, as command 1222, with
     * historyAcked cleared so the next historyRetryTask waits for this write.
     */
    public static void sendRecordRequest(BleBandCallback handler, BluetoothGatt gatt, int index) {
        BluetoothGattService service;

        BluetoothGattCharacteristic character;

        if (handler == null) {
            throw null;
        }

        if (gatt == null || handler.syncMode != 0) {
            return;
        }

        service = gatt.getService(GattUuids.baseUuid);
        if (service == null) {
            return;
        }

        character = service.getCharacteristic(GattUuids.displayCharacteristic);

        if (character == null) {
            return;
        }

        byte[] value = new byte[2];
        value[0] = (byte) (index & 0xff);
        value[1] = (byte) ((index >> 8) & 0xff);

        handler.historyAcked = false;
        handler.pendingCommand = 1222;
        character.setValue(new byte[] { -12, 2, value[0], value[1] });
        gatt.writeCharacteristic(character);
    }

    /**
     * Turns each byte into two uppercase, zero-padded hex digits, so {-12, 1} gives F401 and an
     * empty array gives an empty string; used for logging and for finding the device address in a
     * scan record.
     */
    public static String bytesToHex(byte[] value) {
        String result = "";

        for (byte data : value) {
            // Masking maps negative bytes into 0 to 255: -12 becomes 244, printed as f4 before
            // uppercasing.
            String hexString = Integer.toHexString(data & 0xff);

            if (hexString.length() == 1) {
                hexString = "0" + hexString;
            }

            result = new StringBuilder(result)
                    .append(hexString.toUpperCase(Locale.CHINA))
                    .toString();
        }

        return result;
    }

    /**
     * Starts a direct (autoConnect false) GATT connection with this object as callback; the
     * outcome arrives in onConnectionStateChange. With the adapter off, only deviceAddress and
     * userDisconnected change and gatt keeps its old value.
     */
    public void connect(String address) {
        // getRemoteDevice throws IllegalArgumentException for a malformed address, before any
        // field changes.
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        deviceAddress = device.getAddress();
        userDisconnected = false;

        if (bluetoothAdapter.isEnabled()) {
            if (DebugConfig.enabled) {
                Log.i("", new StringBuilder("connect() - address = ").append(device.getAddress()).toString());
            }

            syncRequested = false;

            try {
                // gatt is set here, before the connection completes, and most methods only check
                // it for null, so it can be non-null while the link is still down.
                gatt = device.connectGatt(context, false, this);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns the device of the current gatt object, which stays set after a disconnect, or null
     * if connect never produced one.
     */
    public BluetoothDevice getConnectedDevice() {
        if (gatt == null) {
            return null;
        }

        if (DebugConfig.enabled) {
            Log.i("", new StringBuilder("getConnectedDevice() - address : ").append(gatt.getDevice().getAddress()).toString());
        }

        return gatt.getDevice();
    }

    /**
     * Writes F1 0A 02 and the index byte without touching pendingCommand. The 241/10 notification
     * parsed in onCharacteristicChanged starts with the same two bytes, and setTime schedules this
     * call with index 0.
     */
    public void requestDeviceInfo(int index) {
        Log.i("", "getDeviceInfo()");

        BluetoothGattService service;
        BluetoothGattCharacteristic character;

        if (gatt == null) {
            return;
        }

        service = gatt.getService(GattUuids.baseUuid);

        if (service == null) {
            return;
        }

        character = service.getCharacteristic(GattUuids.displayCharacteristic);

        if (character == null) {
            return;
        }

        byte[] value = new byte[4];
        value[0] = -15;
        value[1] = 10;
        value[2] = 2;
        value[3] = (byte) index;
        character.setValue(value);
        gatt.writeCharacteristic(character);
    }

    /**
     * Sends up to 48 characters as 20-byte packets of F2, category, character count, sequence and
     * 16 payload bytes, writing the first now and the rest one per write ack under command 41.
     * Returns false during OTA writing, on encoding failure, when another command is pending or
     * the first write fails; an empty message builds no packets and returns false.
     */
    public final boolean sendPushNotification(int category, String message) {
        if (OtaController.instance.writing) {
            Log.d("", "ota is running push notify failed");
            return false;
        }
        int length = message.length();

        // Truncation bounds the count byte and the packets: 48 characters split into at most six
        // chunks of 8.
        if (length > 48) {
            message = message.substring(0, 48);
            length = message.length();
        }

        if (pendingCommand == 41) {
            // a push is still being written: this one follows when it ends
            pendingPushType = category;
            pendingPushText = message;
            return true;
        }
        // Clears leftover packets so the list holds only this message.
        clearPushPackets();

        byte[] header = new byte[]{-14};
        byte[] categoryBytes = new byte[]{(byte) category};
        byte[] lengthBytes = new byte[]{(byte) length};
        // A one-element array so the sequence byte can be bumped in place after each packet is
        // built.
        byte[] sequence = new byte[]{0};

        // the text goes out in chunks of 8 characters, each as 16 bytes of UTF-16
        for (int offset = 0; offset < length; offset += 8) {
            int nextOffset = offset + 8;
            // For a last partial chunk, length % 8 + offset equals length; 20 characters give
            // chunks 0 to 8, 8 to 16 and 16 to 20.
            String chunk = nextOffset > length
                    ? message.substring(offset, length % 8 + offset)
                    : message.substring(offset, nextOffset);
            byte[] payload;
            try {
                // Java's Unicode charset emits a two-byte byte-order mark before the UTF-16 code
                // units; the copy below drops those first two bytes.
                payload = chunk.getBytes("Unicode");
                OtaUtilKt.swapBytePairs(payload);
                payload = Arrays.copyOfRange(payload, 2, payload.length);
                // A 4-character chunk gives 8 bytes, padded with 8 zeros to 16.
                if (payload.length < 16) {
                    payload = OtaUtilKt.concat(payload, new byte[16 - payload.length]);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return false;
            }

            // Each packet is 1 + 1 + 1 + 1 + 16 = 20 bytes, and its count byte holds the whole
            // message's length, not the chunk's.
            byte[] combined = OtaUtilKt.concat(OtaUtilKt.concat(OtaUtilKt.concat(OtaUtilKt.concat(header, categoryBytes), lengthBytes), sequence), payload);
            pendingPackets.add(combined);
            sequence[0] += 1;
        }
        // If another command became pending meanwhile, the packets are dropped rather than
        // interleaved with it.
        if (pendingCommand != 0 || pendingPackets.size() == 0) {
            clearPushPackets();
            return false;
        }

        pendingCommand = 41;
        packetCount = pendingPackets.size();
        packetIndex = 0;
        Log.i("UUID", "notifyPush");
        boolean result = writeData(GattUuids.displayCharacteristic, pendingPackets.get(0));

        if (!result) {
            clearPushPackets();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Starts the health sync, finishing the notification chain first if needed: when either
     * notification is off it starts enabling it and returns that result, and onDescriptorWrite
     * calls back here once notificationsReady is set. The legacy protocol writes F4 00 as command
     * 122, whose ack releases realtimeRetryTask; the other path writes an empty value as command
     * 121.
     */
    public boolean requestSync() {
        if (gatt == null) {
            return false;
        }

        if (syncMode != 0) {
            return false;
        }

        if (!realtimeNotifyEnabled) {
            return setRealtimeNotification(true);
        }

        if (!syncNotifyEnabled) {
            return setSyncNotification(true);
        }

        BluetoothGattService service = gatt.getService(GattUuids.baseUuid);
        if (service == null) {
            return false;
        }

        BluetoothGattCharacteristic character = service.getCharacteristic(GattUuids.displayCharacteristic);
        if (character == null) {
            return false;
        }

        if (DebugConfig.enabled) {
            Log.i("", "requestSync()");
        }

        if (legacyProtocol) {
            character.setValue(new byte[] { -12, 0 });
            pendingCommand = 122;
        } else {
            byte[] value = new byte[0];
            character.setValue(value);
            pendingCommand = 121;
        }

        // Marks the sync as started so the last descriptor write does not start it again.
        syncRequested = true;
        return gatt.writeCharacteristic(character);
    }

    /**
     * Cancels the three health-history tasks and clears their ack flags and page state; called on
     * the stop ack and on each connection change.
     */
    public final void resetPendingCommands() {
        bpHandler.removeCallbacks(bpRetryTask);
        spo2Handler.removeCallbacks(spo2RetryTask);
        tempHandler.removeCallbacks(tempRetryTask);
        cmd131Acked = false;
        cmd132Acked = false;
        cmd133Acked = false;
        historyDone = false;
        bpHistoryCount = 0;
    }

    public final void clearPushPackets() {
        pendingPackets.clear();
        packetCount = 0;
        packetIndex = 0;
    }

    /**
     * Cancels the three step-sync tasks and clears their flags; the 1223 ack calls it before the
     * health stage so old flags cannot release a later task.
     */
    public final void resetRealtimeState() {
        realtimeHandler.removeCallbacks(realtimeRetryTask);
        historyHandler.removeCallbacks(historyRetryTask);
        summaryHandler.removeCallbacks(summaryRetryTask);
        syncAcked = false;
        realtimeAcked = false;
        historyAcked = false;
        historyInProgress = false;
        historyCount = 0;
    }

    public final void resetAlarmState() {
        alarmHandler.removeCallbacks(alarmRetryTask);
        alarmPackets.clear();
        alarmPacketCount = 0;
        alarmPacketIndex = 0;
        alarmWaiting = false;
        alarmTimeoutTicks = 0;
    }

    /**
     * Dispatches band notifications by characteristic. Notify-characteristic packets go to OTA
     * handling while writing, else by first byte: 244 sync replies, 243 live readings, 241 device
     * replies, 245 music keys, otherwise flag-based live data. Read-characteristic packets carry
     * the older sync stream and telink packets carry battery data.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (DebugConfig.enabled) {
            Log.i("", new StringBuilder("onCharacteristicChanged() - UUID : ").append(characteristic.getUuid()).append(" ").append(bytesToHex(characteristic.getValue())).toString());
        }

        // Packets on this characteristic are only logged.
        if (characteristic.getUuid().equals(GattUuids.jieliCharacteristic)) {
            Log.d("", "Jieli");
            return;
        }

        Date parsedDate;

        if (characteristic.getUuid().equals(GattUuids.notifyCharacteristic)) {
            if (otaState.writing) {
                byte[] values = characteristic.getValue();
                if (values[0] == -13) {
                    // A second byte below 128 selects 20-byte OTA packets, otherwise 128.
                    otaState.maxPacket = ((values[1] & 255) < 128 ? 20 : 128);
                    Log.d("", new StringBuilder("").append(values[1] & 255).toString());
                } else if (values[0] == -15) {
                    Log.d("", String.format("speed: %02X %02X", values[1], values[2]));
                } else if (values[0] == -9) {
                    otaState.pending = false;
                    // A second byte of 0 reports failure to the callback, anything else success.
                    Log.d("", new StringBuilder("upate image ").append((values[1] == 0) ? "falied" : "success").toString());
                    if (otaState.callback != null) {
                        otaState.callback.onFinish((values[1] != 0));
                    }

                    otaState.callback = null;
                } else if (values[0] != -10) {
                    Log.e("", "parse data error");
                } else if (values[1] == 0) {
                    Log.e("", "Can't not update image");
                    otaState.finishWrite(false);
                    otaState.writing = false;
                } else {
                    // Bytes 2 to 5 form a big-endian offset: 00 01 00 00 gives 65536. The top byte
                    // needs no mask because shifting by 24 pushes its sign bits out.
                    otaState.dataOffset = values[2] << 24;
                    otaState.dataOffset += values[3] << 16 & 0xff0000;
                    otaState.dataOffset += values[4] << 8 & 0xff00;
                    otaState.dataOffset += values[5] & 255;
                    // Bytes 6 and 7 give the big-endian window size, so 10 00 is 4096; a size of 0
                    // ends the update as failed and drops the link.
                    otaState.chunkLimit = values[6] << 8 & 0xff00;
                    otaState.chunkLimit |= values[7] & 255;
                    otaState.chunkLimit &= 0xffff;
                    otaState.chunkOffset = 0;
                    Log.d("", String.format("buffer size: %d %02X%02X", otaState.chunkLimit, values[6], values[7]));
                    otaState.waiting = false;
                    if (otaState.chunkLimit == 0) {
                        otaState.pending = false;
                        otaState.callback.onFinish(false);
                        otaState.gatt.disconnect();
                        otaState.callback = null;
                    } else {
                        otaState.writeNextChunk();
                    }
                }
                // In OTA mode nothing below runs, so sync and live data are ignored until writing
                // ends.
                return;
            }

            // FORMAT_UINT8 reads the byte unsigned, so 0xF4 compares as 244; getIntValue returns
            // null past the value's end, and unboxing that null throws.
            int opcode = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);

            if (opcode == 244) {
                int subOpcode = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1);

                // Reply to the sync start: six date and time bytes become syncBaseTime, the base
                // that 244/2 minute offsets add to. All zeros ends the sync and sets the time
                // instead, though the realtime task is still posted below.
                if (subOpcode == 1) {
                    int year = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2);
                    int month = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 3);
                    int day = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 4);
                    int hour = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 5);
                    int minute = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 6);
                    int second = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 7);
                    if (year == 0 && month == 0 && day == 0 && hour == 0 && minute == 0 && second == 0) {
                        syncBaseTime = 0;
                        ((BandBleManager) eventListener).sendSyncEnd();
                        if (!notificationsReady) {
                            otaState.pending = false;
                        }
                        setTime();
                    } else {
                        // The text is 20 followed by the year byte, so 24 gives strings like
                        // 2024/3/5 14:7:9, which the yyyy/MM/dd HH:mm:ss pattern accepts with
                        // unpadded fields.
                        StringBuilder builder = new StringBuilder("");
                        builder.append("20");
                        builder.append(year);
                        builder.append("/");
                        builder.append(month);
                        builder.append("/");
                        builder.append(day);
                        builder.append(" ");
                        builder.append(hour);
                        builder.append(":");
                        builder.append(minute);
                        builder.append(":");
                        builder.append(second);
                        String date = builder.toString();
                        try {
                            parsedDate = dateFormat.parse(date);
                        } catch (ParseException ex) {
                            ex.printStackTrace();
                            parsedDate = null;
                        }
                        syncBaseTime = parsedDate.getTime();
                        if (eventListener == null) {
                            throw null;
                        }
                    }
                    // The task polls until the sync-start write is acknowledged, so it does not
                    // matter whether the ack or this notification comes first.
                    realtimeHandler.postDelayed(realtimeRetryTask, 100L);
                } else if (subOpcode == 2) {
                    // Step-history page: little-endian UINT16 next index at byte 2, record count
                    // at byte 4, then 5-byte records of type, UINT16 minute offset and UINT16
                    // value.
                    historyInProgress = true;
                    int nextIndex = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 2);
                    int recordCount = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 4);

                    for (int recordIndex = 0; recordIndex < recordCount; recordIndex++) {
                        // Record n starts at 5 + 5n; record 2 reads its type at 15, minutes at 16
                        // and value at 18.
                        int offset = recordIndex * 5;
                        int type = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset + 5);
                        int minutes = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset + 6);
                        int value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset + 8);
                        // Types 255 and 6 are not stored; others are stored at syncBaseTime plus
                        // the offset, where 90 minutes adds 5,400,000 ms.
                        if (type != 255 && type != 6) {
                            ((BandBleManager) eventListener).logAndSaveSteps(this.gatt.getDevice().getAddress(), type, value, syncBaseTime + minutes * 60 * 1000L);
                        }
                    }

                    // The next index drives historyRetryTask, and a non-zero value switches it to
                    // waiting on the page-request ack.
                    historyCount = nextIndex;
                    historyHandler.postDelayed(historyRetryTask, 100L);
                } else if (subOpcode == 3) {
                    // Summary reply: type at byte 2, UINT16 value at 5 and a timestamp at 7 to 12;
                    // the duration handed on is the minutes from that timestamp to now, so a
                    // record 2 hours old gives 120.
                    int type = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2);
                    characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 3).intValue();
                    int value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 5);
                    int year = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 7);
                    int month = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 8);
                    int day = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 9);
                    int hour = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 10);
                    int minute = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 11);
                    int second = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 12);
                    StringBuilder builder = new StringBuilder("");
                    builder.append("20");
                    builder.append(year);
                    builder.append("/");
                    builder.append(month);
                    builder.append("/");
                    builder.append(day);
                    builder.append(" ");
                    builder.append(hour);
                    builder.append(":");
                    builder.append(minute);
                    builder.append(":");
                    builder.append(second);
                    String date = builder.toString();

                    try {
                        parsedDate = dateFormat.parse(date);
                    } catch (ParseException ex) {
                        ex.printStackTrace();
                        parsedDate = null;
                    }

                    // A failed parse stores time 0 rather than throwing.
                    long recordTime = parsedDate == null ? 0L : parsedDate.getTime();
                    if (type != 255 && type != 6) {
                        String address = this.gatt.getDevice().getAddress();
                        ((BandBleManager) eventListener).saveStepsRecord(address, type, value, recordTime, (int)((System.currentTimeMillis() - recordTime) / 1000L / 60L));
                    }

                    // The status query follows once the previous write is acknowledged, while the
                    // sync-end event goes to the listener at once.
                    summaryHandler.postDelayed(summaryRetryTask, 100L);
                    syncBaseTime = 0L;
                    ((BandBleManager) eventListener).sendSyncEnd();
                } else if (subOpcode == 5) {
                    // Start of the health-history list: its timestamp becomes spo2BaseTime, or 0
                    // when all six fields are zero, which makes the 244/6 records be skipped.
                    // bpRetryTask then sends F4 05 once command 131 is acknowledged.
                    int year = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2);
                    int month = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 3);
                    int day = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 4);
                    int hour = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 5);
                    int minute = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 6);
                    int second = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 7);
                    if (year == 0 && month == 0 && day == 0 && hour == 0 && minute == 0 && second == 0) {
                        spo2BaseTime = 0L;
                    } else {
                        StringBuilder builder = new StringBuilder("");
                        builder.append("20");
                        builder.append(year);
                        builder.append("/");
                        builder.append(month);
                        builder.append("/");
                        builder.append(day);
                        builder.append(" ");
                        builder.append(hour);
                        builder.append(":");
                        builder.append(minute);
                        builder.append(":");
                        builder.append(second);
                        String date = builder.toString();
                        try {
                            parsedDate = dateFormat.parse(date);
                        } catch (ParseException ex) {
                            ex.printStackTrace();
                            parsedDate = null;
                        }
                        spo2BaseTime = parsedDate.getTime();
                    }
                    bpHandler.postDelayed(bpRetryTask, 100L);
                } else if (subOpcode == 6) {
                    // Health-history page: next index at 2, count at 4, then 6-byte records of a
                    // UINT32 second offset, a first value and a kind byte; records are stored only
                    // while spo2BaseTime is positive.
                    historyDone = true;
                    int nextIndex = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 2);
                    int recordCount = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 4);

                    for (int recordIndex = 0; recordIndex < recordCount; recordIndex++) {
                        // Record n starts at 5 + 6n; record 1 reads its seconds at 11 and its
                        // values at 15 and 16.
                        int offset = recordIndex * 6;
                        int seconds = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, offset + 5);
                        int firstValue = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset + 9);
                        int secondValue = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset + 10);
                        if (spo2BaseTime > 0L) {
                            // The second byte picks the kind: 1 stores the first value as SpO2, 0
                            // as heart rate, and any other value stores a blood-pressure pair with
                            // it as diastolic.
                            if (secondValue == 1) {
                                String address = this.gatt.getDevice().getAddress();
                                // seconds * 1000L is computed in long, so 3600 seconds adds
                                // 3,600,000 ms without int overflow.
                                long recordTime = seconds * 1000L + spo2BaseTime;
                                if (((BandBleManager) eventListener).serviceCallback == null) {
                                    throw null;
                                }
                                SPO2Model model = new SPO2Model();
                                model.setMac(address);
                                model.setSpo2(firstValue);
                                model.setRecvTime(recordTime);
                                model.save();
                                BleServie.markFlag(false);
                            } else if (secondValue == 0) {
                                String address = this.gatt.getDevice().getAddress();
                                long recordTime = seconds * 1000L + spo2BaseTime;
                                ((BandBleManager) eventListener).saveHeartRate(address, firstValue, recordTime);
                            } else {
                                String address = this.gatt.getDevice().getAddress();
                                long recordTime = seconds * 1000L + spo2BaseTime;
                                if (((BandBleManager) eventListener).serviceCallback == null) {
                                    throw null;
                                }
                                BPModel model = new BPModel();
                                model.setMac(address);
                                model.setSystolic(firstValue);
                                model.setDiastolic(secondValue);
                                model.setRecvTime(recordTime);
                                model.save();
                                BleServie.markFlag(false);
                            }
                        }
                    }
                    // Gives spo2RetryTask the index to request next.
                    bpHistoryCount = nextIndex;
                    spo2Handler.postDelayed(spo2RetryTask, 100L);
                } else if (subOpcode == 7) {
                    tempHandler.postDelayed(tempRetryTask, 100L);
                    spo2BaseTime = 0;
                }
                return;
            }

            // Live readings: 20 is a blood-pressure pair, 25 an SpO2 value, 24 an alert sound with
            // vibration, and 27 a temperature with its timestamp; each stored reading is also
            // broadcast.
            if (opcode == 243) {
                int subOpcode = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1);

                if (subOpcode == 20) {
                    int systolic = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2);
                    int diastolic = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 3);
                    BleServiceBinder binder = (BleServiceBinder) ((BandBleManager) eventListener).serviceCallback;
                    if (binder == null) {
                        throw null;
                    }

                    BPModel model = new BPModel();
                    model.setDiastolic(diastolic);
                    model.setSystolic(systolic);
                    // The address here comes from the service's manager rather than from
                    // this.gatt.
                    model.setMac(BleServie.bleManager.deviceAccessor.getDevice().getAddress());
                    model.setRecvTime(System.currentTimeMillis());
                    model.save();

                    Intent bpIntent = new Intent("com.pelberen.BPM");
                    bpIntent.putExtra("bp_diastolic", diastolic);
                    bpIntent.putExtra("bp_systolic", systolic);
                    binder.service.sendBroadcast(bpIntent);
                } else if (subOpcode == 25) {
                    int spo2 = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2);
                    BleServiceBinder binder = (BleServiceBinder) ((BandBleManager) eventListener).serviceCallback;
                    if (binder == null) {
                        throw null;
                    }

                    SPO2Model model = new SPO2Model();
                    model.setMac(BleServie.bleManager.deviceAccessor.getDevice().getAddress());
                    model.setSpo2(spo2);
                    model.setRecvTime(System.currentTimeMillis());
                    model.save();

                    Intent spo2Intent = new Intent("com.pelberen.BPM");
                    spo2Intent.putExtra("spo2", spo2);
                    binder.service.sendBroadcast(spo2Intent);
                } else if (subOpcode == 24) {
                    if (((BandBleManager) eventListener).serviceCallback == null) {
                        throw null;
                    }

                    AlertHelper alertHelper = BleServie.alertHelper;
                    AudioManager audioManager = (AudioManager) alertHelper.context.getSystemService(Context.AUDIO_SERVICE);
                    Log.i("AAAAA", "originalVolume = " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

                    // A player still playing is left alone, so repeated alerts do not restart it;
                    // otherwise a new player is created, the music stream volume set to index 7
                    // and the sound started.
                    if (AlertHelper.player != null) {
                        if (!AlertHelper.player.isPlaying()) {
                            AlertHelper.player.reset();
                            AlertHelper.player = null;
                            AlertHelper.player = MediaPlayer.create(alertHelper.context, R.raw.dont_move);
                            AlertHelper.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
                            AlertHelper.player.start();
                        }
                    } else {
                        AlertHelper.player = MediaPlayer.create(alertHelper.context, R.raw.dont_move);
                        AlertHelper.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
                        AlertHelper.player.start();
                    }

                    // A repeat index of -1 plays the vibration pattern once.
                    AlertHelper.vibrator.vibrate(AlertHelper.VIBRATE_PATTERN, -1);
                } else if (subOpcode == 27) {
                    // The byte holds tenths above 30, so 68 gives 36.8.
                    float temperature = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2) / 10.0F + 30.0F;
                    int year = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 3);
                    int month = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 4);
                    int day = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 5);
                    int hour = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 6);
                    int minute = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 7);
                    int second = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 8);

                    // Here the year byte is added to 2000, so 5 gives 2005.
                    String date = "" + (2000 + year) + "/" + month + "/" + day + " " + hour + ":" + minute + ":" + second;

                    try {
                        parsedDate = dateFormat.parse(date);
                    } catch (ParseException ex) {
                        ex.printStackTrace();
                        parsedDate = null;
                    }

                    long millis = parsedDate.getTime();
                    BleServiceBinder binder = (BleServiceBinder) ((BandBleManager) eventListener).serviceCallback;
                    if (binder == null) {
                        throw null;
                    }

                    TmpModel tmpModel = new TmpModel();
                    tmpModel.setAddress(this.gatt.getDevice().getAddress());
                    tmpModel.setRecvTime(millis);
                    tmpModel.setTmp(temperature);
                    tmpModel.save();

                    Intent temperatureIntent = new Intent("com.pelberen.update_tmp");
                    temperatureIntent.putExtra("temperature", temperature);
                    temperatureIntent.putExtra("millis", millis);
                    binder.service.sendBroadcast(temperatureIntent);
                }
                return;
            }

            // 241/3 with a third byte of 28 or 29 is the contact exchange: 28 gets a 20-byte reply
            // F1 03 1D, the slot index and up to 16 bytes of contactNumber, zero-filled; 29
            // returns to idle.
            if (opcode == 241 && characteristic.getValue()[1] == 3 && (characteristic.getValue()[2] == 28 || characteristic.getValue()[2] == 29)) {
                int subOpcode = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2);

                if (subOpcode == 28) {
                    String number = this.contactNumber;
                    Log.d("", "setContactNumber");
                    byte[] packet = new byte[20];
                    packet[0] = -15;
                    packet[1] = 3;
                    packet[2] = 29;
                    packet[3] = (byte) contactIndex;
                    try {
                        // getBytes uses the default charset; a null contactNumber throws into the
                        // catch, so nothing is sent.
                        byte[] bytes = number.getBytes();
                        System.arraycopy(bytes, 0, packet, 4, Math.min(bytes.length, 16));
                        // writeOrQueue returns true even when the write is only queued, so 201 is
                        // set in both cases.
                        if (writeOrQueue(this.gatt, GattUuids.baseUuid, GattUuids.displayCharacteristic, packet)) {
                            pendingCommand = 201;
                        }
                    } catch (Exception e) {
                        if (DebugConfig.enabled) {
                            Log.i("", "setSingleVastAlarmName() - cannot parsing String \"name\" to Unicode.");
                        }
                    }
                } else if (subOpcode == 29) {
                    pendingCommand = 0;
                }
                return;
            }

            // 241/5 reports the medicine alarm result in byte 2, which is only logged.
            if (opcode == 241 && characteristic.getValue()[1] == 5) {
                if (characteristic.getValue()[2] == 1) {
                    Log.i("", "medicine alarm true");
                } else {
                    Log.i("", "medicine alarm false");
                }
                return;
            }

            // 241/10 carries display and flash data: big-endian flash size in bytes 3 to 6 (00 10
            // 00 00 gives 1048576), width in 7 to 8 and height in 9 to 10 (01 40 gives 320), 1024
            // times byte 15, then little-endian version and checksum in 16 to 17 and 18 to 19.
            if (opcode == 241 && 10 == characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1)) {
                byte[] values = characteristic.getValue();

                int flashSize = (values[3] << 24 & -16777216);
                flashSize |= values[4] << 16 & 16711680;
                flashSize |= values[5] << 8 & 65280;
                flashSize |= values[6] & 255;
                int width = values[7] << 8 & 0xff00 | values[8] & 255;
                int height = values[9] << 8 & 0xff00 | values[10] & 255;
                int bookSize = 1024 * (values[15] & 255);
                int contactsVersion = values[16] & 255 | values[17] << 8 & 0xff00;
                int checksum = values[19] << 8 & 0xff00 | values[18] & 255;
                byte orientation = values[11];
                Log.d("", "Concats version: " + contactsVersion + " checksum " + checksum + " booksize: " + bookSize);
                Log.d("", "flash size: " + flashSize + " width " + width + " height " + height);
                // Width, height and flash size go to shared singletons; the other fields are only
                // logged.
                OtaController.instance.width = width;
                OtaController.instance.height = height;
                DeviceFeatures.instance.dialSupport = flashSize;
            } else if (opcode == 241 && characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1) == 7) {
                if (((BandBleManager) eventListener).serviceCallback == null) {
                    throw null;
                }

                Weather.getInstance().nextDayWeather();
            }

            // Music keys act only when the device-info read set musicEnabled: 1 toggles play and
            // pause by whether music is active, 2 and 3 send previous and next. Unlike the
            // branches above this does not return, so the flag checks below also see these
            // packets.
            if (opcode == 245 && musicEnabled) {
                byte musicType = characteristic.getValue()[1];

                Log.d("MusicManager", "controlMusic");
                if (musicType == 1) {
                    Log.d("MusicManager", "playOrPause()");
                    if (((AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE)).isMusicActive()) {
                        MusicController.sendMediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE, null, this.context);
                    } else {
                        MusicController.sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY, null, this.context);
                    }
                } else if (musicType == 2) {
                    Log.d("MusicManager", "playPrev()");
                    MusicController.sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS, null, this.context);
                } else if (musicType == 3) {
                    Log.d("MusicManager", "playNext()");
                    MusicController.sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT, null, this.context);
                }
            }

            // Reached by 241/10, 241/7, 245 and any other first byte; flags is the first two bytes
            // little-endian, so 20 00 gives 32. The camera bit is checked before the status bit,
            // and both before live data.
            int flags = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);
            byte statusBit = OtaUtilKt.bitAt(flags, 2);
            byte cameraBit = OtaUtilKt.bitAt(flags, 3);
            byte heartRateBit = OtaUtilKt.bitAt(flags, 5);
            if (cameraBit == 1) {
                BleServiceBinder binder = (BleServiceBinder) ((BandBleManager) eventListener).serviceCallback;
                if (binder == null) {
                    throw null;
                }

                Intent photoIntent = new Intent("com.pelberen.take_pictrue");
                binder.service.sendBroadcast(photoIntent);
                return;
            }

            if (statusBit == 1) {
                if (((BandBleManager) eventListener).serviceCallback == null) {
                    throw null;
                }
                return;
            }

            // Heart rate needs flags of exactly 32 and is read from byte 10; any other packet not
            // starting with 241 is a live step value with type at 2 and a UINT32 at 3.
            if (heartRateBit == 1 && flags == 32) {
                int heartRate = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 10);
                ((BandBleManager) eventListener).sendHeartRate(heartRate);
            } else if (opcode != 241) {
                int type = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2);
                int stepValue = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 3);

                if (type != 255 && type != 6) {
                    ((BandBleManager) eventListener).saveSteps(type, stepValue);
                }
            }
        }

        // The older sync stream: 1 sets syncBaseTime, 2 adds a step record at a minute offset, 3 a
        // timestamped record with a UINT16 duration at 13, and 4 ends the sync.
        if (characteristic.getUuid().equals(GattUuids.readCharacteristic)) {
            int syncOpcode = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            if (syncOpcode == 1) {
                int year = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2);
                int month = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 3);
                int day = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 4);
                int hour = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 5);
                int minute = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 6);
                int second = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 7);
                StringBuilder builder = new StringBuilder("");
                builder.append("20");
                builder.append(year);
                builder.append("/");
                builder.append(month);
                builder.append("/");
                builder.append(day);
                builder.append(" ");
                builder.append(hour);
                builder.append(":");
                builder.append(minute);
                builder.append(":");
                builder.append(second);
                String date = builder.toString();

                try {
                    parsedDate = dateFormat.parse(date);
                } catch (ParseException ex) {
                    ex.printStackTrace();
                    parsedDate = null;
                }
                syncBaseTime = parsedDate == null ? 0L : parsedDate.getTime();
            } else if (syncOpcode == 2) {
                int type = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2);
                int value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 3);
                int minutes = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 7);
                // Records are ignored until a base time is known, and for types 255 and 6.
                if (syncBaseTime > 0L && type != 255 && type != 6) {
                    ((BandBleManager) eventListener).logAndSaveSteps(this.gatt.getDevice().getAddress(), type, value, syncBaseTime + minutes * 60 * 1000L);
                }
            } else if (syncOpcode == 3) {
                int type = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2);
                int value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 3);
                int year = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 7);
                int month = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 8);
                int day = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 9);
                int hour = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 10);
                int minute = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 11);
                int second = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 12);
                int duration = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 13);
                StringBuilder builder = new StringBuilder("");
                builder.append("20");
                builder.append(year);
                builder.append("/");
                builder.append(month);
                builder.append("/");
                builder.append(day);
                builder.append(" ");
                builder.append(hour);
                builder.append(":");
                builder.append(minute);
                builder.append(":");
                builder.append(second);
                String date = builder.toString();
                try {
                    parsedDate = dateFormat.parse(date);
                } catch (ParseException ex) {
                    ex.printStackTrace();
                    parsedDate = null;
                }
                long recordTime = parsedDate == null ? 0L : parsedDate.getTime();

                // Records whose parsed time is below this fixed threshold, including those whose
                // date failed to parse and became 0, are dropped.
                if (recordTime >= 1467302400000L && type != 255 && type != 6) {
                    ((BandBleManager) eventListener).saveStepsRecord(this.gatt.getDevice().getAddress(), type, value, recordTime, duration);
                }
            } else if (syncOpcode == 4) {
                // The time is set only before notificationsReady; afterwards the sync simply ends.
                syncBaseTime = 0;
                ((BandBleManager) eventListener).sendSyncEnd();
                if (!notificationsReady) {
                    setTime();
                }
            }
        }

        // Battery data: level in byte 0 and status in byte 7, passed to the listener;
        // onCharacteristicRead parses battery reads the same way.
        if (characteristic.getUuid().equals(GattUuids.telinkCharacteristic)) {
            int batteryLevel = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            int batteryStatus = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 7);
            ((BandBleManager) eventListener).sendBatteryStatus(batteryLevel, batteryStatus);
        }
    }

    /**
     * Handles the device-info read started after service discovery, and battery reads. From the
     * device-info value it derives the firmware version, the protocol choice and the feature
     * flags, hands them to the service and starts the service's setup sequence 2 seconds later.
     */
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (DebugConfig.enabled) {
            Log.i("", new StringBuilder("onCharacteristicRead() - status = ").append(status).append(" UUID : ").append(characteristic.getUuid()).toString());
        }
        // Once the chain is ready any read ends the pending command; before that the chain's codes
        // are kept.
        if (notificationsReady) {
            pendingCommand = 0;
        }

        boolean readFlag = characteristic.getUuid().equals(GattUuids.deviceInfoCharacteristic);

        if (readFlag) {
            boolean musicManagerEnabled = false;
            try {
                // Bytes 11 to 14 are read as major, minor, patch and build but printed
                // minor.patch.build.major, so 01 02 4B 05 gives 02.4B.05.01.
                int firmwareMajor = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 11);
                int firmwareMinor = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 12);
                int firmwarePatch = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 13);
                int firmwareBuild = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 14);

                String formattedVersion = String.format("%02X", firmwareMinor) + "." + String.format("%02X", firmwarePatch) + "." + String.format("%02X", firmwareMajor);
                firmwareVersion = formattedVersion;
                String rawVersion = String.format("%02X.%02X.%02X.%02X", firmwareMinor, firmwarePatch, firmwareBuild, firmwareMajor);
                firmwareVersionRaw = rawVersion;
                firmwareVersion = rawVersion;

                if (firmwareVersion.equals("")) {
                    legacyProtocol = true;
                } else {
                    String[] versionParts = firmwareVersion.split("\\.");
                    if (versionParts.length == 4) {
                        // The second part is byte 13 in hex; above 73 picks the legacy sync, so 4B
                        // (75) is legacy and 49 (73) is not.
                        if (Integer.parseInt(versionParts[1], 16) > 73) {
                            legacyProtocol = true;
                        } else {
                            legacyProtocol = false;
                        }
                    } else {
                        legacyProtocol = true;
                    }
                }

                characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 15).intValue();
                characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 15).intValue();
                // Bits picked with bitAt from byte 15 enable the health-history stage after the
                // step sync and featureFlagB; byte 16 holds the weather and music flags, byte 17
                // the music-manager and temperature flags.
                healthHistorySupported = (OtaUtilKt.bitAt(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 15), 2) != 0);
                featureFlagB = (OtaUtilKt.bitAt(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 15), 3) != 0);
                characteristic.getValue();

                byte weatherCheck = OtaUtilKt.bitAt(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 16), 1);
                Log.i("", "chkWeather() " + weatherCheck);
                this.weatherEnabled = weatherCheck != 0;
                characteristic.getValue();

                byte musicCheck = OtaUtilKt.bitAt(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 16), 4);
                Log.i("", "chkMusic() " + musicCheck);
                this.musicEnabled = musicCheck != 0;
                characteristic.getValue();

                byte musicManagerCheck = OtaUtilKt.bitAt(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 17), 0);
                Log.i("", "chkMusicManager() " + musicManagerCheck);
                musicManagerEnabled = musicManagerCheck != 0;
                characteristic.getValue();

                byte musicControlCheck = OtaUtilKt.bitAt(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 15), 7);
                Log.i("", "chkMusic() " + musicControlCheck);
                this.musicControlEnabled = musicControlCheck != 0;
                byte temperatureCheck = OtaUtilKt.bitAt(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 17), 2);
                Log.i("", "chkTemperature() " + temperatureCheck);
                this.temperatureEnabled = temperatureCheck != 0;
            } catch (NullPointerException e) {
                firmwareVersion = "";
            }

            if (DebugConfig.enabled) {
                Log.i("", new StringBuilder("Firmware version - ").append(firmwareVersion).toString());
            }

            if (!firmwareVersion.equals("")) {
                String[] ver = firmwareVersion.split("\\.");
                if (ver.length == 4) {
                    Integer.parseInt(ver[1], 16);
                }
            }
            // The service receives the version and temperature support, a sync-start broadcast and
            // the support flags, and its sequence restarts at step 0 after 2 seconds.
            BleServiceBinder binder = (BleServiceBinder) ((BandBleManager) eventListener).serviceCallback;

            binder.service.userData.setFwversion(firmwareVersion);

            binder.service.userData.setEnableTemperatue(temperatureEnabled);
            Intent syncStart = new Intent("com.pelberen.sync_start");
            binder.service.sendBroadcast(syncStart);

            BleServie service = binder.service;
            service.sequenceStep = 0;
            BleServie.weatherSupported = weatherEnabled;
            BleServie.musicSupported = musicEnabled;
            BleServie.musicControlSupported = musicControlEnabled;
            BleServie.musicManagerSupported = musicManagerEnabled;
            service.loopHandler.postDelayed(service.sequenceRunnable, 2000L);
        }

        if (characteristic.getUuid().equals(GattUuids.telinkCharacteristic)) {
            int batteryLevel = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            int batteryStatus = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 7);
            ((BandBleManager) eventListener).sendBatteryStatus(batteryLevel, batteryStatus);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (DebugConfig.enabled) {
            Log.i("", new StringBuilder("onCharacteristicWrite() - status = ").append(status).append(" UUID : ")
                    .append(characteristic.getUuid())
                    .append(" ")
                    .append(bytesToHex(characteristic.getValue()))
                    .toString());
        }

        // The acknowledged bytes are captured here for the music check below.
        byte[] value = characteristic.getValue();

        // once notifications are set up, only the multi-step commands keep their pending state
        if (notificationsReady) {
            if (pendingCommand != 122 &&
                pendingCommand != 1221 &&
                pendingCommand != 1222 &&
                pendingCommand != 1223 &&
                pendingCommand != 131 &&
                pendingCommand != 132 &&
                pendingCommand != 133 &&
                pendingCommand != 134 &&
                pendingCommand != 41 &&
                pendingCommand != 51 &&
                pendingCommand != 52 &&
                pendingCommand != 53) {

                pendingCommand = 0;
            }
        }

        if (characteristic.getUuid().equals(GattUuids.displayCharacteristic)) {
            switch (pendingCommand) {
                // Battery step: if battery notification is already on, move to the realtime
                // notification; otherwise enable notifications on the telink characteristic as
                // command 9, whose descriptor ack continues the chain.
                case 3:
                    if (this.gatt != null) {
                        if (batteryNotifyEnabled) {
                            setRealtimeNotification(true);
                        } else {
                            BluetoothGattService service = this.gatt.getService(GattUuids.baseUuid);
                            if (service == null) break;

                            BluetoothGattCharacteristic telinkCharacteristic = service.getCharacteristic(GattUuids.telinkCharacteristic);
                            if (telinkCharacteristic == null) break;

                            if (DebugConfig.enabled) {
                                Log.i("", "setBatteryNotification() - true");
                            }

                            pendingCommand = 9;
                            this.gatt.setCharacteristicNotification(telinkCharacteristic, true);
                            BluetoothGattDescriptor telinkDescriptor = telinkCharacteristic.getDescriptor(GattUuids.clientConfigDescriptor);

                            if (telinkDescriptor != null) {
                                telinkDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                this.gatt.writeDescriptor(telinkDescriptor);
                            }
                        }
                    }
                    break;
                case 14:
                    pendingCommand = 0;
                    break;
                // A push packet was acknowledged: write the next one, or after the last return to
                // idle and send the single queued push, if any.
                case 41:
                    ++packetIndex;
                    if (packetIndex == packetCount) {
                        pendingCommand = 0;
                        clearPushPackets();

                        if (pendingPushText != null) {
                            // The queued push starts with pendingCommand back at 0; its text is
                            // cleared afterwards, so a failed start is not retried.
                            sendPushNotification(pendingPushType, pendingPushText);
                            pendingPushText = null;
                        }
                        break;
                    }
                    try {
                        if (!writeData(GattUuids.displayCharacteristic, pendingPackets.get(packetIndex))) {
                            clearPushPackets();
                        }
                    } catch (IndexOutOfBoundsException e) {
                        pendingCommand = 0;
                        clearPushPackets();
                    }
                    break;
                // Alarm packets: only an ack of an F1 03 1C packet starts the 10 ms stepping task;
                // case 52 does the same for F1 03 1D.
                case 51:
                    if (characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0) == 241) {
                        int command = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1);
                        int subCommand = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2);
                        if (command == 3 && subCommand == 28) {
                            alarmHandler.postDelayed(alarmRetryTask, 10L);
                        }
                    }
                    break;
                case 52:
                    if (characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0) == 241) {
                        int command = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1);
                        int subCommand = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2);
                        if (command == 3 && subCommand == 29) {
                            alarmHandler.postDelayed(alarmRetryTask, 10L);
                        }
                    }
                    break;
                // Medicine packets: an F1 05 ack starts the stepping task; a third byte of 1 is
                // only logged.
                case 53:
                    if (characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0) == 241) {
                        int metricType = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1);
                        int medicineStatus = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2);
                        if (metricType == 5) {
                            medicineHandler.postDelayed(medicineRetryTask, 10L);
                        }

                        if (medicineStatus == 1) {
                            Log.i("Medicine Alarm", "success");
                        }
                    }
                    break;
                // This case and the next ones only set the flag that their waiting task polls for.
                case 122:
                    syncAcked = true;
                    break;
                case 131:
                    cmd131Acked = true;
                    break;
                case 132:
                    cmd132Acked = true;
                    break;
                case 133:
                    cmd133Acked = true;
                    break;
                // End of the health stage: clear its state, then set the time before the chain is
                // ready, or go idle after.
                case 134: {
                    resetPendingCommands();

                    if (((BandBleManager) this.eventListener).serviceCallback == null) {
                        throw null;
                    }

                    if (!notificationsReady) {
                        setTime();
                    } else {
                        pendingCommand = 0;
                    }
                } break;
                case 1221:
                    realtimeAcked = true;
                    break;
                case 1222:
                    historyAcked = true;
                    break;
                // End of the step stage: clear its state; with health history supported, write an
                // empty value as command 131, whose ack releases bpRetryTask once 244/5 arrives,
                // otherwise finish like case 134.
                case 1223:
                    resetRealtimeState();
                    if (healthHistorySupported) {
                        pendingCommand = 131;
                        if (gatt != null && syncMode == 0) {
                            BluetoothGattService service = gatt.getService(GattUuids.baseUuid);
                            if (service == null) break;

                            BluetoothGattCharacteristic character = service.getCharacteristic(GattUuids.displayCharacteristic);
                            if (character == null) break;

                            character.setValue(new byte[]{});
                            gatt.writeCharacteristic(character);
                        }
                        break;
                    }

                    if (!notificationsReady) {
                        setTime();
                    } else {
                        pendingCommand = 0;
                    }
                    if (((BandBleManager) eventListener).serviceCallback == null) {
                        throw null;
                    }
                    break;
                default:
                    break;
            }

            // After the set-time command (04 00) is acknowledged, an empty music-setting write is
            // sent once per connection.
            if (musicEnabled) {
                if (value.length > 1 && value[0] == 4 && value[1] == 0) {
                    Log.i("", new StringBuilder("setMusic()").append(musicEnabled).toString());

                    if (this.gatt != null && musicEnabled && !musicSetSent && !OtaController.instance.writing) {
                        BluetoothGattService service = this.gatt.getService(GattUuids.baseUuid);
                        if (service != null) {
                            BluetoothGattCharacteristic character = service.getCharacteristic(GattUuids.displayCharacteristic);
                            if (character != null) {
                                musicSetSent = true;
                                character.setValue(new byte[]{});
                                this.gatt.writeCharacteristic(character);
                            }
                        }
                    }
                }
            }
        }

        // send the next queued write once nothing is pending
        if (this.pendingCommand == 0 && this.deferredWrites.size() != 0) {
            HashMap<String,Object> queued = this.deferredWrites.get(0);

            writeOrQueue(
                    this.gatt,
                    (UUID)queued.get("service"),
                    (UUID)queued.get("characteris"),
                    (byte[])queued.get("value"));
            // The entry is removed by identity; if its retry was refused again, writeOrQueue has
            // already appended a fresh copy at the end, so a failing write moves behind the
            // others.
            this.deferredWrites.remove(queued);
        }

        // Telink writes serve OTA: chunks continue while writing, otherwise syncMode picks the
        // listener's OTA start, progress or end step.
        if (characteristic.getUuid().equals(GattUuids.telinkCharacteristic)) {
            if (otaState.writing) {
                otaState.writeNextChunk();
                return;
            }
            if (syncMode == 1) {
                ((BandBleManager) this.eventListener).startOtaSend();
            } else if (syncMode == 2) {
                ((BandBleManager) this.eventListener).sendOtaProgress();
            } else if (syncMode == 3) {
                ((BandBleManager) this.eventListener).sendOtaEnd();
            }
        }
    }

    /**
     * Clears the sync, notification, push and alarm state on any change, so each link runs the
     * chain afresh. Status 0 with state 2 is GATT_SUCCESS and STATE_CONNECTED, which leads to
     * service discovery after a 1.5 s pause; anything else reports a disconnect, fails any OTA
     * callback and, unless userDisconnected is set, reconnects the same gatt.
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (DebugConfig.enabled) {
            Log.i("", "onConnectionStateChanged() - status = " + status + ", newState = " + newState);
        }
        musicSetSent = false;
        stopScan();

        syncRequested = false;
        notificationsReady = false;
        pendingCommand = 0;
        syncMode = 0;
        BleBandCallback.firmwareVersion = "";
        legacyProtocol = true;
        healthHistorySupported = false;
        syncBaseTime = 0;
        spo2BaseTime = 0;
        realtimeNotifyEnabled = false;
        syncNotifyEnabled = false;
        batteryNotifyEnabled = false;
        resetRealtimeState();
        resetPendingCommands();
        clearPushPackets();
        resetAlarmState();

        if (status == 0 && newState == 2) {
            this.connectionState = 2;
            ((BandBleManager) this.eventListener).onConnectionChanged(2);
            // SystemClock.sleep blocks the callback thread for the pause.
            SystemClock.sleep(1500L);
            gatt.discoverServices();
        } else {
            this.connectionState = 0;
            ((BandBleManager) this.eventListener).onConnectionChanged(0);

            if (otaState != null) {
                otaState.pending = true;
                otaState.pending = false;
                otaState.writing = false;

                if (otaState.callback != null) {
                    otaState.callback.onFinish(false);
                }

                otaState.callback = null;
            }

            if (!userDisconnected && this.gatt != null) {
                Log.d("", "auto re connect");
                // gatt.connect reuses the existing client object instead of making a new one.
                this.gatt.connect();
            }
        }
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
    }

    /**
     * Continues the notification chain: battery (9) leads to realtime (10), realtime to sync (11),
     * and sync sets notificationsReady and starts the sync unless one was already requested. Once
     * the chain is ready pendingCommand is cleared first, so none of these steps fire again.
     */
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if (DebugConfig.enabled) {
            Log.i("", new StringBuilder("onDescriptorWrite() - status : ").append(status).append(" UUID : ")
                    .append(descriptor.getCharacteristic().getUuid())
                    .toString());
        }
        if (notificationsReady) {
            pendingCommand = 0;
        }
        if (descriptor.getCharacteristic().getUuid().equals(GattUuids.telinkCharacteristic) && pendingCommand == 9) {
            batteryNotifyEnabled = true;
            setRealtimeNotification(true);
        } else if (descriptor.getCharacteristic().getUuid().equals(GattUuids.notifyCharacteristic) && pendingCommand == 10) {
            realtimeNotifyEnabled = true;
            setSyncNotification(true);
        } else if (descriptor.getCharacteristic().getUuid().equals(GattUuids.readCharacteristic) && pendingCommand == 11) {
            notificationsReady = true;
            syncNotifyEnabled = true;
            if (!syncRequested) {
                requestSync();
            }
        }
        // A descriptor write on the legacy OTA characteristic starts the OTA send.
        if (descriptor.getCharacteristic().getUuid().equals(GattUuids.legacyOtaCharacteristic)) {
            ((BandBleManager) eventListener).startOtaSend();
        }
    }

    /**
     * Broadcasts each named scanned device with its name, address, RSSI and, when the
     * advertisement carries it, a second address rebuilt from the scan record.
     */
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (DebugConfig.enabled) {
            Log.i("", new StringBuilder("onLeScan() - address : ").append(device.getAddress()).append(" rssi : ").append(rssi).toString());
        }

        if (device == null || device.getName() == null) {
            return;
        }

        if (!device.getName().startsWith("") && !device.getName().startsWith("")) {
            boolean hasManufacturerId = false;
            manufacturerSearch:
            {
                if (scanRecord != null && scanRecord.length >= 11) {
                    int offset = 0;

                    // Walks the advertisement structures (length byte, type byte, data), skipping
                    // 1 + length each time; the first manufacturer-specific one (type 0xFF, length
                    // at least 3) decides, passing only if its first two data bytes are 89 and 0.
                    while (offset < scanRecord.length - 1) {
                        int chunkLength = scanRecord[offset] & 255;
                        if ((scanRecord[offset + 1] & 255) == 255 && chunkLength >= 3) {
                            if ((scanRecord[offset + 2] & 255) == 89 && scanRecord[offset + 3] == 0) {
                                hasManufacturerId = true;
                                break manufacturerSearch;
                            }
                            break;
                        }

                        ++offset;
                        offset += chunkLength;
                    }
                }
            }

            if (!hasManufacturerId) {
                return;
            }
        }

        // the first manufacturer data block must be 12 bytes long to carry the classic address
        boolean hasAddressBlock = false;

        int blockOffset = 0;
        // Stops at the first 0xFF structure; hasAddressBlock is true only if its length byte is
        // 12.
        while (blockOffset < scanRecord.length - 4) {
            int blockLength = scanRecord[blockOffset] & 255;
            if ((scanRecord[blockOffset + 1] & 255) != 255) {
                ++blockOffset;
                blockOffset += blockLength;
            } else {
                hasAddressBlock = blockLength == 12;
                break;
            }
        }

        String btAddress;
        if (hasAddressBlock) {
            // Address AA:BB:CC:DD:EE:FF is searched as AABBCCDDEEFF in the record's hex; if 112233
            // comes just before it the result is AA:BB:CC:11:22:33, and if it is absent the result
            // is just AABBCC without colons.
            String compactAddress = device.getAddress().replace(":", "");
            String recordHex = bytesToHex(scanRecord);
            int addressIndex = recordHex.indexOf(compactAddress);
            btAddress = compactAddress.substring(0, 6);
            if (addressIndex != -1) {
                String joined = new StringBuilder(btAddress)
                        .append(recordHex.substring(addressIndex - 6, addressIndex))
                        .toString();
                btAddress = joined.substring(0, 2) + ":" + joined.substring(2, 4) + ":" + joined.substring(4, 6) + ":"
                        + joined.substring(6, 8) + ":" + joined.substring(8, 10) + ":" + joined.substring(10, 12);
            }
        } else {
            btAddress = null;
        }
        BleServiceBinder binder = (BleServiceBinder) ((BandBleManager) eventListener).serviceCallback;

        if (binder == null) {
            throw null;
        }

        Intent searchDevice = new Intent("com.pelberen.founddevice");
        searchDevice.putExtra("device_name", device.getName());
        searchDevice.putExtra("device_mac", device.getAddress());
        searchDevice.putExtra("device_rssi", rssi);
        searchDevice.putExtra("device_bt", btAddress);
        binder.service.sendBroadcast(searchDevice);
    }

    /**
     * Only logs the reading when debugging is on.
     */
    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        if (DebugConfig.enabled) {
            Log.i("", "onReadRemoteRssi() - status = " + status + " rssi : " + rssi);
        }

        if (((BandBleManager) eventListener).serviceCallback == null) {
            throw null;
        }
    }

    /**
     * On success, records which OTA service exists, waits 1.5 s, then reads the device-info
     * characteristic as command 1; onCharacteristicRead continues from there. A missing link, base
     * service or characteristic ends setup with no error.
     */
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        BluetoothGattService service;

        BluetoothGattCharacteristic character;

        if (DebugConfig.enabled) {
            Log.i("", new StringBuilder("onServicesDiscovered() - status = ").append(status).toString());
        }

        if (status == 0) {
            gatt.getDevice().getAddress();
            List<BluetoothGattService> servicesList = gatt.getServices();
            if (DebugConfig.enabled) {
                for (int listIndex = 0; listIndex < servicesList.size(); listIndex++) {
                    String serviceUuidStr = servicesList.get(listIndex).getUuid().toString();
                    Log.i("", new StringBuilder("Found service: ").append(serviceUuidStr).toString());
                }
            }

            // Stops at the first telink (1) or legacy OTA (2) service; each other service sets 0,
            // so with neither found it ends at 0, and an empty list leaves the old value.
            for (int i = 0; i < servicesList.size(); i++) {
                UUID serviceUuid = servicesList.get(i).getUuid();
                if (serviceUuid.toString().equals(GattUuids.telinkService.toString())) {
                    serviceType = 1;
                    break;
                }
                if (serviceUuid.toString().equals(GattUuids.legacyOtaService.toString())) {
                    serviceType = 2;
                    break;
                }
                serviceType = 0;
            }

            int serviceIndex = 0;
            while (serviceIndex < servicesList.size()) {
                if (servicesList.get(serviceIndex).getUuid().toString().equals(GattUuids.dataService.toString())) {
                    break;
                } else {
                    serviceIndex++;
                }
            }

            if (((BandBleManager) eventListener).serviceCallback == null) {
                throw null;
            }

            SystemClock.sleep(1500);

            BluetoothGatt currentGatt = this.gatt;
            if (currentGatt == null) {
                return;
            }

            service = currentGatt.getService(GattUuids.baseUuid);

            if (service == null) {
                return;
            }

            character = service.getCharacteristic(GattUuids.deviceInfoCharacteristic);

            if (character == null) {
                return;
            }

            if (DebugConfig.enabled) {
                Log.i("", "readFirmwareVersion()");
            }

            pendingCommand = 1;
            // Posting to the main looper 50 ms later means the read is issued from the main
            // thread.
            CharacteristicReader runnable = new CharacteristicReader(this, character);
            new Handler(Looper.getMainLooper()).postDelayed(runnable, 50L);
        } else if (((BandBleManager) eventListener).serviceCallback == null) {
            throw null;
        }
    }

    /**
     * Sends an incoming-call push (type 3) that shows the caller's contact name or the number, up
     * to 48 characters. Returns false with no link, during OTA writing or for an empty number; a
     * missing contacts permission or a null column falls back to the number.
     */
    public boolean setIncomingOn(String number, int showName) {
        boolean result = false;
        if (gatt != null && !OtaController.instance.writing) {
            if (DebugConfig.enabled) {
                Log.i("", "setIncomingOn()");
            }

            int length = number.length();
            String text;
            if (length > 48) {
                text = number.substring(0, 48);
                length = text.length();
            } else {
                text = number;
            }

            if (pendingCommand != 41) {
                clearPushPackets();
            }

            byte[] header = new byte[]{-14};
            byte[] type = new byte[]{3};
            byte[] lengthBytes = new byte[]{(byte) length};
            byte[] sequence = new byte[1];

            if (!text.equals("")) {
                try {
                    // Reads every phone row and compares each number, spaces removed, with the
                    // whole text.
                    Cursor cursor = context.getContentResolver()
                            .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
                    String displayName;
                    // the contact's name replaces the number when the number is known and the name isn't blank
                    contactLookup:
                    {
                        if (cursor != null && cursor.getCount() > 0) {
                            cursor.moveToFirst();

                            for (int row = 0; row < cursor.getCount(); ++row) {
                                String name = cursor.getString(cursor.getColumnIndex("display_name"));
                                String phone = cursor.getString(cursor.getColumnIndex("data1")).replace(" ", "");
                                displayName = name.trim();
                                if (text.equals(phone)) {
                                    if (displayName.equals("")) {
                                        // A match with a blank name breaks only the loop, so
                                        // displayName falls back to the number.
                                        break;
                                    }
                                    break contactLookup;
                                }

                                cursor.moveToNext();
                            }
                        }
                        displayName = text;
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                    // showName 0 shows the number, after the lookup has already run.
                    if (showName == 0) {
                        displayName = text;
                    }
                    result = queueIncomingPackets(displayName, header, type, lengthBytes, sequence);
                } catch (SecurityException e) {
                    e.printStackTrace();
                    result = queueIncomingPackets(text, header, type, lengthBytes, sequence);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    result = queueIncomingPackets(text, header, type, lengthBytes, sequence);
                }
            }
        }

        return result;
    }

    /**
     * Builds the same 20-byte packets as sendPushNotification with type 3 and starts them as
     * command 41. While a push is running it keeps the text as the single queued push instead, and
     * with any other command pending it drops the packets and returns false.
     */
    private boolean queueIncomingPackets(String text, byte[] header, byte[] type, byte[] lengthBytes, byte[] sequence) {
        if (pendingCommand == 41) {
            // a push is still being written: the call follows when it ends
            pendingPushType = type[0];
            pendingPushText = text;
            return true;
        }
        // The count byte comes from the final text, which may be a contact name of a different
        // length than the number.
        lengthBytes[0] = (byte) text.length();
        int length = text.length();
        for (int offset = 0; offset < length; offset += 8) {
            int nextOffset = offset + 8;
            String chunk = nextOffset > length
                    ? text.substring(offset, length % 8 + offset)
                    : text.substring(offset, nextOffset);

            byte[] payload;
            try {
                payload = chunk.getBytes("Unicode");
                OtaUtilKt.swapBytePairs(payload);
                payload = Arrays.copyOfRange(payload, 2, payload.length);
                if (payload.length < 16) {
                    payload = OtaUtilKt.concat(payload, new byte[16 - payload.length]);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return false;
            }
            byte[] combined = OtaUtilKt.concat(OtaUtilKt.concat(OtaUtilKt.concat(OtaUtilKt.concat(header, type), lengthBytes), sequence), payload);
            pendingPackets.add(combined);
            sequence[0] += 1;
        }

        if (pendingCommand == 0) {
            pendingCommand = 41;
            packetCount = pendingPackets.size();
            packetIndex = 0;
            return writeData(GattUuids.displayCharacteristic, pendingPackets.get(0));
        }
        clearPushPackets();
        return false;
    }

    /**
     * Enables notifications on the notify characteristic as command 10, and onDescriptorWrite then
     * moves on to the sync notification. When it is already enabled and enable is true, it goes
     * straight there. The local setCharacteristicNotification call runs even when the descriptor
     * is missing and false is returned.
     */
    public final boolean setRealtimeNotification(boolean enable) {
        if (gatt == null) {
            return false;
        }
        if (realtimeNotifyEnabled && enable) {
            setSyncNotification(true);
            return true;
        }
        BluetoothGattService service = gatt.getService(GattUuids.baseUuid);
        if (service == null) {
            return false;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(GattUuids.notifyCharacteristic);
        if (characteristic == null) {
            return false;
        }
        if (DebugConfig.enabled) {
            new StringBuilder("setRealtimeNotification() - ").append(enable).append("");
        }
        pendingCommand = 10;
        gatt.setCharacteristicNotification(characteristic, enable);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(GattUuids.clientConfigDescriptor);
        if (descriptor == null) {
            return false;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        return gatt.writeDescriptor(descriptor);
    }

    /**
     * Enables notifications on the read characteristic as command 11; its descriptor ack sets
     * notificationsReady. Returns true at once when already enabled, whatever enable is.
     */
    public final boolean setSyncNotification(boolean enable) {
        if (gatt == null) {
            return false;
        }
        if (syncNotifyEnabled) {
            return true;
        }
        BluetoothGattService service = gatt.getService(GattUuids.baseUuid);
        if (service == null) {
            return false;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(GattUuids.readCharacteristic);
        if (characteristic == null) {
            return false;
        }
        if (DebugConfig.enabled) {
            new StringBuilder("setSyncNotification() - ").append(enable).append("");
        }

        pendingCommand = 11;
        gatt.setCharacteristicNotification(characteristic, enable);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(GattUuids.clientConfigDescriptor);
        if (descriptor == null) {
            return false;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        return gatt.writeDescriptor(descriptor);
    }

    /**
     * Writes the phone's local time as 04 00 YY MM DD hh mm ss, setting command 14 if it was sent
     * or queued, then schedules requestDeviceInfo(0) one second later whatever the outcome.
     * Returns false during OTA writing.
     */
    public boolean setTime() {
        if (DebugConfig.enabled) {
            Log.i("", new StringBuilder("setTime() - ").append(System.currentTimeMillis()).toString());
        }

        if (OtaController.instance.writing) {
            return false;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        // The year is taken modulo 2000 (2024 gives 24), and months are shifted from Calendar's
        // 0-based values, so March is 3.
        byte year = (byte) (calendar.get(Calendar.YEAR) % 2000);
        byte month = (byte) (calendar.get(Calendar.MONTH) + 1);
        byte day = (byte) calendar.get(Calendar.DAY_OF_MONTH);
        byte hour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        byte minute = (byte) calendar.get(Calendar.MINUTE);
        byte second = (byte) calendar.get(Calendar.SECOND);

        byte[] setTimeCommand = new byte[8];
        setTimeCommand[0] = 4;
        setTimeCommand[1] = 0;
        setTimeCommand[2] = year;
        setTimeCommand[3] = month;
        setTimeCommand[4] = day;
        setTimeCommand[5] = hour;
        setTimeCommand[6] = minute;
        setTimeCommand[7] = second;

        boolean result = writeOrQueue(gatt, GattUuids.baseUuid, GattUuids.displayCharacteristic, setTimeCommand);
        if (result) {
            pendingCommand = 14;
        }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> requestDeviceInfo(0), 1000L);
        return result;
    }

    /**
     * Unregisters this scan callback; onConnectionStateChange calls it on each state change.
     */
    public void stopScan() {
        if (DebugConfig.enabled) {
            Log.i("", "stopScan()");
        }
        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(this);
        }
    }

    /**
     * Writes value to the given characteristic of the base service with no syncMode check and no
     * queueing. Returns false when the link, service or characteristic is missing or the stack
     * refuses the write.
     */
    public final boolean writeData(UUID characteristic, byte[] value) {
        if (gatt == null) {
            return false;
        }
        BluetoothGattService service = gatt.getService(GattUuids.baseUuid);
        if (service == null) {
            return false;
        }
        BluetoothGattCharacteristic character = service.getCharacteristic(characteristic);
        if (character == null) {
            return false;
        }
        character.setValue(value);
        return gatt.writeCharacteristic(character);
    }

    /**
     * Writes to any service and characteristic when a link exists and syncMode is 0. A write the
     * stack refuses goes to deferredWrites and still counts as success, to be retried from
     * onCharacteristicWrite once idle. Only a missing link, an OTA mode or a missing service or
     * characteristic returns false.
     */
    public final boolean writeOrQueue(BluetoothGatt gatt, UUID serviceUuid, UUID characteristicUuid, byte[] value) {
        if (gatt != null && syncMode == 0) {
            BluetoothGattService service = gatt.getService(serviceUuid);
            if (service == null) {
                return false;
            }
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
            if (characteristic == null) {
                return false;
            }
            characteristic.setValue(value);
            if (!gatt.writeCharacteristic(characteristic)) {

                HashMap<String,Object> map = new HashMap<>();
                map.put("service", serviceUuid);
                map.put("characteris", characteristicUuid);
                map.put("value", value);

                deferredWrites.add(map);
            }
            return true;
        }
        return false;
    }

}
