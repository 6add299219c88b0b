/*
 * Screen where the user picks a country prefix and types a phone number before a verification code
 * is requested. It fills a spinner with countries sorted by name and preselects a prefix from the
 * SIM country, then from previously saved numbers. Every prefix and text change is pushed into the
 * activity-scoped PhoneValidationViewModel. Next checks the input locally, then asks the view
 * model to submit. The resulting ValidationStatus events drive a progress dialog, error dialogs
 * and navigation.
 */
package com.fenvilix.phonevalidation.ui;

import android.app.ProgressDialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvilix.framework.webservices.core.dto.provider.CountryCodeUtils;
import com.fenvilix.framework.webservices.retrofit.ErrorResponse;
import com.fenvilix.phonevalidation.R;
import com.fenvilix.phonevalidation.model.CountryDTO;
import com.fenvilix.phonevalidation.model.Event;
import com.fenvilix.phonevalidation.model.PhoneValidationViewModel;
import com.fenvilix.phonevalidation.model.ValidationStatus;
import com.fenvilix.phonevalidation.ui.utils.Alerts;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PhoneNumEntryFragment extends PhoneValidationBaseFragment {

    private View view;
    private EditText phoneNumberTxt;

    private ProgressDialog progressDialog;

    private List<CountryDTO> countries;

    private PhoneValidationViewModel mViewModel;

    private Button nextBtn;
    private Spinner countrySpinner;

    /**
     * Handles each status event once; it ignores null events, events while the fragment is not
     * selected, and events already handled or without a status.
     */
    private Observer<Event<ValidationStatus>> validationStatusObserver = new Observer<Event<ValidationStatus>>() {
        @Override
        public void onChanged(Event<ValidationStatus> event) {
            if(event == null || !isSelected()){
                return;
            }

            ValidationStatus content = event.getContentIfNotHandled();

            if(content == null || TextUtils.isEmpty(content.getCurrentStatus())){
                return;
            }

            // Any open dialog is closed first, so a new WEBCALL_IN_PROGRESS replaces rather than
            // stacks dialogs, and every final status hides it.
            if(progressDialog != null){
                progressDialog.dismiss();
            }

            switch (content.getCurrentStatus()){
                case "CODE_VALIDATED":
                    // The server accepted the number without a code, so the flow is completed
                    // directly instead of moving to the next step.
                    getPlayer().nav().complete();
                    break;
                case "CODE_REQUESTED":
                    getPlayer().nav().goNext();
                    break;
                case "WEBCALL_IN_PROGRESS":
                    progressDialog = ProgressDialog.show(getActivity(), "", context.getString(R.string.common__please_wait), true);
                    break;
                case "ERROR":
                    // An ERROR without a RetrofitError only closes the dialog and shows nothing.
                    if(content.getRetrofitError() != null){
                        String error = ErrorResponse.getDefaultErrorString(context, content.getRetrofitError().getKind());
                        Alerts.showErrorDialog(getActivity(), error);
                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.phone_number_fragment, container, false);

        // Scoped to the activity, so the same view model and status LiveData are shared with any
        // other fragment of that activity.
        mViewModel = ViewModelProviders.of(getActivity()).get(PhoneValidationViewModel.class);
        // The fragment is the lifecycle owner, so updates stop once it is destroyed.
        mViewModel.phoneNumValidationStatus.observe(this, validationStatusObserver);

        countries = CountryDTO.createCountryList(context.getResources().getStringArray(R.array.common__countries));

        // Touching empty space hides the soft keyboard; returning true consumes the touch.
        view.findViewById(R.id.root_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                VerifyCodeFragment.hideKeyboard(view, context);
                return true;
            }
        });

        Button skipButton = (Button) view.findViewById(R.id.skip_button);
        if (skipButton != null) {
            if(!skipOptionAllowed()){
                skipButton.setVisibility(View.GONE);
            }else {
                skipButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getPlayer().nav().cancel();
                    }
                });
            }
        }

        nextBtn = (Button) view.findViewById(R.id.next_button);
        if (nextBtn != null) {
            nextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Submission happens only after local checks pass; the number and prefix reach
                    // the view model earlier, through the listeners below.
                    if (checkPhoneNumber()) {
                        mViewModel.submitPhoneNumberClicked();
                    }
                }
            });
        }

        phoneNumberTxt = (EditText) view.findViewById(R.id.phone_num_edittext);
        countrySpinner = (Spinner) view.findViewById(R.id.countrycode_spinner);

        phoneNumberTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Remove errors if any where from previous state
                TextInputLayout wrapper = (TextInputLayout) view.findViewById(R.id.phone_num_wrapper);
                if(wrapper != null){
                    wrapper.setErrorEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The view model always holds the current text, including an empty string; Next is
                // enabled only while the field is non-empty.
                mViewModel.setPhoneNumber(s.toString());

                // Only enable onNext if count exists
                if(phoneNumberTxt != null && !TextUtils.isEmpty(phoneNumberTxt.getText())){
                    if (nextBtn != null) {
                        nextBtn.setEnabled(true);
                    }
                }else if(nextBtn != null){
                    nextBtn.setEnabled(false);
                }
            }
        });

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                CountryDTO country = (CountryDTO) parent.getItemAtPosition(position);
                // An entry with an empty prefix leaves the previous prefix in the view model.
                if(!TextUtils.isEmpty(country.getPrefix())) {
                    mViewModel.setPrefix(country.getPrefix());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Order matters: autoSelectPrefix sorts countries and attaches the adapter, so the index
        // found by useExistingPhoneNumber matches the spinner rows, and its selection overrides
        // the SIM-based one.
        autoSelectPrefix();
        useExistingPhoneNumber();

        return view;
    }

    private void useExistingPhoneNumber(){
        // Same preferences file as PhoneValidationSettings; phoneNo is the key under which
        // PhoneNumberRepository saves the number.
        SharedPreferences settings = context.getSharedPreferences("SuperheroPrefsFile", Context.MODE_PRIVATE);
        String userEnteredPhoneNo = settings.getString("userEnteredPhoneNo", "");
        phoneNumberTxt.setText(userEnteredPhoneNo);

        // A leading 0 adds one character to the prefix length. Example: saved "+441234567890" (13)
        // and entered "01234567890" (11) give 13 - 11 + 1 = 3, so the prefix is "+44". Entered
        // "1234567890" (10) also gives 13 - 10 = 3.
        int phoneNumberLength = userEnteredPhoneNo.startsWith("0") ? 1 : 0;
        String devicePhoneNo = settings.getString("phoneNo", "");
        // Only a saved number longer than the entered one yields a prefix; otherwise the current
        // selection stays.
        if(devicePhoneNo.length() > userEnteredPhoneNo.length()) {
            String phonePrefix = devicePhoneNo.substring(0, devicePhoneNo.length() - userEnteredPhoneNo.length() + phoneNumberLength);

            int i = 0;
            for (CountryDTO dto : countries) {
                // Case-insensitive match; the first country with that prefix is selected and the
                // view model's prefix follows through onItemSelected, while no match leaves the
                // selection unchanged.
                if (dto.getPrefix().equalsIgnoreCase(phonePrefix)) {
                    countrySpinner.setSelection(i);
                    return;
                }
                i++;
            }
        }
    }

    private boolean checkPhoneNumber(){
        TextInputLayout wrapper = (TextInputLayout) view.findViewById(R.id.phone_num_wrapper);
        // The spinner's selected row is a TextView, used to show prefix errors.
        TextView errorText = (TextView)countrySpinner.getSelectedView();

        if(phoneNumberTxt != null){
            String phoneNum = phoneNumberTxt.getText().toString();
            // Fewer than four characters is rejected: "123" fails, "1234" passes.
            if(TextUtils.isEmpty(phoneNum) || phoneNum.length() < 4){ // Validate number has at least some numbers
                if (wrapper != null){
                    wrapper.setError(context.getString(R.string.registration__invalid_phone_no));
                }
                return false;
            }
        }

        // Taken from the view model, not the spinner, so it is the last non-empty prefix set by a
        // selection or by autoSelectPrefix.
        String prefixSelected = mViewModel.getPrefix();

        // Rejects an empty prefix, then any prefix not starting with "+" or "00": "+44" and "0044"
        // pass, "44" fails.
        if(countrySpinner != null){
            if(TextUtils.isEmpty(prefixSelected)){
                // Show error
                if(errorText != null) {
                    errorText.setError(getString(R.string.registration__no_prefix_error));
                }
                return false;
            }else if (!prefixSelected.startsWith("+") && !prefixSelected.startsWith("00")){
                // Show error
                if(errorText != null){
                    errorText.setError(getString(R.string.registration__invalid_prefix_error));
                }
                return false;
            }else{
                // Remove errors if any where from previous state
                wrapper.setErrorEnabled(false);
            }
        }else{
            return false;
        }

        return true;
    }

    private void autoSelectPrefix(){
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a TelephonyManager this returns before sorting and before attaching the adapter.
        if (tm == null)
            return;

        // Sort the countries by name
        Collections.sort(countries, new Comparator<CountryDTO>() {
            @Override
            public int compare(CountryDTO s1, CountryDTO s2) {
                // Sorts in place, so countries and the adapter rows share one order, which both
                // index-based selections rely on.
                return s1.getName().compareTo(s2.getName());
            }
        });

        // build an adapter with the country data
        // Use a custom adapter which populations the list with names and prefixes, but the selected item only displays prefix
        ArrayAdapter<CountryDTO> adapter = new ArrayAdapter<CountryDTO>(context, R.layout.spinner_item ,countries) {
            // The collapsed spinner shows only the prefix; dropdown rows use spinner_dropdown_item
            // with ArrayAdapter's default rendering.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if(convertView == null)
                    convertView = inflater.inflate(android.R.layout.simple_spinner_item, null);

                TextView textView = (TextView) convertView.findViewById(android.R.id.text1);

                if(textView == null)
                    return convertView;

                textView.setTextColor(getResources().getColor(R.color.black));
                textView.setText(countries.get(position).getPrefix());
                return convertView;
            }
        };
        // Layout for the dropdowns
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        countrySpinner.setAdapter(adapter);

        // An empty SIM country code leaves the spinner on its first row.
        String deviceCountryCode = tm.getSimCountryIso();
        if(TextUtils.isEmpty(deviceCountryCode)){
            return;
        }

        String phone = CountryCodeUtils.getPhone(deviceCountryCode);
        if (!TextUtils.isEmpty(phone)) {
            // Select the prefix
            for (int i = 0; i < countries.size(); i++){
              // The first country whose prefix equals the mapped prefix is chosen; the view model
              // is set directly, and setSelection(i, false) skips the animation.
              if(countries.get(i).getPrefix().contentEquals(phone)){
                  mViewModel.setPrefix(countries.get(i).getPrefix());
                  countrySpinner.setSelection(i, false);
                  return;
              }
            }
        }
    }
}
