/*
 * Shows a list of images loaded from app assets by path, with one row marked as picked. Each bind
 * decodes the asset, lets the DialBuilder at the same index draw over it when layouts is set, and
 * wires a tap that reports the position to the ItemSelectListener and moves the single marker.
 * selectedPosition and selectedView together track the pick, so a rebind restores the marker on
 * the right row.
 */
package app.dial;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.watchface.dial.DialBuilder;

import com.pelberen.band.R;

import java.io.InputStream;
import java.util.List;

public class AssetImageAdapter extends RecyclerView.Adapter {
    public Context context;
    public List<String> paths;
    /**
     * Optional; when set, it must have an entry for every index of paths.
     */
    public List<DialBuilder> layouts;
    public ItemSelectListener listener;
    /**
     * The marker shown for the current pick. The bind of the picked row claims it; row 0 is
     * picked until a tap picks another.
     */
    public View selectedView;
    /**
     * Starts at 0, so the first row shows as picked before any tap.
     */
    public int selectedPosition;

    public AssetImageAdapter(Context context, List<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public int getItemCount() {
        if (paths == null) {
            return 0;
        }
        return paths.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        ImageView imageView = holder.itemView.findViewById(R.id.item_image);
        View rowMarker = holder.itemView.findViewById(R.id.item_select);

        // A recycled holder may still show the marker of the row it held before.
        if (position == selectedPosition) {
            selectedView = rowMarker;
            selectedView.setVisibility(View.VISIBLE);
        } else {
            rowMarker.setVisibility(View.GONE);
        }

        try {
            InputStream stream = context.getAssets().open(paths.get(position));
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            // Without layouts, the decoded bitmap is shown as it is.
            if (layouts != null) {
                bitmap = layouts.get(position).drawItems(bitmap);
            }
            imageView.setImageBitmap(bitmap);
            imageView.setOnClickListener(v -> {
                // The listener is told first and receives the position boxed as an Integer.
                if (listener != null) {
                    listener.onSelected(position);
                }
                if (selectedView != null) {
                    selectedView.setVisibility(View.GONE);
                }
                selectedView = rowMarker;
                selectedPosition = position;
                selectedView.setVisibility(View.VISIBLE);
            });


        } catch (Exception e) {
            // A missing asset or a decode error is logged, and setImageBitmap is skipped for this
            // row.
            e.printStackTrace();
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_asset_image, null, false);
        return new AssetViewHolder(itemView);
    }
}
