/*
 * Background thread that downloads the version list and decrypts each line into a file-name entry.
 * For each entry it records the version, checksum and file name in the manager's versions list. It
 * then appends the two firmware images bundled in assets and runs findNewerVersion. Any failure
 * along the way is reported as no new firmware.
 */
package app.ota.update;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import app.ota.OtaUtilKt;
import band.control.OtaNotifier;

public class VersionListLoader extends Thread {
    public final OtaManager manager;

    public VersionListLoader(final OtaManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            final InputStream inputStream = OtaManager.openStream(manager, manager.versionUrl);
            final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            final StringBuffer content = new StringBuffer();
            String line;
            while (null != (line = reader.readLine())) {
                content.append(line + "\n");
            }
            String text = content.toString().trim();
            String[] lines = text.split("\n");
            for (int i = 0; i < lines.length; i++) {
                // Lines that fail to decrypt yield null and are skipped.
                String entry = OtaUtilKt.decryptAes(lines[i], "YOUR_16_BYTE_KEY");
                if (entry == null) {
                    continue;
                }
                // Entries end in .bin, and the 11 characters before the extension are the version.
                // For 123_74.7B.00.EF.bin this gives version 74.7B.00.EF, checksum 123 and file
                // name 74.7B.00.EF.bin.
                if (entry.length() > 8 && entry.endsWith(".bin")) {
                    final String version = entry.substring(entry.length() - 15, entry.length() - 4);
                    final HashMap<String, String> record = new HashMap<String, String>();
                    int index = entry.indexOf("_");
                    if (index != -1) {
                        String checksum = entry.substring(0, index);
                        record.put("checksum", checksum);
                    } else {
                        // Without an underscore the checksum is 0, which makes FirmwareDownloader
                        // skip verification, and index -1 keeps the whole entry as the file name.
                        record.put("checksum", "0");
                    }
                    record.put("version", version);
                    record.put("filename", entry.substring(index + 1));
                    manager.versions.add(record);
                }
            }

            // 应用内置的固件
            final HashMap<String, String> r1 = new HashMap<String, String>();
            // Bundled images are added last, so findNewerVersion's first-match scan checks every
            // server entry before them.
            r1.put("version", "74.7A.00.EF");
            r1.put("filename", "747A00EF.bin");
            r1.put("checksum", "0");
            manager.versions.add(r1);
            final HashMap<String, String> r2 = new HashMap<String, String>();
            r2.put("version", "74.7A.00.EE");
            r2.put("filename", "747A00EE.bin");
            r2.put("checksum", "0");
            manager.versions.add(r2);

            manager.findNewerVersion();
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            ((OtaNotifier) manager.callback).sendNewFirmwareBroadcast(false);
        }
    }
}
