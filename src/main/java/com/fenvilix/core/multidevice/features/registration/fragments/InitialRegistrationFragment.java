/*
 * Runs the opening onboarding screen. On creation it starts a one-time customer-settings fetch
 * through TermsController, guarded by a shared-preferences flag. It renders the intro from
 * markdown as HTML, and when the onboarding button is enabled, the continue button records terms
 * acceptance and either starts diagnostics or shows the permission snackbar; the terms text opens
 * the terms page. onRequestPermissionsResult records the location choice, logs analytics and
 * starts diagnostics, and permissionSnackbar is static, so it needs no instance.
 */
package com.fenvilix.core.multidevice.features.registration.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenvilix.common.WebView;
import com.fenvilix.common.help.AboutContent;
import com.fenvilix.common.utils.HtmlUtils;
import com.fenvilix.common.utils.MarkdownParser;
import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.core.multidevice.features.registration.services.TermsController;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.diagnostics.features.registration.DiagnosticsController;
import com.fenvilix.faultcheck.generic.R;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;

public class InitialRegistrationFragment extends PlayerBaseFragment implements IPlayFragment {
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Retained across configuration changes, so the fetch check does not run again on rotation;
    // the activity is captured again in onCreateView.
    setRetainInstance(true);

    // Captured before TermsController.go, which receives this activity.
    playerActivity = (PlayerActivity)getActivity();
    // A private preferences file; the flag kept here survives restarts, so the fetch starts once
    // for as long as the stored data is kept.
    SharedPreferences prefs = context.getSharedPreferences(
        "SuperheroPrefsFile", Context.MODE_PRIVATE);

    if(prefs != null) {

      // Fetch the customer settings only once
      if (!prefs.getBoolean("customerSettingsGot", false)) {

        TermsController.go(playerActivity);
        // The flag is written straight after go() is called; apply() persists it asynchronously.
        prefs.edit().putBoolean("customerSettingsGot", true).apply();
      }
    }
  }

  private View view;
  /**
   * Shared by the continue handler and the permission callback; both read it when they run, not
   * when they were created.
   */
  PlayerActivity playerActivity;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    playerActivity = (PlayerActivity)getActivity();
    view = inflater.inflate(R.layout.initial_registration_fragment, container, false);
    wireView();
    return view;
  }

  private void wireView() {

    TextView introText = view.findViewById(R.id.intro_text);

    MarkdownParser markdown = new MarkdownParser();
    // If the markdown conversion throws, the stack trace is printed and htmlString stays null when
    // it is passed to fromHtml.
    String htmlString = null;
    try {
      htmlString = markdown.getHTMLFromMarkdown(context.getString(com.fenvilix.R.string.registration__onboarding_tile_opening));
      markdown.getHTMLFromMarkdown(context.getString(com.fenvilix.R.string.registration__onboarding_tile_opening_details));
    } catch (Exception e) {
      e.printStackTrace();
    }
    introText.setText(HtmlUtils.fromHtml(context, htmlString));

    Button continueButton = view.findViewById(com.fenvilix.phonevalidation.R.id.continue_button);
    TextView tcsText = view.findViewById(com.fenvilix.healthchecker.R.id.tcsText);

    RegSettings regSettings = RegSettings.get(context);
    // The button is configured only if present and the onboarding flag is on; otherwise the button
    // and the terms text keep their layout defaults, since the terms setup is inside this block.
    if((continueButton != null) && (regSettings.isShowOnboardingButton())) {
      continueButton.setText(context.getString(com.fenvilix.R.string.registration__onboarding__getstarted));
      continueButton.setTransformationMethod(null);
      continueButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {

          // Takes the context from the fragment's view rather than from the clicked view v.
          Hub.getSettings(view.getContext().getApplicationContext()).setTermsAccepted(true);

          if (playerActivity != null) {
            final com.fenvilix.framework.hub.enums.UserPermission[] permissions;

            final com.fenvilix.framework.hub.enums.UserPermission PHONE_PERMISSION = UserPermission.PHONE;
            final com.fenvilix.framework.hub.enums.UserPermission LOCATION_PERMISSION = UserPermission.LOCATION;
            permissions = UserPermission.builder().add(PHONE_PERMISSION).add(LOCATION_PERMISSION).build();
            if (PermissionHelper.hasPermission(playerActivity.getApplicationContext(), LOCATION_PERMISSION)) {
              Hub.getSettings(playerActivity.getApplicationContext()).setLocationAgreed(true);
            }
            // Diagnostics starts at once only when both permissions are held; otherwise the
            // snackbar asks for both.
            if (PermissionHelper.hasPermission(playerActivity.getApplicationContext(), PHONE_PERMISSION) && PermissionHelper.hasPermission(playerActivity.getApplicationContext(), LOCATION_PERMISSION)) {
              AnalyticsTracker.sendCustomEvent(playerActivity.getApplicationContext(), "PROCESS_START", "IMEI_TEST_STARTED", "IMEI_TEST_STARTED");
              AnalyticsTracker.sendAnalyticsEvent(playerActivity.getApplicationContext(), "PROCESS_START", AnalyticsTracker.EventAction.LOCATION_PERMISSION_GRANTED, "LOCATION_PERMISSION_GRANTED");
              DiagnosticsController.go(playerActivity, "");
            } else
              permissionSnackbar(playerActivity, playerActivity.getApplicationContext().getString(com.fenvilix.R.string.health_checker__identify_device_permission), permissions);
          }
        }
      });

      // If the conversion or setText throws, the trace is printed and the terms text gets no click
      // listener.
      try {
        htmlString = markdown.getHTMLFromMarkdown(
            context.getString(com.fenvilix.R.string.registration__onboarding__t_and_c));
        tcsText.setText(HtmlUtils.fromHtml(context, htmlString));
        tcsText.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            AboutContent aboutContent = new AboutContent(context);
            // The terms URL here comes from the common__path_terms_of_use translation.
            String tcsURL = aboutContent.getTranslation(com.fenvilix.healthchecker.R.string.common__path_terms_of_use);
            PlayerActivity.run(context, WebView.getPlay(context.getString(
                com.fenvilix.healthchecker.R.string.hub__about_terms_service), tcsURL));
          }
        });
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Shows an indefinite multi-line snackbar on the activity's content view. It leaves the action
   * colour at its default, and its OK action requests every permission in the array at once.
   */
  public static void permissionSnackbar(final Activity activity, String action, final com.fenvilix.framework.hub.enums.UserPermission[] permissions) {

    Snackbar snackbar = SnackBarProvider.createSnackBar(activity.findViewById(android.R.id.content),
        action,Snackbar.LENGTH_INDEFINITE);

    TextView textView = (TextView) snackbar.getView().findViewById(com.fenvilix.R.id.snackbar_text);
    if(textView != null)
      textView.setMaxLines(5);  // Show multiline

    snackbar.setAction(activity.getString(com.fenvilix.phonevalidation.R.string.common__ok_upper), new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        PermissionHelper.requestPermissions(activity, permissions);
      }
    }).show();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    // Walks the parallel name and result arrays. For example, {READ_PHONE_STATE} with {GRANTED}
    // sends only the IMEI start event and leaves the stored location agreement unchanged.
    for(int n=0; n<permissions.length; n++)
    {
      if(permissions[n].equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION))
      {
        // Only PERMISSION_GRANTED stores true; any other result stores false.
        Hub.getSettings(playerActivity).setLocationAgreed(grantResults[n]==PackageManager.PERMISSION_GRANTED);

        if(grantResults[n]==PackageManager.PERMISSION_DENIED)
          AnalyticsTracker.sendAnalyticsEvent(playerActivity.getApplicationContext(), "PROCESS_START", AnalyticsTracker.EventAction.LOCATION_PERMISSION_DENIED, "LOCATION_PERMISSION_DENIED");
        else
          AnalyticsTracker.sendAnalyticsEvent(playerActivity.getApplicationContext(), "PROCESS_START", AnalyticsTracker.EventAction.LOCATION_PERMISSION_GRANTED, "LOCATION_PERMISSION_GRANTED");
      }
      if(permissions[n].equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE) && grantResults[n]==PackageManager.PERMISSION_GRANTED)
        AnalyticsTracker.sendCustomEvent(playerActivity.getApplicationContext(), "PROCESS_START", "IMEI_TEST_STARTED", "IMEI_TEST_STARTED");
    }
    // Runs after the loop whatever the request code or results.
    DiagnosticsController.go(playerActivity, "");
  }
}
