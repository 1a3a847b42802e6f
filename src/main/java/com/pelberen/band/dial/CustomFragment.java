/*
 * Lets the user build a dial from a chosen layout and background, then upload it. initViews
 * connects the horizontal layout list to showLayout, which draws the current layout over either
 * the picked photo or that layout's asset background. The album button opens a chooser handled by
 * onSourceChosen. Album and camera results come back to onActivityResult as requests 1 and 2, each
 * goes through cropImage, and the request 5 result becomes sourceBitmap. Pressing check converts a
 * picked photo to RGB_565, builds the data with currentLayout and hands it to OtaController.
 */
package com.pelberen.band.dial;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import app.band.gatt.OtaController;
import app.base.BaseFragment;
import app.dial.AssetImageAdapter;
import app.dial.CustomDownloadCallback;
import app.dial.ItemSelectListener;
import app.watchface.dial.DialBuilder;

import com.pelberen.band.ProfitApp;
import com.pelberen.band.R;
import com.pelberen.band.ble.BleServie;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Screen for building a custom dial. The user picks a layout from layouts and a background, either
 * an asset from assetPaths or a photo from the album or camera, and the built data is handed to
 * OtaController.
 */
public class CustomFragment extends BaseFragment{
    @BindView(R.id.list)
    public RecyclerView list;
    @BindView(R.id.image)
    public ImageView image;
    public AssetImageAdapter adapter;
    /**
     * DialActivity fills assetPaths and layouts before the views are built. Index i in assetPaths is
     * the default background for layout i in layouts.
     */
    public List<String> assetPaths;
    public ArrayList<DialBuilder> layouts = new ArrayList<>();
    /**
     * Layout last shown by showLayout; check builds its data from this one.
     */
    public DialBuilder currentLayout;
    /**
     * Output Uri of the last crop; request 5 reads the cropped image from here.
     */
    public Uri imageUri;
    /**
     * File behind the camera output or the album copy; request 2 crops this file.
     */
    public File tempFile;
    /**
     * Once a photo has been picked, this bitmap replaces the asset background for every layout
     * that showLayout shows.
     */
    public Bitmap sourceBitmap;
    public ProgressDialog progressDialog;

    /**
     * Filled from OtaController in initViews and used as both the crop size and the final
     * background size; zero until then.
     */
    public int targetWidth = 0;
    public int targetHeight = 0;

    @Override
    public int getLayoutId() {
        return R.layout.dial_custom;
    }

    @Override
    public void initViews() {
        // Any exception in this block is printed, and the remaining steps, such as the permission
        // request, are skipped.
        try {
        targetHeight = OtaController.instance.height;
        targetWidth = OtaController.instance.width;


        // assetPaths must already be set here, and the adapter shares the same layouts list object.
        adapter = new AssetImageAdapter(getActivity(), assetPaths);
        adapter.layouts = this.layouts;
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        // The adapter passes the tapped position as an Object, which is unboxed to an int index.
        adapter.listener = new ItemSelectListener() {
            @Override
            public void onSelected(Object o) {
                showLayout((int)o);
            }
        };

        // The preview size is the screen_width dimension times the device size; for example, a 2
        // px dimension and a 240 by 240 device give a 480 by 480 preview.
        int base = getResources().getDimensionPixelSize(R.dimen.screen_width);
        int width = base * OtaController.instance.width;
        int height = base * OtaController.instance.height;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)image.getLayoutParams();
        lp.width = width;
        lp.height = height;
        image.setLayoutParams(lp);
        // Shows the first layout so the preview is not empty. With no layouts, showLayout swallows
        // the exception and nothing is drawn.
        showLayout(0);

            if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED||
                    getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},19877);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, capture or crop leaves everything as it was.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 1) {
            //相册选择完成
            Uri uri = data.getData();
            // The DATA column gives a file system path, but the copy reads the picked Uri through
            // the content resolver, which also works where that path is missing or can't be opened.
            String[] filePathColumn = { MediaStore.Images.Media.DATA };

            Cursor cursor = getActivity().getContentResolver().query(uri,filePathColumn, null,null, null);
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);

            //copy and crop
            File parentDir = ProfitApp.instance.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // The copy always goes to one fixed name, which is deleted first, so each album pick
            // replaces the previous copy rather than adding a file.
            File cropFile = new File(parentDir.getPath() + File.separator + "IMG_" + "crop_image" + "updateimage.jpg");
            if (cropFile.exists()) {
                cropFile.delete();
            }
            // tempFile now points at the copy instead of the file named when the picker was
            // opened.
            tempFile = cropFile;
            try {
                // A failure while copying is printed, and the crop below still runs on the file.
                FileOutputStream fos = new FileOutputStream(cropFile);
                InputStream is = getActivity().getContentResolver().openInputStream(uri);
                int length = 0;
                length = is.available();
                byte buffer[] = new byte[length];
                is.read(buffer);
                fos.write(buffer);

                fos.flush();
                is.close();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The crop activity receives a FileProvider Uri for the copy rather than the picked
            // Uri, so it can write its result back into the same file.
            Uri newUri = FileProvider.getUriForFile(getActivity(), "com.pelberen.band.FileProvider", cropFile);
            cropImage(newUri, true);
        } else if (requestCode == 2) {
            // The camera wrote its photo to tempFile through EXTRA_OUTPUT, so the result Intent's
            // data is not needed.
            Uri newUri = FileProvider.getUriForFile(getActivity(), "com.pelberen.band.FileProvider", tempFile);
            cropImage(newUri, true);
        }
        // This is a separate if rather than part of the chain above, but one result carries one
        // request code, so at most one branch runs.
        if (requestCode == 5) {
            Log.d("CustomFragment","afterTakePhoto");
            try {
                // The crop output is read from imageUri because return-data was false and the crop
                // sends no bitmap back.
                Bitmap picked = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUri);
                // The photo is stored at 240 by 240 here; check rescales it to targetWidth by
                // targetHeight before upload.
                sourceBitmap = Bitmap.createScaledBitmap(picked, 240, 240, true);
                currentLayout.setBackground(sourceBitmap);
                if (currentLayout != null) {
                    image.setImageBitmap(currentLayout.drawItems(sourceBitmap));
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
        else if (requestCode == 3){
            Log.d("CustomFragment","afterAlbum");
            try {
                sourceBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUri);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Item 0 opens the album picker as request 1; any other item starts a camera capture as
     * request 2 once the camera permission is held.
     */
    public void onSourceChosen(DialogInterface dialog, int which) {
        if (which == 0){
            Log.d("CustomFragment","album");
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

            // A timestamp to the second keeps each file name distinct, and an existing file with
            // the same name is deleted first.
            SimpleDateFormat tFormatter = new SimpleDateFormat("yyyyMMdd_HHmmss_", Locale.CHINA);
            String formattedDate = tFormatter.format(new Date());
            File parentDir = ProfitApp.instance.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File tmpFile = new File(parentDir.getPath() + File.separator + "IMG_" + formattedDate + "updateimage.jpg");
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
            tempFile = tmpFile;
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), "com.pelberen.band.FileProvider", tmpFile));
            startActivityForResult(intent,1);
        }
        else {
            Log.d("CustomFragment","takePhoto");
            if (getActivity().checkSelfPermission(Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED){
                // Without the permission, this call only asks for it and starts no capture.
                requestPermissions(new String[]{Manifest.permission.CAMERA},1335);
            }
            else {
                File mediaStorageDir = ProfitApp.instance.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                if (!mediaStorageDir.exists()) {
                    // If the pictures folder is missing and cannot be created, only a log line is
                    // written and no capture starts.
                    if (!mediaStorageDir.mkdirs()) {
                        Log.d("MyCameraApp", "failed to create directory");

                    } else {
                        SimpleDateFormat tFormatter = new SimpleDateFormat("yyyyMMdd_HHmmss_", Locale.CHINA);
                        String formattedDate = tFormatter.format(new Date());
                        File tmpFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + formattedDate + "updateimage.jpg");
                        if (tmpFile.exists()) {
                            tmpFile.delete();
                        }
                        tempFile = tmpFile;
                        Uri uri = FileProvider.getUriForFile(getActivity(), "com.pelberen.band.FileProvider", tmpFile);
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(intent, 2);
                    }
                } else {
                    // Same steps as above, for a folder that already exists.
                    SimpleDateFormat tFormatter = new SimpleDateFormat("yyyyMMdd_HHmmss_", Locale.CHINA);
                    String formattedDate = tFormatter.format(new Date());
                    File tmpFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + formattedDate + "updateimage.jpg");
                    if (tmpFile.exists()) {
                        tmpFile.delete();
                    }
                    tempFile = tmpFile;
                    Uri uri = FileProvider.getUriForFile(getActivity(), "com.pelberen.band.FileProvider", tmpFile);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent, 2);
                }

            }
        }
    }

    /**
     * Starts the system crop activity as request 5, with both aspect and output set to targetWidth
     * by targetHeight; on a 240 by 240 device the crop is square and 240 pixels wide. With
     * cropInPlace the output overwrites the input Uri, and every caller here passes true.
     */
    public final void cropImage(Uri imageUri, boolean cropInPlace) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        // Both grants are needed because the crop activity reads and writes a FileProvider Uri
        // that it does not own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("aspectX", targetWidth);
        intent.putExtra("aspectY", targetHeight);
        intent.putExtra("outputX", targetWidth);
        intent.putExtra("outputY", targetHeight);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // With return-data false, the result is written to EXTRA_OUTPUT instead of being returned
        // in the Intent.
        intent.putExtra("return-data", false);
        if (cropInPlace) {
            this.imageUri = imageUri;
        }
        else {
            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.CHINA).format(new Date());
            String imageFileName = "photo_" + timeStamp;
            File photoFile = new File(ProfitApp.instance.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + imageFileName + ".jpg");
            // From Android N a file Uri cannot be passed to another app, so a FileProvider Uri is
            // used there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                this.imageUri = FileProvider.getUriForFile(getActivity(), "com.pelberen.band.FileProvider", photoFile);
            } else {
                this.imageUri = Uri.fromFile(photoFile);
            }
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, this.imageUri);
        startActivityForResult(intent,5);
    }

    /**
     * Makes layouts[index] current and previews it. A picked photo takes precedence over the asset
     * background; otherwise assetPaths[index] is decoded. Any failure, such as an index past
     * either list or an unreadable asset, is swallowed and leaves the previous preview, while
     * currentLayout may already have changed.
     */
    public final void showLayout(int index) {
        try {
            currentLayout = layouts.get(index);
            if (this.sourceBitmap != null) {
                currentLayout.setBackground(this.sourceBitmap);
                Bitmap bitmap = currentLayout.drawItems(this.sourceBitmap);
                image.setImageBitmap(bitmap);
                return;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(getActivity().getAssets().open(assetPaths.get(index)));
            currentLayout.setBackground(bitmap);
            image.setImageBitmap(currentLayout.drawItems(bitmap));

        } catch (Exception e) {

        }
    }

    @OnClick({R.id.check, R.id.album})
    public void OnClick(View view) {
        // Check uploads; the other bound button, album, opens the picture source chooser.
        if (view.getId() == R.id.check) {
            if (!BleServie.isConnected()) {
                Toast.makeText(getActivity(),R.string.unconnect,Toast.LENGTH_LONG).show();
            }
            else {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(getString(R.string.downloading));
                // The user cannot cancel the dialog; it closes when the upload ends or the dial
                // cannot be built.
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.show();
                // bg is a local reference, so the scaling below does not replace sourceBitmap.
                Bitmap bg = this.sourceBitmap;
                boolean is24Hour = DateFormat.is24HourFormat(getActivity());

                byte[] result = null;
                try {
                    if (bg != null) {
                        // The photo is scaled to the device size; for example, 240 by 240 becomes
                        // 240 by 280 on a 240 by 280 device.
                        bg = Bitmap.createScaledBitmap(bg, targetWidth, targetHeight, true);
                        // copy pixel by pixel into an RGB_565 bitmap
                        Bitmap helperBitmap = Bitmap.createBitmap(bg.getWidth(), bg.getHeight(),
                                Bitmap.Config.RGB_565);
                        for (int x = 0; x < bg.getWidth(); x++) {
                            for (int y = 0; y < bg.getHeight(); y++) {
                                int color = bg.getPixel(x, y);
                                helperBitmap.setPixel(x,y,color);
                            }
                        }
                        // Without a picked photo, the layout keeps the asset background that
                        // showLayout set.
                        currentLayout.setBackground(helperBitmap);
                    }
                    // Every argument except the 24-hour flag is fixed; that flag follows the
                    // phone's clock setting.
                    result = currentLayout.buildData(is24Hour,false,0);
                    Log.d("CustomFragment","data size: " + result.length);
                } catch (Exception e) {

                    e.printStackTrace();
                    // A dial that could not be built (e.g. its background asset is missing) ends
                    // the upload as failed; nothing is sent.
                    new CustomDownloadCallback(this).onFinish(false);
                    return;
                }
                // Data and callback are both stored on OtaController before the broadcast, so
                // whatever handles the broadcast finds them set.
                OtaController.instance.setBinData(result, (byte)3);
                OtaController.instance.callback = new CustomDownloadCallback(this);
                try {
                    Intent intent = new Intent("com.pelberen.update_image");
                    getActivity().sendBroadcast(intent);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }
        else {
            // Item order must match onSourceChosen: album at 0, camera at 1.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            String options[]={getString(R.string.album),getString(R.string.camera)};
            builder.setItems(options,this::onSourceChosen).show();
        }
    }
}
