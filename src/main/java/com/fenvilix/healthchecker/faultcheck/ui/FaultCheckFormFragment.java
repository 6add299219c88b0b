/*
 * Runs a fault-report form inside a player screen. The user picks a fault code from a spinner,
 * which ticks the device tests that code lists, then enters a purchase date and a description and
 * submits. Fault codes come from FaultCheckPrefs; when none are cached, they are fetched through
 * FaultCodesWS behind a progress dialog, and the spinner is rebuilt when the received event
 * arrives. Submission runs validation, then a phone and location permission check that resumes in
 * onRequestPermissionsResult, then a face detector check for camera tests, IMEI capture and
 * FaultServicesController.raiseProgressAndReport. When the report-sent event reaches onEvent, the
 * ticked visible checkboxes become a TestSequencePlay ending in FaultCheckCompletion, or a
 * FaultCheckEvent is raised when none are ticked.
 */
package com.fenvilix.healthchecker.faultcheck.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.vision.face.FaceDetector;
import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.framework.dialog.ProgressDialog;
import com.fenvilix.framework.dialog.ProgressModalDialog;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.AnalyticsSender;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.device.HealthCheckDeviceIdentifier;
import com.fenvilix.healthchecker.device.NoPermissionException;
import com.fenvilix.healthchecker.faultcheck.plays.completion.FaultCheckCompletion;
import com.fenvilix.healthchecker.faultcheck.store.FaultCheckPrefs;
import com.fenvilix.healthchecker.faultcheck.webservices.FaultCodesWS;
import com.fenvilix.healthchecker.faultcheck.webservices.FaultServicesController;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.FaultCodeDTO;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestNameDTO;
import com.fenvilix.healthchecker.faultcheck.webservices.events.FaultCheckEvent;
import com.fenvilix.healthchecker.faultcheck.webservices.events.FaultReportEvent;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.ui.plays.TestSequencePlay;
import com.fenvilix.healthchecker.ui.plays.enums.TestType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Acts as the click listener for every test checkbox, and as the subscriber for the report-sent
 * event between onStart and onStop.
 */
public class FaultCheckFormFragment extends PlayerBaseFragment implements View.OnClickListener,FaultReportEvent.IFaultReportSentEvent {

    /**
     * Inflated layout that every view lookup goes through; it is null before onCreateView, which
     * enableTestCheckBoxes and setTestsChecked guard against.
     */
    private View rootView;
    private TextView spinnerLabel;
    private EditText purchaseDateInput;
    private EditText issueInput;
    /**
     * Holds only the always-denied permission snackbar from onRequestPermissionsResult, so
     * unSelected can dismiss it; the rationale snackbar stays local to showPermissionRationale.
     */
    private Snackbar snackbar;
    private FaultCheckPrefs faultCodeStore;
    /**
     * Colour for the spinner placeholder row; onCreateView replaces it with the purchase date
     * field's hint colour, so the placeholder looks like the other empty fields.
     */
    private int hintColor = Color.LTGRAY;
    /**
     * Maps test names from a fault code's test list to checkbox view IDs. Several names share one
     * checkbox: the four button tests all tick the same box.
     */
    private final Hashtable<String,Integer> testViewIds = new Hashtable<>();
    /**
     * Kept in a field so the listener can be unsubscribed when the view is rebuilt or the fragment
     * is destroyed.
     */
    private FaultCodesWS.IFaultCodesFailedEvent faultCodesFailedListener;

    public FaultCheckFormFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so fields such as faultCodesFailedListener
        // outlive a rebuilt view, and loadFaultCodes must replace the old listener.
        setRetainInstance(true);
    }

    /**
     * Callback for the report-sent event, which follows raiseProgressAndReport in
     * submitFaultCheck. It ignores events while the fragment is not selected, clears the progress
     * modal, then either plays the ticked tests or raises FaultCheckEvent.
     */
    @Override
    public void onEvent(Context context) {
        if(!isSelected()){
            return;
        }
        ProgressModalDialog.remove(getActivity().getSupportFragmentManager());

        if(!getSelectedTestTypes().isEmpty()) {
            // Example: ticking the touch and front camera boxes gives [DEVICE_TOUCH,
            // DEVICE_CAMERA_FRONT] in getSelectedTestTypes order, and FaultCheckCompletion
            // finishes the play.
            PlayerActivity.run(context,new TestSequencePlay(getSelectedTestTypes(), FaultCheckCompletion.class).getPlay(context));
        }else{
            FaultServicesController.getEvents(context).raiseEvent(FaultCheckEvent.class);
        }
    }

    /**
     * Shows an indefinite snackbar explaining why the permissions are needed. Its OK action
     * dismisses the snackbar and requests the permissions 400 ms later, which brings up the system
     * dialog and then onRequestPermissionsResult.
     */
    private static void showPermissionRationale(final Activity activity, String message, final UserPermission[] userPermissions, int snackbar_textColor) {
        final Snackbar snackbar = SnackBarProvider.createSnackBar(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE);

        View snackbarView = snackbar.getView();
        snackbar.setActionTextColor(snackbar_textColor);
        TextView textView = (TextView) snackbarView.findViewById(android.support.design.R.id.snackbar_text);
        if (textView != null) {
            // Allows up to seven lines so a long rationale message is not cut off at the default
            // line count.
            textView.setMaxLines(7);
        }
        snackbar.setAction(activity.getString(com.fenvilix.R.string.common__ok_upper), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
                // The request is posted with a delay, so it runs after the snackbar's dismissal
                // has started rather than inside the same click.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PermissionHelper.requestPermissions(activity, userPermissions);
                    }
                }, 400);
            }
        }).show();
    }

    /**
     * Entry point once validation passes. Phone and location must both be granted before
     * submitFaultCheck runs; otherwise the rationale snackbar starts the runtime request for both.
     */
    private void checkPermissionsAndProceed() {
        UserPermission[] userPermissions = UserPermission.builder().add(UserPermission.PHONE).add(UserPermission.LOCATION).build();
        
        if( PermissionHelper.hasPermission(context.getApplicationContext(), UserPermission.PHONE) && 
        		PermissionHelper.hasPermission(context.getApplicationContext(), UserPermission.LOCATION)) {
        	
        	//no need for a runtime request, phone and location permissions already granted
            submitFaultCheck();
            
        }else{
        	//need to request the phone and location permissions as they are not currently granted.
            showPermissionRationale(getPlayer().getActivity(), context.getApplicationContext().getString(R.string.health_checker__identify_device_permission), userPermissions,
                    getResources().getColor(R.color.snackbar_action_text_color));
        }
    }

    @Override
    public void selected() {
        // Listeners are attached on every selection, not once in onCreateView; calling it again
        // just sets the same listeners again.
        super.selected();
        attachTouchToHideKeyboard();
        enableTestCheckBoxes();

    }

    @Override
    public void unSelected() {
        super.unSelected();
        //Clear any visible snackbar
        if (snackbar != null ) {
            snackbar.dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribed only while started, so a report-sent event that arrives while stopped never
        // reaches onEvent.
        FaultServicesController.getEvents(context).subscribe(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        FaultServicesController.getEvents(context).unSubscribe(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (faultCodesFailedListener != null) {
            // Matches the subscription made in loadFaultCodes. The fault-codes-received listener
            // removes itself once it handles an event while added.
            Hub.getInstance(context).events().unSubscribe(faultCodesFailedListener);
        }
    }

    // Attempt to submit the fault to the web service
    private void submitFaultCheck() {
        //When facial tests requested, check we have a proper facial recognition library to use if necessary
        if (isTestChecked(R.id.cameraFrontTestCheckedTextView) || isTestChecked(R.id.cameraBackTestCheckedTextView)) {
            // check for facial recognition functionality on device
            if (!isFaceDetectorOperational()) {
                // Don't continue with faultcheck
                // Alert user that they have no facial recognition software on device
                AnalyticsSender.sendEvent(context,HealthAnalyticsEvent.FAULTCHECK_FACIAL_RECOGNITION_NOT_INSTALLED);
                // The dialog cannot be cancelled by back or an outside tap, so the user must close
                // the app or retry. Retry re-runs the whole check, so this repeats until the
                // detector reports operational or the user closes.
                new AlertDialog.Builder(getActivity(),R.style.AppCompatAlertDialogStyle)
                        .setTitle(context.getString(R.string.common__error))
                        .setIcon(R.drawable.ic_launcher)
                        .setCancelable(false)
                        .setMessage(context.getString(R.string.health_checker__facial_detection_library_not_installed))
                        .setNegativeButton(context.getString(R.string.common__close), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // clicked close, exit HealthChecker
                                getPlayer().nav().shutDown();
                            }
                        }).setPositiveButton(context.getString(R.string.common__retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // clicked retry, call fc again
                        submitFaultCheck();
                    }
                }).show();
                // Returning here skips IMEI capture, saving the description and sending the
                // report.
                return;
            }
        }

        //Capture and upload the IMEI before the faultcheck
        try {
            // A missing permission is only logged; the report still goes ahead without the upload.
            HealthCheckDeviceIdentifier.captureAndUploadIMEI(context);
        } catch (NoPermissionException e) {
            e.printStackTrace();
        }

        //submit fault code
        faultCodeStore.setFaultDesc( issueInput.getEditableText().toString() );
        AnalyticsSender.sendEvent(context,HealthAnalyticsEvent.FAULTCHECK_FAULT_CODE_SELECTED);
        // Sends the stored fault data to the web service; the outcome arrives later as the
        // report-sent event that onEvent handles.
        FaultServicesController.raiseProgressAndReport(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here. faultCodeStore must exist before loadFaultCodes and
        // setupFaultCodeSpinner read it, hintColor must be read before the spinner adapter draws,
        // and testViewIds must be filled before the spinner's selection listener ticks boxes.
        rootView = inflater.inflate(R.layout.faultcheck_form_fragment, container, false);

        faultCodeStore = new FaultCheckPrefs(context);

        // Load fault codes dropdown
        loadFaultCodes();
        DiagnosticsSettingsAdapter da = new DiagnosticsSettingsAdapter(context);
        // The crack test needs either the mirror test or the buddy setting. While hidden, its box
        // is skipped by isTestChecked and setTestsChecked, even if a fault code ticks it.
        if(!da.isMirrorTestEnabled() && !da.isBuddyEnabled()){
            // disable glass test, mirror and buddy not selected
            rootView.findViewById(R.id.glassTestCheckedTextView).setVisibility(View.GONE);
        }else {
            rootView.findViewById(R.id.glassTestCheckedTextView).setVisibility(View.VISIBLE);
        }

        AppCompatButton submitButton = (AppCompatButton) rootView.findViewById(R.id.submitButton);
        if (submitButton != null) {
            // Submit button is always enabled but validation displays warnings if rules are not met
            submitButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The && chain short-circuits, so only the first failing check shows its
                    // error. With no fault code and an empty description, just the spinner error
                    // appears until the next tap.
                    if (!(validateFaultCode() && validateIssueDescription() && validatePurchaseDate()))
                    {
                        ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.scrollLayout);
                        // Scrolls to the top of the form, whichever check failed.
                        scrollView.fullScroll(ScrollView.FOCUS_UP);
                    } else {
                        //send fault code report
                        checkPermissionsAndProceed();
                    }
                }
            });
        }

        purchaseDateInput = (EditText) rootView.findViewById(R.id.purchaseDateText);
        // Must run before setupFaultCodeSpinner, whose placeholder row uses this colour.
        hintColor = purchaseDateInput.getCurrentHintTextColor();
        spinnerLabel = (TextView)rootView.findViewById(R.id.spinnerLabelTextView);

        if (Build.VERSION.SDK_INT >= 21) {
            // setShowSoftInputOnFocus only exists from API 21; older devices rely on hideKeyboard
            // in the listeners below.
            purchaseDateInput.setShowSoftInputOnFocus(false);
        }
        purchaseDateInput.setTextIsSelectable(false);
        if (purchaseDateInput != null) {
            // Both listeners are needed. The first tap on an unfocused field only gives it focus,
            // which the focus listener catches; later taps on the already focused field arrive as
            // clicks.
            purchaseDateInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        hideKeyboard();
                        showDatePicker();
                    }
                }
            });
            // on click pop up the date picker
            purchaseDateInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    showDatePicker();
                }
            });
        }

        issueInput = (EditText) rootView.findViewById(R.id.issueText);

        // Filled before setupFaultCodeSpinner, because a spinner with a new adapter selects
        // position 0 on layout, which calls the selection listener that looks up checkboxes
        // through this map.
        mapTestViewIds();
        setupFaultCodeSpinner();

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only the first denied permission that cannot show a rationale (or the first permission
        // when both are granted) is handled, because of the break
        // at the end of this block. If both phone and location are granted by then, the submission
        // resumes; otherwise an app-info snackbar is shown for that one permission.
        for (String permission : permissions) {
            // shouldShowRequestPermissionRationale is false both when the permission is granted
            // and when the user chose not to be asked again, so this branch covers full grant and
            // permanent denial.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)
                    && (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED
                    || (PermissionHelper.hasPermission(context.getApplicationContext(), UserPermission.PHONE)
                    && PermissionHelper.hasPermission(context.getApplicationContext(), UserPermission.LOCATION)))) {

                if(PermissionHelper.hasPermission(context.getApplicationContext(), UserPermission.PHONE) && 
                		PermissionHelper.hasPermission(context.getApplicationContext(), UserPermission.LOCATION)){
                	submitFaultCheck();
                }
                //If Location is always denied, snackbar prompts user to go to app info page
                else if (permission.equals(UserPermission.LOCATION.getManifestPermission())) {
                    // Stored in the field so unSelected can dismiss it; tapping the snackbar body
                    // also dismisses it.
                    snackbar = PermissionHelper.permissionAlwaysDeniedSnackbar(getActivity(), UserPermission.LOCATION);
                    snackbar.setActionTextColor(getResources().getColor(R.color.snackbar_action_text_color));
                    snackbar.getView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            snackbar.dismiss();
                        }
                    });
                }
                
              //If Phone is always denied, snackbar prompts user to go to app info page
                else if (permission.equals(UserPermission.PHONE.getManifestPermission())) {
                    snackbar = PermissionHelper.permissionAlwaysDeniedSnackbar(getActivity(), UserPermission.PHONE);
                    snackbar.setActionTextColor(getResources().getColor(R.color.snackbar_action_text_color));
                    snackbar.getView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            snackbar.dismiss();
                        }
                    });
                }
               break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Builds a throwaway detector with all landmarks in accurate mode just to ask whether it is
     * operational, then releases it. Any exception while building counts as not operational, which
     * blocks the camera tests.
     */
    private boolean isFaceDetectorOperational(){
        boolean dependenciesAvailable = true;
        try
        {
            FaceDetector faceDetector = new FaceDetector.Builder(context)
                    .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                    .setMode(FaceDetector.ACCURATE_MODE)
                    .build();

            dependenciesAvailable = faceDetector.isOperational();
            faceDetector.release();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            dependenciesAvailable = false;
        }
        return dependenciesAvailable;
    }

    private void loadFaultCodes(){
        // This failure listener replaces the one from any earlier view creation. Its
        // isSelected and isAdded checks keep it quiet when the fragment is off screen or detached.
        if (faultCodesFailedListener != null) {
            Hub.getInstance(context).events().unSubscribe(faultCodesFailedListener);
        }
        // On failure the dialog offers retry, which clears the progress dialog and fetches again,
        // or exit, which shuts the player down. Events that arrive while the fragment is not
        // selected are only logged.
        faultCodesFailedListener = new FaultCodesWS.IFaultCodesFailedEvent(){
            @Override
            public void onEvent(Context context, String message) {
                Log.d("FaultCheck","FaultCodes Failed Event");
                if(!isSelected()){
                    return;
                }

                if(isAdded()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle);
                    builder.setMessage(message).setPositiveButton(context.getString(R.string.common__retry).toUpperCase(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            if (isAdded()) {
                                // Checked again because the fragment may have been detached while
                                // the dialog was open.
                                ProgressDialog.remove(getPlayer().getActivity().getSupportFragmentManager());
                            }
                            FaultCodesWS ws = new FaultCodesWS(context);
                            ws.fetchFaultCodes();
                        }
                    }).setNegativeButton(context.getString(R.string.health_checker__exit_upper), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (isAdded()) {
                                ProgressDialog.remove(getPlayer().getActivity().getSupportFragmentManager());
                            }
                            getPlayer().nav().shutDown();
                        }
                    }).show();
                }
            }
        };
        Hub.getInstance(context).events().subscribe(faultCodesFailedListener);
        // check for fault codes
        List<FaultCodeDTO> faultCodes = faultCodeStore.getFaultCodes();
        // Only an empty cache triggers a fetch; a non-empty cache is used as is. With an empty
        // cache, the setupFaultCodeSpinner call in onCreateView shows only the placeholder until
        // the received event rebuilds the spinner.
        if (faultCodes.isEmpty()) {
            // A new received listener is subscribed on each empty-cache load. It rebuilds the
            // spinner and removes itself only when it runs while the fragment is selected and
            // added.
            Hub.getInstance(context).events().subscribe(new FaultCodesWS.IFaultCodesReceivedEvent() {
                @Override
                public void onEvent(Context context) {
                    Log.d("FaultCheck","FaultCodes Received Event");
                    if(!isSelected()){
                        return;
                    }
                    if (isAdded()) {
                        ProgressDialog.remove(getPlayer().getActivity().getSupportFragmentManager());
                        // retry setup fault codes spinner
                        setupFaultCodeSpinner();
                        Hub.getInstance(context).events().unSubscribe(this);
                    }
                }
            });
            // Removed again by the received listener or by either button of the failure dialog.
            ProgressDialog.add(getPlayer().getActivity().getSupportFragmentManager());
            // no fault codes saved, fetch from web service
            FaultCodesWS ws = new FaultCodesWS(context);
            ws.fetchFaultCodes();
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses rootView's window token, so it hides the keyboard for whichever field in this
            // window currently has it.
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
    }
    /**
     * Sets up the fault code spinner/ dropdown
     */
    private void setupFaultCodeSpinner() {

        // create placeholder entry for fault code
        final FaultCodeDTO placeHolder = new FaultCodeDTO("fault_check__form_fault_code");

        // Reads the theme's textSize, falling back to a fresh EditText's size in pixels. getView
        // applies the value in pixels, so the selected row matches the form's text fields.
        int[] textSizeAttr = new int[]{android.R.attr.textSize};
        TypedArray array = context.obtainStyledAttributes(textSizeAttr);
        final float textSize =  array.getFloat(0, new EditText(context).getTextSize());
        array.recycle();

        final List<FaultCodeDTO> faultCodes = faultCodeStore.getFaultCodes();

        // The placeholder takes position 0, so real codes start at 1. getView, the selection
        // listener and validateFaultCode all treat position 0 as no choice.
        faultCodes.add(0, placeHolder);

        ArrayAdapter<FaultCodeDTO> fc = new ArrayAdapter<FaultCodeDTO>(context, android.R.layout.simple_spinner_item, faultCodes){

            private static final String STRING_STRING = "string";

            /**
             * Style the spinner selected view
             */
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View col = super.getView(position, convertView, parent);
				TextView v = (TextView) col.findViewById(android.R.id.text1);

                // convert fault code to its string representation via the string resource key
                String faultCodeText;
                // getIdentifier returns 0 when no string resource has that name, and the raw key
                // is then shown verbatim as the row text.
                int faultCodeResourceId = context.getResources().getIdentifier(faultCodes.get(position).getFaultcodeCMSKey(),STRING_STRING, context.getPackageName());
                if(faultCodeResourceId != 0 ){
                    faultCodeText = context.getString(faultCodeResourceId);
                } else{
                    faultCodeText = faultCodes.get(position).getFaultcodeCMSKey();
                }
                v.setText(faultCodeText);
                // only change the text color
                if(position == 0){
                    // Position 0 takes the field hint colour, so the placeholder reads like an
                    // empty input.
                    v.setTextColor(hintColor);
                }else{
                    // colors are different on purpose so selected vs what choices look like
                    v.setTextColor(context.getResources().getColor(R.color.main_body_text_color));
                }

                // clear the left padding
                v.setPadding(0, v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom());
                v.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                return col;
            }

            /**
             * Style each of the dropdown options
             */
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Unlike getView, dropdown rows keep the layout's default padding and text size.
                View ddv = super.getDropDownView(position, convertView, parent);
                TextView v = (TextView) ddv.findViewById(android.R.id.text1);
                // convert fault code to its string representation via the string resource key
                String faultCodeText;
                int faultCodeResourceId = context.getResources().getIdentifier(faultCodes.get(position).getFaultcodeCMSKey(), STRING_STRING, context.getPackageName());
                if(faultCodeResourceId != 0 ){
                    faultCodeText = context.getString(faultCodeResourceId);
                } else{
                    faultCodeText = faultCodes.get(position).getFaultcodeCMSKey();
                }
                v.setText(faultCodeText);
                // only change font color
                if(position == 0){
                    v.setTextColor(hintColor);
                }else{
                    // colors are different on purpose so selected vs what choices look like
                    v.setTextColor(context.getResources().getColor(R.color.main_body_text_color));
                }
                return ddv;
            }
        };

        // checks all the tests needed by this fault code
        final AdapterView.OnItemSelectedListener selectFaultTests = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // INVISIBLE rather than GONE keeps the label's space, so the form does not shift
                // when a code is chosen.
                if(position == 0){
                    // hide label
                    spinnerLabel.setVisibility(View.INVISIBLE);

                }else{
                    spinnerLabel.setVisibility(View.VISIBLE);
                }

                FaultCodeDTO faultCode = (FaultCodeDTO)parent.getItemAtPosition(position);
                if( faultCode != null){

                    // The placeholder is a real item, so choosing position 0 also stores its key
                    // and clears the boxes.
                    faultCodeStore.setSelectedCode(faultCode.getFaultcodeCMSKey());

                    // get checkbox on form
                    List<TestNameDTO> tests = faultCode.getTestNameDTOS();
                    // Clears only visible, enabled boxes before ticking the new code's tests, so
                    // manual ticks are lost on every selection change.
                    setTestsChecked(false);
                    if(tests != null) {
                        for (TestNameDTO test : tests) {
                            // Unknown test names, and boxes missing from the layout, give null and
                            // are skipped. A hidden box can still be ticked here, but
                            // isTestChecked ignores it.
                            CheckedTextView checkBoxView = getTestCheckBox(test.getTestName());
                            if (checkBoxView != null) {
                                checkBoxView.setChecked(true);
                            }
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };

        Spinner faultCodeSpinner = (Spinner) rootView.findViewById(R.id.faultCodeSpinner);
        fc.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        faultCodeSpinner.setAdapter(fc);
        faultCodeSpinner.setOnItemSelectedListener(selectFaultTests);
    }

    /**
     * @return true if dropdown has been selected.
     */
    private boolean validateFaultCode() {
        // For an ArrayAdapter the item ID is the position. The placeholder at 0 therefore fails,
        // and so does having no selection, which reports a negative ID.
        Spinner faultCodeSpinner = (Spinner) rootView.findViewById(R.id.faultCodeSpinner);
        if (faultCodeSpinner == null) {
            return false;
        }

        //check selected item
        if (faultCodeSpinner.getSelectedItemId() <= 0) {
            // show validation error on spinner
            TextView selectedTv = (TextView) faultCodeSpinner.getSelectedView();
            // Writes the error into the selected row's view; the placeholder text stays replaced
            // until the adapter draws that row again.
            selectedTv.setError(context.getString(R.string.fault_check__fault_code_mandatory));
            // show the error text in red
            selectedTv.setTextColor(-65536);
            selectedTv.setText(context.getString(R.string.fault_check__fault_code_mandatory));
            return false;

        } else {
            return true;
        }

    }

    /**
     * map all health tests to the checkbox for each needed
     */
    private void mapTestViewIds(){
        // Cleared first because onCreateView calls this for every new view of the retained
        // instance.
        testViewIds.clear();

        //audio
        testViewIds.put("audio-headphone", R.id.audioHeadphoneTestCheckedTextView);
        testViewIds.put("audio-earpiece", R.id.audioEarpieceTestCheckedTextView);
        testViewIds.put("audio-speaker", R.id.audioSpeakerTestCheckedTextView);
        testViewIds.put("audio-microphone", R.id.microphoneTestCheckedTextView);
        //battery
        testViewIds.put("battery-charge", R.id.batteryChargingCheckedTextView);
        testViewIds.put("battery-health",R.id.batteryStatusTestCheckedTextView);
        testViewIds.put("battery-temperature",R.id.batteryStatusTestCheckedTextView);
        testViewIds.put("battery-drain", R.id.batteryDrainTestCheckedTextView);
        //device buttons
        testViewIds.put("button-volume-up", R.id.buttonTestCheckedTextView);
        testViewIds.put("button-volume-down", R.id.buttonTestCheckedTextView);
        testViewIds.put("button-power", R.id.buttonTestCheckedTextView);
        testViewIds.put("button-home", R.id.buttonTestCheckedTextView);
        //camera
        testViewIds.put("camera-back", R.id.cameraBackTestCheckedTextView);
        testViewIds.put("camera-front", R.id.cameraFrontTestCheckedTextView);
        testViewIds.put("camera-back-flash",  R.id.cameraBackFlashTestCheckedTextView);
        testViewIds.put("camera-front-flash",  R.id.cameraFrontFlashTestCheckedTextView);
        //display
        testViewIds.put("display-touch",  R.id.touchTestCheckedTextView);
        testViewIds.put("display-pixel",  R.id.deadPixelsCheckedTextView);
        testViewIds.put("display-crack",  R.id.glassTestCheckedTextView);
    }

    /**
     * Get the CheckedTextView
     * @param testname Name of the test you want to find
     * @return null if can't find the right test
     */
    private CheckedTextView getTestCheckBox(String testname) {

        if(testViewIds == null || !testViewIds.containsKey(testname) ){
            return null;
        }

        // Returns null when the ID is not in the current layout, so the caller skips that test.
        if(rootView.findViewById(testViewIds.get(testname)) == null){
            return null;
        }

        return (CheckedTextView) rootView.findViewById(testViewIds.get(testname));
    }

    /**
     * Hides the soft keyboard when the form is touched
     */
    private void attachTouchToHideKeyboard() {

        // touch listener that will detect touch events
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Reacts only on ACTION_DOWN, so the keyboard hides once per touch rather than on
                // every move.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideKeyboard();
                }
                // Returning false leaves the event unconsumed, so scrolling and checkbox clicks
                // still work.
                return false;
            }
        };

        // add touch listener to root information screen view
        rootView.findViewById(R.id.faultcheck_form_fragment_root_layout).setOnTouchListener(touchListener);
        // add touch listener to scroll layout
        rootView.findViewById(R.id.scrollLayout).setOnTouchListener(touchListener);
        // add touch listener to form layout
        rootView.findViewById(R.id.formLayout).setOnTouchListener(touchListener);

        View formLayout  = rootView.findViewById(R.id.formLayout);
        if(formLayout == null) {
            return;
        }

        // Only direct children of formLayout are reached; checkboxes nested deeper get no
        // listener.
        if (formLayout instanceof ViewGroup) {
            ViewGroup formContainer = (ViewGroup) formLayout;
            for (int i = 0; i < formContainer.getChildCount(); i++) {
                View v = formContainer.getChildAt(i);

                if (v instanceof CheckedTextView){
                    CheckedTextView checkedTextView = (CheckedTextView) v;
                    checkedTextView.setOnTouchListener(touchListener);
                }
            }
        }
    }

    /**
     * Validates the text entered in the purchase date input field
     * @return true if something is input, otherwise false
     */
    private boolean validatePurchaseDate() {
        // get the purchase date text input view

        TextInputLayout validatedPurchaseDate = (TextInputLayout) rootView.findViewById(R.id.purchaseDateLayout);

        if (validatedPurchaseDate == null || purchaseDateInput == null) {
            return false;
        }

        // Any non-empty text passes; the date format is not checked here.
        if (TextUtils.isEmpty(purchaseDateInput.getText().toString())) {
            // show validation error
            validatedPurchaseDate.setError(context.getString(R.string.fault_check__purchase_date_mandatory));
            return false;

        } else {
            // mask validation error
            validatedPurchaseDate.setError("");
            return true;
        }
    }

    /**
     * Validates the text entered in the issue description field
     * @return true if something is input, otherwise false
     */
    private boolean validateIssueDescription() {

        TextInputLayout validatedInputLayout = (TextInputLayout) rootView.findViewById(R.id.issueInputLayout);
        if (validatedInputLayout == null) {
            return false;
        }

        if (issueInput == null) {
            return false;
        }

        // otherwise, check for an issue input
        if (TextUtils.isEmpty(issueInput.getEditableText().toString())) {
            // show validation error
            validatedInputLayout.setError(context.getString(R.string.fault_check__description_mandatory));
            return false;

        } else {
            // mask validation error
            validatedInputLayout.setError("");
            return true;
        }
    }

    /**
     * Shows the date picker dialog
     */
    private void showDatePicker() {
        // Removing the old tagged dialog in the same transaction that shows the new one keeps at
        // most one picker open.
        FragmentManager fragmentManager = getPlayer().getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        String fragmentTag = "datePicker";

        // remove any currently active date picker dialogs
        Fragment datePickerDialog = fragmentManager.findFragmentByTag(fragmentTag);
        if (datePickerDialog != null) {
            fragmentTransaction.remove(datePickerDialog);
        }

        // The field is passed through a WeakReference, so the picker holds no strong reference to
        // this form's view.
        DatePickerFragment newFragment = DatePickerFragment.newInstance(new WeakReference<>(purchaseDateInput));
        newFragment.show(fragmentTransaction, fragmentTag);
    }

    /**
     * Make sure to enable the test checkboxes for clicks
     */
    private void enableTestCheckBoxes() {

        if(rootView == null) {
            return;
        }

        View formLayout  = rootView.findViewById(R.id.formLayout);
        if(formLayout == null) {
            return;
        }

        if (formLayout instanceof ViewGroup) {
            ViewGroup formContainer = (ViewGroup) formLayout;
            for (int i = 0; i < formContainer.getChildCount(); i++) {
                View v = formContainer.getChildAt(i);

                if (v instanceof CheckedTextView){
                    CheckedTextView checkedTextView = (CheckedTextView) v;
                    checkedTextView.setClickable(true);
                    checkedTextView.setFocusable(true);
                    // Every click goes to onClick below, which toggles the box and keeps the
                    // select-all box in step.
                    checkedTextView.setOnClickListener(this);

                }
            }
        }
    }
    
    private void setTestsChecked(boolean isChecked) {

        if(rootView == null) {
            return;
        }

        View formLayout  = rootView.findViewById(R.id.formLayout);
        if(formLayout == null) {
            return;
        }

        if (formLayout instanceof ViewGroup) {
            ViewGroup formContainer = (ViewGroup) formLayout;
            for (int i = 0; i < formContainer.getChildCount(); i++) {
                View v = formContainer.getChildAt(i);

                if (v instanceof CheckedTextView){
                    CheckedTextView checkedTextView = (CheckedTextView) v;
                    // Hidden or disabled boxes keep their state, so select-all never ticks the
                    // crack test while it is hidden.
                    if(checkedTextView.getVisibility() == View.VISIBLE && checkedTextView.isEnabled()) {
                        checkedTextView.setChecked(isChecked);
                    }
                }
            }
        }
    }
    
    /**
     * Builds a list of matching tests (enum types) from the list of selected tests
     * @return list of matching enum test types to tests were selected in the list
     */
    private List<TestType> getSelectedTestTypes() {

        // The list keeps this check order and is passed as is to TestSequencePlay.
        List<TestType> selectedTests = new ArrayList<>();

        if (isTestChecked(R.id.automatedTestsCheckedTextView)) {
            selectedTests.add(TestType.DEVICE_AUTOMATIC_TESTS);
        }

        if (isTestChecked(R.id.touchTestCheckedTextView)) {
            selectedTests.add(TestType.DEVICE_TOUCH);
        }

        if (isTestChecked(R.id.glassTestCheckedTextView)) {
            selectedTests.add(TestType.DEVICE_MIRROR);
        }

        if (isTestChecked(R.id.deadPixelsCheckedTextView)) {
            selectedTests.add(TestType.DEVICE_PIXELS);
        }

        if (isTestChecked(R.id.buttonTestCheckedTextView)) {
            // This one box covers all four button test names and yields a single all-buttons test.
            selectedTests.add(TestType.DEVICE_BUTTON_ALL_BUTTONS);
        }

        if (isTestChecked(R.id.audioSpeakerTestCheckedTextView)) {
            selectedTests.add(TestType.DEVICE_AUDIO_SPEAKER);
        }

        if (isTestChecked(R.id.microphoneTestCheckedTextView)) {
            selectedTests.add(TestType.DEVICE_MICROPHONE);
        }

        if (isTestChecked(R.id.audioEarpieceTestCheckedTextView)) {
            selectedTests.add(TestType.DEVICE_AUDIO_EARPIECE);
        }

        if (isTestChecked(R.id.audioHeadphoneTestCheckedTextView)) {
            selectedTests.add(TestType.DEVICE_AUDIO_HEADPHONE);
        }

        if (isTestChecked(R.id.cameraFrontTestCheckedTextView)) {
            selectedTests.add(TestType.DEVICE_CAMERA_FRONT);
        }

        if (isTestChecked(R.id.cameraBackTestCheckedTextView)) {
            selectedTests.add(TestType.DEVICE_CAMERA_BACK);
        }

        if (isTestChecked(R.id.cameraFrontFlashTestCheckedTextView)) {
            selectedTests.add(TestType.DEVICE_CAMERA_FRONT_FLASH);
        }
        if (isTestChecked(R.id.cameraBackFlashTestCheckedTextView)) {
            selectedTests.add(TestType.DEVICE_CAMERA_BACK_FLASH);
        }

        if (isTestChecked(R.id.batteryChargingCheckedTextView)) {
            selectedTests.add(TestType.DEVICE_BATTERY_CHARGING);
        }

        // One box stands for both battery-health and battery-temperature in testViewIds, and it
        // yields a single status test.
        if (isTestChecked(R.id.batteryStatusTestCheckedTextView)) {
            selectedTests.add(TestType.DEVICE_BATTERY_STATUS);
        }

        if (isTestChecked(R.id.batteryDrainTestCheckedTextView)) {
            selectedTests.add(TestType.DEVICE_BATTERY_DRAIN);
        }
        
        return selectedTests;
    }



    private boolean isTestChecked(int id){
        CheckedTextView checkedTextView = (CheckedTextView)rootView.findViewById(id);
        // A box counts only if it is present, visible and ticked; a hidden crack-test box counts
        // as unticked even if a fault code ticked it.
        return ( checkedTextView != null &&  checkedTextView.getVisibility() == View.VISIBLE && checkedTextView.isChecked() );
    }
    
	@Override
	public void onClick(View v) {
		if (v instanceof CheckedTextView) {
            CheckedTextView cj = (CheckedTextView) v;
            // CheckedTextView does not toggle itself on click, so the state is flipped here before
            // it is read.
            cj.toggle();

            if (v.getId() == R.id.selectAllCheckedTextView) {
                //handle select all
                if (cj.isChecked()) {
                    setTestsChecked(true);
                } else {
                    setTestsChecked(false);
                }
            }else {
            	// Unticking any single box unticks select-all, but ticking every box by hand does
            	// not tick select-all back.
            	if(!cj.isChecked()) {
            		CheckedTextView selectall = (CheckedTextView)rootView.findViewById(R.id.selectAllCheckedTextView);
            		selectall.setChecked(false);
            	}
            }
        }
	}
}
