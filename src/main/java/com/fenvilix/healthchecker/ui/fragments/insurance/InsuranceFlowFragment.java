/*
 * Shows the entry screen of an insurance check and decides which test play to start. When the page
 * is selected without the phone permission, setViews switches to a permission prompt whose OK
 * button runs checkPermissionGranted, which stores the device id once it is granted or asks again
 * through a snackbar or a system request. Once permitted, the begin button reads a cached flow
 * type, or, when none is cached, getFlowTypeFromServer asks the server with the stored tag code
 * and device id, caches the answer and starts the matching play. A main-thread handler delays the
 * progress dialog so that only slow requests show it.
 */
package com.fenvilix.healthchecker.ui.fragments.insurance;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.framework.dialog.ProgressDialog;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.insurance.retrofit.ByodWS;
import com.fenvilix.healthchecker.insurance.retrofit.dto.InsuranceFlowDTO;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.ui.plays.InsuranceFlow;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Runs as a page of the player framework; the inherited context, isSelected and getPlayer are used
 * throughout.
 */
public class InsuranceFlowFragment extends PlayerBaseFragment implements IPlayFragment {

    private static final String LOGTAG = "InsuranceFlow";

    /**
     * Set in onCreateView and read again by setViews each time the page state changes.
     */
    private View view;

    /**
     * Compared without regard to case; this value selects the glass-only play, and any other
     * non-empty value selects the all-tests play.
     */
    private static final String FLOW_TYPE_1 = "Type1";

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_insurance_flow, container, false);

        // getFlowTypeFromServer and hideProgress use this handler and runnable, so both need
        // onCreateView to have run first.
        uiHandler = new Handler(Looper.getMainLooper());
        showProgressRunnable = new Runnable() {
            @Override
            public void run() {
                showProgress();
            }
        };

        String marketingName = Hub.getSettings(context).getMarketingName();
        // The marketing name is placed into the heading and then coloured: if the formatted text
        // were "Insure your Pixel", indexOf finds "Pixel" at 12 and the span covers 12 to 17. Only
        // the first occurrence of the name is coloured.
        String headText = String.format(context.getString(R.string.health_checker__insure_your_device), marketingName);
        Spannable spannable = new SpannableString(headText);

        spannable.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), R.color.default_theme_color, null)),
                headText.indexOf(marketingName), headText.indexOf(marketingName) + marketingName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        TextView headingView = (TextView) view.findViewById(R.id.headingText);
        if (headingView != null) {
            headingView.setText(spannable);
        }

        // This first listener launches the play inside the current player; when the page is
        // selected, setViews replaces it with one that starts a new PlayerActivity and shuts down
        // this player instead.
        Button beginBtn = (Button) view.findViewById(R.id.beginBtn);
        if (beginBtn != null) {
            beginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String flowType = new DiagnosticsSettingsAdapter(context).getInsuranceFlowType();
                    // A null or empty cached type means the server has not yet answered, so it is
                    // queried instead of picking a play.
                    if (TextUtils.isEmpty(flowType)) {
                        getFlowTypeFromServer();
                    } else {
                        if (flowType.equalsIgnoreCase(FLOW_TYPE_1))
                            getPlayer().nav().launch(new InsuranceFlow().getGlassTestOnlyPlay(context));
                        else
                            getPlayer().nav().launch(new InsuranceFlow().getAllTestsPlay(context));
                    }
                }
            });
        }

        return view;
    }

    @Override
    public void selected() {
        super.selected();
        // Reuses the onResume logic so the screen also refreshes when the player selects this
        // page, not only on a lifecycle resume.
        onResume();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pages that are not selected are skipped; selected() calls back here once they become
        // selected.
        if (isSelected()) {
            if (!PermissionHelper.hasPermission(context, UserPermission.PHONE)) {
                setViews(FlowState.NOPHONEPERMISSION);
            } else {
                setViews(FlowState.START);
            }
        }
    }

    /**
     * The two screens the page can show: the normal start screen and the prompt for the missing
     * phone permission.
     */
    private enum FlowState {
        START,
        NOPHONEPERMISSION
    }

    /**
     * Views are looked up on each call and each one is null-checked, so layouts lacking one of
     * them still work. START restores every visibility, text and listener that NOPHONEPERMISSION
     * changes, so the two states can be switched in either order.
     */
    private void setViews(FlowState flowState) {
        TextView headingView = (TextView) view.findViewById(R.id.headingText);
        TextView subText1View = (TextView) view.findViewById(R.id.subText1);
        TextView subText2View = (TextView) view.findViewById(R.id.subText2);
        Button buttonView = (Button) view.findViewById(R.id.beginBtn);

        switch (flowState) {
            case START:

                String marketingName = Hub.getSettings(context).getMarketingName();
                String headText = String.format(context.getString(R.string.health_checker__insure_your_device), marketingName);
                Spannable spannable = new SpannableString(headText);

                spannable.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), R.color.default_theme_color, null)),
                        headText.indexOf(marketingName), headText.indexOf(marketingName) + marketingName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                if (headingView != null) {
                    headingView.setVisibility(View.VISIBLE);
                    headingView.setText(spannable);
                }
                if (subText1View != null) {
                    subText1View.setVisibility(View.VISIBLE);
                    subText1View.setText(context.getString(R.string.health_checker__complete_a_few_tests));
                }
                if (subText2View != null)
                    subText2View.setVisibility(View.VISIBLE);
                if (buttonView != null) {
                    buttonView.setText(context.getString(R.string.health_checker__begin_checks));
                    buttonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String flowType = new DiagnosticsSettingsAdapter(context).getInsuranceFlowType();
                            if (TextUtils.isEmpty(flowType)) {
                                getFlowTypeFromServer();
                            } else {
                                if (flowType.equalsIgnoreCase(FLOW_TYPE_1)) {
                                    // Starts the play in a new player activity, then shuts down
                                    // the current player so this page is not left behind it.
                                    PlayerActivity.run(context, new InsuranceFlow().getGlassTestOnlyPlay(context));
                                    getPlayer().nav().shutDown();
                                } else {
                                    PlayerActivity.run(context, new InsuranceFlow().getAllTestsPlay(context));
                                    getPlayer().nav().shutDown();
                                }
                            }
                        }
                    });
                }

                break;
            case NOPHONEPERMISSION:

                // INVISIBLE rather than GONE keeps the heading's space, so the layout does not
                // shift between the two states.
                if (headingView != null)
                    headingView.setVisibility(View.INVISIBLE);
                if (subText1View != null) {
                    subText1View.setVisibility(View.VISIBLE);
                    subText1View.setText(context.getString(R.string.health_checker__identify_device_permission));
                }
                if (subText2View != null)
                    subText2View.setVisibility(View.INVISIBLE);
                if (buttonView != null) {
                    buttonView.setText(context.getString(R.string.common__ok_upper));
                    buttonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The OK button checks again rather than requesting at once, so a
                            // permission already granted goes straight to the start screen.
                            checkPermissionGranted();
                        }
                    });
                }

                break;
        }
    }

    /**
     * Runs when OK is tapped and after a permission result that grants it or leaves a rationale to
     * show. Once the permission is granted,
     * the device id is read and stored as the IMEI that getFlowTypeFromServer sends later.
     */
    private void checkPermissionGranted() {
        if (PermissionHelper.hasPermission(context, UserPermission.PHONE)) {
            setViews(FlowState.START);
            new DiagnosticsSettingsAdapter(context).setDeviceImei(DeviceUtils.getDeviceId(context));
        } else {
            // Android returns true here after an earlier denial that did not block further
            // prompts, so an explanation is shown first; otherwise the system request is made
            // directly.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
                showPermissionSnackbar(getActivity(), context.getString(R.string.health_checker__identify_device_permission),
                        new UserPermission[]{UserPermission.PHONE});
            } else {
                PermissionHelper.requestPermissions(getActivity(), new UserPermission[]{UserPermission.PHONE});
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code and grant arrays are ignored and the permission state is read again; a
        // denial with no rationale to show leaves the prompt screen as it is.
        if (PermissionHelper.hasPermission(context, UserPermission.PHONE)
                || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
            checkPermissionGranted();
        }
    }

    /**
     * Shows the explanation until the user acts on it; up to five lines of text are allowed so the
     * permission message is not cut off, and the OK action requests the given permissions on that
     * activity.
     */
    private void showPermissionSnackbar(final Activity activity, String text, final UserPermission[] userPermissions) {
        final Snackbar snackbar = SnackBarProvider.createSnackBar(activity.findViewById(android.R.id.content), text,
                Snackbar.LENGTH_INDEFINITE);
        TextView textView = (TextView) snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);
        if (textView != null) {
            textView.setMaxLines(5);
        }
        snackbar.setAction(activity.getString(com.fenvilix.R.string.common__ok_upper),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PermissionHelper.requestPermissions(activity, userPermissions);
                    }
                }).show();
    }

    private Handler uiHandler;
    private Runnable showProgressRunnable;

    /**
     * Reads the tag code and the IMEI stored by checkPermissionGranted. Every callback path calls
     * hideProgress, which cancels the pending runnable: a reply after one second shows no dialog,
     * while a reply after five seconds removes the dialog that appeared at three.
     */
    private void getFlowTypeFromServer() {

        String deviceImei;
        String tagCode;
        DiagnosticsSettingsAdapter settingsAdapter = new DiagnosticsSettingsAdapter(context);
        tagCode = settingsAdapter.getTagCode();
        deviceImei = settingsAdapter.getDeviceImei();

        // delay the progress dialog so that quick responses do not show it
        uiHandler.postDelayed(showProgressRunnable, 3000L);

        ByodWS byodWS = new ByodWS(context);
        byodWS.checkFlowType(tagCode, deviceImei, new Callback() {
            @Override
            public void success(Object o, Response response) {
                // The Retrofit callback is untyped, so the reply is cast to the flow type DTO
                // here.
                onFlowTypeReceived((InsuranceFlowDTO) o, response);
            }

            public void onFlowTypeReceived(InsuranceFlowDTO dto, Response response) {
                hideProgress();
                String flowType = null;
                // With a null DTO the progress is hidden but no play starts, and the user stays on
                // this page.
                if (dto != null) {

                    flowType = dto.getFlowType();
                    DiagnosticsSettingsAdapter settingsAdapter = new DiagnosticsSettingsAdapter(context);
                    // Caching the answer lets later taps skip the server; a null or empty answer
                    // is cached too, so the next tap queries again.
                    settingsAdapter.setInsuranceFlowType(flowType);


                    // An empty or unknown flow type falls back to the all-tests play.
                    if (!TextUtils.isEmpty(flowType) && flowType.equalsIgnoreCase(FLOW_TYPE_1)) {
                        PlayerActivity.run(context, new InsuranceFlow().getGlassTestOnlyPlay(context));
                        getPlayer().nav().shutDown();
                    } else {
                        PlayerActivity.run(context, new InsuranceFlow().getAllTestsPlay(context));
                        getPlayer().nav().shutDown();
                    }

                }
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure nothing is cached, so the next tap queries the server again; the user
                // still gets the all-tests play now.
                hideProgress();
                Log.e(LOGTAG, error.toString());
                PlayerActivity.run(context, new InsuranceFlow().getAllTestsPlay(context));
                getPlayer().nav().shutDown();
            }
        });
    }

    private void showProgress() {
        // The delayed runnable can fire after the user has left the page, so no dialog is added
        // then.
        if (!isSelected())
            return;

        FragmentActivity fragment = getPlayer().getActivity();
        ProgressDialog.add(fragment.getSupportFragmentManager());
    }

    private void hideProgress() {
        // The pending runnable is removed first so a dialog cannot appear after the reply; then
        // any dialog already added is removed.
        uiHandler.removeCallbacks(showProgressRunnable);
        FragmentActivity fragment = getPlayer().getActivity();
        ProgressDialog.remove(fragment.getSupportFragmentManager());
    }
}
