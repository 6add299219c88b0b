/*
 * Runs the closing onboarding screen. It renders markdown intro and terms text, and on continue it
 * records terms acceptance, then either starts the diagnostics flow when phone and location
 * permissions are both held or completes the current scene. When a permission is missing, an
 * indefinite snackbar's OK action requests both permissions. onRequestPermissionsResult then
 * records the location choice, logs analytics and starts diagnostics. When sign-up is allowed,
 * links let the user skip registration or open the login scene; otherwise they are hidden. The
 * playerActivity field is shared between the continue handler and the permission callback.
 */
package com.fenvilix.core.multidevice.features.registration.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenvilix.analytics.RegistrationEvent;
import com.fenvilix.common.WebView;
import com.fenvilix.common.help.AboutContent;
import com.fenvilix.common.utils.MarkdownParser;
import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.core.multidevice.features.registration.services.SkipRegController;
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

public class FinalRegistrationFragment extends PlayerBaseFragment implements IPlayFragment {
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Retained across configuration changes; the activity reference is re-read in onCreateView
    // after rotation.
    setRetainInstance(true);

    // Captured here and refreshed in onCreateView; the continue handler and the permission result
    // callback both depend on this reference.
    playerActivity = (PlayerActivity)getActivity();

  }

  /**
   * Holds the inflated layout; wireView looks up every child through it, so onCreateView must
   * assign it before calling wireView.
   */
  private View view;
  private PlayerActivity playerActivity;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    playerActivity = (PlayerActivity)getActivity();
    view = inflater.inflate(R.layout.final_registration_fragment, container, false);
    wireView();
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs on every resume, not only the first display, so selected() fires again each time the
    // screen returns to the foreground.
    selected();
  }

  private void wireView() {

    MarkdownParser markdown;
    TextView introText = view.findViewById(R.id.intro_text);
    Button continueButton = view.findViewById(com.fenvilix.phonevalidation.R.id.continue_button);
    TextView tcsText = view.findViewById(com.fenvilix.healthchecker.R.id.tcsText);
    TextView signInLaterText = view.findViewById(R.id.signInlaterText);
    TextView signUpNewAccount = view.findViewById(R.id.sign_up_new_ac);

    // Two flags from these settings steer the screen: isShowOnboardingButton picks between the
    // permission and diagnostics path and plain scene completion, and isSignUpAllowed decides
    // whether the skip and sign-up links are shown.
    RegSettings regSettings = RegSettings.get(context);

    markdown = new MarkdownParser();
    introText.setText(markdown.getSpannable(context
            , com.fenvilix.R.string.registration__onboarding_tile_final,true));

    markdown = new MarkdownParser();
    tcsText.setText(markdown.getSpannable(context
            ,com.fenvilix.R.string.registration__onboarding__t_and_c,true));

    continueButton.setText(context.getString(com.fenvilix.R.string.registration__onboarding__getstarted));
    // A null transformation method shows the label exactly as the string reads, not altered by the
    // button's default text transformation such as all caps.
    continueButton.setTransformationMethod(null);

    // Opens the translated terms URL in a web view play whose title is the terms-of-service
    // string.
    tcsText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        AboutContent aboutContent = new AboutContent(context);
        String tcsURL = aboutContent.getTranslation(R.string.common__tandcs_url);
        PlayerActivity.run(context, WebView.getPlay(context.getString(com.fenvilix.healthchecker.R.string.hub__about_terms_service), tcsURL));
      }
    });

    continueButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Acceptance is stored before the null check, so it is recorded even when playerActivity
        // is null and the tap does nothing else.
        Hub.getSettings(v.getContext().getApplicationContext()).setTermsAccepted(true);

        if (playerActivity != null) {
          if (regSettings.isShowOnboardingButton()) {

            final com.fenvilix.framework.hub.enums.UserPermission[] permissions;

            final com.fenvilix.framework.hub.enums.UserPermission PHONE_PERMISSION = UserPermission.PHONE;
            final com.fenvilix.framework.hub.enums.UserPermission LOCATION_PERMISSION = UserPermission.LOCATION;
            permissions = UserPermission.builder().add(PHONE_PERMISSION).add(LOCATION_PERMISSION).build();
            // Location agreement is saved as soon as location is held, even when phone is missing
            // and the snackbar is shown next.
            if (PermissionHelper.hasPermission(playerActivity.getApplicationContext(), LOCATION_PERMISSION)) {
              Hub.getSettings(playerActivity.getApplicationContext()).setLocationAgreed(true);
            }
            // Only when both permissions are held are the two start events logged and diagnostics
            // started at once. If either is missing, for example location held but phone not, the
            // snackbar asks for both.
            if (PermissionHelper.hasPermission(playerActivity.getApplicationContext(), PHONE_PERMISSION) && PermissionHelper.hasPermission(playerActivity.getApplicationContext(), LOCATION_PERMISSION)) {
              AnalyticsTracker.sendCustomEvent(playerActivity.getApplicationContext(), "PROCESS_START", "IMEI_TEST_STARTED", "IMEI_TEST_STARTED");
              AnalyticsTracker.sendAnalyticsEvent(playerActivity.getApplicationContext(), "PROCESS_START", AnalyticsTracker.EventAction.LOCATION_PERMISSION_GRANTED, "LOCATION_PERMISSION_GRANTED");
              DiagnosticsController.go(playerActivity, "");
            }
            else
              permissionSnackbar(playerActivity,
                  playerActivity.getApplicationContext().getString(com.fenvilix.R.string.health_checker__identify_device_permission),permissions,
                  getResources().getColor(R.color.snackbar_action_text_color));
          }
          else
          {
            // Without the onboarding button no permission is checked: location is marked agreed
            // and the player's navigation completes this scene.
            Hub.getSettings(playerActivity.getApplicationContext()).setLocationAgreed(true);
            getPlayer().nav().complete();
          }
        }
      }
    });

    if(regSettings.isSignUpAllowed()) {

      markdown = new MarkdownParser();
      signInLaterText.setText(markdown.getSpannable(context
          , com.fenvilix.R.string.registration__onboarding__later, true));

      signInLaterText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Registration is skipped before the skip event is logged, with a label that names this
          // screen as the source.
          SkipRegController.go(context, "");
          AnalyticsTracker.sendAnalyticsEvent(context,RegistrationEvent.Registration_Skipped, "Skipped from get started screen");
        }
      });

      signUpNewAccount.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Opens the LOGIN scene of the Registration flow through the player's navigation.
          getPlayer().nav().launch(Hub.getInstance(context).getScene("Registration", "LOGIN"));
        }
      });
    } else {
      // GONE removes the skip text from the layout, while INVISIBLE hides the sign-up link but
      // keeps its space.
      signInLaterText.setVisibility(View.GONE);
      signUpNewAccount.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Builds an indefinite snackbar on the activity's content view, so it stays until its action is
   * used or it is dismissed; textColor colours the action label.
   */
  private void permissionSnackbar(final Activity activity, String action, final com.fenvilix.framework.hub.enums.UserPermission[] permissions, int textColor) {

    Snackbar snackbar = SnackBarProvider.createSnackBar(activity.findViewById(android.R.id.content),
        action, Snackbar.LENGTH_INDEFINITE);
    View snackBarLayout = snackbar.getView();
    snackbar.setActionTextColor(textColor);

    // The text view is looked up by id and may be absent, so the five-line limit is applied only
    // when it is found.
    TextView textView = (TextView) snackBarLayout.findViewById(com.fenvilix.R.id.snackbar_text);
    if(textView != null)
      textView.setMaxLines(5);  // Show multiline

    // The OK action requests every permission in the array in one call.
    snackbar.setAction(activity.getString(com.fenvilix.phonevalidation.R.string.common__ok_upper),new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        PermissionHelper.requestPermissions(activity, permissions);
      }
    }).show();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    // permissions and grantResults are parallel arrays, so index n pairs a name with its result.
    // For example, {ACCESS_FINE_LOCATION, READ_PHONE_STATE} with {DENIED, GRANTED} stores location
    // as not agreed, logs the denied event and sends the IMEI start event.
    for(int n=0; n<permissions.length; n++)
    {
      if(permissions[n].equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION))
      {
        // Stores true only for PERMISSION_GRANTED, so a denial overwrites any earlier agreement
        // with false.
        Hub.getSettings(playerActivity).setLocationAgreed(grantResults[n]==PackageManager.PERMISSION_GRANTED);

        if(grantResults[n]==PackageManager.PERMISSION_DENIED)
          AnalyticsTracker.sendAnalyticsEvent(playerActivity.getApplicationContext(), "PROCESS_START", AnalyticsTracker.EventAction.LOCATION_PERMISSION_DENIED, "LOCATION_PERMISSION_DENIED");
          else
            AnalyticsTracker.sendAnalyticsEvent(playerActivity.getApplicationContext(), "PROCESS_START", AnalyticsTracker.EventAction.LOCATION_PERMISSION_GRANTED, "LOCATION_PERMISSION_GRANTED");
      }
      // A phone-state result only produces an event when granted; a denial is not recorded.
      if(permissions[n].equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE) && grantResults[n]==PackageManager.PERMISSION_GRANTED)
        AnalyticsTracker.sendCustomEvent(playerActivity.getApplicationContext(), "PROCESS_START", "IMEI_TEST_STARTED", "IMEI_TEST_STARTED");
    }
    // Diagnostics starts after the loop whatever the request code or results, including an empty
    // result array.
    DiagnosticsController.go(playerActivity, "");
  }
}
