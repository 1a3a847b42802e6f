/*
 * Shows the prebuilt watch faces stored as assets and uploads the chosen one. DialActivity
 * supplies basePath and effectNames before the views exist. initViews turns each name into an
 * asset path for a three-column grid, and tapping an item calls showEffect, which stores its
 * position in currentIndex and previews that image. Pressing check reads the bin asset with the
 * matching number, passes it to OtaController with an OnlineDownloadCallback and sends the update
 * broadcast.
 */
package com.pelberen.band.dial;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import app.band.gatt.OtaController;
import app.base.BaseFragment;
import app.dial.AssetImageAdapter;
import app.dial.ItemSelectListener;
import app.dial.OnlineDownloadCallback;

import com.pelberen.band.R;
import com.pelberen.band.ble.BleServie;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class OnlineFragment extends BaseFragment {
    @BindView(R.id.list)
    public RecyclerView list;
    @BindView(R.id.image)
    public ImageView image;
    /**
     * Position of the previewed effect; check uploads the bin for this position.
     */
    public int currentIndex = 0;
    public AssetImageAdapter adapter;

    public ArrayList<String> effectNames = new ArrayList<>();
    public String basePath;

    public ProgressDialog progressDialog;

    @Override
    public int getLayoutId() {
        return R.layout.dial_online;
    }

    @Override
    public void initViews() {
        try {
            List<String> paths = new ArrayList<>();
            // Each path has the same form that showEffect opens, so adapter item i and preview i
            // show the same image.
            for (int i = 0; i < effectNames.size(); i++) {
                String path = basePath + "online/effect/" + effectNames.get(i);
                paths.add(path);
            }
            adapter = new AssetImageAdapter(getActivity(), paths);
        } catch (Exception e) {
            e.printStackTrace();
        }
        list.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        list.setAdapter(adapter);
        adapter.listener = new ItemSelectListener() {
            @Override
            public void onSelected(Object o) {
                showEffect((int)o);
            }
        };

        // The preview size is the screen_width dimension multiplied by OtaController's width and
        // height; for example, a 2 px dimension and a 240-wide device give a 480 px wide preview.
        int base = getResources().getDimensionPixelSize(R.dimen.screen_width);
        int width = base * OtaController.instance.width;
        int height = base * OtaController.instance.height;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)image.getLayoutParams();
        lp.width = width;
        lp.height = height;
        image.setLayoutParams(lp);

        // Previews the first effect; with no effects the index lookup throws, and the empty catch
        // leaves the image unchanged.
        showEffect(0);

        if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED||
                getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},19877);
        }
    }

    public final void showEffect(int i) {
        try {
            currentIndex = i;
            Bitmap bitmap = BitmapFactory.decodeStream(getActivity().getAssets().open(basePath + "online/effect/" + effectNames.get(i)));
            image.setImageBitmap(bitmap);
        } catch (Exception e) {

        }
    }

    @OnClick({R.id.check})
    public void OnClick(View view) {
        if (view.getId() == R.id.check) {
            // When BleServie reports no connection, only a toast appears and nothing is read or
            // sent.
            if (!BleServie.isConnected()) {
                Toast.makeText(getActivity(),R.string.unconnect,Toast.LENGTH_LONG).show();
            }
            else {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(getString(R.string.downloading));
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.show();
                byte[] result = null;
                try {
                    // Bins are numbered from 1 while positions start at 0, so position 0 loads
                    // 1.bin, matching the names DialActivity counted.
                    InputStream is = getActivity().getAssets().open(basePath + "online/bin/" + (currentIndex + 1) + ".bin");
                    result = new byte[is.available()];
                    is.read(result);
                    is.close();
                } catch (Exception e) {

                    e.printStackTrace();
                }
                // Data and callback are both stored on OtaController before the broadcast goes
                // out, so whatever handles the broadcast finds them set.
                OtaController.instance.setBinData(result, (byte)3);
                OtaController.instance.callback = new OnlineDownloadCallback(this);
                try {
                    Intent intent = new Intent("com.pelberen.update_image");
                    getActivity().sendBroadcast(intent);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }
    }
}
