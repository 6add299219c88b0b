/*
 * Shows configuration rows in a RecyclerView: the server URL, and the device IMEI when phone
 * permission is granted. onCreateView inflates the layout, and wireView() sets up the list's
 * layout manager and dividers. selected() rebuilds the shared items list through setListItems()
 * and attaches a new ConfigItemAdapter over it. No adapter is set in onCreateView, so the list
 * shows no rows until selected() runs.
 */
package com.fenvilix.core.multidevice.features.health.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.core.multidevice.common.ui.decorators.TopAndBottomDivider;
import com.fenvilix.core.multidevice.features.health.ConfigItemDto;
import com.fenvilix.core.multidevice.features.health.adapters.ConfigItemAdapter;
import com.fenvilix.faultcheck.generic.R;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class ConfigInfoFragment extends PlayerBaseFragment
{

    View view;
    RecyclerView recyclerView;
    /**
     * setListItems() appends to this list and the adapter reads it by position.
     */
    List<ConfigItemDto> items = new ArrayList<>();


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.config_info_fragment, container, false);
        wireView();
        // The list is created after wireView(), and selected() fills it; each call to selected()
        // clears it first, so repeated selection does not repeat rows.
        items = new ArrayList<>();

        return view;
    }


    /**
     * Needs context to be set, because both the layout manager and the divider are built from it.
     */
    private void wireView()
    {
        recyclerView = view.findViewById(R.id.configRecyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new TopAndBottomDivider(context));
    }

    public void selected()
    {
        super.selected();
        items.clear();
        setListItems();

        // The rows are rebuilt even before the view exists; only attaching the adapter waits for
        // onCreateView.
        if (view == null || recyclerView == null)
            return;

        // A new adapter is attached on each selection instead of notifying the old one of changes.
        ConfigItemAdapter adapter = new ConfigItemAdapter(items);
        recyclerView.setAdapter(adapter);
    }

    protected void setListItems()
    {
        String what = context.getResources().getString(com.fenvilix.healthchecker.R.string.common__server_url);
        // An empty resource leaves out the Server URL row.
        if (!TextUtils.isEmpty(what))
        {
            ConfigItemDto dto = new ConfigItemDto();
            dto.setTitle("Server URL");
            dto.setValue(what);
            items.add(dto);
        }

        if (PermissionHelper.hasPermission(context, UserPermission.PHONE))
        {
        	String hardcodedImei = context.getResources().getString(R.string.test_imei);
        	// The fallback keeps an empty test_imei from matching an empty device id below.
        	if (TextUtils.isEmpty(hardcodedImei))
        		hardcodedImei = "no hardcoded imei";

            ConfigItemDto dto = new ConfigItemDto();
            dto.setTitle(context.getString(com.fenvilix.R.string.common__imei));
            String currentImei = DeviceUtils.getDeviceId(context);
            // The match ignores case, so if test_imei is "ABC" and the device reports "abc", the
            // row shows "ABC (Hardcoded)".
            if (currentImei.equalsIgnoreCase(hardcodedImei))
            	dto.setValue(hardcodedImei + " (Hardcoded)");
            else
            	dto.setValue(currentImei);
            items.add(dto);
        }
    }



}
