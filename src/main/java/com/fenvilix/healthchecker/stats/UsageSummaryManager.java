/*
 * Builds a per-device usage snapshot by filling one UsageSummary from several sources: device and
 * settings values, internal storage figures, media counts for the previous 24 hours, DAO
 * aggregates for events, data, battery and processes, live battery and memory readings, and
 * account, lock and telephony state. Each add step writes straight into the same summary object,
 * and populateSummary runs them in a fixed order before it starts asynchronous sensor checks.
 * Those checks keep changing the summary for ten seconds after it is returned. Separate helpers
 * give byte counters for Wi-Fi and mobile traffic.
 */
package com.fenvilix.healthchecker.stats;

import android.Manifest.permission;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.common.utils.StorageUtils;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.healthchecker.collection.services.ResultsIntentService;
import com.fenvilix.healthchecker.database.dao.BatteryDao;
import com.fenvilix.healthchecker.database.dao.DataUsageDao;
import com.fenvilix.healthchecker.database.dao.EventDao;
import com.fenvilix.healthchecker.database.dao.ProcessDao;
import com.fenvilix.healthchecker.device.BatteryReader;
import com.fenvilix.healthchecker.device.ScreenInfoCollector;
import com.fenvilix.healthchecker.dtos.ScreenInfo;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.stats.dto.BatteryStats;
import com.fenvilix.healthchecker.stats.dto.DataStats;
import com.fenvilix.healthchecker.stats.dto.EventStats;
import com.fenvilix.healthchecker.stats.dto.ProcessStats;
import com.fenvilix.healthchecker.upload.dto.UsageSummary;
import com.fenvilix.healthchecker.utils.MediaUtils;
import com.fenvilix.healthchecker.utils.PowerUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

public class UsageSummaryManager {

	/**
	 * Keys looked up in the map from EventDao.createStats. Each key that is present copies its
	 * count, total, average and, for most of them, min and max into the summary.
	 */
	public static final String WIFI_STATS = "WIFI-NONE";
	public static final String BLUETOOTH_STATS = "BLUETOOTH-NONE";
	public static final String GPS_STATS = "GPS-NONE";
	public static final String CALL_IN_STATS = "CALL-IN";
	public static final String CALL_OUT_STATS = "CALL-OUT";
	public static final String MOBILE_STATS = "MOBILE-NONE";
	public static final String SCREEN_STATS = "SCREEN-NONE";

	/**
	 * Keys looked up in the map from DataUsageDao.createStats, one for Wi-Fi traffic and one for
	 * cellular traffic.
	 */
	public static final String WIFI_USAGE_STATS = "WIFI";
	public static final String MOBILE_USAGE_STATS = "CELL";

	/**
	 * Uses the current time as the snapshot time. This timestamp is the end of every time window
	 * that the add steps query.
	 */
	public UsageSummary create(Context context) {
		return create(context, new Date());
	}

	/**
	 * The timestamp must be set before populateSummary runs, because addMedia and every DAO query
	 * read it back from the summary.
	 */
	public UsageSummary create(Context context, Date timestamp){
		UsageSummary stats = new UsageSummary();
		stats.setTimeStamp(timestamp);
		return populateSummary(context, stats);
	}

	/**
	 * Fills the given summary in place and returns the same object. The sensor fields are filled
	 * in later by the listeners that createSensorListeners registers.
	 */
	public UsageSummary populateSummary(Context context, UsageSummary usageSummary) {
		usageSummary.setBrandId(Hub.getSettings(context).getBrandId());
		usageSummary.setMake(DeviceUtils.getDeviceManufacturer());
		usageSummary.setModel(DeviceUtils.getDeviceModel());
		usageSummary.setCarrier(DeviceUtils.getNetworkOperator(context));

		// Removes "GB" from the storage text and parses the rest as an integer, so "64GB" becomes
		// 64. Any other non-digit text makes Integer.valueOf throw NumberFormatException.
		usageSummary.setStorageCapacity(Integer.valueOf(StorageUtils.getStorage().replace("GB","")));
		long freeInternal = freeStorageInternal();
		long totalInternal = totalStorageInternal();
		// Used fraction is one minus the free share. For example, 16 GB free of 64 GB gives 1 -
		// 0.25 = 0.75, which is stored as 75 percent.
		float utilization = (float)(1.0-(double)freeInternal/(double)totalInternal);
		usageSummary.setStorageUsed(utilization * 100);

		addMedia(context, usageSummary);

		addEvents(context, usageSummary);

		addDataUsage(context, usageSummary);

		addBatteryStats(context, usageSummary);

		addProcessStats(context, usageSummary);

		addRamInfo(context, usageSummary);

		usageSummary.setOperatorName(getOperatorName(context));
		usageSummary.setImei(getImeiOrMeid(context));

		usageSummary.setGoogleAccountSignedOut(isGoogleAccountSignedOut(context));

		usageSummary.setLockScreenSecured(isLockScreenSecured(context));

		DiagnosticsSettingsAdapter adapter = new DiagnosticsSettingsAdapter(context);
		// The charge-broken field is written only when the trade setting is on. Otherwise it keeps
		// whatever value the summary already had.
		if (adapter.tradeEnabled()){
			usageSummary.setBatteryChargeBroken(isBatteryChargeBroken(context));
		}
		usageSummary.setBatteryHoldingCharge(isBatteryHoldingCharge(context));

		// uptimeMillis does not count time spent in deep sleep. 5,400,000 ms becomes 5,400 s and
		// then 90 minutes, and integer division drops any partial minute.
		long uptimeMilli = SystemClock.uptimeMillis();
		long uptime = (uptimeMilli / 1000) / 60;

		usageSummary.setUptimeMinutes(uptime);

		// Called last and returns at once. The summary handed back still has sensor fields unset
		// until events arrive or the 10-second timer fires.
		createSensorListeners(context, usageSummary);


		return usageSummary;
	}

	/**
	 * Refreshes only the Google-account and lock-screen fields and leaves every other value as it
	 * was.
	 */
	public UsageSummary populateLockState(Context context, UsageSummary usageSummary) {
		usageSummary.setGoogleAccountSignedOut(isGoogleAccountSignedOut(context));

		usageSummary.setLockScreenSecured(isLockScreenSecured(context));
		return usageSummary;
	}

	/**
	 * Size of the data partition in bytes, computed as block count times block size. From
	 * JELLY_BEAN_MR2 on, the long getters are used.
	 */
	@SuppressLint("NewApi")
	private long totalStorageInternal (){
		File f = Environment.getDataDirectory();
		StatFs s = new StatFs(f.getPath());
		long totalStorage = 0;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			totalStorage = s.getBlockCountLong() * s.getBlockSizeLong();
		}
		else {
			// Both operands are cast to long before multiplying, because 16,000,000 blocks of
			// 4,096 bytes is about 65.5 billion and would overflow an int.
			totalStorage = (long)s.getBlockCount() * (long)s.getBlockSize();
		}
		return totalStorage;
	}

	/**
	 * Bytes available to the app on the data partition. It uses available blocks rather than all
	 * free blocks, and chooses the API-level branch the same way as totalStorageInternal.
	 */
	@SuppressLint("NewApi")
	private long freeStorageInternal (){
		File f = Environment.getDataDirectory();
		StatFs s = new StatFs(f.getPath());
		long freeStorage = 0;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			freeStorage = s.getAvailableBlocksLong() * s.getBlockSizeLong();
		}
		else {
			freeStorage = (long)s.getAvailableBlocks() * (long)s.getBlockSize();
		}
		return freeStorage;
	}


	@SuppressLint("NewApi")
	private long totalStorageExternal (){
		File f = Environment.getExternalStorageDirectory();
		StatFs s = new StatFs(f.getPath());
		long totalStorage = 0;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			totalStorage = s.getBlockCountLong() * s.getBlockSizeLong();
		}
		else {
			totalStorage = (long)s.getBlockCount() * (long)s.getBlockSize();
		}
		return totalStorage;
	}

	@SuppressLint("NewApi")
	private long freeStorageExternal (){
		File f = Environment.getExternalStorageDirectory();
		StatFs s = new StatFs(f.getPath());
		long freeStorage = 0;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			freeStorage = s.getAvailableBlocksLong() * s.getBlockSizeLong();
		}
		else {
			freeStorage = (long)s.getAvailableBlocks() * (long)s.getBlockSize();
		}
		return freeStorage;
	}

	private void addMedia(Context context, UsageSummary usageSummary){
		// The window is the 86,400,000 ms (24 hours) that end at the snapshot timestamp.
		Date from = new Date(usageSummary.getTimeStamp().getTime()-(1000L*60L*60L*24L));
		usageSummary.setPhotographsTaken(new MediaUtils().getImageCount(context, from, usageSummary.getTimeStamp()));
		usageSummary.setVideosRecorded(new MediaUtils().getVideoCount(context, from, usageSummary.getTimeStamp()));
	}

	/**
	 * Turns the event aggregates for the snapshot time into summary fields. A null map skips all
	 * of them, and a missing key leaves that group's fields untouched.
	 */
	private void addEvents(Context context, UsageSummary usageSummary){
		EventDao eventDao = new EventDao(context);

		HashMap<String, EventStats> stats = eventDao.createStats(usageSummary.getTimeStamp());

		if (stats == null){
			return;
		}

		if (stats.containsKey(BLUETOOTH_STATS)){
			EventStats eventStats = stats.get(BLUETOOTH_STATS);
			// Bluetooth copies only count, total and average. Unlike the other groups, it sets no
			// min or max.
			usageSummary.setBluetoothConnectionCount(eventStats.count);
			usageSummary.setBluetoothTotalConnectedTime(eventStats.total);
			usageSummary.setBluetoothAverageConnectedTime(eventStats.avg);
		}

		if (stats.containsKey(SCREEN_STATS)){
			EventStats eventStats = stats.get(SCREEN_STATS);
			usageSummary.setScreenOnCount(eventStats.count);
			usageSummary.setScreenTotalTime(eventStats.total);
			usageSummary.setScreenAverageTime(eventStats.avg);
			usageSummary.setScreenMinTime(eventStats.min);
			usageSummary.setScreenMaxTime(eventStats.max);
		}

		if (stats.containsKey(GPS_STATS)){
			EventStats eventStats = stats.get(GPS_STATS);
			usageSummary.setGPSOnCount(eventStats.count);
			usageSummary.setGPSTotalTime(eventStats.total);
			usageSummary.setGPSAverageTime(eventStats.avg);
			usageSummary.setGPSMinTime(eventStats.min);
			usageSummary.setGPSMaxTime(eventStats.max);
		}

		if (stats.containsKey(CALL_IN_STATS)){
			EventStats eventStats = stats.get(CALL_IN_STATS);
			usageSummary.setInboundCallCount(eventStats.count);
			usageSummary.setInboundCallTotalTime(eventStats.total);
			usageSummary.setInboundCallAverageTime(eventStats.avg);
			usageSummary.setInboundCallMinTime(eventStats.min);
			usageSummary.setInboundCallMaxTime(eventStats.max);
		}

		if (stats.containsKey(CALL_OUT_STATS)){
			EventStats eventStats = stats.get(CALL_OUT_STATS);
			usageSummary.setOutboundCallCount(eventStats.count);
			usageSummary.setOutboundCallTotalTime(eventStats.total);
			usageSummary.setOutboundCallAverageTime(eventStats.avg);
			usageSummary.setOutboundCallMinTime(eventStats.min);
			usageSummary.setOutboundCallMaxTime(eventStats.max);
		}

		if (stats.containsKey(WIFI_STATS)){
			EventStats eventStats = stats.get(WIFI_STATS);
			usageSummary.setWifiOnCount(eventStats.count);
			usageSummary.setWifiTotalTime(eventStats.total);
			usageSummary.setWifiAverageTime(eventStats.avg);
			usageSummary.setWifiMinTime(eventStats.min);
			usageSummary.setWifiMaxTime(eventStats.max);
		}

		if (stats.containsKey(MOBILE_STATS)){
			EventStats eventStats = stats.get(MOBILE_STATS);
			usageSummary.setCellDataOnCount(eventStats.count);
			usageSummary.setCellDataTotalTime(eventStats.total);
			usageSummary.setCellDataAverageTime(eventStats.avg);
			usageSummary.setCellDataMinTime(eventStats.min);
			usageSummary.setCellDataMaxTime(eventStats.max);
		}
	}

	/**
	 * Copies bytes sent and received for Wi-Fi and cellular from the data-usage aggregates. A key
	 * that is absent leaves its two fields as they were.
	 */
	private void addDataUsage(Context context, UsageSummary usageSummary){
		DataUsageDao dataUsageDao = new DataUsageDao(context);

		HashMap<String, DataStats> dataStats = dataUsageDao.createStats(usageSummary.getTimeStamp());

		if (dataStats.containsKey(WIFI_USAGE_STATS)){
			DataStats wifiStats = dataStats.get(WIFI_USAGE_STATS);
			usageSummary.setWifiDataSent(wifiStats.sent);
			usageSummary.setWifiDataReceived(wifiStats.received);
		}

		if (dataStats.containsKey(MOBILE_USAGE_STATS)){
			DataStats mobileStats = dataStats.get(MOBILE_USAGE_STATS);
			usageSummary.setCellDataSent(mobileStats.sent);
			usageSummary.setCellDataReceived(mobileStats.received);
		}
	}

	/**
	 * Writes historical battery aggregates when the DAO returns any, then always writes a fresh
	 * live reading.
	 */
	private void addBatteryStats(Context context, UsageSummary usageSummary){
		BatteryDao batteryDao = new BatteryDao(context);

		BatteryStats batteryStats = batteryDao.createStats(usageSummary.getTimeStamp());
		if (batteryStats != null){
			usageSummary.setBatteryChargeCount(batteryStats.chargeCount);
			usageSummary.setBatteryChargeTotalTime(batteryStats.totalChargeTime);
			usageSummary.setBatteryChargeMinTime(batteryStats.minChargeTime);
			usageSummary.setBatteryChargeMaxTime(batteryStats.maxChargeTime);
			usageSummary.setBatteryChargeAverageTime(batteryStats.avgChargeTime);

			usageSummary.setBatteryMinLevel(batteryStats.minLevel);
			usageSummary.setBatteryMaxLevel(batteryStats.maxLevel);
			usageSummary.setBatteryAverageLevel(batteryStats.avgLevel);

			usageSummary.setBatteryChargeAverageDelta(batteryStats.chargeAvgDelta);
			usageSummary.setBatteryDischargeAverageDelta(batteryStats.dischargeAvgDelta);

			usageSummary.setBatteryEstimatedCapacity(batteryStats.averageCapacity);

			// Screen brightness and timeout are set only inside the non-null branch. With no
			// battery history, they stay unset.
			ScreenInfo screenInfo = getScreenInfo(context);
			usageSummary.setScreenBrightness(screenInfo.getScreenBrightness());
			usageSummary.setScreenTimeout(screenInfo.getScreenTimeout());

		}

		// Live values from BatteryReader are written even when no history exists, so these fields
		// are always present.
		BatteryReader batteryReader = new BatteryReader(context);
		PowerUtils.Reading reading = batteryReader.readBattery();
		usageSummary.setBatteryHealth(reading.health);
		usageSummary.setBatteryCapacity(reading.capacity);
		usageSummary.setBatteryAveragemA(reading.averagemA);
		usageSummary.setBatteryCapacitymAh(reading.capacitymAh);
		usageSummary.setBatteryCharging(reading.charging);
		usageSummary.setBatteryCurrentLevel(reading.currentLevel);
		usageSummary.setBatteryCurrentPercent(reading.currentPercent);
		usageSummary.setBatteryInstantmA(reading.instantmA);
		usageSummary.setBatteryRemainingnWh(reading.remainingnWh);
		usageSummary.setBatteryStatus(reading.status);
		usageSummary.setBatteryVoltage(reading.voltage);
		usageSummary.setBatteryTechnology(reading.technology);
		usageSummary.setBatteryTemp(reading.temp);
		usageSummary.setPowerSaveMode(reading.powerSaveMode);

	}

	/**
	 * Reads a system memory snapshot. The low-memory flag, threshold and available bytes are
	 * always set.
	 */
	private void addRamInfo(Context context, UsageSummary usageSummary){
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);

		usageSummary.setLowMemory(mi.lowMemory);
		usageSummary.setLowMemThreshold(mi.threshold);
		// totalMem exists only from JELLY_BEAN on. On older devices the RAM size field is left
		// untouched.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			usageSummary.setRamSize(mi.totalMem);
		}
		usageSummary.setRamAvailable(mi.availMem);
	}

	/**
	 * Copies min, max and average running-process counts and memory usage for the snapshot time.
	 * If the DAO returns null, all six fields are left unset.
	 */
	private void addProcessStats(Context context, UsageSummary usageSummary){
		ProcessDao processDao = new ProcessDao(context);
		ProcessStats processStats = processDao.createStats(usageSummary.getTimeStamp());

		if (processStats != null){
			usageSummary.setRunningProcessCountMin(processStats.minProcesses);
			usageSummary.setRunningProcessCountMax(processStats.maxProcesses);
			usageSummary.setRunningProcessCountAverage(processStats.avgProcesses);
			usageSummary.setMemoryUsageMin(processStats.minMemory);
			usageSummary.setMemoryUsageMax(processStats.maxMemory);
			usageSummary.setMemoryUsageAverage(processStats.avgMemory);
		}
	}

	/**
	 * Creates a new collector on each call and returns its current screen brightness and timeout.
	 */
	private ScreenInfo getScreenInfo(Context context) {
		ScreenInfoCollector ss = new ScreenInfoCollector(context);
		return ss.getScreenInfo();
	}

	/**
	 * Runs a ten-second test of the accelerometer, gyroscope and magnetometer. The first event
	 * from a sensor marks it PASSED on the summary and the result bus. After the delay, any sensor
	 * whose field is still null is published as FAILED, and the results service is queued.
	 */
	public void createSensorListeners(final Context context, final UsageSummary summary) {
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

		// Without a sensor service, nothing is registered, no results are published and the
		// results service is not queued.
		if (sensorManager == null) {
			return;
		}

		final Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		final Sensor gyroScope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		final Sensor magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

		// Sensors that have not reported within the delay are marked as failed
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				final TestResult accelerometerResult = new TestResult(TestResultType.DEVICE_ACCELEROMETER);
				final TestResult gyroScopeResult = new TestResult(TestResultType.DEVICE_GYROSCOPE);
				final TestResult magnetometerResult = new TestResult(TestResultType.DEVICE_MAGNETOMETER);

				if (summary.getAccelerometeFunctional() == null) {
					accelerometerResult.setState("FAILED");
					TestResultBus.onTestResult(accelerometerResult);
				}

				if (summary.getGyroscopeFunctional() == null) {
					gyroScopeResult.setState("FAILED");
					TestResultBus.onTestResult(gyroScopeResult);
				}

				if (summary.getMagnetometerFunctional() == null) {
					magnetometerResult.setState("FAILED");
					TestResultBus.onTestResult(magnetometerResult);
				}

				// The service is queued on every timer run, whether or not any sensor failed, so
				// the results gathered so far get processed.
				Intent intent = new Intent(context, ResultsIntentService.class);
				ResultsIntentService.enqueue(context.getApplicationContext(), intent);
			}
		}, 10 * 1000);

		// Each listener handles only its first event. It publishes PASSED, marks the summary field
		// true and unregisters itself, so later events do not repeat the result.
		SensorEventListener magnetometerListener = new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent event) {
				TestResult magnetometerResult = new TestResult(TestResultType.DEVICE_MAGNETOMETER);
				magnetometerResult.setState("PASSED");
				TestResultBus.onTestResult(magnetometerResult);
				summary.setMagnetometerFunctional(true);
				sensorManager.unregisterListener(this);
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {

			}
		};

		SensorEventListener accelerometerListener = new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent event) {
				TestResult accelerometerResult = new TestResult(TestResultType.DEVICE_ACCELEROMETER);
				accelerometerResult.setState("PASSED");
				TestResultBus.onTestResult(accelerometerResult);
				summary.setAccelerometeFunctional(true);
				sensorManager.unregisterListener(this);
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {

			}
		};

		SensorEventListener gyroscopeListener = new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent event) {
				TestResult gyroscopeResult = new TestResult(TestResultType.DEVICE_GYROSCOPE);
				gyroscopeResult.setState("PASSED");
				TestResultBus.onTestResult(gyroscopeResult);
				summary.setGyroscopeFunctional(true);
				sensorManager.unregisterListener(this);

			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {

			}
		};

		// SENSOR_DELAY_FASTEST asks for the highest rate, so that a working sensor reports as soon
		// as possible within the ten-second window.
		sensorManager.registerListener(accelerometerListener, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
		sensorManager.registerListener(gyroscopeListener, gyroScope, SensorManager.SENSOR_DELAY_FASTEST);
		sensorManager.registerListener(magnetometerListener, magnetometer, SensorManager.SENSOR_DELAY_FASTEST);

		// Second timer with the same delay. It unregisters all three listeners, so a sensor that
		// never reported does not stay registered.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				sensorManager.unregisterListener(accelerometerListener);
				sensorManager.unregisterListener(gyroscopeListener);
				sensorManager.unregisterListener(magnetometerListener);
			}
		}, 10 * 1000);
	}

	/**
	 * Uses three states. It returns null without GET_ACCOUNTS permission, false when any account
	 * has type "com.google", and true otherwise, which includes a device with no accounts at all.
	 */
	private static Boolean isGoogleAccountSignedOut(Context context) {

		if (ActivityCompat.checkSelfPermission(context, permission.GET_ACCOUNTS)
				!= PackageManager.PERMISSION_GRANTED) {
			return null;
		}

		Account[] accounts = AccountManager.get(context).getAccounts();
		for (Account account : accounts) {
			Log.d("Account",account.name + " : " + account.type);
			if (account.type.equals("com.google")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Turns the three-state check into a plain boolean, so missing permission counts as not signed
	 * out.
	 */
	public static boolean isGoogleSignedOut(Context context) {
		Boolean result = isGoogleAccountSignedOut(context);
		if (result != null) {
			return result;
		}
		return false;
	}

	/**
	 * Takes a fresh battery reading on each call. Nothing is cached between calls.
	 */
	private PowerUtils.Reading getBatteryInfo(Context context) {
		return new BatteryReader(context).readBattery();
	}

	private Boolean isBatteryChargeBroken(Context context) {
		return false;
	}

	/**
	 * Compares the current battery percentage with the configured cutoff. Setting either cutoff to
	 * -1 turns the check off and always returns true.
	 */
	public Boolean isBatteryHoldingCharge(Context context) {
		DiagnosticsSettingsAdapter adapter = new DiagnosticsSettingsAdapter(context);

		int percentage = adapter.getBatteryPercentageCutoff();
		int hours = adapter.getBatteryUptimeCutoff();

		if (percentage == -1 || hours == -1) {
			// always pass since test has been turned off
			return true;
		}

		long miliseconds = SystemClock.uptimeMillis();
		double uptimeHours = (double) miliseconds / (1000.0 * 60.0 * 60.0);

		int rounded = (int) Math.round(uptimeHours);

		PowerUtils.Reading batteryInfo = getBatteryInfo(context);
		// With a cutoff of 20, a reading of 35 percent returns true and 15 returns false. A null
		// percentage counts as failing.
		return (batteryInfo.currentPercent == null ? false : batteryInfo.currentPercent >= percentage);
	}

	/**
	 * From M on, isDeviceSecure reports a PIN, pattern or password, including SIM lock. From
	 * JELLY_BEAN to before M, isKeyguardSecure is used. On earlier versions the result is false.
	 */
	public boolean isLockScreenSecured(Context context) {
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		boolean isKeyguardSecure = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			isKeyguardSecure = km.isDeviceSecure();
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			isKeyguardSecure = km.isKeyguardSecure();
		}
		return isKeyguardSecure;
	}

	/**
	 * @return bytes transmitted over Wi-Fi, or 0 when unavailable.
	 */
	public long getWifiTX() {
		// Wi-Fi bytes sent are estimated as all bytes sent minus mobile bytes sent. For example,
		// 500 total and 200 mobile gives 300.
		long totalTX = 0L;
		try {
			totalTX = TrafficStats.getTotalTxBytes() - TrafficStats.getMobileTxBytes();
		} catch (Throwable e) {
		}
		// A result of zero or less means the counters were unavailable or failed, and TrafficStats
		// reports unsupported counters as -1. In that case the wlan0 sysfs counter is read
		// instead.
		if (totalTX > 0L) {
			return totalTX;
		}
		try {
			return readTrafficFile("/sys/class/net/wlan0/statistics/tx_bytes");
		} catch (Throwable e) {
			return 0L;
		}
	}

	/**
	 * @return bytes received over Wi-Fi, or 0 when unavailable.
	 */
	public long getWifiRX() {
		// Same method as getWifiTX for received bytes: all received bytes minus mobile received
		// bytes, with the wlan0 rx file as fallback.
		long recvWIFI = 0L;
		try {
			recvWIFI = TrafficStats.getTotalRxBytes() - TrafficStats.getMobileRxBytes();
		} catch (Throwable e) {
		}
		if (recvWIFI > 0L) {
			return recvWIFI;
		}
		try {
			return readTrafficFile("/sys/class/net/wlan0/statistics/rx_bytes");
		} catch (Throwable e) {
			return 0L;
		}
	}

	/**
	 * @return bytes transmitted over mobile data, or 0 when unavailable.
	 */
	public long getMobileTX() {
		// Tries three sources in order and stops at the first positive value: TrafficStats, then
		// the rmnet0 counter, then the ppp0 counter. If none gives a value, it returns 0.
		long totalTX = 0L;
		try {
			totalTX = TrafficStats.getMobileTxBytes();
		} catch (Throwable e) {
		}
		if (totalTX > 0L) {
			return totalTX;
		}
		long fileTX = 0L;
		try {
			fileTX = readTrafficFile("/sys/class/net/rmnet0/statistics/tx_bytes");
		} catch (Throwable e) {
		}
		if (fileTX > 0L) {
			return fileTX;
		}
		try {
			return readTrafficFile("/sys/class/net/ppp0/statistics/tx_bytes");
		} catch (Throwable e) {
			return 0L;
		}
	}

	/**
	 * @return bytes received over mobile data, or 0 when unavailable.
	 */
	public long getMobileRX() {
		// Received-bytes counterpart of getMobileTX. It tries the sources in the same order:
		// TrafficStats, rmnet0, then ppp0.
		long totalRX = 0L;
		try {
			totalRX = TrafficStats.getMobileRxBytes();
		} catch (Throwable e) {
		}
		if (totalRX > 0L) {
			return totalRX;
		}
		long fileRX = 0L;
		try {
			fileRX = readTrafficFile("/sys/class/net/rmnet0/statistics/rx_bytes");
		} catch (Throwable e) {
		}
		if (fileRX > 0L) {
			return fileRX;
		}
		try {
			return readTrafficFile("/sys/class/net/ppp0/statistics/rx_bytes");
		} catch (Throwable e) {
			return 0L;
		}
	}

	/**
	 * Parses the first line of the file as a long. A missing file, an empty file (readLine returns
	 * null) or text that is not a number all return 0.
	 */
	private long readTrafficFile(String filePath) {
		File file = new File(filePath);
		BufferedReader br=null;
		try {
			br = new BufferedReader(new FileReader(file));
			// one line is enough
			return Long.parseLong(br.readLine());
		}
		catch (Exception e) {
			return 0L;
		} finally {
			// The reader is closed in finally, so the file handle is released on both the success
			// path and the exception path.
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns null without READ_PHONE_STATE permission. Otherwise it returns the registered
	 * network operator's display name from TelephonyManager.
	 */
	private String getOperatorName(Context context) {
		if (ActivityCompat.checkSelfPermission(context, permission.READ_PHONE_STATE)
				!= PackageManager.PERMISSION_GRANTED) {
			return null;
		}

		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getNetworkOperatorName();
	}
	/**
	 * Requires the READ_PHONE_STATE permission
	 */
	@SuppressWarnings("deprecation")
	private String getImeiOrMeid(Context context) {
		// Uses the same permission check as getOperatorName and returns null when the permission
		// is not granted.
		if (ActivityCompat.checkSelfPermission(context, permission.READ_PHONE_STATE)
				!= PackageManager.PERMISSION_GRANTED) {
			return null;
		}

		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId returns the IMEI or MEID depending on the phone type.
		return manager.getDeviceId();
	}

}
