/*
 * Abstract camera base that also detects device movement from the accelerometer and raises events
 * through a shared Events hub. startMovementMonitoring resets the filter state and registers this
 * object as a sensor listener. onSensorChanged then filters the acceleration magnitude until it
 * crosses a threshold. At that point it unregisters, raises IMovementEvent and sets the moved flag
 * that hasMoved reports. Subclasses supply the camera work, and shutdown tears down the sensor,
 * then the camera, then the event subscriptions.
 */
package com.fenvilix.healthchecker.camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.IEvent;
import com.fenvilix.framework.hub.events.category.ITypeEvent;

/**
 * Base class to use the camera.
 */
public abstract class CameraController implements SensorEventListener {

//Variables
    public static final String TAG = "CameraController";
    protected Context context;
    /**
     * Set only by onSensorChanged and cleared by startMovementMonitoring; volatile so hasMoved
     * sees the latest write.
     */
    protected volatile boolean moved;
    protected volatile boolean isMonitoring;

    protected Frame.FrameCallback frameCallback;
    /**
     * Filtered change in acceleration magnitude; the threshold test in onSensorChanged reads this
     * value.
     */
    private double accel;
    private double accelCurrent;
    private double accelLast;
    /**
     * Doubles as the registration flag: non-null only while this listener is registered with the
     * SensorManager.
     */
    private Sensor accelerometer;
    protected Events events;

    //Constructors
    public CameraController(Context context) {
        this.context = context;
        this.events = new Events(context);
    }

    //Methods
    public void shutdown() {
        // The sensor is stopped before the camera shuts down and the subscriptions are cleared, so
        // a late movement reading cannot raise an event during teardown.
        stopMovementMonitoring();
        cameraShutdown();
        events.clear();
    }

    public void setFrameCallback(Frame.FrameCallback callback) {
        this.frameCallback = callback;
    }

    public synchronized <V extends Events.IEventType> CameraController subscribe(V eventType) {
        // Subscriptions are keyed by event class, so a second instance of the same type is
        // ignored; returning this allows chained calls.
        if (!events.hasEvent(eventType.getClass())) {
            events.subscribe(eventType);
        }
        return this;
    }

    public synchronized CameraController unSubscribe(Class<? extends Events.IEventType> eventType) {
        events.unSubscribe(eventType);
        return this;
    }

    //Abstract Methods
    public abstract void initialize() throws NoCameraAvailableException;

    public abstract void takePicture();

    public abstract CameraInfo getInfo();

    public abstract int getPreviewWidth();

    public abstract int getPreviewHeight();

    protected abstract void cameraShutdown();

    //Sensor Event Handlers
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            accelCurrent = Math.sqrt((x * x + y * y + z * z));
            // accelLast is zero right after startMovementMonitoring, so the first sample only
            // seeds the baseline and is never tested.
            if (accelLast != 0) {
                double delta = accelCurrent - accelLast;
                // Each step keeps 90% of the previous value and adds the new delta. From rest, a
                // jump of magnitude 9.8 to 10.5 gives 0 * 0.9 + 0.7 = 0.7, which passes the 0.5
                // test. A steady drift of d per sample settles near 10d.
                accel = accel * 0.9f + delta; // perform low-cut filter
                Log.d(TAG, String.format("Accelerometer x:%f y:%f z:%f c:%f", x, y, z, accel));
                if (Math.abs(accel) > 0.5) {
                    stopMovementMonitoring();
                    Log.d(TAG, "MOVED");
                    events.raiseEvent(IMovementEvent.class, event);
                    moved = true;
                }
            }
            accelLast = accelCurrent;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    //Logic
    public synchronized void startMovementMonitoring() {
        moved = false;
        isMonitoring = true;
        accel = 0.00f;
        accelCurrent = 0;
        accelLast = 0;
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Repeated starts reset the filter but do not register the listener a second time.
        if (accelerometer == null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
        }
    }

    public synchronized void stopMovementMonitoring() {
        if (accelerometer != null) {
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            sensorManager.unregisterListener(this, accelerometer);
            // Clearing the field lets the next startMovementMonitoring register again.
            accelerometer = null;
        }
        isMonitoring = false;
    }

    public boolean hasMoved() {
        return moved;
    }

    public boolean isMonitoring() {
        return isMonitoring;
    }

    //Sub Classes
    public static class CameraInfo {
        public float verticalViewAngle;
        public float horizontalViewAngle;
        public int pictureWidth;
        public int pictureHeight;
    }

    public static class NoCameraAvailableException extends Exception {
    }

    public interface IMovementEvent extends IEvent {

    }

    public interface ITakePictureEvent extends ITypeEvent<byte[]> {
    }

}
