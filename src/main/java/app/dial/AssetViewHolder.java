/*
 * Plain holder for an asset image row; AssetImageAdapter finds the image and marker views by id on
 * each bind.
 */
package app.dial;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class AssetViewHolder extends RecyclerView.ViewHolder {

    public AssetViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
