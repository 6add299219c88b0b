/*
 * Fills in ReturnDeviceFragmentBase for the health-check reference screen by supplying its layout,
 * title, reference-code format, snackbar message and the two analytics events.
 */
package com.fenvilix.healthchecker.faultcheck.ui;

import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;

public class ReturnDeviceRecommendationsFragment extends ReturnDeviceFragmentBase
{
   @Override
   int getLayoutResId()
   {
      // Uses the same layout as ReturnAuthorisationFragment, so only the strings and events below
      // set the two screens apart.
      return R.layout.fragment_device_recommendations_return_screen;
   }

   @Override
   String getTitle()
   {
      return getString(R.string.fault_check__health_check_reference_title);
   }

   @Override
   String getTextFormat()
   {
      return getString(R.string.fault_check__health_check_reference_code);
   }

   @Override
   String getSnackbarMessage()
   {
      return getString(R.string.fault_check__hc_no_accounts_permission_text);
   }

   @Override
   HealthAnalyticsEvent getSelectedAnalyticsEvent()
   {
      return HealthAnalyticsEvent.FAULTCHECK_HC_IMEI_TEST_COMPLETE;
   }

   @Override
   HealthAnalyticsEvent getScreenAnalyticsEvent()
   {
      return HealthAnalyticsEvent.FAULT_HC_REF_SHOWN;
   }
}
