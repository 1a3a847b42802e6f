/*
 * Lists scanned devices, each a map of string fields, and reports a tapped row's addresses to a
 * DeviceClickListener. Callers fill devices and notify the adapter. Each bind copies the name, mac
 * and rssi entries into the row's text views.
 */
package app.scan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelberen.band.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceAdapter extends RecyclerView.Adapter {
    public Context context;
    /**
     * Each map uses the keys device_name, device_mac, device_rssi and device_bt.
     */
    public List<HashMap<String, String>> devices = new ArrayList<>();
    public DeviceClickListener listener;

    public DeviceAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        final TextView tv_device_name = holder.itemView.findViewById(R.id.device_name);
        final TextView tv_device_mac = holder.itemView.findViewById(R.id.device_mac);
        TextView tv_device_rssi = holder.itemView.findViewById(R.id.device_rssi);
        tv_device_name.setText(devices.get(position).get("device_name"));
        tv_device_mac.setText(devices.get(position).get("device_mac"));
        tv_device_rssi.setText(devices.get(position).get("device_rssi"));

        // The tap reads devices at click time using the position from bind time, so the list and
        // the adapter's notifications must stay in step. The mac comes from the row's text, which
        // holds device_mac.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDeviceClick(tv_device_mac.getText().toString(), devices.get(position).get("device_bt"));
            }
        });
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.item_scan_devices, null, false);
        return new DeviceViewHolder(itemView);
    }
}
