/*
 * Shared OTA state for VersionListLoader and FirmwareDownloader. The loader fills versions from
 * the server list. findNewerVersion then compares those entries with the band's reported firmware
 * version and stores the chosen fileName and checksum. The downloader reads both to fetch the
 * image into firmware. Every outcome of the search is announced through callback, which is cast to
 * OtaNotifier and so must be one.
 */
package app.ota.update;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import app.band.gatt.BleBandCallback;
import band.listener.OtaListener;
import band.control.OtaNotifier;

public class OtaManager {

    public String versionUrl = "https://firmware.example:8000/ota/ota.html";
    public String baseUrl = "https://firmware.example:8000/ota/otabin/";

    public OtaListener callback;
    public ArrayList<HashMap<String, String>> versions = new ArrayList<>();
    public String fileName;
    public FirmwareImage firmware;
    public Context context;
    public long checksum = 0;

    public OtaManager(Context context, final FirmwareImage firmware) {
        this.firmware = firmware;
        this.context = context;
    }

    /**
     * Opens a plain GET connection with a 100-second connect timeout and a 10-minute read timeout.
     * The caller reads and closes the returned stream.
     */
    public static InputStream openStream(OtaManager otaManager, String address) throws IOException {
        URL url = new URL(address);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");
        connection.setDoInput(true);
        connection.setDoOutput(false);
        connection.setConnectTimeout(100000);
        connection.setReadTimeout(600000);
        connection.setUseCaches(false);
        connection.connect();
        return connection.getInputStream();
    }

    /**
     * Version strings must have four dot-separated parts. An entry qualifies when its first and
     * fourth parts match the band's, ignoring case, and its second part, read as hex, is higher.
     * For a band at 74.79.00.EF the value is 0x79 = 121, and a listed 74.7A.00.EF gives 0x7A =
     * 122, so it is picked. The first qualifying entry in list order wins, not the highest one.
     */
    public boolean findNewerVersion() {
        String[] parts = BleBandCallback.firmwareVersionRaw.split("\\.");
        if (parts.length != 4) {
            ((OtaNotifier) this.callback).sendNewFirmwareBroadcast(false);
            return false;
        }
        final String prefix = parts[0];
        final String suffix = parts[3];
        final int current = Integer.parseInt(parts[1], 16); // 当前版本的固件标识

        if (this.versions == null) {
            ((OtaNotifier) this.callback).sendNewFirmwareBroadcast(false);
            return false;
        }

        if (this.versions.size() == 0) {
            ((OtaNotifier) this.callback).sendNewFirmwareBroadcast(false);
            return false;
        }

        for (int i = 0; i < this.versions.size(); i++) {
            String[] listedParts = this.versions.get(i).get("version").split("\\.");
            if (listedParts.length != 4) continue;
            final int version = Integer.parseInt(listedParts[1], 16);
            if (!prefix.equalsIgnoreCase(listedParts[0])) continue;
            if (!suffix.equalsIgnoreCase(listedParts[3])) continue;
            if (current < version) {
                fileName = this.versions.get(i).get("filename");
                // Checksums in the list are decimal, and a non-numeric value throws
                // NumberFormatException to the caller.
                checksum = Integer.parseInt(this.versions.get(i).get("checksum"));
                ((OtaNotifier) this.callback).sendNewFirmwareBroadcast(true);
                return true;
            }
        }

        ((OtaNotifier) this.callback).sendNewFirmwareBroadcast(false);
        return false;
    }

}
