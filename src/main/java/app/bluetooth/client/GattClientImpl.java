/*
 * Opens and runs one GATT link per device address. connectWithMode opens the GATT connection and
 * stores a Link in the CONNECTING state. A platform "connected" event then starts service
 * discovery. onServicesDiscovered checks the watch service, turns on notifications and writes the
 * config descriptor. onDescriptorWrite requests the MTU, and onMtuChanged (or a failed MTU
 * request) calls ready, which marks the link CONNECTED. Any failure along the way removes the link
 * and reports DISCONNECTED. For writes, sendData splits data into pieces of MTU minus 3 bytes, and
 * each Link queues them so only one characteristic write is in flight at a time. activeDevice and
 * connectStart track the current connection attempt for scheduleAfter and isExpired.
 */
package app.bluetooth.client;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.SystemClock;

import app.bluetooth.client.callback.GattEventCallback;
import app.bluetooth.client.dispatch.GattEventDispatcher;
import app.bluetooth.client.event.ClientEventAdapter;
import app.connect.service.BluetoothService;
import app.error.ClientSettings;
import app.error.history.HistoryRecord;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The watch link over GATT. Each device gets one GATT connection, opened with the dispatcher as its
 * platform callback; this client listens to the dispatcher (so it runs on the main thread). A device
 * counts as connected once the watch service is found, notifications of its notify characteristic
 * are on and the MTU was asked for. Listeners get the link's BluetoothProfile states through
 * onConnectionChange and every notified value through onServiceContent. sendData cuts the bytes to
 * the MTU and writes them one after another to the write characteristic.
 */
public class GattClientImpl extends GattEventCallback implements GattClient {
  /**
   * The watch's service and characteristic UUIDs appear nowhere in the code: these are placeholder
   * values of this project's own.
   */
  public static final UUID WATCH_SERVICE = UUID.fromString("c0a1e000-0001-4d2b-9e3c-5a7b9d1f3e5a");
  public static final UUID WATCH_WRITE = UUID.fromString("c0a1e000-0002-4d2b-9e3c-5a7b9d1f3e5a");
  public static final UUID WATCH_NOTIFY = UUID.fromString("c0a1e000-0003-4d2b-9e3c-5a7b9d1f3e5a");
  /**
   * The standard Client Characteristic Configuration descriptor, written to turn on notifications.
   */
  public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
  /**
   * The largest ATT MTU; the frames of the protocol go up to 530 bytes.
   */
  public static final int WATCH_MTU = 517;

  public final GattEventDispatcher dispatcher;
  public final Handler handler;
  /**
   * Event loops iterate over a copy, so a listener may register or unregister during a callback
   * without disturbing the loop.
   */
  public final List<ClientEventAdapter> listeners = Collections.synchronizedList(new ArrayList<>());
  /**
   * Keyed by address string, which allows at most one link per device. A link stays here from
   * connectWithMode until a disconnect or a failure.
   */
  public final Map<String, Link> links = new ConcurrentHashMap<>();
  /**
   * ready fills this in, and each new connection of the same address replaces the entry.
   */
  public final Map<String, HistoryRecord> records = new ConcurrentHashMap<>();
  public final ClientSettings settings = new ClientSettings();
  /**
   * The last device passed to connectWithMode. It is cleared only when that same device closes, or
   * by release.
   */
  public BluetoothDevice activeDevice;
  /**
   * Uptime when the current connection attempt started.
   */
  public long connectStart;

  /**
   * One device's GATT connection, its profile state and its queued writes.
   */
  public static class Link {
    public final BluetoothGatt gatt;
    /**
     * connect passes 0. Mode 1 is what isSppConnected looks for.
     */
    public final int mode;
    /**
     * Stays CONNECTING through discovery, the descriptor write and the MTU request. Only ready
     * sets CONNECTED.
     */
    public int state = BluetoothProfile.STATE_CONNECTING;
    /**
     * The default ATT MTU, which leaves 20 payload bytes per write until onMtuChanged raises it.
     */
    public int mtu = 23;
    public final ArrayDeque<byte[]> writes = new ArrayDeque<>();
    /**
     * True while a characteristic write awaits onCharacteristicWrite.
     */
    public boolean writing;

    public Link(BluetoothGatt gatt, int mode) {
      this.gatt = gatt;
      this.mode = mode;
    }
  }

  public GattClientImpl(GattEventDispatcher dispatcher, Handler handler) {
    this.dispatcher = dispatcher;
    this.handler = handler;
  }

  @Override
  public boolean registerListener(ClientEventAdapter adapter) {
    // Refuses null and duplicates, so each adapter is called once per event.
    return adapter != null && !listeners.contains(adapter) && listeners.add(adapter);
  }

  @Override
  public boolean unregisterListener(ClientEventAdapter adapter) {
    return listeners.remove(adapter);
  }

  @Override
  public int getState() {
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    // A device without an adapter reports STATE_OFF.
    return adapter == null ? BluetoothAdapter.STATE_OFF : adapter.getState();
  }

  @Override
  public boolean isEnabled() {
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    return adapter != null && adapter.isEnabled();
  }

  /**
   * Links can be opened once the context is known.
   */
  @Override
  public boolean isInitialized() {
    return BluetoothService.appContext != null;
  }

  @Override
  public boolean isSupported() {
    return BluetoothAdapter.getDefaultAdapter() != null;
  }

  @Override
  public boolean isConnected() {
    BluetoothDevice device = activeDevice;
    // Requires the full handshake, not just a platform "connected" event.
    return device != null && getConnectionState(device) == BluetoothProfile.STATE_CONNECTED;
  }

  /**
   * Only GATT links are opened; a device counts as SPP-connected when its link was asked for with
   * way 1.
   */
  @Override
  public boolean isSppConnected(BluetoothDevice device) {
    Link link = device == null ? null : links.get(device.getAddress());
    return link != null && link.state == BluetoothProfile.STATE_CONNECTED && link.mode == 1;
  }

  @Override
  public BluetoothDevice getActiveDevice() {
    return activeDevice;
  }

  @Override
  public int getConnectionState(BluetoothDevice device) {
    Link link = device == null ? null : links.get(device.getAddress());
    return link == null ? BluetoothProfile.STATE_DISCONNECTED : link.state;
  }

  @Override
  public boolean connect(BluetoothDevice device) {
    return connectWithMode(device, 0);
  }

  @Override
  public boolean connectWithMode(BluetoothDevice device, int mode) {
    if (device == null) {
      return false;
    }
    activeDevice = device;
    // An address that already has a link, even one still connecting, returns true without opening
    // a second GATT connection. activeDevice still switches to it.
    if (links.containsKey(device.getAddress())) {
      return true;
    }
    BluetoothGatt gatt = openGatt(device);
    if (gatt == null) {
      return false;
    }
    // The timer starts only once a GATT object exists, so a failed open leaves connectStart
    // unchanged.
    connectStart = SystemClock.uptimeMillis();
    links.put(device.getAddress(), new Link(gatt, mode));
    notifyState(device, BluetoothProfile.STATE_CONNECTING);
    return true;
  }

  @Override
  public BluetoothGatt openGatt(BluetoothDevice device) {
    // autoConnect false asks for a direct connection. All platform callbacks go to the dispatcher.
    return device.connectGatt(BluetoothService.appContext, false, dispatcher);
  }

  /**
   * Gives up the connection attempt that still runs after delay ms.
   */
  @Override
  public boolean scheduleAfter(long delay) {
    return handler.postDelayed(() -> {
      BluetoothDevice device = activeDevice;
      // The give-up applies only to a link still connecting. Since the state stays CONNECTING
      // until ready, the deadline covers the whole handshake, not just the radio connection.
      if (getConnectionState(device) == BluetoothProfile.STATE_CONNECTING) {
        disconnect(device);
      }
    }, delay);
  }

  /**
   * Whether the current connection attempt started more than delay ms ago.
   */
  @Override
  public boolean isExpired(long delay) {
    // Example: an attempt started at uptime 10000 with delay 5000 is expired from uptime 15001 on.
    return connectStart > 0 && SystemClock.uptimeMillis() - connectStart > delay;
  }

  @Override
  public boolean scheduleTimeout(int timeWait, long expiry) {
    // The give-up is scheduled only while the attempt is no older than expiry. An attempt that is
    // already too old gets no new timer and returns false.
    return !isExpired(expiry) && scheduleAfter(timeWait);
  }

  @Override
  public boolean requestMtu(BluetoothDevice device, int mtu) {
    Link link = device == null ? null : links.get(device.getAddress());
    return link != null && link.gatt.requestMtu(mtu);
  }

  @Override
  public boolean sendData(BluetoothDevice device, byte[] data) {
    Link link = device == null ? null : links.get(device.getAddress());
    // Writes are refused until ready has run and the link is CONNECTED.
    if (link == null || link.state != BluetoothProfile.STATE_CONNECTED || data == null) {
      return false;
    }
    synchronized (link) {
      // Each write carries 3 bytes of ATT header. With MTU 517, pieces are 514 bytes, so 1200
      // bytes go out as 514, 514 and 172. Math.max keeps the size at least 1 for an MTU below 4.
      int size = Math.max(link.mtu - 3, 1);
      for (int offset = 0; offset < data.length; offset += size) {
        link.writes.add(Arrays.copyOfRange(data, offset, Math.min(offset + size, data.length)));
      }
      // Starts writing only if the link is idle. Otherwise onCharacteristicWrite picks up the new
      // pieces after the current write.
      writeNext(link);
    }
    return true;
  }

  /**
   * Drops the writes not yet made.
   */
  @Override
  public void clearCache() {
    for (Link link : links.values()) {
      synchronized (link) {
        link.writes.clear();
      }
    }
  }

  @Override
  public boolean createBond(BluetoothDevice device) {
    return device != null && device.createBond();
  }

  @Override
  public void disconnect(BluetoothDevice device) {
    // The link is removed before closing, so the platform's later disconnect callback for this
    // GATT finds no link and is ignored.
    Link link = device == null ? null : links.remove(device.getAddress());
    if (link != null) {
      link.gatt.disconnect();
      link.gatt.close();
      // The link is already gone from the map, so listeners get DISCONNECTED with no Link state
      // left to update.
      closed(device);
    }
  }

  @Override
  public HistoryRecord getDeviceInfo(BluetoothDevice device) {
    return device == null ? null : records.get(device.getAddress());
  }

  /**
   * The other-transport address stored for the device with this address.
   */
  @Override
  public String lookupAddress(String address) {
    // Delegates to BluetoothService's singleton.
    return BluetoothService.getInstance().getAddress(address);
  }

  @Override
  public ClientSettings getSettings() {
    return settings;
  }

  @Override
  public void release() {
    for (Link link : links.values()) {
      link.gatt.disconnect();
      link.gatt.close();
    }
    // Release closes every connection without telling listeners.
    links.clear();
    activeDevice = null;
  }

  @Override
  public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
    BluetoothDevice device = gatt.getDevice();
    Link link = links.get(device.getAddress());
    // Events from a GATT object that was closed or replaced are dropped by comparing the objects
    // themselves.
    if (link == null || link.gatt != gatt) {
      return;
    }
    // The link stays CONNECTING here. Discovery continues the handshake, and if discovery cannot
    // start the link is torn down.
    if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
      if (!gatt.discoverServices()) {
        disconnect(device);
      }
    } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
      links.remove(device.getAddress());
      gatt.close();
      closed(device);
    }
  }

  @Override
  public void onServicesDiscovered(BluetoothGatt gatt, int status) {
    BluetoothGattService service = gatt.getService(WATCH_SERVICE);
    BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(WATCH_NOTIFY);
    // The service, both characteristics and local notification enabling must all succeed, or the
    // link is torn down.
    if (status != BluetoothGatt.GATT_SUCCESS || notify == null || service.getCharacteristic(WATCH_WRITE) == null
        || !gatt.setCharacteristicNotification(notify, true)) {
      disconnect(gatt.getDevice());
      return;
    }
    BluetoothGattDescriptor descriptor = notify.getDescriptor(CLIENT_CONFIG);
    if (descriptor != null) {
      descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
      // When the descriptor write starts, the handshake waits for onDescriptorWrite. If the
      // descriptor is missing or the write does not start, the MTU is requested straight away.
      if (gatt.writeDescriptor(descriptor)) {
        return;
      }
    }
    askMtu(gatt);
  }

  @Override
  public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
    // The MTU is requested whatever the descriptor write's status.
    if (CLIENT_CONFIG.equals(descriptor.getUuid())) {
      askMtu(gatt);
    }
  }

  @Override
  public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
    Link link = links.get(gatt.getDevice().getAddress());
    if (link == null || link.gatt != gatt) {
      return;
    }
    // A failed MTU exchange keeps the earlier value but still completes the handshake.
    if (status == BluetoothGatt.GATT_SUCCESS) {
      link.mtu = mtu;
    }
    // Only the first MTU result after connecting calls ready. A later change just updates mtu.
    if (link.state != BluetoothProfile.STATE_CONNECTED) {
      ready(gatt.getDevice(), link);
    }
  }

  @Override
  public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
    byte[] value = characteristic.getValue();
    // Values from any other characteristic are ignored.
    if (!WATCH_NOTIFY.equals(characteristic.getUuid()) || value == null) {
      return;
    }
    BluetoothDevice device = gatt.getDevice();
    for (ClientEventAdapter listener : new ArrayList<>(listeners)) {
      // Each listener gets its own copy, so none shares an array with the characteristic or with
      // another listener.
      listener.onServiceContent(device, WATCH_SERVICE, WATCH_NOTIFY, Arrays.copyOf(value, value.length));
    }
  }

  @Override
  public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    Link link = links.get(gatt.getDevice().getAddress());
    if (link == null || link.gatt != gatt) {
      return;
    }
    synchronized (link) {
      // Any status, failures included, frees the link and sends the next piece.
      link.writing = false;
      writeNext(link);
    }
  }

  /**
   * These GattEventCallback events do nothing here. Listeners learn of the link only through
   * onConnectionChange and onServiceContent.
   */
  @Override
  public void onDeviceDisconnected(BluetoothDevice device) {
  }

  @Override
  public void onNotificationStateChanged(BluetoothDevice device, UUID serviceUuid, UUID charUuid, boolean state) {
  }

  @Override
  public void onCharacteristicNotify(BluetoothDevice device, UUID serviceUuid, UUID charUuid, byte[] value) {
  }

  @Override
  public void onRssiChanged(BluetoothDevice device, int rssi, int status) {
  }

  @Override
  public void onCharacteristicWriteData(BluetoothDevice device, UUID serviceUuid, UUID charUuid, byte[] value, int status) {
  }

  @Override
  public void onBondStateChanged(BluetoothDevice device, int status) {
  }

  @Override
  public void onDeviceConnected(BluetoothDevice device, int status) {
  }

  private void askMtu(BluetoothGatt gatt) {
    Link link = links.get(gatt.getDevice().getAddress());
    // If the MTU request cannot start, the handshake finishes at once with the current mtu.
    if (link != null && link.gatt == gatt && !gatt.requestMtu(WATCH_MTU)) {
      ready(gatt.getDevice(), link);
    }
  }

  private void ready(BluetoothDevice device, Link link) {
    records.put(device.getAddress(), new HistoryRecord(link.mode));
    // Clearing connectStart ends the attempt, so isExpired no longer counts it.
    connectStart = 0;
    notifyState(device, BluetoothProfile.STATE_CONNECTED);
  }

  private void closed(BluetoothDevice device) {
    // Only the closing of the active device clears the attempt. Closing another device leaves
    // activeDevice and connectStart as they are.
    if (device.equals(activeDevice)) {
      activeDevice = null;
      connectStart = 0;
    }
    notifyState(device, BluetoothProfile.STATE_DISCONNECTED);
  }

  private void notifyState(BluetoothDevice device, int state) {
    Link link = links.get(device.getAddress());
    if (link != null) {
      // The state is set before listeners run, so getConnectionState inside a listener already
      // returns the new state.
      link.state = state;
    }
    for (ClientEventAdapter listener : new ArrayList<>(listeners)) {
      listener.onConnectionChange(device, state);
    }
  }

  /**
   * Called with the link locked: writes the next queued piece unless a write is still running.
   */
  private void writeNext(Link link) {
    if (link.writing || link.writes.isEmpty()) {
      return;
    }
    BluetoothGattService service = link.gatt.getService(WATCH_SERVICE);
    BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(WATCH_WRITE);
    if (characteristic == null) {
      // Without the write characteristic, every queued piece is dropped.
      link.writes.clear();
      return;
    }
    characteristic.setValue(link.writes.poll());
    link.writing = link.gatt.writeCharacteristic(characteristic);
    // If a write cannot start, the rest of the queue is dropped too, so later pieces of a frame
    // never follow a missing one.
    if (!link.writing) {
      link.writes.clear();
    }
  }
}
