/*
 * Shows a splash layout and, each time the player selects it, fetches customer settings once and
 * copies them into registration and app settings before completing the scene. A boolean in the
 * "SuperheroPrefsFile" preferences records a successful fetch, and once it is set, later
 * selections complete immediately with no network call. A non-null response stores the flag,
 * temperature unit, intro cards, registration field rules, social sign-ins, server endpoints and a
 * config timestamp. A null body or a request failure completes the scene without setting the flag,
 * so the next selection fetches again.
 */
package com.fenvilix.core.multidevice.features.registration.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilix.common.state.PingTimeStamps;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.core.multidevice.common.dialogs.Alerts;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.core.multidevice.retrofit.ErrorResponse;
import com.fenvilix.faultcheck.generic.R;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.framework.webservices.core.dto.CustomerSettingsDTO;
import com.fenvilix.framework.webservices.core.dto.FieldDTO;
import com.fenvilix.framework.webservices.core.dto.RegistrationConfigDTO;
import com.fenvilix.framework.webservices.core.v5.CustomerSettingsService;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SplashFragment extends PlayerBaseFragment implements IPlayFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the instance across configuration changes so an in-flight callback still refers to
		// this fragment.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

		return inflater.inflate(R.layout.splash_screen, container , false);
	}



	@Override
	public void selected() {
		super.selected();


		final RegSettings regSettings = new RegSettings(context);
		final SettingsAdapter mySettings = new SettingsAdapter(context);
        final SharedPreferences myPrefs = context.getSharedPreferences("SuperheroPrefsFile",
                context.MODE_PRIVATE);

		//------------------------------ Now get the Customer settings ---------------------------//
        final boolean configGotten = myPrefs.getBoolean("customerSettingsGot", false);
        if (!configGotten){
            CustomerSettingsService customerSettingsService = new CustomerSettingsService(context);
		customerSettingsService.get(regSettings.getBrandId(), regSettings.getDeviceType(), new Callback<CustomerSettingsDTO>() {
			@Override
			public void success(CustomerSettingsDTO customerSettingsDTO, Response response) {
				// A null body completes the scene without marking settings as fetched, so the
				// fetch is repeated next time.
				if (customerSettingsDTO == null) {
					if (isAdded()) {
						getPlayer().nav().complete();
					}
					return;
				}
				// Dereferences the DTO; a null body has already returned above.
				Log.d("SplashFragment", "dto.getComponents(): " + customerSettingsDTO.getComponents());
				// The fetched flag is set as soon as a non-null body arrives, before the values
				// below are copied; apply writes it asynchronously.
				myPrefs.edit().putBoolean("customerSettingsGot", true).apply();

                if(customerSettingsDTO != null && customerSettingsDTO.getTemperatureUnit() != null){
					mySettings.setTemperatureUnit(customerSettingsDTO.getTemperatureUnit());
				}

				if(customerSettingsDTO != null && customerSettingsDTO.getIntroCards() != null){
					// Find out which are the show/hide pages in the app's startup
					List<String> cardsArray = customerSettingsDTO.getIntroCards();
					// Joins the cards with a trailing comma, for example ["a","b"] gives "a,b,",
					// and an empty list gives "".
					StringBuilder builder = new StringBuilder();
					for (String card : cardsArray) {
						builder.append(card).append(",");
					}
					String introCards1 = builder.toString();
					regSettings.setIntroCards(introCards1);
				}

                RegistrationConfigDTO config = customerSettingsDTO.getRegistrationConfigDTO();

				if (config != null) {

					List<FieldDTO> fields = config.getFields();
					// Without a field list, only the config-level phone validation flag is used.
					// Otherwise each field named phone, login or policy, in any letter case, sets
					// four flags, other names are ignored, and a later duplicate name overwrites
					// an earlier one.
					if (fields == null || fields.isEmpty()){
						regSettings.setPhoneValidationOn(config.isPhoneValidationRequired());
					} else {
						for (FieldDTO fieldDTO : fields){
							if(fieldDTO.getName().equalsIgnoreCase("phone")){
								regSettings.setPhoneShowOn(fieldDTO.isShow());
								regSettings.setPhoneMandatoryOn(fieldDTO.isMandatory());
								regSettings.setPhoneValidationOn(fieldDTO.isValidate());
								regSettings.setPhoneExplainOn(fieldDTO.isExplain());
							}
							if(fieldDTO.getName().equalsIgnoreCase("login")){
								regSettings.setLoginShowOn(fieldDTO.isShow());
								regSettings.setLoginMandatoryOn(fieldDTO.isMandatory());
								regSettings.setLoginValidationOn(fieldDTO.isValidate());
								regSettings.setLoginExplainOn(fieldDTO.isExplain());
							}
							if(fieldDTO.getName().equalsIgnoreCase("policy")){
								// The policy field's show flag is stored inverted, as "hide auth
								// field".
								regSettings.setHideAuthField(!fieldDTO.isShow());
								regSettings.setAuthCodeRequired(fieldDTO.isMandatory());
								regSettings.setAuthCodeValidationOn(fieldDTO.isValidate());
								regSettings.setAuthCodeExplainOn(fieldDTO.isExplain());
							}
						}
					}

					// Same trailing-comma join as the intro cards, stored as the social sign-in
					// list.
					if(config.getSocialSignIns() !=null){
						List<String> cardsArray = config.getSocialSignIns();
						StringBuilder builder = new StringBuilder();
						for (String card : cardsArray) {
							builder.append(card).append(",");
						}
						String socialSignIn = builder.toString();
						regSettings.setSocialSignIns(socialSignIn);
					}

					regSettings.setSignUpAllowed(config.isSignUpAllowed());
					regSettings.setUsePhoneAsAuthCode(config.isPhoneAsPolicy());
					regSettings.setSkipAllowed(config.isSkipAllowed());
				}

                // The setters chain on regSettings, and these values are copied from the response
                // with no null checks here.
                regSettings.
						setServerUrl(customerSettingsDTO.getServerUrl()).
						setActivationNumber(customerSettingsDTO.getServerSmsNo()).
						setCallCentreNo(customerSettingsDTO.getCallCentreNo()).
						setPingInterval(customerSettingsDTO.getPingInterval()).
						setPingUrl(customerSettingsDTO.getPingUrl()).
						setDiagnosticsUrl(customerSettingsDTO.getDiagnosticsUrl());

				// Time-stamp the completion of the config intro stage
				PingTimeStamps pingStamp = new PingTimeStamps(context);
				// Records when the customer configuration stage finished, in wall-clock
				// milliseconds.
				pingStamp.setCustomerConfigTimestamp(System.currentTimeMillis());

				// Completion is signalled only while the fragment is still attached, because
				// getPlayer depends on it.
				if (isAdded()) {
					getPlayer().nav().complete();
				}
			}
			@Override
			public void failure(RetrofitError error) {
				Log.d("SplashFragment", "RetrofitError: " + error.getMessage());
				// The message is chosen from the Retrofit error kind; the alert is shown and the
				// scene still completes.
				String errorText = ErrorResponse.getDefaultErrorString(context, error.getKind());
                Alerts.alertDialog(getActivity(), "", errorText);
				if (isAdded()) {
					getPlayer().nav().complete();
				}
			}
		});
        } else {
            // On the cached path completion is called directly, without the isAdded check used in
            // the callbacks.
            getPlayer().nav().complete();
        }
	}
}
