/*
 * Collects a six-digit verification code and passes it to the phone flow controller for
 * validation. The code comes either from six single-character fields the user types into, or from
 * an incoming SMS. When the player selects the fragment, it resets the view, may show a snackbar
 * asking for RECEIVE_SMS, registers an SMS broadcast receiver and subscribes to code-requested
 * events. unSelected undoes the receiver, the snackbar, any pending runnable and the subscription,
 * so the two calls are meant to come in pairs. The result of the permission request is stored in
 * RegSettings under "SMS_PERMISSION", and a "never_ask_again" value stops the prompt from
 * appearing again.
 */
package com.fenvilix.core.multidevice.features.registration.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilix.analytics.RegistrationEvent;
import com.fenvilix.common.utils.HtmlUtils;
import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.core.multidevice.features.registration.services.DeviceController;
import com.fenvilix.core.multidevice.features.registration.services.PhoneFlowController;
import com.fenvilix.core.multidevice.features.registration.services.events.device.CreateDevice;
import com.fenvilix.core.multidevice.features.registration.services.events.device.ValidateCode;
import com.fenvilix.core.multidevice.features.registration.services.events.device.ValidatePhoneNumber;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.ICustomProgressEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IProgressEvent;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.core.multidevice.features.registration.utils.RegisterUtils;
import com.fenvilix.faultcheck.generic.R;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.markdown4j.Markdown4jProcessor;

/**
 * Fragment responsible for getting verification code from the user from which would be used to verify the phone number
 */
public class VerifyCodeFragment extends PlayerBaseFragment implements IPlayFragment {

    /**
     * A new receiver is created on each registerSmsReceiver call, and unSelected unregisters
     * whichever instance this field currently holds.
     */
    private BroadcastReceiver msgReceiver;
    private Button submitCodeBtn;

    private View view;

    /**
     * Each field holds one position of the code. getCode joins them in order 1 to 6, and the SMS
     * path writes code characters into them by the same index.
     */
    private EditText codeEditText1;
    private EditText codeEditText2;
    private EditText codeEditText3;
    private EditText codeEditText4;
    private EditText codeEditText5;
    private EditText codeEditText6;

    /**
     * {@link TextView} for re-send code click event
     */
    TextView resendCodeBtn;

    /**
     * Verification code last read from the SMS or the input fields
     */
    private String code = "";

    /**
     * Loaded in onCreate. It is read for the SMS permission attribute and the skip flag, and
     * written by onRequestPermissionsResult.
     */
    RegSettings regSettings;

    /**
     * Kept in a field so unSelected can dismiss this indefinite-length snackbar, which would
     * otherwise stay on screen.
     */
    private Snackbar permissionSnackbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps these fields, including regSettings and the last code,
        // across configuration changes.
        setRetainInstance(true);
        regSettings = RegSettings.get(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.code_verify_fragment, container, false);
        initViewState();
        wireView();
        return view;
    }

    /**
     * Acts as the reset path: it is called on view creation, on every selection and when a new
     * code is requested. It looks the views up again, disables submit and focuses the first field,
     * but it does not clear any typed digits.
     */
    private void initViewState() {
        view.findViewById(R.id.root_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                RegisterUtils.hideKeyboard(view, context);
                // Returning true consumes the touch, so a tap on empty space only hides the
                // keyboard.
                return true;
            }
        });
        codeEditText1 = (EditText) view.findViewById(R.id.codeEditText1);
        codeEditText2 = (EditText) view.findViewById(R.id.codeEditText2);
        codeEditText3 = (EditText) view.findViewById(R.id.codeEditText3);
        codeEditText4 = (EditText) view.findViewById(R.id.codeEditText4);
        codeEditText5 = (EditText) view.findViewById(R.id.codeEditText5);
        codeEditText6 = (EditText) view.findViewById(R.id.codeEditText6);
        submitCodeBtn = (Button) view.findViewById(R.id.codeSubmitBtn);

        // Init phone no label
        final TextView numDisplayText = (TextView) view.findViewById(R.id.numDisplayText);
        // Shows the phone number stored in registration settings, so the user can see where the
        // code was sent.
        numDisplayText.setText(RegSettings.get(context).getDevicePhoneNo());

        // Step 1 - Formatting markdown text
        resendCodeBtn = (TextView) view.findViewById(R.id.resendCodeBtn);
        final Markdown4jProcessor processor = new Markdown4jProcessor();
        String renderedHtml;
        try {
            // The resend label is written in markdown: Markdown4j turns it into HTML, and
            // HtmlUtils turns that into styled text. On IOException the label keeps the text it
            // already had.
            renderedHtml = processor.process(context.getString(com.fenvilix.R.string.registration__signup__verify_sms_resend));

            // Step 2 - Formatting HTML to Spannable
            resendCodeBtn.setText(HtmlUtils.fromHtml(context, renderedHtml));
        } catch (IOException e) {
            e.printStackTrace();
        }

        //set default state
        submitCodeBtn.setEnabled(false);
        // Submit stays disabled until field six changes or an SMS code is detected.
        codeEditText1.requestFocus();
    }

    @Override
    public void selected() {
        super.selected();
        initViewState();
        // The order is permission prompt first, then the SMS receiver, then the event
        // subscription. unSelected reverses all three.
        checkForReceiveSmsPermission();
        //register for sms broadcast
        registerSmsReceiver();
        //listen for code requested events
        PhoneFlowController.events(context).subscribe(codeRequestedEvent);
    }

    private void checkForReceiveSmsPermission() {

        //permission check
        if(!PermissionHelper.hasTelephony(context) || !isAdded())
            return;

        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            // The prompt appears only when RECEIVE_SMS is not granted and the user has not
            // previously chosen never ask again.
            if (!regSettings.getAttribute("SMS_PERMISSION").equals("never_ask_again")) {
                showSnackbar();
            }
        }
        return;
    }

    private void showSnackbar() {

        // The activity is needed both for the content view the snackbar attaches to and for the
        // later permission request.
        if (getActivity() == null)
            return;
        permissionSnackbar = SnackBarProvider.createSnackBar(
                getActivity().findViewById(android.R.id.content),
                context.getString(com.fenvilix.R.string.registration__ask_sms_detect),
                Snackbar.LENGTH_INDEFINITE);
        TextView snackbarTextView = (TextView) permissionSnackbar.getView().findViewById(com.fenvilix.R.id.snackbar_text);
        if (snackbarTextView != null) {
            // Lets the explanatory text wrap up to five lines instead of being cut off.
            snackbarTextView.setMaxLines(5);
        }

        // OK requests RECEIVE_SMS with request code 101. The result arrives in
        // onRequestPermissionsResult, which does not check the code.
        permissionSnackbar.setAction(
                context.getString(com.fenvilix.phonevalidation.R.string.common__ok_upper),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //act on ok
                        //request for permission
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{android.Manifest.permission.RECEIVE_SMS},
                                101);

                    }
                }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("VerifyCodeFragment", "onRequestPermissionsResult()");
        // After the dialog, a true rationale result means the user denied without blocking future
        // prompts. Otherwise the permission was either granted or blocked, and the check below
        // tells the two apart.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.RECEIVE_SMS)) {
            //simple denial
            regSettings.setAttribute("SMS_PERMISSION", "denied");
        } else {
            //2 options left
            //1. granted
            //2. denied with never ask again
            if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED) {
                regSettings.setAttribute("SMS_PERMISSION", "allowed");
            } else {
                // This value makes checkForReceiveSmsPermission skip the snackbar on later
                // selections.
                regSettings.setAttribute("SMS_PERMISSION", "never_ask_again");
            }
        }
    }

    private void registerSmsReceiver() {
        // Only broadcasts from senders holding BROADCAST_SMS are accepted, per the permission
        // argument given at registration.
        final IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        msgReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                SmsMessage[] msgs = null;
                // Each PDU is decoded on its own. A part with an empty body leaves its slot null,
                // and findCodeinSms skips null slots.
                if (bundle != null && bundle.containsKey("pdus")) {
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    msgs = new SmsMessage[pdus.length];
                    String[] bodies = new String[pdus.length];
                    for (int i = 0; i < msgs.length; i++) {
                        msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                        if (!TextUtils.isEmpty(msgs[i].getDisplayMessageBody())) {
                            bodies[i] = msgs[i].getDisplayMessageBody();
                        }
                    }

                    EditText[] editTextGroup = {
                            codeEditText1,
                            codeEditText2,
                            codeEditText3,
                            codeEditText4,
                            codeEditText5,
                            codeEditText6
                    };

                    // Overwrites the shared code field, replacing any value taken earlier from the
                    // typed fields.
                    code = findCodeinSms(bodies);

                    //update edit text here
                    if (!TextUtils.isEmpty(code)) {

                        //send it immediately
                        final String detected = getString(com.fenvilix.R.string.registration__sms_detected);
                        // The code is sent before the fields are filled. Filling them then fires
                        // the focus-moving watchers, and field six's watcher also enables submit.
                        // For example, "482913" puts '4' in field 1 through '3' in field 6.
                        // findCodeinSms returns either exactly six digits or an empty string, so
                        // the index never passes 5.
                        sendCode(code,detected);

                        //show on ui after
                        for (int i = 0; i < code.length(); i++) {
                            char ch = code.charAt(i);
                            EditText et = editTextGroup[i];
                            et.setText(String.valueOf(ch));
                        }

                        enableSubmitButton();
                    } else {
                        final String detectFailed = getString(com.fenvilix.R.string.registration__sms_detect_failed);
                        // Shown when no six-digit run is found in any message part; the fields are
                        // left untouched.
                        SnackBarProvider.showSnackBar(view, detectFailed);
                    }
                }
            }
        };

        context.registerReceiver(msgReceiver, filter, android.Manifest.permission.BROADCAST_SMS, null);
    }

    /**
     * Besides enabling the button, it recolors the background and text. The null check covers
     * calls made before the view is inflated.
     */
    private void enableSubmitButton() {
        if (submitCodeBtn != null) {
            submitCodeBtn.setBackgroundColor(getResources().getColor(R.color.button_label_color));
            submitCodeBtn.setTextColor(getResources().getColor(com.fenvilix.R.color.white));
            submitCodeBtn.setEnabled(true);
        }
    }

    @Override
    public void unSelected() {
        super.unSelected();
        if (msgReceiver != null) {
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // which is caught and printed here.
                context.unregisterReceiver(msgReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        if (permissionSnackbar != null) {
            Log.d("VerifyCodeFragment", "permissionSnackbar.dismiss()");
            permissionSnackbar.dismiss();
        }
        //remove any pending callback
        view.removeCallbacks(enableRunnable);

        //unsubscribe from event
        PhoneFlowController.events(context).unSubscribe(codeRequestedEvent);
    }


    /**
     * When run, re-enables both the resend and skip controls.
     */
    Runnable enableRunnable = new Runnable() {
        @Override
        public void run() {
            enableControls(true);
        }
    };

    private void enableControls(boolean b) {
        // Views are looked up by id on every call, and the null checks cover a layout that lacks
        // either control.
        TextView resend = (TextView) view.findViewById(R.id.resendCodeBtn);
        TextView skip = (TextView) view.findViewById(R.id.skipButton);
        if (resend != null) {
            resend.setEnabled(b);
        }
        if (skip != null) {
            skip.setEnabled(b);
        }
    }

    /**
     * Each new code request resets the view state through initViewState, re-disabling submit and
     * refocusing the first field.
     */
    ValidatePhoneNumber.ICodeRequestedEvent codeRequestedEvent = new ValidatePhoneNumber.ICodeRequestedEvent() {
        @Override
        public void onEvent(Context context) {
            //reset view state
            initViewState();
        }
    };

    private void wireView() {
        codeEditText1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged fires on any edit, including deleting a digit, so every change
                // in field one moves focus forward to field two. The same pattern repeats through
                // field five.
                codeEditText2.requestFocus();
            }
        });

        codeEditText2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                codeEditText3.requestFocus();
            }
        });

        codeEditText3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                codeEditText4.requestFocus();
            }
        });
        codeEditText4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                codeEditText5.requestFocus();
            }
        });

        codeEditText5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                codeEditText6.requestFocus();
            }
        });

        codeEditText6.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change in the last field enables submit, even when earlier fields are empty.
                // The click handler only rejects a fully empty code.
                enableSubmitButton();
            }
        });

        submitCodeBtn.setEnabled(false);

        submitCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //retrieve user entered code
                RegSettings regSettings = RegSettings.get(context);
                // Partial input is sent as it is: '1' and '2' in the first two fields with the
                // rest blank gives "12". An empty result shows a toast instead.
                code = getCode();

                //validate code
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(context, com.fenvilix.R.string.registration__empty_code, Toast.LENGTH_SHORT).show();
                } else {
                    // An empty message makes sendCode raise the plain progress event rather than
                    // the custom-message one.
                    sendCode(code,"");
                }
            }
        });

        resendCodeBtn = (TextView) view.findViewById(R.id.resendCodeBtn);
        resendCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets RESEND_VERIFICATION in the player's scratch pad, then replaces the current
                // scene with the one mapped to the Verify checkpoint.
                getPlayer().getScratchPad().put("RESEND_VERIFICATION", true);
                getPlayer().nav().replace(RegistrationFlow.get(context).getSceneForCheckPoint(RegistrationFlow.CheckPoint.Verify));
            }
        });

        TextView skipBtn = (TextView) view.findViewById(R.id.skipButton);
        // The skip button is shown and wired only when registration settings allow skipping.
        if (!regSettings.isSkipAllowed()) {
            skipBtn.setVisibility(View.GONE);
        } else {
            skipBtn.setVisibility(View.VISIBLE);
            skipBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsTracker.sendAnalyticsEvent(context, RegistrationEvent.Registration_Skipped, "Skipped from verify code screen");

                    // With no tag code in Hub settings, skip starts DeviceController with an empty
                    // string. Otherwise it raises the progress event and the device-created event
                    // directly, without that call.
                    boolean needsLink = TextUtils.isEmpty(Hub.getSettings(context).getTagCode());

                    if(needsLink) {
                        DeviceController.go(context, "");
                    }else {
                        //call callback directly
                        DeviceController.events(context).raiseEvent(IProgressEvent.class)
                                .raiseEvent(CreateDevice.IDeviceCreatedEvent.class);
                    }
                }
            });
        }
    }

    private String getCode() {
        // Joins the six fields in order, and empty fields add nothing, so blanks shift later
        // digits left.
        return codeEditText1.getText().toString() +
                codeEditText2.getText().toString() +
                codeEditText3.getText().toString() +
                codeEditText4.getText().toString() +
                codeEditText5.getText().toString() +
                codeEditText6.getText().toString();

    }

    private void sendCode(String code, String message) {

        // Both branches raise a progress event and then ValidateCode with the code, chained on the
        // same events object. An empty message selects IProgressEvent, and a non-empty one selects
        // ICustomProgressEvent carrying that message.
        if(TextUtils.isEmpty(message)){
            //normal code
            PhoneFlowController.events(context)
                    .raiseEvent(IProgressEvent.class)
                    .raiseEvent(ValidateCode.class,code);

        } else {
            //detect code
            PhoneFlowController.events(context)
                    .raiseEvent(ICustomProgressEvent.class, message)
                    .raiseEvent(ValidateCode.class,code);
        }
    }

    /**
     * Scans message bodies in order and returns the first six consecutive digits found inside any
     * single space-separated token, or "" when none are found.
     */
    private String findCodeinSms(String[] messages) {

        for (String s : messages) {
            // messages with an empty body are left null
            if (s == null) {
                continue;
            }
            // Splitting on single spaces means a code broken by a space, such as "482 913", is
            // never found.
            String[] tmpMsg = s.split(" ");
            for (String h : tmpMsg) {
                Pattern p = Pattern.compile("[0-9]{6}");
                Matcher m = p.matcher(h);
                // find matches anywhere in the token, so "482913." yields "482913", and "1234567"
                // yields its first six digits, "123456".
                if (m.find()) {
                    String otp = h.substring(m.start(), m.end());
                    return otp;
                }
            }
        }

        return "";
    }
}
