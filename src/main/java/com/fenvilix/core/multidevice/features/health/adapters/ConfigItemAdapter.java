package com.fenvilix.core.multidevice.features.health.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilix.core.multidevice.features.health.ConfigItemDto;
import com.fenvilix.faultcheck.generic.R;

import java.util.List;

public class ConfigItemAdapter extends RecyclerView.Adapter<ConfigItemAdapter.ConfigItemViewHolder>
{
    /**
     * The list is held by reference, not copied, so later changes to it show up only after the
     * adapter is notified or replaced.
     */
    List<ConfigItemDto> configItems;


    /**
    *This class serves as an adapter and ViewHolder for the RecyclerView which displays configuration values i.e the server URL and the Phone IMEI
    *
    */
    public ConfigItemAdapter(List<ConfigItemDto> configItems)
    {
        this.configItems = configItems;
    }

	/**
	*Inflates the view and returns an ItemViewHolder object
	*
	*/
    public ConfigItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // The false flag leaves attaching to the RecyclerView, which adds the row itself; passing
        // parent keeps the row's layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.config_row_item, parent, false);

        return new ConfigItemViewHolder(view);
    }

	/**
	*This function Binds the data from the List<ConfigItemDto> to every TextView
	*
	*/
    public void onBindViewHolder(ConfigItemViewHolder holder, int position)
    {
        // The position always lies below getItemCount(), so get() stays in range while the list is
        // not changed between count and bind.
        holder.title.setText(configItems.get(position).getTitle());
        holder.value.setText(configItems.get(position).getValue());
    }

	/**
	*Returns the number of rows in the RecyclerView
	*
	*/
    public int getItemCount()
    {
        return configItems.size();
    }


    public static class ConfigItemViewHolder extends RecyclerView.ViewHolder
    {
        TextView title;
        TextView value;

		/**
		*Binds the local variables to the views found by searching for them id
		*
		*/
        public ConfigItemViewHolder(View view)
        {
            super(view);

            // Both ids must exist in config_row_item, or the fields stay null and binding fails.
            title = view.findViewById(R.id.title_text);
            value = view.findViewById(R.id.info_text);
        }
    }


}
