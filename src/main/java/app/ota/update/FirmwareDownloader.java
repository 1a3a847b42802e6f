/*
 * Background thread that loads the firmware file chosen in the shared OtaManager and stores it in
 * the manager's FirmwareImage. The two built-in images come from the app assets and any other file
 * comes over HTTP. The outcome goes to the manager's callback through onDownloadFinished, which
 * gets false on a missing file name, a checksum mismatch or any exception.
 */
package app.ota.update;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class FirmwareDownloader extends Thread {
    public final OtaManager manager;

    public FirmwareDownloader(final OtaManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (this.manager.fileName == null) {
            manager.callback.onDownloadFinished(false);
            return;
        }

        try {
            InputStream stream = null;

            // 内置固件从 assets 读取，其余从服务器下载
            if (this.manager.fileName.equals("747A00EF.bin") || this.manager.fileName.equals("747A00EE.bin")) {
                stream = this.manager.context.getAssets().open("ota/" + this.manager.fileName);
            } else {
                // Server files are stored under baseUrl as checksum_filename, so checksum 123 with
                // x.bin becomes 123_x.bin.
                stream = OtaManager.openStream(this.manager, this.manager.baseUrl + this.manager.checksum + "_" + this.manager.fileName);
            }

            final long checksum = this.manager.checksum;
            // The checksum is cleared on the manager once copied, so it applies to this download
            // only.
            this.manager.checksum = 0;

            final ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
            final byte[] buffer = new byte[1024];
            int n;
            while ((n = stream.read(buffer, 0, buffer.length)) > 0) {
                byteOutputStream.write(buffer, 0, n);
            }
            final byte[] data = byteOutputStream.toByteArray();

            if (checksum != 0) {
                // The checksum is the plain sum of unsigned byte values: bytes 0xFF and 0x01 give
                // 255 + 1 = 256.
                Long sum = 0l;
                for (int i = 0; i < data.length; i++) {
                    sum += (data[i] & 0xFF);
                }
                if (sum != checksum) {
                    Log.e("OTA", "checksum error");
                    this.manager.callback.onDownloadFinished(false);
                } else {
                    this.manager.firmware.setData(data);
                    this.manager.callback.onDownloadFinished(true);
                }
            } else {
                // Without a checksum, only an image longer than 10 bytes is stored.
                if (data.length > 10) {
                    this.manager.firmware.setData(data);
                    this.manager.callback.onDownloadFinished(true);
                }
            }
            stream.close();
        } catch (Exception e) {
            this.manager.callback.onDownloadFinished(false);
            e.printStackTrace();
        }
    }

}
