/*
 * Lets the user pick a region and, where a region offers several providers, a provider. initViews
 * reads the provider JSON from settings when the feature is TRADE_UP. It builds a sorted,
 * deduplicated list of country display names with a prompt at index 0, then wires up the region
 * spinner, the provider autocomplete field, the help icons and the continue button. Choices live
 * in the player's scratch pad under REGION_SELECTED and TRADE_PROVIDER_ID. Continue opens a
 * confirmation dialog whose Yes writes the provider id to settings and completes navigation.
 * selected() rebuilds the provider views from the stored region.
 */
package com.fenvilix.features.provider;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenvilix.R;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.webservices.core.dto.provider.CountryCodeUtils;
import com.fenvilix.framework.webservices.core.dto.provider.ProviderDto;
import com.fenvilix.framework.webservices.core.dto.provider.RegionDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class ProvidersFragment extends PlayerBaseFragment {

    /**
     * Country display names backing the spinner. Index 0 is always the "select country" prompt,
     * inserted after sorting.
     */
    List<RegionDTO> regions = new ArrayList<>();
    /**
     * Provider names for the region currently selected, replaced by each updateProviderNames call.
     * submitSelection uses its only entry when it holds exactly one.
     */
    List<String> providerNames = new ArrayList<>();
    ArrayAdapter providerAdapter;
    Spinner regionSpinner;
    MultiAutoCompleteTextView providerTextView;
    TextView titleTextView;
    /**
     * Stays null unless the feature type is TRADE_UP and settings hold a non-empty provider
     * string.
     */
    List<ProviderDto> providers;
    ImageView providerImageView;
    /**
     * True once two providers share a region code. Together with singleCountryProvider, it decides
     * whether the autocomplete field gets an adapter at all.
     */
    boolean hasDuplicateRegion;
    View rootView;
    /**
     * Maps region code to the last provider name seen for it. Here it serves only to detect a
     * repeated region.
     */
    Hashtable<String, String> regionProviders = new Hashtable<>();
    Button continueButton;
    TextView autoCompleteLabel;
    /**
     * Starts at -1 so no dropdown row is highlighted until the spinner reports a selection.
     */
    int selectedRegionPosition = -1;
    private final String providerIdKey = "TRADE_PROVIDER_ID";
    private final String regionKey = "REGION_SELECTED";
    /**
     * False until initViews reads the boolean resource, which happens after the spinner listener
     * is registered.
     */
    boolean singleCountryProvider;

    public ProvidersFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_provider_details, container, false);
        this.initViews(rootView);
        return rootView;
    }

    /**
     * Build the list of providers. Populate the actual list of providers used for filtering for the user.
     */
    private void initViews(View view) {

        continueButton = (Button) view.findViewById(R.id.continue_button);

        // Continue stays disabled until a region with at most one provider, or a provider from the
        // list, has been chosen.
        disableContinue();

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A stored provider id leads to the confirmation that names both the provider and
                // the country. Otherwise only the country is confirmed.
                if (getPlayer().getScratchPad().get(providerIdKey) != null) {
                    Log.d("ProvidersFragment", "DIALOG_TYPE_PROVIDER_CONFIRM");
                    showDialog("DIALOG_TYPE_PROVIDER_CONFIRM");
                } else {
                    Log.d("ProvidersFragment", "DIALOG_TYPE_REGION_CONFIRM");
                    showDialog("DIALOG_TYPE_REGION_CONFIRM");
                }
            }
        });

        regionSpinner = (Spinner) view.findViewById(R.id.regionSpinner);

        providerImageView = (ImageView) view.findViewById(R.id.providerImageView);

        autoCompleteLabel = (TextView) view.findViewById(R.id.autoCompleteLabelTextView);

        titleTextView = (TextView) view.findViewById(R.id.titleTextView);

        final ISettings settings = Hub.getSettings(context);
        String featureType = getArguments().getString("FEATURE_TYPE");
        final boolean showHints = context.getResources().getBoolean(R.bool.show_hints_on_complete_match);

        // Any other feature type leaves providers null, so only the prompt is shown in the
        // spinner.
        if (featureType.equals("TRADE_UP") && !TextUtils.isEmpty(settings.getTradeProviders())) {
            String providerStr = settings.getTradeProviders();
            Gson gson = new Gson();
            ProviderList providerList = gson.fromJson(providerStr, ProviderList.class);
            providers = providerList.getData();
        }

        // Build the sorted list of regions from the providers
        if (providers != null && !providers.isEmpty()) {
            Log.d("ProvidersFragment", "ProvidersList size: " + providers.size());
            for (ProviderDto provider : providers) {
                String region = provider.getRegion();
                Log.d("ProvidersFragment", "Provider region: " + region);

                String name = provider.getName();
                Log.d("ProvidersFragment", "Provider name: " + name);

                // Detects repeated region codes before the put overwrites the earlier name.
                if (regionProviders.containsKey(region)) {
                    Log.d("ProvidersFragment", "Region key already exists: " + region);
                    hasDuplicateRegion = true;
                }
                regionProviders.put(region, name);

                // A Locale with an empty language and a region code yields that country's name in
                // the default locale. For example, "FR" gives "France" under an English locale.
                // Deduplication then depends on RegionDTO equality.
                Locale locale = new Locale("", region);
                RegionDTO regionDTO = new RegionDTO(locale.getDisplayCountry(), "");
                if (!regions.contains(regionDTO)) {
                    regions.add(regionDTO);
                }
            }
            // Sorts by display name using case-sensitive String.compareTo. The sort runs before
            // the prompt is added, so the prompt is not moved.
            Collections.sort(regions, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareRegions((RegionDTO) o1, (RegionDTO) o2);
                }

                public int compareRegions(RegionDTO r1, RegionDTO r2) {
                    return r1.getRegion().compareTo(r2.getRegion());
                }
            });

        } else {
            Log.e("ProvidersFragment", "ProvidersList is null");
        }
        // Added even when no providers were loaded, so the spinner always has at least this one
        // entry.
        regions.add(0, new RegionDTO(context.getString(R.string.common__country_select), ""));

        // Use a custom arrayadapter to allow changing text color
        final ArrayAdapter<RegionDTO> regionAdapter = new ArrayAdapter<RegionDTO>(context, R.layout.spinner_item, regions) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View row = inflater.inflate(android.R.layout.simple_spinner_item, null);
                TextView tv = (TextView) row.findViewById(android.R.id.text1);
                if (position == 0)
                    tv.setTextColor(getResources().getColor(R.color.provider_field_label_color));
                else
                    tv.setTextColor(getResources().getColor(R.color.provider_field_user_entered_text_color));
                final RegionDTO region = regions.get(position);
                tv.setText(region.getRegion());
                tv.setTextSize(16);

                return row;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, null, parent);
                // Compares against the position the listener last recorded, so the current choice
                // is shaded in the open dropdown.
                if (position == selectedRegionPosition) {
                    // Highlight selected item
                    v.setBackgroundColor(getResources().getColor(R.color.provider_background_color));
                } else {
                    // Keep white background
                    v.setBackgroundColor(Color.WHITE);
                }
                return v;
            }

            @Override
            public boolean isEnabled(int position) {
                // Disables the prompt row so it cannot be chosen from the dropdown.
                return position == 0 ? false : true;
            }
        };
        regionAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        regionSpinner.setAdapter(regionAdapter);
        regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Recorded even for position 0, but the prompt changes nothing else.
                selectedRegionPosition = position;
                // Get the selected region
                if (position > 0) {
                    RegionDTO selectedRegion = regionAdapter.getItem(position);
                    Log.d("ProvidersFragment", "Set " + regionKey + ": " + selectedRegion.getRegion());
                    // Stores the display name, not the region code. selected() and
                    // updateProviderNames therefore receive a display name.
                    getPlayer().getScratchPad().put(regionKey, selectedRegion.getRegion());

                    // Rebuild the provider names for the selected region
                    providerNames = updateProviderNames(selectedRegion.getRegion());

                    // If we have less than 2 providers for a region
                    if (providerNames.size() < 2 && !singleCountryProvider) {
                        enableContinue();
                    } else {
                        disableContinue();
                    }
                    String autoCompleteLabelText = getString(R.string.common__providers_mobile_text);
                    // The label text may carry a %1$s placeholder. When it does, the region name
                    // is filled in.
                    if (autoCompleteLabelText.contains("%1$s")) {
                        autoCompleteLabel.setText(String.format(autoCompleteLabelText, selectedRegion.getRegion()));
                    } else {
                        autoCompleteLabel.setText(autoCompleteLabelText);
                    }

                    // If the text entered is not empty
                    if (!TextUtils.isEmpty(providerTextView.getText())) {
                        // Clears a provider typed or chosen for the previous region.
                        providerTextView.setText("");
                        getPlayer().getScratchPad().removeKey(providerIdKey);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Preselect the region from the SIM country, if known
        selectRegionFromSim(regions, regionSpinner);

        ImageView regionImageView = (ImageView) view.findViewById(R.id.regionImageView);
        regionImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog("DIALOG_TYPE_REGION");
            }
        });

        // Provider name auto-selection

        providerImageView = (ImageView) view.findViewById(R.id.providerImageView);
        providerImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog("DIALOG_TYPE_PROVIDER");
            }
        });

        providerTextView = (MultiAutoCompleteTextView) view.findViewById(R.id.providerMultiAutoTextView);

        // Read here, after the spinner listener and the SIM preselection have been set up, and
        // before the autocomplete is configured.
        singleCountryProvider = context.getResources().getBoolean(R.bool.show_single_country_and_provider);

        Log.d("ProvidersFragment", "singleCountryProvider: " + singleCountryProvider);

        // The autocomplete field gets an adapter only when some region has several providers or
        // single-country mode is on. Otherwise providerAdapter stays null and updateProviderNames
        // skips refreshing it.
        if (hasDuplicateRegion || singleCountryProvider) {
            providerAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, providerNames);

            // Suggestions start after a single typed character.
            providerTextView.setThreshold(1);

            providerTextView.setAdapter(providerAdapter);

            // Completes each space-separated word separately.
            providerTextView.setTokenizer(new SpaceTokenizer());

            // Set the color of the dropdown box containing the item list
            providerTextView.setDropDownBackgroundResource(R.color.Background);

            providerTextView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Only matching must be shown
                    if (showHints) {
                        providerTextView.dismissDropDown();
                    } else {
                        titleTextView.setVisibility(View.GONE);
                        providerTextView.showDropDown();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Only matching must be shown
                    if (showHints) {
                        // The comparison is an exact, case-insensitive match against the whole
                        // field text, so a partial name keeps the dropdown closed.
                        if (containsProviderName(s.toString())) {
                            providerTextView.showDropDown();
                        } else {
                            providerTextView.dismissDropDown();
                        }
                    }
                }
            });
            providerTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Ignore invalid positions
                    if (position < 0) {
                        return;
                    }
                    // The provider's name is itself used as the provider id that gets stored and
                    // later saved to settings.
                    String providerId = (String) providerTextView.getAdapter().getItem(position);
                    Log.d("ProvidersFragment", "submit() providerId: " + providerId);
                    getPlayer().getScratchPad().put(providerIdKey, providerId);
                    // Overwrites everything from the start of the field to the cursor, so the
                    // field holds just the chosen name.
                    providerTextView.getText().replace(0, providerTextView.getSelectionEnd(), providerId);

                    // Enable continue and show the title once a region is selected
                    if (regionSpinner.getSelectedItemPosition() > 0) {
                        enableContinue();
                        titleTextView.setVisibility(View.VISIBLE);
                    }
                    // Hide soft keypad
                    toggleKeyboard();
                }
            });
        }
        // Provider views start hidden. updateProviderNames shows them once a region has several
        // providers or single-country mode is on.
        setViewsVisible(false);
    }

    /**
     * Shows or hides the provider field, its label and its help icon together.
     */
    private void setViewsVisible(boolean isVisible) {
        if (isVisible) {
            providerTextView.setVisibility(View.VISIBLE);
            autoCompleteLabel.setVisibility(View.VISIBLE);
            providerImageView.setVisibility(View.VISIBLE);
        } else {
            providerTextView.setVisibility(View.GONE);
            autoCompleteLabel.setVisibility(View.GONE);
            providerImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Collects the provider names of the given region and updates the provider views.
     */
    private List<String> updateProviderNames(String region) {
        // The region argument is a display name taken from the spinner or the scratch pad.
        Locale selectedRegionLocale = new Locale("", region);
        providerNames = new ArrayList<>();
        for (ProviderDto provider : providers) {
            Locale locale = new Locale("", provider.getRegion());
            // The first test reads both values as region codes and compares their display names.
            // The second compares the argument directly with the provider's display name, which is
            // the form the spinner stores.
            if (locale.getDisplayCountry().equalsIgnoreCase(selectedRegionLocale.getDisplayCountry()) || region.equalsIgnoreCase(locale.getDisplayCountry())) {
                String providerName = provider.getName();
                providerNames.add(providerName);
            }
        }
        // If 1 or less providers for a region and the single country/provider flag is off
        if (providerNames.size() <= 1 && !singleCountryProvider) {
            autoCompleteLabel.setVisibility(View.GONE);
            providerImageView.setVisibility(View.GONE);
            providerTextView.setVisibility(View.GONE);
        } else {
            // Restores all three provider views if an earlier region had hidden them.
            if (providerTextView.getVisibility() == View.GONE) {
                providerTextView.setVisibility(View.VISIBLE);
                autoCompleteLabel.setVisibility(View.VISIBLE);
                providerImageView.setVisibility(View.VISIBLE);
            }
            if (providerAdapter != null) {
                providerAdapter.clear();
                providerAdapter.addAll(providerNames);
                providerAdapter.notifyDataSetChanged();
            }
        }
        return providerNames;
    }

    private void submitSelection() {
        String providerId = null;
        // With exactly one name for the region, that name is used. With zero or several, the value
        // picked in the autocomplete is read from the scratch pad, and it is null if nothing was
        // stored.
        if (providerNames != null && providerNames.size() == 1) {
            providerId = providerNames.get(0);
        } else {
            providerId = (String) getScratchPad().get(providerIdKey);
        }
        Log.d("ProvidersFragment", "submit() providerId: " + providerId);
        Hub.getSettings(context).setTradeProviderId(providerId);
        // Completes this page only after the provider id has been written to settings.
        getPlayer().nav().complete();
    }

    private void disableContinue() {
        continueButton.setEnabled(false);
    }

    private void enableContinue() {
        continueButton.setEnabled(true);
    }

    /**
     * Display the appropriate dialogs based on the type of dialog specified.
     */
    private void showDialog(String dialogId) {
        String title;
        String message;

        // Any id besides the three named here, such as DIALOG_TYPE_PROVIDER, gets the provider
        // help text.
        if (dialogId.equals("DIALOG_TYPE_REGION")) {
            title = context.getString(R.string.common__location_important);
            message = context.getString(R.string.common__providers_region_dialog_text);
        } else if (dialogId.equals("DIALOG_TYPE_REGION_CONFIRM")) {
            title = context.getString(R.string.common__are_you_sure);
            // The country shown is the text of the spinner's selected item.
            message = String.format(context.getString(R.string.common__country_confirmation), regionSpinner.getSelectedItem().toString());
        } else if (dialogId.equals("DIALOG_TYPE_PROVIDER_CONFIRM")) {
            title = context.getString(R.string.common__are_you_sure);
            message = String.format(context.getString(R.string.common__country_provider_confirmation), providerTextView.getText().toString(), regionSpinner.getSelectedItem().toString());
        } else {
            title = context.getString(R.string.common__what_is_provider);
            message = context.getString(R.string.common__providers_mobile_dialog_text);
        }

        AlertDialog alertDialog;
        // Help dialogs get only an OK button with no action. Confirmation dialogs submit on Yes
        // and just close on Cancel. None of them can be dismissed by tapping outside.
        if (!dialogId.equals("DIALOG_TYPE_REGION_CONFIRM") && !dialogId.equals("DIALOG_TYPE_PROVIDER_CONFIRM")) {
            alertDialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(context.getText(R.string.common__ok), null)
                    .create();
        } else {
            alertDialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.common__yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submitSelection();
                        }
                    })
                    .setNegativeButton(context.getText(R.string.common__cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .create();
        }
        alertDialog.show();
    }

    /**
     * If the country of the SIM is known, select the matching region in the spinner.
     */
    private void selectRegionFromSim(List<RegionDTO> regions, Spinner spinner) {
        // Uses the SIM's ISO country to preselect a region. If the manager, the SIM country or the
        // phone code is missing, nothing is selected.
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        if (telephonyManager != null) {
            String simCountry = telephonyManager.getSimCountryIso();
            if (!TextUtils.isEmpty(simCountry)) {
                String countryCode = CountryCodeUtils.getPhone(simCountry);
                if (!TextUtils.isEmpty(countryCode)) {
                    // Each entry must look like "Name (code)", with a '(' after at least one
                    // character and a ')' after it, or substring throws. For example, "Abc (12)"
                    // gives the name "Abc" and the code "12", and the character just before '(' is
                    // dropped.
                    String[] items = context.getResources().getStringArray(R.array.common__countries);
                    String need = "";
                    for (String i : items) {
                        String item = i;
                        int left = item.indexOf('(');
                        int right = item.indexOf(')');
                        String pre = item.substring(0, left - 1);
                        need = pre;
                        String idp = item.substring(left + 1, right);
                        if (idp.contentEquals(countryCode)) {
                            break;
                        }
                    }
                    // Selects the first region whose display name equals that name exactly.
                    // setSelection then runs the spinner listener, just as a user choice would.
                    for (int i = 0; i < regions.size(); ++i) {
                        if (regions.get(i).getRegion().contentEquals(need)) {
                            spinner.setSelection(i);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void selected() {
        super.selected();

        final String region = (String) getPlayer().getScratchPad().get(regionKey);

        if (region != null) {
            providerNames = updateProviderNames(region);

            final String autoCompleteLabelText = getString(R.string.common__providers_mobile_text);

            if (autoCompleteLabelText.contains("%1$s")) {
                autoCompleteLabel.setText(String.format(autoCompleteLabelText, region));
            } else {
                autoCompleteLabel.setText(autoCompleteLabelText);
            }

            showKeyboard();
        }
    }

    private void showKeyboard() {
        // Posted to the layout's message queue so the toggle runs after the current UI work and
        // targets the provider field's window.
        rootView.findViewById(R.id.constraintLayout).post(new Runnable() {
            @Override
            public void run() {
                // Show keyboard
                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

                inputMethodManager.toggleSoftInputFromWindow(
                        providerTextView.getApplicationWindowToken(),
                        InputMethodManager.SHOW_FORCED, 0);
                providerTextView.setFocusable(true);
            }
        });
    }

    /**
     * Toggles rather than hides, so it closes the keyboard only if it is open, as it is after a
     * pick from the list.
     */
    private void toggleKeyboard() {
        // hide keyboard
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, 0);
    }

    /**
     * Returns false when providerNames is null or when no name equals the input, ignoring case.
     */
    private boolean containsProviderName(String providerName) {
        if (providerNames != null) {
            for (String name : providerNames) {
                if (name.equalsIgnoreCase(providerName)) {
                    return true;
                }
            }
        }
        return false;
    }

}
