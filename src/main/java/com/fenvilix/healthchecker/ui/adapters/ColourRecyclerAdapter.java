/*
 * Lists a device model's colour options as buttons and reports the tapped position. Each label
 * comes from a string resource looked up by the option's key, with the option's own name as the
 * fallback when no such resource exists. The click listener must be set before rows are created,
 * because a holder attaches it only if it is already present.
 */
package com.fenvilix.healthchecker.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenvilix.framework.webservices.core.dto.ModelColourOption;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.session.callbacks.ItemClickListener;

import java.util.List;

public class ColourRecyclerAdapter extends RecyclerView.Adapter<ColourRecyclerAdapter.ColourViewHolder> {

    private List<ModelColourOption> modelColourOptions;
    private ItemClickListener itemClickListener;
    private Context context;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public ColourRecyclerAdapter(Context context, List<ModelColourOption> modelColourOptions) {
        this.modelColourOptions = modelColourOptions;
        this.context = context;
    }

    @Override
    public ColourViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.device_colour_row_view, parent, false);

        return new ColourViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ColourViewHolder holder, final int position) {
        final String KEY_PREFIX = "common__device_color_";

        // The resource is resolved by name at bind time: for a key k it looks up a string named
        // common__device_color_k in the app's package. getIdentifier returns 0 when no such
        // resource exists, which selects the fallback.
        int id = context.getResources().getIdentifier(KEY_PREFIX.concat(modelColourOptions.get(position).getKey()), "string", context.getApplicationInfo().packageName);
        if (id > 0) {
            holder.button.setText(context.getString(id));
        } else {
            holder.button.setText(modelColourOptions.get(position).getName());
        }
    }

    @Override
    public int getItemCount() {
        return modelColourOptions.size();
    }

    class ColourViewHolder extends RecyclerView.ViewHolder {
        Button button;

        public ColourViewHolder(View view) {
            super(view);

            button = view.findViewById(R.id.colourButton);
            // Checked once, when the holder is created: holders created before
            // setItemClickListener get no click handler, even after a listener is set.
            if (button != null && itemClickListener != null) {
                button.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The position is read at click time, so a recycled holder reports
                                // the row it currently shows.
                                itemClickListener.onItemClicked(getAdapterPosition());
                            }
                        }
                );
            }
        }
    }
}
