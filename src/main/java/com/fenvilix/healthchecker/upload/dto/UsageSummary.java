/*
 * Holds one device summary as a flat record: identity and carrier details, usage statistics
 * grouped as count, total, average, min and max, battery, memory and settings readings, and the
 * results of hardware checks. Gson maps each field to the JSON key named by its @SerializedName,
 * or to the field name where no annotation is given. No method computes, converts or checks
 * anything: each setter stores its argument and each getter returns it, so every value, and every
 * relation between values, comes from the caller. All fields start null except the timestamp,
 * which is set at construction, and the drain test list, which starts empty.
 */
package com.fenvilix.healthchecker.upload.dto;

import com.google.gson.annotations.SerializedName;
import com.fenvilix.features.metrics.events.IData;
import com.fenvilix.healthchecker.session.dto.TestResultValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Because the class declares a public no-argument constructor, Gson uses it when reading JSON into
 * this type. The field initializers therefore run first, and the timestamp and empty list stay in
 * place for any key the JSON omits, while keys that are present overwrite them. Neither equals nor
 * hashCode is overridden, so two summaries with identical field values still compare unequal.
 */
public class UsageSummary implements IData {
	@SerializedName("BrandId")
	private String brandId;
	
	@SerializedName("Make")
	private String make;
	
	@SerializedName("Model")
	private String model;
	
	/**
	 * carrier and operatorName are separate fields with separate keys, and neither is filled from
	 * the other.
	 */
	@SerializedName("Carrier")
	private String carrier;
	
	/**
	 * Capacity is a whole-number Integer and usage is a Float, and the class does not relate the
	 * two. Any percentage or free-space figure must be derived by the caller from both, in
	 * whatever units they were set.
	 */
	@SerializedName("StorageCapacity")
	private Integer storageCapacity;
	
	@SerializedName("StorageUsed")
	private Float storageUsed;
	
	/**
	 * Captures the time the object is constructed, not the time it is serialized, so a summary
	 * built early and uploaded later carries the earlier time unless setTimeStamp replaces it.
	 * Passing null clears the timestamp, and by default Gson then leaves the key out of the
	 * output.
	 */
	@SerializedName("TimeStamp")
	private Date timeStamp = new Date();
	
	/**
	 * Bluetooth keeps only a count, a total and an average. The screen, GPS, inbound call,
	 * outbound call, Wi-Fi, cell data and battery charge groups below each also carry a min and a
	 * max.
	 */
	@SerializedName("BluetoothConnectionCount")
	private Integer bluetoothConnectionCount;
	
	@SerializedName("BluetoothTotalConnectedTime")
	private Integer bluetoothTotalConnectedTime;
	
	/**
	 * Averages are stored, not computed: nothing here divides the total by the count, so the
	 * caller must keep the three consistent. For example, a total of 90 over a count of 4 gives
	 * 22.5, which the caller must round or truncate to 22 or 23 before it fits this Integer. With
	 * a count of 0, whether the average is 0 or null is the caller's choice.
	 */
	@SerializedName("BluetoothAverageConnectedTime")
	private Integer bluetoothAverageConnectedTime;
	
	@SerializedName("ScreenOnCount")
	private Integer screenOnCount;
	
	@SerializedName("ScreenTotalTime")
	private Integer screenTotalTime;
	
	@SerializedName("ScreenAverageTime")
	private Integer screenAverageTime;
	
	/**
	 * Min and max are not checked against each other or against the average. A min larger than the
	 * max is stored and serialized exactly as given.
	 */
	@SerializedName("ScreenMinTime")
	private Integer screenMinTime;
	
	@SerializedName("ScreenMaxTime")
	private Integer screenMaxTime;
	
	/**
	 * These fields start with upper-case letters, so their accessors read getGPSOnCount,
	 * setGPSTotalTime and so on. The JSON keys come from the annotations and do not depend on this
	 * casing.
	 */
	@SerializedName("GPSOnCount")
	private Integer GPSOnCount;
	
	@SerializedName("GPSTotalTime")
	private Integer GPSTotalTime;
	
	@SerializedName("GPSAverageTime")
	private Integer GPSAverageTime;
	
	@SerializedName("GPSMinTime")
	private Integer GPSMinTime;
	
	@SerializedName("GPSMaxTime")
	private Integer GPSMaxTime;
	
	/**
	 * Inbound and outbound calls are kept in separate groups with separate keys. No combined call
	 * count or time exists here, so a caller that needs one must add the two.
	 */
	@SerializedName("InboundCallCount")
	private Integer inboundCallCount;
	
	@SerializedName("InboundCallTotalTime")
	private Integer inboundCallTotalTime;
	
	@SerializedName("InboundCallAverageTime")
	private Integer inboundCallAverageTime;
	
	@SerializedName("InboundCallMinTime")
	private Integer inboundCallMinTime;
	
	@SerializedName("InboundCallMaxTime")
	private Integer inboundCallMaxTime;
	
	@SerializedName("OutboundCallCount")
	private Integer outboundCallCount;
	
	@SerializedName("OutboundCallTotalTime")
	private Integer outboundCallTotalTime;
	
	@SerializedName("OutboundCallAverageTime")
	private Integer outboundCallAverageTime;
	
	@SerializedName("OutboundCallMinTime")
	private Integer outboundCallMinTime;
	
	@SerializedName("OutboundCallMaxTime")
	private Integer outboundCallMaxTime;
	
	@SerializedName("WifiOnCount")
	private Integer wifiOnCount;
	
	@SerializedName("WifiTotalTime")
	private Integer wifiTotalTime;
	
	@SerializedName("WifiAverageTime")
	private Integer wifiAverageTime;
	
	@SerializedName("WifiMinTime")
	private Integer wifiMinTime;
	
	@SerializedName("WifiMaxTime")
	private Integer wifiMaxTime;
	
	/**
	 * Data volumes are Long, so they accept values beyond Integer.MAX_VALUE (2,147,483,647). A
	 * figure of 3,000,000,000 fits here but could not be passed to the Integer count and time
	 * setters beside it. The same holds for the cell data sent and received pair below.
	 */
	@SerializedName("WifiDataSent")
	private Long wifiDataSent;
	
	@SerializedName("WifiDataReceived")
	private Long wifiDataReceived;
	
	@SerializedName("CellDataOnCount")
	private Integer cellDataOnCount;
	
	@SerializedName("CellDataTotalTime")
	private Integer cellDataTotalTime;
	
	@SerializedName("CellDataAverageTime")
	private Integer cellDataAverageTime;
	
	@SerializedName("CellDataMinTime")
	private Integer cellDataMinTime;
	
	@SerializedName("CellDataMaxTime")
	private Integer cellDataMaxTime;
	
	@SerializedName("CellDataSent")
	private Long cellDataSent;
	
	@SerializedName("CellDataReceived")
	private Long cellDataReceived;
	
	@SerializedName("BatteryChargeCount")
	private Integer batteryChargeCount;
	
	@SerializedName("BatteryChargeTotalTime")
	private Integer batteryChargeTotalTime;
	
	@SerializedName("BatteryChargeAverageTime")
	private Integer batteryChargeAverageTime;
	
	@SerializedName("BatteryChargeMinTime")
	private Integer batteryChargeMinTime;
	
	@SerializedName("BatteryChargeMaxTime")
	private Integer batteryChargeMaxTime;
	
	/**
	 * These aggregate levels are separate from the single readings batteryCurrentLevel and
	 * batteryCurrentPercent further down. Neither set is derived from the other.
	 */
	@SerializedName("BatteryMinLevel")
	private Integer batteryMinLevel;
	
	@SerializedName("BatteryMaxLevel")
	private Integer batteryMaxLevel;
	
	@SerializedName("BatteryAverageLevel")
	private Integer batteryAverageLevel;
	
	/**
	 * Discharge and charge deltas are separate fields, and no sign convention is enforced here.
	 * Whether a discharge delta is stored as positive or negative is decided by whoever sets it.
	 */
	@SerializedName("BatteryDischargeAverageDelta")
	private Integer batteryDischargeAverageDelta;
	
	@SerializedName("BatteryChargeAverageDelta")
	private Integer batteryChargeAverageDelta;
	
	/**
	 * This is one of three capacity fields, alongside batteryCapacity (a Float) and
	 * batteryCapacitymAh (an Integer). Each has its own key and setter, and setting one leaves the
	 * others unchanged.
	 */
	@SerializedName("BatteryEstimatedCapacity")
	private Integer batteryEstimatedCapacity;
	
	@SerializedName("PhotographsTaken")
	private Integer photographsTaken;
	
	/**
	 * These flags are independent of the raw readings further down. temperatureNormal is not
	 * derived from batteryTemp, and batteryHealthGood is not derived from the batteryHealth
	 * string, so each must be set on its own.
	 */
	@SerializedName("TemperatureNormal")
	private Boolean temperatureNormal;
	
	@SerializedName("BatteryHealthGood")
	private Boolean batteryHealthGood;
	
	@SerializedName("VideosRecorded")
	private Integer videosRecorded;
	
	/**
	 * Process counts and memory usage keep only a min, a max and an average. There is no total or
	 * sample count from which the average could be rechecked.
	 */
	@SerializedName("RunningProcessCountMin")
	private Integer runningProcessCountMin;
	
	@SerializedName("RunningProcessCountMax")
	private Integer runningProcessCountMax;
	
	@SerializedName("RunningProcessCountAverage")
	private Integer runningProcessCountAverage;
	
	/**
	 * Memory figures are Long, unlike the Integer process counts, so they accept values above
	 * 2,147,483,647.
	 */
	@SerializedName("MemoryUsageMin")
	private Long memoryUsageMin;
	
	@SerializedName("MemoryUsageMax")
	private Long memoryUsageMax;
	
	@SerializedName("MemoryUsageAverage")
	private Long memoryUsageAverage;
	
	/**
	 * Any Float is accepted here, including negative values, NaN and infinity. Gson's default
	 * settings refuse to write NaN or infinite numbers, so such a value makes serialization throw
	 * unless the Gson instance allows them. The same applies to storageUsed, batteryCapacity and
	 * the Double batteryTemp.
	 */
	@SerializedName("ScreenBrightness")
	private Float screenBrightness;
	
	@SerializedName("ScreenTimeout")
	private Integer screenTimeout;
	
	@SerializedName("BatteryHealth")
	private String batteryHealth;
	
	@SerializedName("BatteryCapacity")
	private Float batteryCapacity;
	
	/**
	 * The level and the percent are two independent Integers. Setting one does not update the
	 * other, and neither is range-checked.
	 */
	@SerializedName("BatteryCurrentLevel")
	private Integer batteryCurrentLevel;
	
	@SerializedName("BatteryCurrentPercent")
	private Integer batteryCurrentPercent;
	
    /**
     * The JSON keys spell the unit suffixes as Mah, Ma and Nwh, while the fields use mAh, mA and
     * nWh. Search by the annotation string when tracing a key from the payload back to this class.
     */
    @SerializedName("BatteryCapacityMah")
	private Integer batteryCapacitymAh; // mAh

    @SerializedName("BatteryAverageMa")
	private Integer batteryAveragemA; // mA

    @SerializedName("BatteryInstantMa")
	private Integer batteryInstantmA; // mA

    /**
     * As an Integer this holds at most 2,147,483,647 nWh, which is about 2.15 Wh. A larger reading
     * cannot be passed to the setter without first being narrowed by the caller.
     */
    @SerializedName("BatteryRemainingNwh")
	private Integer batteryRemainingnWh; // nWh

    @SerializedName("BatteryVoltage")
	private Integer batteryVoltage;
	
	/**
	 * Serialized under BatteryTemperature rather than under the field name batteryTemp.
	 */
	@SerializedName("BatteryTemperature")
	private Double batteryTemp;
	
	@SerializedName("BatteryStatus")
	private String batteryStatus;
	
	@SerializedName("BatteryTechnology")
	private String batteryTechnology;
	
	@SerializedName("PowerSaveMode")
	private Boolean powerSaveMode;
	
	@SerializedName("RamSize")
	private Long ramSize;
	
	@SerializedName("RamAvailable")
	private Long ramAvailable;
	
	/**
	 * lowMemory is stored, not computed from ramAvailable and lowMemThreshold. If they are set
	 * inconsistently, the three values can disagree in the output.
	 */
	@SerializedName("LowMemory")
	private Boolean lowMemory;
	
	/**
	 * The field name is abbreviated, but the key is spelled out in full as LowMemoryThreshold.
	 */
	@SerializedName("LowMemoryThreshold")
	private Long lowMemThreshold;
	
	@SerializedName("BatteryCharging")
	private Boolean batteryCharging;
	
	/**
	 * The key is just Uptime; the minutes unit appears only in the Java field name and accessor
	 * names, not in the payload.
	 */
	@SerializedName("Uptime")
	private Long uptimeMinutes;
	
	@SerializedName("Imei")
	private String imei;
	
	@SerializedName("OperatorName")
	private String operatorName;
	
	/**
	 * The field is written as googleAccountSignedOut, but the key is GoogleSignedOut.
	 */
	@SerializedName("GoogleSignedOut")
	private Boolean googleAccountSignedOut;
	
	@SerializedName("LockScreenSecured")
	private Boolean lockScreenSecured;
	
	/**
	 * These check results are Strings, not Booleans. The class accepts any text, or null, without
	 * checking it, so the set of meaningful values is defined by the code that sets and reads
	 * them.
	 */
	@SerializedName("LcdBroken")
	private String lcdBroken;
	
	@SerializedName("WifiBroken")
	private String wifiBroken;
	
	/**
	 * The key and the setter spell this BlueToothWorking, while the getter is getBluetoothWorking.
	 * All three refer to this one field.
	 */
	@SerializedName("BlueToothWorking")
	private String blueToothWorking;
	
	/**
	 * The explicit null initializer changes nothing, since a Boolean field defaults to null
	 * anyway. null, true and false are three distinct states that callers must handle.
	 */
	@SerializedName("SimDetected")
	private Boolean simDetected = null;

	@SerializedName("CellDataBroken")
	private String cellDataBroken;

    /**
     * The holding-charge flag and its _Override partner are stored and serialized independently
     * under their own keys. Nothing here makes one take precedence, so any rule that combines them
     * belongs to the caller.
     */
    @SerializedName("BatteryHoldingCharge")
    private Boolean batteryHoldingCharge;

    @SerializedName("BatteryHoldingCharge_Override")
    private Boolean batteryHoldingCharge_Override;

	@SerializedName("BatteryChargeBroken")
	private Boolean batteryChargeBroken;

	@SerializedName("BatteryDrainNormal")
	private Boolean batteryDrainNormal;

	private List<TestResultValue> batteryDrainTestResults = new ArrayList<>();

	//Test results - UI components
	@SerializedName("ScreenCracked")
	private Boolean screenCracked;
	
	/**
	 * The key is Accelerometer, not the field name. The three motion sensor results are Booleans,
	 * while the microphone, camera, audio and button results below are Strings.
	 */
	@SerializedName("Accelerometer")	
	private Boolean accelerometeFunctional;
	
	@SerializedName("Gyroscope")
	private Boolean gyroscopeFunctional;
	
	@SerializedName("Magnetometer")
	private Boolean magnetometerFunctional;
	
	@SerializedName("MicrophoneFunctional")
	private String microphoneFunctional;
	
	@SerializedName("CameraFrontFunctional")
	private String cameraFrontFunctional;
	
	@SerializedName("CameraBackFunctional")
	private String cameraBackFunctional;
	
	@SerializedName("CameraFrontFlashFunctional")
	private String cameraFrontFlashFunctional;
	
	@SerializedName("CameraBackFlashFunctional")
	private String cameraBackFlashFunctional;

	@SerializedName("AudioSpeakerFunctional")
	private String audioSpeakerFunctional;
	
	@SerializedName("AudioEarpieceFunctional")
	private String audioEarpieceFunctional;
	
	@SerializedName("AudioHeadphoneFunctional")
	private String audioHeadphoneFunctional;
	
	/**
	 * The button keys drop the Functional suffix that the field names carry, for example
	 * VolumeUpButton for volumeUpButtonFunctional.
	 */
	@SerializedName("VolumeUpButton")
	private String volumeUpButtonFunctional;
	
	@SerializedName("VolumeDownButton")
	private String volumeDownButtonFunctional;
	
	@SerializedName("MuteButton")
	private String muteButtonFunctional;
	
	@SerializedName("PowerButton")
	private String powerButtonFunctional;
	
	@SerializedName("HomeButton")
	private String homeButtonFunctional;

	private Boolean deadPixelsFound;

	/**
	 * The body is empty; all defaults come from the field initializers, which run before it.
	 */
	public UsageSummary()
	{

	}
	
	public String getBrandId() {
		return brandId;
	}

	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}

	public String getMake() {
		return make;
	}

	public void setMake(String make) {
		this.make = make;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getCarrier() {
		return carrier;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public Integer getStorageCapacity() {
		return storageCapacity;
	}

	public void setStorageCapacity(Integer storageCapacity) {
		this.storageCapacity = storageCapacity;
	}

	public Float getStorageUsed() {
		return storageUsed;
	}

	public void setStorageUsed(Float storageUsed) {
		this.storageUsed = storageUsed;
	}

	/**
	 * Returns the stored Date itself, not a copy, and setTimeStamp stores the caller's reference
	 * in the same way. Calling setTime on either object therefore changes the timestamp this
	 * summary holds.
	 */
	public Date getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(Date timeStamp) {
		this.timeStamp = timeStamp;
	}

	public Integer getBluetoothConnectionCount() {
		return bluetoothConnectionCount;
	}

	public void setBluetoothConnectionCount(Integer bluetoothConnectionCount) {
		this.bluetoothConnectionCount = bluetoothConnectionCount;
	}

	public Integer getBluetoothTotalConnectedTime() {
		return bluetoothTotalConnectedTime;
	}

	public void setBluetoothTotalConnectedTime(Integer bluetoothTotalConnectedTime) {
		this.bluetoothTotalConnectedTime = bluetoothTotalConnectedTime;
	}

	public Integer getBluetoothAverageConnectedTime() {
		return bluetoothAverageConnectedTime;
	}

	public void setBluetoothAverageConnectedTime(Integer bluetoothAverageConnectedTime) {
		this.bluetoothAverageConnectedTime = bluetoothAverageConnectedTime;
	}

	public Integer getScreenOnCount() {
		return screenOnCount;
	}

	public void setScreenOnCount(Integer screenOnCount) {
		this.screenOnCount = screenOnCount;
	}

	public Integer getScreenTotalTime() {
		return screenTotalTime;
	}

	public void setScreenTotalTime(Integer screenTotalTime) {
		this.screenTotalTime = screenTotalTime;
	}

	public Integer getScreenAverageTime() {
		return screenAverageTime;
	}

	public void setScreenAverageTime(Integer screenAverageTime) {
		this.screenAverageTime = screenAverageTime;
	}

	public Integer getScreenMinTime() {
		return screenMinTime;
	}

	public void setScreenMinTime(Integer screenMinTime) {
		this.screenMinTime = screenMinTime;
	}

	public Integer getScreenMaxTime() {
		return screenMaxTime;
	}

	public void setScreenMaxTime(Integer screenMaxTime) {
		this.screenMaxTime = screenMaxTime;
	}

	public Integer getGPSOnCount() {
		return GPSOnCount;
	}

	/**
	 * The parameter is named integer, but the method stores it unchanged in GPSOnCount, just as
	 * the other GPS setters do for their fields.
	 */
	public void setGPSOnCount(Integer integer) {
		this.GPSOnCount = integer;
	}

	public Integer getGPSTotalTime() {
		return GPSTotalTime;
	}

	public void setGPSTotalTime(Integer integer) {
		this.GPSTotalTime = integer;
	}

	public Integer getGPSAverageTime() {
		return GPSAverageTime;
	}

	public void setGPSAverageTime(Integer integer) {
		this.GPSAverageTime = integer;
	}

	public Integer getGPSMinTime() {
		return GPSMinTime;
	}

	public void setGPSMinTime(Integer integer) {
		this.GPSMinTime = integer;
	}

	public Integer getGPSMaxTime() {
		return GPSMaxTime;
	}

	public void setGPSMaxTime(Integer integer) {
		this.GPSMaxTime = integer;
	}

	public Integer getInboundCallCount() {
		return inboundCallCount;
	}

	public void setInboundCallCount(Integer inboundCallCount) {
		this.inboundCallCount = inboundCallCount;
	}

	public Integer getInboundCallTotalTime() {
		return inboundCallTotalTime;
	}

	public void setInboundCallTotalTime(Integer inboundCallTotalTime) {
		this.inboundCallTotalTime = inboundCallTotalTime;
	}

	public Integer getInboundCallAverageTime() {
		return inboundCallAverageTime;
	}

	public void setInboundCallAverageTime(Integer inboundCallAverageTime) {
		this.inboundCallAverageTime = inboundCallAverageTime;
	}

	public Integer getInboundCallMinTime() {
		return inboundCallMinTime;
	}

	public void setInboundCallMinTime(Integer inboundCallMinTime) {
		this.inboundCallMinTime = inboundCallMinTime;
	}

	public Integer getInboundCallMaxTime() {
		return inboundCallMaxTime;
	}

	public void setInboundCallMaxTime(Integer inboundCallMaxTime) {
		this.inboundCallMaxTime = inboundCallMaxTime;
	}

	public Integer getOutboundCallCount() {
		return outboundCallCount;
	}

	public void setOutboundCallCount(Integer outboundCallCount) {
		this.outboundCallCount = outboundCallCount;
	}

	public Integer getOutboundCallTotalTime() {
		return outboundCallTotalTime;
	}

	public void setOutboundCallTotalTime(Integer outboundCallTotalTime) {
		this.outboundCallTotalTime = outboundCallTotalTime;
	}

	public Integer getOutboundCallAverageTime() {
		return outboundCallAverageTime;
	}

	public void setOutboundCallAverageTime(Integer outboundCallAverageTime) {
		this.outboundCallAverageTime = outboundCallAverageTime;
	}

	public Integer getOutboundCallMinTime() {
		return outboundCallMinTime;
	}

	public void setOutboundCallMinTime(Integer outboundCallMinTime) {
		this.outboundCallMinTime = outboundCallMinTime;
	}

	public Integer getOutboundCallMaxTime() {
		return outboundCallMaxTime;
	}

	public void setOutboundCallMaxTime(Integer outboundCallMaxTime) {
		this.outboundCallMaxTime = outboundCallMaxTime;
	}

	public Integer getWifiOnCount() {
		return wifiOnCount;
	}

	public void setWifiOnCount(Integer wifiOnCount) {
		this.wifiOnCount = wifiOnCount;
	}

	public Integer getWifiTotalTime() {
		return wifiTotalTime;
	}

	public void setWifiTotalTime(Integer wifiTotalTime) {
		this.wifiTotalTime = wifiTotalTime;
	}

	public Integer getWifiAverageTime() {
		return wifiAverageTime;
	}

	public void setWifiAverageTime(Integer wifiAverageTime) {
		this.wifiAverageTime = wifiAverageTime;
	}

	public Integer getWifiMinTime() {
		return wifiMinTime;
	}

	public void setWifiMinTime(Integer wifiMinTime) {
		this.wifiMinTime = wifiMinTime;
	}

	public Integer getWifiMaxTime() {
		return wifiMaxTime;
	}

	public void setWifiMaxTime(Integer wifiMaxTime) {
		this.wifiMaxTime = wifiMaxTime;
	}

	public Long getWifiDataSent() {
		return wifiDataSent;
	}

	public void setWifiDataSent(Long wifiDataSent) {
		this.wifiDataSent = wifiDataSent;
	}

	public Long getWifiDataReceived() {
		return wifiDataReceived;
	}

	public void setWifiDataReceived(Long wifiDataReceived) {
		this.wifiDataReceived = wifiDataReceived;
	}

	public Integer getCellDataOnCount() {
		return cellDataOnCount;
	}

	public void setCellDataOnCount(Integer cellDataOnCount) {
		this.cellDataOnCount = cellDataOnCount;
	}

	public Integer getCellDataTotalTime() {
		return cellDataTotalTime;
	}

	public void setCellDataTotalTime(Integer cellDataTotalTime) {
		this.cellDataTotalTime = cellDataTotalTime;
	}

	public Integer getCellDataAverageTime() {
		return cellDataAverageTime;
	}

	public void setCellDataAverageTime(Integer cellDataAverageTime) {
		this.cellDataAverageTime = cellDataAverageTime;
	}

	public Integer getCellDataMinTime() {
		return cellDataMinTime;
	}

	public void setCellDataMinTime(Integer cellDataMinTime) {
		this.cellDataMinTime = cellDataMinTime;
	}

	public Integer getCellDataMaxTime() {
		return cellDataMaxTime;
	}

	public void setCellDataMaxTime(Integer cellDataMaxTime) {
		this.cellDataMaxTime = cellDataMaxTime;
	}

	public Long getCellDataSent() {
		return cellDataSent;
	}

	public void setCellDataSent(Long cellDataSent) {
		this.cellDataSent = cellDataSent;
	}

	public Long getCellDataReceived() {
		return cellDataReceived;
	}

	public void setCellDataReceived(Long cellDataReceived) {
		this.cellDataReceived = cellDataReceived;
	}

	public Integer getBatteryChargeCount() {
		return batteryChargeCount;
	}

	public void setBatteryChargeCount(Integer batteryChargeCount) {
		this.batteryChargeCount = batteryChargeCount;
	}

	public Integer getBatteryChargeTotalTime() {
		return batteryChargeTotalTime;
	}

	public void setBatteryChargeTotalTime(Integer batteryChargeTotalTime) {
		this.batteryChargeTotalTime = batteryChargeTotalTime;
	}

	public Integer getBatteryChargeAverageTime() {
		return batteryChargeAverageTime;
	}

	public void setBatteryChargeAverageTime(Integer batteryChargeAverageTime) {
		this.batteryChargeAverageTime = batteryChargeAverageTime;
	}

	public Integer getBatteryChargeMinTime() {
		return batteryChargeMinTime;
	}

	public void setBatteryChargeMinTime(Integer batteryChargeMinTime) {
		this.batteryChargeMinTime = batteryChargeMinTime;
	}

	public Integer getBatteryChargeMaxTime() {
		return batteryChargeMaxTime;
	}

	public void setBatteryChargeMaxTime(Integer batteryChargeMaxTime) {
		this.batteryChargeMaxTime = batteryChargeMaxTime;
	}

	public Integer getBatteryMinLevel() {
		return batteryMinLevel;
	}

	public void setBatteryMinLevel(Integer batteryMinLevel) {
		this.batteryMinLevel = batteryMinLevel;
	}

	public Integer getBatteryMaxLevel() {
		return batteryMaxLevel;
	}

	public void setBatteryMaxLevel(Integer batteryMaxLevel) {
		this.batteryMaxLevel = batteryMaxLevel;
	}

	public Integer getBatteryAverageLevel() {
		return batteryAverageLevel;
	}

	public void setBatteryAverageLevel(Integer batteryAverageLevel) {
		this.batteryAverageLevel = batteryAverageLevel;
	}

	public Integer getBatteryDischargeAverageDelta() {
		return batteryDischargeAverageDelta;
	}

	public void setBatteryDischargeAverageDelta(Integer batteryDischargeAverageDelta) {
		this.batteryDischargeAverageDelta = batteryDischargeAverageDelta;
	}

	public Integer getBatteryChargeAverageDelta() {
		return batteryChargeAverageDelta;
	}

	public void setBatteryChargeAverageDelta(Integer batteryChargeAverageDelta) {
		this.batteryChargeAverageDelta = batteryChargeAverageDelta;
	}

	public Integer getBatteryEstimatedCapacity() {
		return batteryEstimatedCapacity;
	}

	public void setBatteryEstimatedCapacity(Integer batteryEstimatedCapacity) {
		this.batteryEstimatedCapacity = batteryEstimatedCapacity;
	}

	public Integer getPhotographsTaken() {
		return photographsTaken;
	}

	public void setPhotographsTaken(Integer photographsTaken) {
		this.photographsTaken = photographsTaken;
	}

	/**
	 * Returns the boxed value, which is null until it is set. Using the result directly in a
	 * condition, or assigning it to a boolean, unboxes it and throws NullPointerException in that
	 * case.
	 */
	public Boolean isTemperatureNormal() {
		return temperatureNormal;
	}

	public void setTemperatureNormal(Boolean temperatureNormal) {
		this.temperatureNormal = temperatureNormal;
	}

	public Boolean isBatteryHealthGood() {
		return batteryHealthGood;
	}

	public void setBatteryHealthGood(Boolean batteryHealthGood) {
		this.batteryHealthGood = batteryHealthGood;
	}

	public Integer getVideosRecorded() {
		return videosRecorded;
	}

	public void setVideosRecorded(Integer videosRecorded) {
		this.videosRecorded = videosRecorded;
	}

	public Integer getRunningProcessCountMin() {
		return runningProcessCountMin;
	}

	public void setRunningProcessCountMin(Integer runningProcessCountMin) {
		this.runningProcessCountMin = runningProcessCountMin;
	}

	public Integer getRunningProcessCountMax() {
		return runningProcessCountMax;
	}

	public void setRunningProcessCountMax(Integer runningProcessCountMax) {
		this.runningProcessCountMax = runningProcessCountMax;
	}

	public Integer getRunningProcessCountAverage() {
		return runningProcessCountAverage;
	}

	public void setRunningProcessCountAverage(Integer runningProcessCountAverage) {
		this.runningProcessCountAverage = runningProcessCountAverage;
	}
	
	public Long getMemoryUsageMin() {
		return memoryUsageMin;
	}

	public void setMemoryUsageMin(Long memoryUsageMin) {
		this.memoryUsageMin = memoryUsageMin;
	}

	public Long getMemoryUsageMax() {
		return memoryUsageMax;
	}

	public void setMemoryUsageMax(Long memoryUsageMax) {
		this.memoryUsageMax = memoryUsageMax;
	}

	public Long getMemoryUsageAverage() {
		return memoryUsageAverage;
	}

	public void setMemoryUsageAverage(Long memoryUsageAverage) {
		this.memoryUsageAverage = memoryUsageAverage;
	}

	public Float getScreenBrightness() {
		return screenBrightness;
	}

	public void setScreenBrightness(Float screenBrightness) {
		this.screenBrightness = screenBrightness;
	}
	
	public Integer getScreenTimeout() {
		return screenTimeout;
	}

	public void setScreenTimeout(Integer screenTimeout) {
		this.screenTimeout = screenTimeout;
	}

	public String getBatteryHealth() {
		return batteryHealth;
	}

	public void setBatteryHealth(String batteryHealth) {
		this.batteryHealth = batteryHealth;
	}

	public Float getBatteryCapacity() {
		return batteryCapacity;
	}

	public void setBatteryCapacity(Float batteryCapacity) {
		this.batteryCapacity = batteryCapacity;
	}

	public Integer getBatteryCurrentLevel() {
		return batteryCurrentLevel;
	}

	public void setBatteryCurrentLevel(Integer batteryCurrentLevel) {
		this.batteryCurrentLevel = batteryCurrentLevel;
	}

	public Integer getBatteryCurrentPercent() {
		return batteryCurrentPercent;
	}

	public void setBatteryCurrentPercent(Integer batteryCurrentPercent) {
		this.batteryCurrentPercent = batteryCurrentPercent;
	}

	public Integer getBatteryCapacitymAh() {
		return batteryCapacitymAh;
	}

	public void setBatteryCapacitymAh(Integer batteryCapacitymAh) {
		this.batteryCapacitymAh = batteryCapacitymAh;
	}

	public Integer getBatteryAveragemA() {
		return batteryAveragemA;
	}

	public void setBatteryAveragemA(Integer batteryAveragemA) {
		this.batteryAveragemA = batteryAveragemA;
	}

	public Integer getBatteryInstantmA() {
		return batteryInstantmA;
	}

	public void setBatteryInstantmA(Integer batteryInstantmA) {
		this.batteryInstantmA = batteryInstantmA;
	}

	public Integer getBatteryRemainingnWh() {
		return batteryRemainingnWh;
	}

	public void setBatteryRemainingnWh(Integer batteryRemainingnWh) {
		this.batteryRemainingnWh = batteryRemainingnWh;
	}

	public Integer getBatteryVoltage() {
		return batteryVoltage;
	}

	public void setBatteryVoltage(Integer batteryVoltage) {
		this.batteryVoltage = batteryVoltage;
	}

	public Double getBatteryTemp() {
		return batteryTemp;
	}

	public void setBatteryTemp(Double batteryTemp) {
		this.batteryTemp = batteryTemp;
	}

	public String getBatteryStatus() {
		return batteryStatus;
	}

	public void setBatteryStatus(String batteryStatus) {
		this.batteryStatus = batteryStatus;
	}
	
	public String getBatteryTechnology() {
		return batteryTechnology;
	}

	public void setBatteryTechnology(String batteryTechnology) {
		this.batteryTechnology = batteryTechnology;
	}

	public Boolean getPowerSaveMode() {
		return powerSaveMode;
	}

	public void setPowerSaveMode(Boolean powerSaveMode) {
		this.powerSaveMode = powerSaveMode;
	}

	public Long getRamSize() {
		return ramSize;
	}

	public void setRamSize(Long ramSize) {
		this.ramSize = ramSize;
	}

	public Long getRamAvailable() {
		return ramAvailable;
	}

	public void setRamAvailable(Long ramAvailable) {
		this.ramAvailable = ramAvailable;
	}

	public Boolean getLowMemory() {
		return lowMemory;
	}

	public void setLowMemory(Boolean lowMemory) {
		this.lowMemory = lowMemory;
	}

	public Long getLowMemThreshold() {
		return lowMemThreshold;
	}

	public void setLowMemThreshold(Long lowMemThreshold) {
		this.lowMemThreshold = lowMemThreshold;
	}

	/**
	 * Declared with an is prefix but returning a boxed Boolean, so the null rule noted for
	 * isTemperatureNormal applies here too.
	 */
	public Boolean isBatteryCharging() {
		return batteryCharging;
	}

	public void setBatteryCharging(Boolean batteryCharging) {
		this.batteryCharging = batteryCharging;
	}

	public Long getUptimeMinutes() {
		return uptimeMinutes;
	}

	public void setUptimeMinutes(Long uptimeMinutes) {
		this.uptimeMinutes = uptimeMinutes;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getOperatorName() {
		return operatorName;
	}

	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	public Boolean getGoogleAccountSignedOut() {
		return googleAccountSignedOut;
	}

	public void setGoogleAccountSignedOut(Boolean googleAccountSignedOut) {
		this.googleAccountSignedOut = googleAccountSignedOut;
	}

	public Boolean getLockScreenSecured() {
		return lockScreenSecured;
	}

	public void setLockScreenSecured(Boolean lockScreenSecured) {
		this.lockScreenSecured = lockScreenSecured;
	}

	public String getLcdBroken() {
		return lcdBroken;
	}

	public void setLcdBroken(String lcdBroken) {
		this.lcdBroken = lcdBroken;
	}
	
	public String getWifiBroken() {
		return wifiBroken;
	}
	
	/**
	 * Reads the same field that setBlueToothWorking writes, despite the different casing of the
	 * two method names.
	 */
	public String getBluetoothWorking() {
		return this.blueToothWorking;
	}

	public void setWifiBroken(String wifiBroken) {
		this.wifiBroken = wifiBroken;
	}

	/**
	 * Returns null when no value has been recorded, which is distinct from false.
	 */
	public Boolean getSimDetected() {
		return simDetected;
	}

	public void setSimDetected(Boolean simDetected) {
		this.simDetected = simDetected;
	}
	
	public void setBlueToothWorking(String blueToothWorking)
	{
		this.blueToothWorking = blueToothWorking;
	}

	public String getCellDataBroken() {
		return cellDataBroken;
	}

	public void setCellDataBroken(String cellDataBroken) {
		this.cellDataBroken = cellDataBroken;
	}

    public Boolean getBatteryHoldingCharge() {
        return batteryHoldingCharge;
    }

    public void setBatteryHoldingCharge(Boolean batteryHoldingCharge) {
        this.batteryHoldingCharge = batteryHoldingCharge;
    }

    public Boolean getBatteryHoldingCharge_Override() {
        return batteryHoldingCharge_Override;
    }

    public void setBatteryHoldingCharge_Override(Boolean batteryHoldingCharge_Override) {
        this.batteryHoldingCharge_Override = batteryHoldingCharge_Override;
    }

    public Boolean getBatteryChargeBroken() {
		return batteryChargeBroken;
	}

	public void setBatteryChargeBroken(Boolean batteryChargeBroken) {
		this.batteryChargeBroken = batteryChargeBroken;
	}

	public Boolean getBatteryDrainNormal() {
		return batteryDrainNormal;
	}

	public void setBatteryDrainNormal(Boolean batteryDrainNormal) {
		this.batteryDrainNormal = batteryDrainNormal;
	}

	/**
	 * Stores the given list reference without copying it. Later changes the caller makes to that
	 * list show up here, and passing null makes the getter return null instead of an empty list.
	 */
	public void setBatteryDrainTestResults(List<TestResultValue> batteryDrainTestResults) {
		this.batteryDrainTestResults = batteryDrainTestResults;
	}
	
	/**
	 * Returns the live list, not a copy, so a caller that adds results through it changes what
	 * this summary serializes.
	 */
	public List<TestResultValue> getBatteryDrainTestResults() {
		return this.batteryDrainTestResults;
	}

	public Boolean isScreenCracked() {
		return screenCracked;
	}

	public void setScreenCracked(Boolean screenCracked) {
		this.screenCracked = screenCracked;
	}

	public Boolean getAccelerometeFunctional() {
		return accelerometeFunctional;
	}

	public void setAccelerometeFunctional(Boolean accelerometeFunctional) {
		this.accelerometeFunctional = accelerometeFunctional;
	}

	public Boolean getGyroscopeFunctional() {
		return gyroscopeFunctional;
	}

	public void setGyroscopeFunctional(Boolean gyroscopeFunctional) {
		this.gyroscopeFunctional = gyroscopeFunctional;
	}

	public Boolean getMagnetometerFunctional() {
		return magnetometerFunctional;
	}

	public void setMagnetometerFunctional(Boolean magnetometerFunctional) {
		this.magnetometerFunctional = magnetometerFunctional;
	}

	public String getMicrophoneFunctional() {
		return microphoneFunctional;
	}

	public void setMicrophoneFunctional(String microphoneFunctional) {
		this.microphoneFunctional = microphoneFunctional;
	}

	public String getCameraFrontFunctional() {
		return cameraFrontFunctional;
	}

	public void setCameraFrontFunctional(String cameraFrontFunctional) {
		this.cameraFrontFunctional = cameraFrontFunctional;
	}

	public String getCameraBackFunctional() {
		return cameraBackFunctional;
	}

	public void setCameraBackFunctional(String cameraBackFunctional) {
		this.cameraBackFunctional = cameraBackFunctional;
	}

	public String getCameraFrontFlashFunctional() {
		return cameraFrontFlashFunctional;
	}

	public void setCameraFrontFlashFunctional(String cameraFrontFlashFunctional) {
		this.cameraFrontFlashFunctional = cameraFrontFlashFunctional;
	}

	public String getCameraBackFlashFunctional() {
		return cameraBackFlashFunctional;
	}

	public void setCameraBackFlashFunctional(String cameraBackFlashFunctional) {
		this.cameraBackFlashFunctional = cameraBackFlashFunctional;
	}

	public String getAudioSpeakerFunctional() {
		return audioSpeakerFunctional;
	}

	public void setAudioSpeakerFunctional(String audioSpeakerFunctional) {
		this.audioSpeakerFunctional = audioSpeakerFunctional;
	}

	public String getAudioEarpieceFunctional() {
		return audioEarpieceFunctional;
	}

	public void setAudioEarpieceFunctional(String audioEarpieceFunctional) {
		this.audioEarpieceFunctional = audioEarpieceFunctional;
	}

	public String getAudioHeadphoneFunctional() {
		return audioHeadphoneFunctional;
	}

	public void setAudioHeadphoneFunctional(String audioHeadphoneFunctional) {
		this.audioHeadphoneFunctional = audioHeadphoneFunctional;
	}

	public String getVolumeUpButtonFunctional() {
		return volumeUpButtonFunctional;
	}

	public void setVolumeUpButtonFunctional(String volumeUpButtonFunctional) {
		this.volumeUpButtonFunctional = volumeUpButtonFunctional;
	}

	public String getVolumeDownButtonFunctional() {
		return volumeDownButtonFunctional;
	}

	public void setVolumeDownButtonFunctional(String volumeDownButtonFunctional) {
		this.volumeDownButtonFunctional = volumeDownButtonFunctional;
	}

	public String getMuteButtonFunctional() {
		return muteButtonFunctional;
	}

	public void setMuteButtonFunctional(String muteButtonFunctional) {
		this.muteButtonFunctional = muteButtonFunctional;
	}

	public String getPowerButtonFunctional() {
		return powerButtonFunctional;
	}

	public void setPowerButtonFunctional(String powerButtonFunctional) {
		this.powerButtonFunctional = powerButtonFunctional;
	}

	public String getHomeButtonFunctional() {
		return homeButtonFunctional;
	}

	public void setHomeButtonFunctional(String homeButtonFunctional) {
		this.homeButtonFunctional = homeButtonFunctional;
	}

	/**
	 * Like the other boxed getters, this returns null until setDeadPixelsFound is called.
	 */
	public Boolean getDeadPixelsFound() { return deadPixelsFound; }

	public void setDeadPixelsFound(Boolean deadPixelsFound) { this.deadPixelsFound = deadPixelsFound; }

	@Override
	@Deprecated
	public String getWebService() {
		return null;
	}
}
