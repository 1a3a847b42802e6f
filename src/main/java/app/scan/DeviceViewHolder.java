/*
 * Plain holder for a scan row; DeviceAdapter finds its text views by id on each bind.
 */
package app.scan;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class DeviceViewHolder extends RecyclerView.ViewHolder {
    public DeviceViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
