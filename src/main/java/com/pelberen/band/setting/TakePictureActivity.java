/*
 * Runs a camera screen on the android.hardware.Camera API. onResume opens a camera and wraps it in
 * a CameraPreview inside the preview frame, and onPause releases it, so the camera field is usable
 * only between those two calls. A shot starts from the iv_photo click, or from the take_pictrue
 * broadcast after a 3000 ms delay. Both paths go through camera.takePicture into pictureCallback,
 * which writes the JPEG, saves a second copy through saveBitmap, shows a thumbnail on iv_take and
 * restarts the preview. takingPicture and lastTriggerTime are shared by those paths, and flashMode
 * set by updateFlashIcon is read by openCamera.
 */
package com.pelberen.band.setting;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.OnClick;

import app.base.BaseActivity;
import app.camera.CameraPreview;
import app.media.MediaScanListener;
import app.ota.OtaUtilKt;

import com.pelberen.band.ProfitApp;
import com.pelberen.band.R;

import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Camera screen that shows a live preview and saves photos. A shot is taken by tapping iv_photo,
 * or by the "com.pelberen.take_pictrue" broadcast after a 3-second countdown. It implements
 * FlashController so the preview can report flash changes back through updateFlashIcon.
 */
public class TakePictureActivity extends BaseActivity implements CameraPreview.FlashController {

    public static final String TAG = TakePictureActivity.class.getSimpleName();
    /**
     * Null until onResume or a lens switch opens a camera, after a failed open, and again after
     * releaseCamera. Code below either checks it or catches the NullPointerException.
     */
    public Camera camera;
    /**
     * 1 while the back camera is chosen and 0 after iv_scene switches to the front one; onResume
     * maps 1 to camera id 0 and 0 to camera id 1.
     */
    public int cameraFacing = 1;
    /**
     * Stops a second takePicture call before pictureCallback has restarted the preview. It is
     * cleared when that callback ends, or at once when no camera is open to take the shot.
     */
    public boolean takingPicture = false;
    public CameraPreview cameraPreview;
    public Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
        }
    };
    /**
     * Runs once per takePicture call with the JPEG bytes. The preview stops while a picture is
     * taken, so every exit path restarts it and clears takingPicture; otherwise the shutter would
     * stay blocked.
     */
    public Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] bytes, Camera camera1) {
            File pictureFile = createImageFile();
            if (pictureFile == null) {
                // With no folder to write into, the shot is dropped, but the camera still returns
                // to preview.
                camera.startPreview();
                takingPicture = false;
                return;
            }

            try {
                // opening the stream creates the file
                FileOutputStream fos = new FileOutputStream(pictureFile);
                fos.write(bytes);
                fos.close();
                // The same bytes are decoded and re-encoded by saveBitmap, so each shot is stored
                // twice: the raw JPEG in DCIM/profit and a quality-100 copy written by saveBitmap.
                Bitmap myBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                saveBitmap(TakePictureActivity.this, myBitmap);
                MediaScannerConnection.scanFile(TakePictureActivity.this, new String[]{pictureFile.getAbsolutePath()}, null,
                        new MediaScanListener(TakePictureActivity.this));
                // This runs after saveBitmap, which before Android 10 also writes lastPhotoPath,
                // so this assignment wins and the path points at the raw JPEG. The thumbnail is
                // then built by passing that path with 200 and 200 to decodeRotatedBitmap.
                lastPhotoPath = pictureFile.getAbsolutePath();
                iv_take.setImageBitmap(OtaUtilKt.decodeRotatedBitmap(lastPhotoPath, 200, 200));
                // The tag holds the path that a tap on iv_take opens in a viewer.
                iv_take.setTag(pictureFile.getAbsolutePath());

            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, "File not found: " + e.getMessage());
            } finally {
                // Also runs after an IOException, so a failed write still restarts the preview and
                // frees the shutter.
                camera.startPreview();
                takingPicture = false;
            }
        }
    };
    /**
     * 0, 1 or 2, set by updateFlashIcon. openCamera turns these into flash off, on and auto, and
     * applies them only for camera id 0.
     */
    public int flashMode = 0;
    @BindView(R.id.preview)
    public FrameLayout preview;

    /**
     * Builds DCIM/profit/IMG_<yyyyMMdd_HHmmss>.jpg without creating the file, and returns null
     * only when the folder is missing and cannot be made. Two shots in the same second get the
     * same name, and the later FileOutputStream truncates and overwrites the earlier file.
     */
    public static File createImageFile() {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "profit");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            Log.d("MyCameraApp", "failed to create directory");
            return null;
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        File mediaFile;
        mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                "IMG_" + timeStamp + ".jpg");

        return mediaFile;
    }


    /**
     * Writes bitmap as a JPEG at quality 100. It returns true only when an output stream was
     * obtained and compress, flush and close all ran without throwing; any exception is printed
     * and the result is false.
     */
    public static boolean saveBitmap(TakePictureActivity activity, Bitmap bitmap) {

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        boolean isSuccess = false;
        try {
            OutputStream fos;
            Uri uri = null;
            // From Android 10 the image goes through MediaStore into DCIM under a timestamp name,
            // and lastPhotoPath is not touched.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // 大于等于Android10
                final ContentValues values = new ContentValues();
                //设置保存的文件名
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, timeStamp + ".jpg");
                //设置文件类型
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                //设置需要保存的公共路径
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
                //得到uri
                uri = ProfitApp.instance.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                //得到写入流
                fos = ProfitApp.instance.getContentResolver().openOutputStream(uri);
            } else {
                // 小于Android10
                File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ProFit");

                // Create the storage directory if it does not exist
                if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
                    // A folder that cannot be created is only logged; the FileOutputStream below
                    // then throws, and the method returns false.
                    Log.d("MyCameraApp", "failed to create directory");
                }

                // Create a media file name

                File mediaFile;
                mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                        "IMG_" + timeStamp + ".jpg");
                fos = new FileOutputStream(mediaFile);
                activity.lastPhotoPath = mediaFile.getAbsolutePath();
                uri = Uri.fromFile(mediaFile);
            }

            if (fos != null) {

                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                if (uri != null) {
                    // Both branches ask the media scanner to index the new image: with the
                    // inserted content Uri from Android 10, otherwise with the file Uri.
                    ProfitApp.instance.sendBroadcast(
                            new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                }
                isSuccess = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Opens the camera with the given id and sets continuous-picture focus, a picture size and,
     * for id 0 only, the flash from flashMode. Any exception is printed. If the open itself fails
     * the result is null, while a failure after it returns a camera that is open but keeps its
     * default parameters.
     */
    public Camera openCamera(int cameraId) {
        Camera camera = null;
        try {
            camera = Camera.open(cameraId);
            Camera.Parameters params = camera.getParameters();
            params.setFocusMode("continuous-picture");
            List<Camera.Size> sizes = params.getSupportedPictureSizes();
            Camera.Size size = sizes.get(0);

            // Scans the supported sizes from last to first and keeps the first whose width reaches
            // 1920 for id 0, or 1080 otherwise. With widths [4000, 1920, 1280, 640], id 0 gets
            // 1920 and id 1 gets 1280. With [800, 640] nothing qualifies, so the first entry, 800,
            // is kept.
            for (int i = sizes.size() - 1; i >= 0; i--) {
                if (cameraId == 0) {
                    if (sizes.get(i).width >= 1920) {
                        size = sizes.get(i);
                        break;
                    }
                } else {
                    if (sizes.get(i).width >= 1080) {
                        size = sizes.get(i);
                        break;
                    }
                }
            }
            params.setPictureSize(size.width, size.height);

            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            if (cameraId == 0) {
                if (flashMode == 0) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

                } else if (flashMode == 1) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                } else if (flashMode == 2) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                }
            }
            camera.setParameters(params);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return camera;
    }

    @Override
    public String[] getActionFilter() {
        // All three actions reach onReceiverAction, which passes each one to the base class and
        // acts itself only on take_pictrue.
        return new String[]{"com.pelberen.take_pictrue", "com.pelberen.sync_start", "com.profig.sync_end"};
    }

    /**
     * Nulling the field after release lets the null checks elsewhere see that no camera is open.
     * The second of the onPause and onDestroy calls therefore does nothing.
     */
    public final void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @BindView(R.id.tv_light)
    public TextView tv_light;

    @Override
    public void updateFlashIcon(int code) {
        // Maps the preview's flash code to an icon and a flashMode: 3 gives on (1), 2 gives off
        // (0), and 4 gives auto (2) with a text label instead of a background. Any other code
        // changes nothing. openCamera reads the stored mode the next time it opens camera id 0.
        switch (code) {
            case 3:
                tv_light.setText("");
                tv_light.setBackgroundResource(R.drawable.icon_selected_light_on);
                this.flashMode = 1;
                break;
            case 2:
                tv_light.setText("");
                tv_light.setBackgroundResource(R.drawable.icon_selected_light_off);
                this.flashMode = 0;
                break;
            case 4:
                tv_light.setText(getString(R.string.flashAuto));
                tv_light.setBackgroundResource(0);
                this.flashMode = 2;
                break;
        }
    }

    @Override
    public int getResourceId() {
        return R.layout.activity_take_picture;
    }

    @Override
    public void init() {
        // Without a camera feature the screen shows a toast and closes; otherwise it asks for the
        // CAMERA permission with request code 122.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {

            chkPermission(Manifest.permission.CAMERA, 122);
        } else {
            Toast.makeText(this, getString(R.string.no_camera), Toast.LENGTH_SHORT).show();
            finish();
        }
    }


    @BindView(R.id.iv_take)
    public ImageView iv_take;
    /**
     * Path of the newest shot; onResume clears the thumbnail when no file exists there.
     */
    public String lastPhotoPath = "";

    @OnClick({R.id.iv_photo, R.id.iv_scene, R.id.tv_cancel, R.id.iv_take, R.id.tv_light})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_photo:
                try {
                    // The flag stops a second tap, or a tap during the broadcast countdown, from
                    // calling takePicture before pictureCallback has finished.
                    if (!takingPicture) {
                        takingPicture = true;
                        camera.takePicture(shutterCallback, null, pictureCallback);
                    }
                } catch (NullPointerException e) {
                    // no camera open
                    takingPicture = false;
                }
                break;
            case R.id.iv_scene:
                // Walks the camera ids and reopens the first one facing the other way from
                // cameraFacing. The inner break ends the loop, so only one camera is opened, and
                // the flash button is hidden while the front camera is in use.
                Camera.CameraInfo info = new Camera.CameraInfo();

                int numberOfCameras = Camera.getNumberOfCameras();
                for (int i = 0; i < numberOfCameras; i++) {
                    Camera.getCameraInfo(i, info);
                    if (cameraFacing == 1) {
                        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                            try {
                                tv_light.setVisibility(View.GONE);
                                releaseCamera();
                                cameraFacing = 0;
                                camera = openCamera(i);
                                preview.removeAllViews();
                                cameraPreview = null;
                                // A camera that failed to open gets no preview; onResume tries again.
                                if (camera == null) break;
                                cameraPreview = new CameraPreview(this, camera, this);
                                preview.addView(cameraPreview);
                                camera.setDisplayOrientation(90);
                            } catch (NullPointerException e) {
                                // no camera open
                            }
                            break;
                        }
                    } else {
                        if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                            tv_light.setVisibility(View.VISIBLE);
                            releaseCamera();
                            cameraFacing = 1;
                            camera = openCamera(i);
                            preview.removeAllViews();
                            cameraPreview = null;
                            // A camera that failed to open gets no preview; onResume tries again.
                            if (camera == null) break;
                            cameraPreview = new CameraPreview(this, camera, this);
                            preview.addView(cameraPreview);
                            camera.setDisplayOrientation(90);
                            break;
                        }
                    }
                }
                break;
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.iv_take:
                // The tag is null until a shot succeeds, or after onResume finds the file gone, so
                // a tap does nothing then.
                if (iv_take.getTag() != null) {
                    File file = new File((String) iv_take.getTag());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // From Android 7 a file Uri cannot be handed to another app, so the file is
                    // shared through the FileProvider authority with read permission granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri contentUri = FileProvider.getUriForFile(this, "com.pelberen.band.FileProvider", file);
                        intent.setDataAndType(contentUri, "image/*");
                    } else {
                        intent.setDataAndType(Uri.fromFile(file), "image/*");
                    }
                    startActivity(intent);
                }
                break;
            case R.id.tv_light:
                try {
                    // cameraPreview is null when no camera could be opened, so the catch turns the
                    // tap into a no-op.
                    cameraPreview.updateFlashMode(camera);
                } catch (NullPointerException e) {
                    // no camera preview
                }
                break;
        }
    }

    @Override
    public void onReceiverAction(Intent intent) {
        super.onReceiverAction(intent);

        if (intent.getAction().equals("com.pelberen.take_pictrue")) {
            // abs treats any trigger within 6000 ms of the last accepted one, on either side, as
            // too close, even after the clock moves back. With the last trigger at 10000, one at
            // 15000 is ignored and one at 16500 starts a countdown.
            if (Math.abs(System.currentTimeMillis() - lastTriggerTime) > 6000) {
                // Set at once so that iv_photo cannot start a shot during the countdown. The
                // delayed runnable clears the flag when no camera is open; otherwise
                // pictureCallback clears it.
                takingPicture = true;
                lastTriggerTime = System.currentTimeMillis();
                // The digit shown is the animated value, hidden once it reaches 0. The animation
                // lasts 4000 ms, which is longer than the 3000 ms delay before the shot.
                ValueAnimator animator = ValueAnimator.ofInt(3, 2, 1, 0);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (int) animation.getAnimatedValue();
                        if (tvDelay != null) {
                            if (value > 0) {
                                tvDelay.setVisibility(View.VISIBLE);
                                tvDelay.setText(String.valueOf(value));
                            } else {
                                tvDelay.setText("");
                                tvDelay.setVisibility(View.GONE);
                            }
                        }


                    }
                });
                animator.setRepeatCount(0);
                animator.setDuration(4000);
                animator.start();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // The camera may have been released during the delay, for example by
                        // onPause; the shot is then skipped and the flag freed.
                        if (null != camera) {
                            camera.takePicture(shutterCallback, null, pictureCallback);
                        } else {
                            takingPicture = false;
                        }
                    }
                }, 3000);

            }

        }
    }

    @BindView(R.id.tvDelay)
    public TextView tvDelay;
    public long lastTriggerTime = 0;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Any preview from before the pause is dropped and the frame emptied, since onPause
        // released the camera it was showing.
        if (null != cameraPreview) {
            cameraPreview = null;
        }
        if (null != preview) {
            preview.removeAllViews();
        }
        // If openCamera returns null, enableShutterSound throws and the catch swallows it. The
        // frame stays empty until the next resume or lens switch.
        try {
            if (cameraFacing == 1) {
                camera = openCamera(0);
            } else {
                camera = openCamera(1);
            }
            camera.enableShutterSound(true);
            cameraPreview = new CameraPreview(this, camera, this);
            preview.addView(cameraPreview);
            camera.setDisplayOrientation(90);

        } catch (Exception e) {
            e.printStackTrace();
        }


        // A thumbnail whose file is gone is cleared, so a tap on iv_take does not try to open a
        // missing file.
        File file = new File(lastPhotoPath);
        if (!file.exists()) {
            iv_take.setImageBitmap(null);
            iv_take.setTag(null);
        }

        // Announces selfie true on every resume; onDestroy sends false.
        Intent intent = new Intent("com.pelberen.selfie");
        intent.putExtra("selfie", true);

        sendBroadcast(intent);

    }

    @Override
    public void onPause() {
        super.onPause();

        // Sends take_picture false before the camera is freed; onResume reopens the camera.
        Intent intent = new Intent("com.pelberen.remote_pictrue");
        intent.putExtra("take_picture", false);
        sendBroadcast(intent);
        releaseCamera();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseCamera();
        Intent intent = new Intent("com.pelberen.selfie");
        intent.putExtra("selfie", false);
        sendBroadcast(intent);
    }
}
