/*
 * Fills in ReturnDeviceFragmentBase for the return-authorisation screen by supplying its layout,
 * title, text format, snackbar message and the two analytics events.
 */
package com.fenvilix.healthchecker.faultcheck.ui;

import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;

public class ReturnAuthorisationFragment extends ReturnDeviceFragmentBase
{
   @Override
   int getLayoutResId()
   {
      // Uses the same layout as ReturnDeviceRecommendationsFragment; the two differ only in the
      // strings and events returned below.
      return R.layout.fragment_device_recommendations_return_screen;
   }

   @Override
   String getTitle()
   {
      return getString(R.string.fault_check__fault_found_title);
   }

   @Override
   String getTextFormat()
   {
      return getString(R.string.fault_check__return_authorisation);
   }

   @Override
   String getSnackbarMessage()
   {
      return getString(R.string.fault_check__ra_no_accounts_permission_text);
   }

   @Override
   HealthAnalyticsEvent getSelectedAnalyticsEvent()
   {
      return HealthAnalyticsEvent.FAULTCHECK_RA_IMEI_TEST_COMPLETE;
   }

   @Override
   HealthAnalyticsEvent getScreenAnalyticsEvent()
   {
      return HealthAnalyticsEvent.FAULT_RA_SHOWN;
   }
}
