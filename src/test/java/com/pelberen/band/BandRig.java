/*
 * Puts every Robolectric test of the app in a known starting state and drives the scan screen to
 * connect a StandInBand. The constructor must run first in each test. It clears the singletons a
 * previous test left, resets two library static caches by reflection, grants permissions, turns
 * Bluetooth on and builds the BleServie the Application queued. wait and until advance the main
 * looper's fake clock. connect uses wait to let the scan, the tap and the post-connect sequence
 * finish.
 */
package com.pelberen.band;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.ble.parse.DeviceRegistry;
import app.ble.parse.OperationCache;
import app.ble.parse.PacketSequence;
import app.bluetooth.BluetoothController;
import app.bluetooth.BluetoothHelper;
import app.connect.service.BluetoothService;
import app.sdcard.ManagerHub;

import com.pelberen.band.ble.BleServie;
import com.pelberen.band.ble.ScanDeviceActivity;
import com.pelberen.band.data.UserData;
import com.pelberen.band.weather.Weather;

import app.band.gatt.BleBandCallback;
import app.band.gatt.OtaController;
import core.ble.sdk.api.connect.DeviceFeatures;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInBand;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Test rig: the app's own start (ProfitApp, BleServie) and its own scan screen, with the stand-in band. */
public class BandRig {

    public static final String BAND_MAC = "C1:22:33:44:55:66";
    /** The watch address the scan record of {@link #connect} carries (band's first three bytes + A1B2C3). */
    public static final String WATCH_MAC = "C1:22:33:A1:B2:C3";
    /** Firmware/feature read: bytes 11..17 = version parts and feature bits (band-protocol.md). */
    public static final byte[] BAND_INFO = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, (byte) 0xEF, 0x74, 0x7A, 0x00, 0, 0, 0, 0, 0};

    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null when the Application queued no service, or a service other than BleServie.
     */
    public BleServie service;
    /** The scan screen of the last {@link #connect}. */
    public ScanDeviceActivity scan;

    /** Resets the app's static state and creates the service the app started. */
    public BandRig() {
        // Singletons a previous test left are cleared to null; PacketSequence, DeviceFeatures and
        // OtaController get fresh objects instead.
        UserData.instance = null;
        BleServie.bleManager = null;
        Weather.sWeather = null;
        BluetoothController.instance = null;
        BluetoothHelper.instance = null;
        BluetoothService.instance = null;
        ManagerHub.instance = null;
        DeviceRegistry.instance = null;
        OperationCache.instance = null;
        PacketSequence.instance = new PacketSequence();
        DeviceFeatures.instance = new DeviceFeatures();
        // One OtaController is shared by both statics, so state seen through either is the same
        // object.
        OtaController.instance = BleBandCallback.otaState = new OtaController();
        // ButterKnife re-enables clicks a looper turn after each one; a test that ended first left them off.
        try {
            Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
            clicks.setAccessible(true);
            clicks.set(null, true);
            // FileProvider keeps each authority's roots, an earlier test's temporary folders, in a static cache
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Robolectric denies these by default; granting them makes the app's permission checks
        // succeed without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Registers the dont_move raw resource with a 500 ms duration, so a MediaPlayer given that
        // source has media info to work with.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.dont_move)),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        // Robolectric does not create services itself, so the start request the Application made
        // while booting is taken from the queue here.
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null && BleServie.class.getName().equals(started.getComponent().getClassName())) {
            // create() followed by onStartCommand with flags 0 and start id 1, as the system would
            // call them.
            service = Robolectric.buildService(BleServie.class, started).create().startCommand(0, 1).get();
        }
    }

    /** Lets the main looper run for the given time. */
    public static void wait(int millis) {
        // idleFor moves the fake clock forward and runs every task due within that span; no real
        // time passes.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the main looper run, 10 ms at a time, while other threads work, until the condition holds (at most 10 s). */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // Both steps are needed. The looper step runs posted main-thread work, and the real 10 ms
        // sleep lets background threads advance. After at most 1000 rounds, that is 10 s of fake
        // time and about 10 s of real time, the loop gives up.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            wait(10);
            Thread.sleep(10);
        }
        // Checked once more after the loop, so a condition first met in the last round still
        // passes.
        org.junit.Assert.assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Opens the scan screen, lets the band answer the scan and taps it; returns once the post-connect sequence ran. */
    public StandInBand connect(byte[] info) {
        // A fresh band with the given device-info reply, so tests can vary its feature bytes.
        StandInBand band = new StandInBand(BAND_MAC, "Band", info);
        scan = Robolectric.buildActivity(ScanDeviceActivity.class).setup().get();
        // The record carries A1B2C3 as the address tail, which becomes WATCH_MAC.
        band.advertise(band.scanRecord("A1B2C3"));
        wait(100);
        RecyclerView list = scan.recyclerView;
        // Robolectric lays out nothing by itself; without measure and layout the list has no child
        // views and getChildAt(0) returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        // 20 s of fake time covers the connect and the command sequence that follows; the tests
        // check the results themselves.
        wait(20000);
        return band;
    }
}
