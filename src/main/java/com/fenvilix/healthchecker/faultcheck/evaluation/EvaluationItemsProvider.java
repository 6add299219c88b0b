/*
 * Builds the list of device checks to show for evaluation. For each of seven checks it fills an
 * EvaluationItem with three values: an id, a localized title from the context's string resources,
 * and the current state from a TestResultProvider. It keeps the item only if TestConfigParser
 * reports that id as enabled. The order of the blocks fixes the list order: Bluetooth, cellular
 * data, Wi-Fi, SIM, magnetometer, accelerometer, gyroscope. Nothing is cached, and each call
 * builds new objects.
 */
package com.fenvilix.healthchecker.faultcheck.evaluation;

import android.content.Context;

import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.session.types.EvaluationItem;
import com.fenvilix.healthchecker.state.config.TestConfigParser;
import com.fenvilix.healthchecker.stats.TestResultProvider;

import java.util.ArrayList;

public class EvaluationItemsProvider
{

	/**
	 * Returns a new list on each call, and every item in it is marked showAsInProgress. If no
	 * check is enabled, the list is empty rather than null.
	 */
	public ArrayList<EvaluationItem> buildEvaluationItems( Context ctx )
	{
		TestConfigParser configParser = new TestConfigParser();
		// The result provider is built from the same context that supplies the titles and is
		// passed to the enablement check.
		TestResultProvider resultProvider = new TestResultProvider( ctx );

		ArrayList<EvaluationItem> list = new ArrayList<EvaluationItem>();

		EvaluationItem item_bluetooth = new EvaluationItem();
		item_bluetooth.id = "detect-bluetooth";
		item_bluetooth.title = ctx.getString( R.string.fault_check__test_device_bluetooth );
		// The state is read before the enablement test, so each result getter runs even for a
		// disabled check whose item is then dropped.
		item_bluetooth.state = resultProvider.getBluetoothResult().getState();
		item_bluetooth.showAsInProgress = true;
		// The id tested here repeats the literal set as the item id above. A new or renamed check
		// must keep the two in step, or the item would be shown or hidden under the wrong key.
		if( configParser.isTestEnabled( ctx, "detect-bluetooth" ) )
		{
			list.add( item_bluetooth );
		}

		EvaluationItem item_cellData = new EvaluationItem();
		item_cellData.id = "network-cellular";
		item_cellData.title = ctx.getString( R.string.fault_check__test_device_network_data );
		item_cellData.state = resultProvider.getCellDataResult().getState();
		item_cellData.showAsInProgress = true;
		if( configParser.isTestEnabled( ctx, "network-cellular" ) )
		{
			list.add( item_cellData );
		}

		EvaluationItem item_wiFi = new EvaluationItem();
		item_wiFi.id = "network-wifi";
		item_wiFi.title = ctx.getString( R.string.fault_check__test_device_wifi_data );
		item_wiFi.state = resultProvider.getWifiResult().getState();
		item_wiFi.showAsInProgress = true;
		if( configParser.isTestEnabled( ctx, "network-wifi" ) )
		{
			list.add( item_wiFi );
		}

		EvaluationItem item_sim = new EvaluationItem();
		item_sim.id = "detect-sim";
		// The SIM row takes its title from a health_checker string rather than a fault_check one.
		// Its state comes from getSimDetected rather than a ...Result getter.
		item_sim.title = ctx.getString( R.string.health_checker__sim_functions );
		item_sim.state = resultProvider.getSimDetected().getState();
		item_sim.showAsInProgress = true;
		if( configParser.isTestEnabled( ctx, "detect-sim" ) )
		{
			list.add( item_sim );
		}

		EvaluationItem item_magneto = new EvaluationItem();
		item_magneto.id = "sensor-magnetometer";
		item_magneto.title = ctx.getString( R.string.fault_check__test_device_magnetometer );
		item_magneto.state = resultProvider.getMagnetometerResult().getState();
		item_magneto.showAsInProgress = true;
		if( configParser.isTestEnabled( ctx, "sensor-magnetometer" ) )
		{
			list.add( item_magneto );
		}

		EvaluationItem item_accelero = new EvaluationItem();
		item_accelero.id = "sensor-accelerometer";
		item_accelero.title = ctx.getString( R.string.fault_check__test_device_accelerometer );
		item_accelero.state = resultProvider.getAccelerometerResult().getState();
		item_accelero.showAsInProgress = true;
		if( configParser.isTestEnabled( ctx, "sensor-accelerometer" ) )
		{
			list.add( item_accelero );
		}

		EvaluationItem item_gyro = new EvaluationItem();
		item_gyro.id = "sensor-gyroscope";
		item_gyro.title = ctx.getString( R.string.fault_check__test_device_gyroscope );
		item_gyro.state = resultProvider.getGyroscopeResult().getState();
		item_gyro.showAsInProgress = true;
		if( configParser.isTestEnabled( ctx, "sensor-gyroscope" ) )
		{
			list.add( item_gyro );
		}

		return list;
	}
}
