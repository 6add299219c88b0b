/*
 * Runs a camera screen-damage test: it guides the user to hold the device in position in front of
 * a target, then photographs it. Each camera preview frame is rotated, downsampled by
 * previewFactor and handed to a FiducialProcessor, which calls back into fiducialHasTarget,
 * fiducialNotFound or fiducialHasDeviceLocation. fiducialHasTarget maps the points to screen
 * pixels, classifies the position and posts the shared OverlayUpdater to the UI thread. After an
 * unbroken JUST_RIGHT streak of more than two seconds, focusing runs, holdSteady is armed and
 * WhiteService is started; its ready broadcast triggers takePhoto, and onPictureTaken stores the
 * image. While holdSteady is true, accelerometer and rotation-vector readings abort the run if the
 * device moves.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.screen;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.fiducial.FiducialProcessor;
import com.fenvilix.healthchecker.analytics.AnalyticsSender;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.session.callbacks.FiducialInterface;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.session.mirrortest.FiducialProcessHelper;
import com.fenvilix.healthchecker.session.mirrortest.ScreenTestImageUploadHelper;
import com.fenvilix.healthchecker.session.mirrortest.ScreenTestUxHelper;
import com.fenvilix.healthchecker.session.types.CvDetectorOutputView;
import com.fenvilix.healthchecker.state.TestStateStorage;
import com.fenvilix.healthchecker.ui.fragments.TestBaseFragment;
import com.fenvilix.healthchecker.ui.views.MirrorTextView;
import com.fenvilix.healthchecker.ui.views.ScreenTestOverlayView;

import georegression.struct.point.Point2D_F32;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to take care of camera preview and processing for the screen damage test
 */
public abstract class DefaultScreenDamageTest extends TestBaseFragment implements
        Camera.PictureCallback, Camera.PreviewCallback, Camera.ShutterCallback, FiducialInterface {

	public static final String TAG                        = "DefaultScreenDamageTest";
	/**
	 * Request code for the overlay-permission settings screen opened from showAskOverlayDialog;
	 * the field is static but not final.
	 */
	public static       int    ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;
	public static final String TARGET_HEIGHT_KEY          = "BUDDY_HEIGHT_KEY";
	public static final String TARGET_WIDTH_KEY           = "BUDDY_WIDTH_KEY";
	public static final String TAG_CODE_KEY               = "TAG_CODE_KEY";
	public static final String RESULT_CRACKED_KEY         = "RESULT_CRACKED_KEY";
	/**
	 * Milliseconds the position must stay JUST_RIGHT, measured from justRightTime, before focusing
	 * and capture begin; the comparison is strict, so exactly 2000 ms is not enough.
	 */
	private static final int JUST_RIGHT_MILLISECOND_MINIMUM = 2000;
	/**
	 * Instruction text is drawn black on an opaque yellow background in every overlay state.
	 */
	private static final int INSTRUCTION_TEXT_COLOR = Color.argb(255, 0, 0, 0);
	private static final int INSTRUCTION_TEXT_BACKGROUND = Color.argb(255, 255, 255, 0);
	/**
	 * Milliseconds without a usable target, and also the minimum gap between two timeout prompts,
	 * before fiducialNotFound offers the wait-or-skip dialog.
	 */
	private static final int TEST_TIMEOUT_TIME              = 10000;
	/**
	 * For this many milliseconds after a run first locates the target, any position except
	 * JUST_RIGHT or FIDUCIAL_NOT_FOUND is replaced by INITIAL_REDBOX_INSTRUCTION.
	 */
	private static final int INTRO_MESSAGE_WAIT_TIME = 3000;
	/**
	 * Four corner points filled by fiducialHasDeviceLocation and passed with targetCenter to the
	 * image helper when the picture is stored; a list longer than four makes System.arraycopy
	 * throw IndexOutOfBoundsException.
	 */
	protected final Point2D_F32[]               devicePixels                                  = new Point2D_F32[4];
	/**
	 * Absolute rotation-vector components recorded while holdSteady is false; once holdSteady is
	 * set they stop updating and become the baseline that later readings are compared with.
	 */
	private float lastRotationVectorXAxis = 0f;
	private float lastRotationVectorYAxis = 0f;
	private float lastRotationVectorZAxis = 0f;
	/**
	 * A single runnable reused by every show...Overlay method, which sets its state and then posts
	 * it to the UI thread.
	 */
	private OverlayUpdater                      weakOverlayRunnable;
	private MirrorTextView                      txtFocusHelper;
	private FrameLayout                         previewFrame;
	private RelativeLayout                      progressFrame;
	private DisplayMetrics                      metrics;
	private View                                view;
	private SurfaceHolder                       previewSurfaceHolder;
	private SurfaceView                         previewSurfaceView;
	private ScreenTestOverlayView               paintCodeOverlay;
	/**
	 * Filled by Camera.getCameraInfo for getCameraType(); its facing and orientation drive display
	 * rotation, position classification and image storage.
	 */
	protected Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
	protected Camera camera;
	protected FrameLayout     rgbCanvas;
	private   double          displayWidth;
	private   double          displayHeight;
	protected Point2D_F32     targetCenter;
	private   FiducialProcessor fiducialProcessor;
	private CvDetectorOutputView detectorOutput;
	private Camera.Size          previewSize;
	/**
	 * Downsampling factor of 1, 2 or 4, chosen from the preview width in openPreviewCamera; it
	 * selects the YUV reduction in onPreviewFrame, is given to the processor, and is the scale
	 * factor for the stored image.
	 */
	protected int previewFactor;
	/**
	 * Preview size divided by previewFactor, which is the frame size the processor works on;
	 * fiducialHasTarget divides the display width by these values to map points into screen
	 * pixels.
	 */
	private int processorWidth;
	private int processorHeight;
	/**
	 * Refreshed from getDiameter on every target callback; determineDevicePosition compares the
	 * corner distance with it to choose between TOO_CLOSE and TOO_FAR.
	 */
	private   float   diameter;
	protected Sensor accelerometer;
	protected SensorManager sensorManager;
	private SurfaceHolder.Callback previewSurfaceHolderCallback;
	protected SensorEventListener  sensorEventListener;
	/**
	 * True from the end of the focus step until the picture arrives or movement aborts the run;
	 * sensor readings are checked for motion only while it is true.
	 */
	protected boolean holdSteady       = false;
	/**
	 * Set when movement is detected. While set, no further motion checks run, the ready broadcast
	 * stops the white screen without taking a photo, and onPictureTaken discards the image. It is
	 * cleared when the retry button is pressed.
	 */
	protected boolean userHasMovedDevice;
	private boolean      environmentTooDark;
	private PositionStatusEnum currentPosition = PositionStatusEnum.BEFORE_DETECTING;
	/**
	 * Start of the current JUST_RIGHT streak; every other classification and every
	 * fiducialNotFound resets it to the current time.
	 */
	private long   justRightTime        = 0;
	/**
	 * -1 until the run first locates an on-screen target; start resets it, so the TargetLocated
	 * event and the intro window apply once per run.
	 */
	private long   veryFirstFiducialFoundTime = -1;
	/**
	 * Last time a target was seen on screen in any position; fiducialNotFound measures the timeout
	 * from it.
	 */
	private long   fiducialFoundTime    = System.currentTimeMillis();
	/**
	 * Last time the timeout dialog was raised or answered, so a new prompt needs another
	 * TEST_TIMEOUT_TIME to pass.
	 */
	private long   lastTimeOutQuestion  = System.currentTimeMillis();
	private Snackbar snackbar;
	/**
	 * Keeps a second timeout dialog from being queued while one is showing.
	 */
	private boolean timeOutScreenIsShowing       = false;
	private float   lastTrackingScreenBrightness = -1.0f;
	private float   lastCameraTrackingExposureComp = 999999;
	/**
	 * These two flags make the SweetSpotDetected and SweetSpotMaintained events fire at most once
	 * per run; start clears both.
	 */
	private boolean sweetSpotDetected   = false;
	private boolean sweetSpotMaintained = false;
	/**
	 * Set when capture begins, so later target callbacks return at once instead of restarting
	 * focus; start and onPictureTaken clear it.
	 */
	protected boolean detectingFiducial;
	private Sensor rotationVector;
	/**
	 * Registered in onDeviceInCorrectPosition and unregistered by takePhoto,
	 * userMovedBeforePicture or onDestroyView; it decides what happens once the white screen is
	 * up.
	 */
	private BroadcastReceiver whiteScreenShowingMessage = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The filter only admits WHITE_SERVICE_IS_READY; any other action just stops the
			// service.
			if (action.equalsIgnoreCase("WHITE_SERVICE_IS_READY")) {
				// If the sensors reported movement, the white screen is removed and tracking stops
				// without a picture; the camera was already released by the sensor listener.
				if (userHasMovedDevice) {
					context.stopService(new Intent(context, WhiteService.class));
					userMovedBeforePicture();
				} else if (fiducialProcessor != null && camera != null) {
					takePhoto();
				} else {
					context.stopService(new Intent(context, WhiteService.class));
				}
			} else {
				context.stopService(new Intent(context, WhiteService.class));
			}
		}
	};

	/**
	 * Expected corner distance in screen pixels; when the distance is outside the inner/outer
	 * range, a larger value means TOO_CLOSE and a smaller one TOO_FAR.
	 */
	protected abstract int getDiameter();

	/**
	 * Acts only on API 25 and above when overlay permission is missing; otherwise it does nothing.
	 * The dialog cannot be dismissed: it either opens the overlay settings or records the screen
	 * test as skipped and completes navigation.
	 */
	private void showAskOverlayDialog() {
		if (Build.VERSION.SDK_INT >= 25 && !Settings.canDrawOverlays(context)) {
			new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
					.setCancelable(false)
					.setTitle(getString(R.string.health_checker__permission_required_title))
					.setMessage(getString(R.string.health_checker__overlay_permission_dialog))
					.setPositiveButton(getString(R.string.common__ok_upper),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The package: URI makes the overlay settings open on this
									// app's own entry.
									Intent intent =
											new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + context.getPackageName()));
									startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
								}
							})
					.setNegativeButton(getString(R.string.health_checker__skip_test),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									AnalyticsSender.sendEvent(context, getScreenTestEvent_Skip());
									TestBaseFragment.setResultStateOnSkip(context,
											TestResultType.DEVICE_SCREEN);
									dialog.dismiss();
									getPlayer().nav().complete();
								}
							}).show();
		}
	}

	/**
	 * Sent from both skip buttons, in the overlay dialog and in the timeout dialog.
	 */
	protected abstract HealthAnalyticsEvent getScreenTestEvent_Skip();

	/**
	 * Sent once per run, in onDeviceInCorrectPosition, as the white screen is requested.
	 */
	protected abstract HealthAnalyticsEvent getScreenTestEvent_SweetSpotMaintained();

	/**
	 * Sent once per run, on the first JUST_RIGHT classification.
	 */
	protected abstract HealthAnalyticsEvent getScreenTestEvent_SweetSpotDetected();

	/**
	 * Sent in takePhoto just before takePicture is called.
	 */
	protected abstract HealthAnalyticsEvent getScreenTestEvent_PhotoTaken();

	/**
	 * Sent by start, but only after the camera has opened successfully.
	 */
	protected abstract HealthAnalyticsEvent getScreenTestEvent_TestStarted();

	/**
	 * Sent when the first on-screen target of a run is classified.
	 */
	protected abstract HealthAnalyticsEvent getScreenTestEvent_TargetLocated();

	/**
	 * Sent only when the timeout dialog is actually shown, not when showing it is skipped.
	 */
	protected abstract HealthAnalyticsEvent getScreenTestEvent_TimeOutDialogDisplayed();

	/**
	 * Width in dp passed to the FiducialProcessor constructor together with
	 * getCorrectFiducialcode.
	 */
	protected abstract int getFiducialWidthDP();

	/**
	 * Sent when the user chooses to keep waiting in the timeout dialog.
	 */
	protected abstract HealthAnalyticsEvent getScreenTestEvent_TimeExtend();

	/**
	 * Unregisters the listener from both sensors, then stops, detaches and releases the camera.
	 * The camera field keeps its reference after release. Any Throwable from the camera calls is
	 * printed and swallowed, so the repeated calls from onPause, onDestroyView, onDestroy and the
	 * movement abort do not propagate errors.
	 */
	private void resetCameraAndListeners(SensorEventListener sensorEventListener) {
		sensorManager.unregisterListener(sensorEventListener, accelerometer);
		sensorManager.unregisterListener(sensorEventListener, rotationVector);
		try {
			if (camera != null) {
				camera.stopPreview();
				camera.setPreviewCallback(null);
				camera.release();
				// Removing the surface callback means a recreated surface no longer calls
				// setPreviewDisplay and startPreview on this camera.
				previewSurfaceHolder.removeCallback(previewSurfaceHolderCallback);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Creates a new ToneGenerator on the alarm stream at volume 50 (range 0-100) on each call and
	 * plays a 50 ms tone.
	 */
	private static void playBeep() {
		ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_ALARM, 50);
		tg.startTone(93, 50);
	}

	/**
	 * Shutter callback passed to takePicture. When the system stream volume is 0, a beep on the
	 * alarm stream is played instead. Failures such as a missing context are printed and ignored.
	 */
	@Override
	public void onShutter() {
		try {
			AudioManager mgr = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
			int streamVolume = mgr.getStreamVolume(AudioManager.STREAM_SYSTEM);
			if (streamVolume == 0) {
				// phone is silent we need to play camera noise;
				playBeep();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Holds the text and overlay views through weak references, so a posted update does not keep
	 * them alive. The fragment sets position and mirrored just before each post; because one
	 * instance is reused, a run that executes after a newer setPosition draws the newer state.
	 */
	private static final class OverlayUpdater implements Runnable {

		private PositionStatusEnum position;
		private boolean mirrored;
		private final WeakReference<MirrorTextView> textViewRef;
		private final WeakReference<ScreenTestOverlayView> overlayViewRef;

		OverlayUpdater(MirrorTextView textView, ScreenTestOverlayView overlayView) {
			textViewRef = new WeakReference<>(textView);
			overlayViewRef = new WeakReference<>(overlayView);
		}

		void setPosition(PositionStatusEnum mcurrentPosition) {
			position = mcurrentPosition;
		}

		void setMirrored2(boolean ismirrored) {
			mirrored = ismirrored;
		}

		@Override
		public void run() {
			// Nothing is drawn until a state has been set.
			if (position == null) {
				return;
			}
			final ScreenTestOverlayView overlay = overlayViewRef.get();
			final MirrorTextView text = textViewRef.get();
			// Either view may already have been collected after the fragment's view was destroyed;
			// the update is then dropped.
			if (overlay == null || text == null) {
				return;
			}
			// Every state draws the red guide line except JUST_RIGHT; only TOO_FAR shows the
			// move-forward hint and only TOO_CLOSE the move-back hint.
			switch (position) {
				// Both not-found states always show unmirrored text, whatever mirrored holds.
				case BEFORE_DETECTING:
				case FIDUCIAL_NOT_FOUND:
					overlay.setIsredline(true);
					overlay.setMoveback(false);
					overlay.setMoveforward(false);
					overlay.invalidate();
					text.setText(com.fenvilix.R.string.health_checker__point_device_at_mirror);
					text.setBackgroundColor(INSTRUCTION_TEXT_BACKGROUND);
					text.setTextColor(INSTRUCTION_TEXT_COLOR);
					text.setMirrored(false);
					break;
				case INITIAL_REDBOX_INSTRUCTION:
					overlay.setIsredline(true);
					overlay.setMoveback(false);
					overlay.setMoveforward(false);
					overlay.invalidate();
					text.setBackgroundColor(INSTRUCTION_TEXT_BACKGROUND);
					text.setTextColor(INSTRUCTION_TEXT_COLOR);
					text.setMirrored(mirrored);
					text.setText(R.string.health_checker__put_device_in_red_box);
					break;
				case TOO_FAR:
					overlay.setIsredline(true);
					overlay.setMoveback(false);
					overlay.setMoveforward(true);
					overlay.invalidate();
					text.setBackgroundColor(INSTRUCTION_TEXT_BACKGROUND);
					text.setTextColor(INSTRUCTION_TEXT_COLOR);
					text.setMirrored(mirrored);
					text.setText(com.fenvilix.R.string.health_checker__move_closer);
					break;
				case TOO_CLOSE:
					overlay.setIsredline(true);
					overlay.setMoveback(true);
					overlay.setMoveforward(false);
					overlay.invalidate();
					text.setBackgroundColor(INSTRUCTION_TEXT_BACKGROUND);
					text.setTextColor(INSTRUCTION_TEXT_COLOR);
					text.setMirrored(mirrored);
					text.setText(R.string.health_checker__move_back);
					break;
				// The twist states show rotate-left or rotate-right text, and the lean states
				// lean-forward or lean-back text, with no extra overlay hint.
				case TOO_MUCH_TWIST:
					overlay.setIsredline(true);
					overlay.setMoveback(false);
					overlay.setMoveforward(false);
					overlay.invalidate();

					text.setBackgroundColor(INSTRUCTION_TEXT_BACKGROUND);
					text.setTextColor(INSTRUCTION_TEXT_COLOR);
					text.setMirrored(mirrored);
					text.setText(R.string.health_checker__rotate_left);
					break;
				case TOO_LITTLE_TWIST:
					overlay.setIsredline(true);
					overlay.setMoveback(false);
					overlay.setMoveforward(false);
					overlay.invalidate();
					text.setBackgroundColor(INSTRUCTION_TEXT_BACKGROUND);
					text.setTextColor(INSTRUCTION_TEXT_COLOR);
					text.setMirrored(mirrored);
					text.setText(R.string.health_checker__rotate_right);
					break;
				case TOO_LITTLE_LEAN:
					overlay.setIsredline(true);
					overlay.setMoveback(false);
					overlay.setMoveforward(false);
					overlay.invalidate();
					text.setBackgroundColor(INSTRUCTION_TEXT_BACKGROUND);
					text.setTextColor(INSTRUCTION_TEXT_COLOR);
					text.setMirrored(mirrored);
					text.setText(R.string.health_checker__lean_forward);
					break;
				case TOO_MUCH_LEAN:
					overlay.setIsredline(true);
					overlay.setMoveback(false);
					overlay.setMoveforward(false);
					overlay.invalidate();
					text.setBackgroundColor(INSTRUCTION_TEXT_BACKGROUND);
					text.setTextColor(INSTRUCTION_TEXT_COLOR);
					text.setMirrored(mirrored);
					text.setText(R.string.health_checker__lean_back);
					break;
				// The only state without the red line; it asks the user to hold steady while the
				// JUST_RIGHT streak is timed.
				case JUST_RIGHT:
					overlay.setIsredline(false);
					overlay.setMoveback(false);
					overlay.setMoveforward(false);
					overlay.invalidate();
					text.setBackgroundColor(INSTRUCTION_TEXT_BACKGROUND);
					text.setTextColor(INSTRUCTION_TEXT_COLOR);
					text.setMirrored(mirrored);
					text.setText(R.string.health_checker__steady_hand);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Finds preview_surface under the given view and builds the surface callback, replacing any
	 * earlier surface view, holder and callback. It does not register the callback;
	 * setUpAndConfigureCamera does that after calling this again with the activity's
	 * preview_frame.
	 */
	private void initPreviewSurface(View view) {
		//Find the SurfaceView that shows the camera preview
		this.previewSurfaceView = view.findViewById(R.id.preview_surface);

		previewSurfaceHolder = previewSurfaceView.getHolder();

		//Start the preview once the surface exists
		previewSurfaceHolderCallback = new SurfaceHolder.Callback() {
			// Binding and starting sit in separate try blocks, so a failure to bind the surface
			// still lets startPreview and the orientation update be attempted.
			public void surfaceCreated(SurfaceHolder holder) {
				try {
					camera.setPreviewDisplay(holder);
				} catch (Throwable t) {
					t.printStackTrace();
				}

				try {
					camera.startPreview();
					setCameraDisplayOrientation(cameraInfo, camera);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}

			// Size changes and destruction are not handled here; the preview is stopped through
			// resetCameraAndListeners.
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			public void surfaceDestroyed(SurfaceHolder holder) {
			}
		};
	}

	/**
	 * Camera id used both for Camera.open and for Camera.getCameraInfo.
	 */
	protected abstract int getCameraType();

	protected abstract boolean usingQRCodeForTagCodeAcquisition();

	/**
	 * Tag code given to ScreenTestImageUploadHelper when the picture is stored.
	 */
	protected abstract String getTargetDeviceTagCode();

	/**
	 * Fiducial code the processor is constructed to accept.
	 */
	protected abstract int getCorrectFiducialcode();

	/**
	 * Controls mirroring of the instruction and thank-you text, and is passed to WhiteService as
	 * the Mirrored extra.
	 */
	protected abstract boolean isUsingMirror();

	protected abstract void onQRCodeDetect(String detectedFiducialCode);

	/**
	 * Together with getOuterDistanceRange, this bounds the distance between corners 0 and 2 in
	 * screen pixels; a distance inside the bounds goes on to the twist and lean checks.
	 */
	protected abstract double getInnerDistanceRange();

	protected abstract double getOuterDistanceRange();

	/**
	 * The lean limits multiply a third of the display height to bound targetCenter.x.
	 */
	protected abstract float getLowerLeanLimit();

	protected abstract float getUpperLeanLimit();

	/**
	 * The twist limits multiply half the display width to bound targetCenter.y.
	 */
	protected abstract float getLowerTwistLimit();

	protected abstract float getUpperTwistLimit();

	/**
	 * Builds the views, the overlay updater and the sensor listener, but does not open the camera;
	 * start does that later from onResume while the step is selected. On API 17+ getRealMetrics
	 * includes the system bars, so point scaling uses the full physical screen.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		//Inflate the test layout XML and return that view
		this.view = inflater.inflate(getLayoutResourceId(), parent, false);
		// onPause unsubscribes from TestResultBus and start subscribes again.
		TestResultBus.subscribeToTestResults(this);
		metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		if (Build.VERSION.SDK_INT >= 17) {
			wm.getDefaultDisplay().getRealMetrics(metrics);
		} else {
			wm.getDefaultDisplay().getMetrics(metrics);
		}
		MirrorTextView txtInstructions = this.view.findViewById(R.id.txtAlignInstructions);
		paintCodeOverlay = this.view.findViewById(R.id.paintcode_Overlay);
		weakOverlayRunnable = new OverlayUpdater(txtInstructions, paintCodeOverlay);
		// Posts the point-at-mirror prompt before any frame has been processed.
		showBeforeDetectingOverlay();

		sensorEventListener = new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent event) {
				if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
					// Accelerometer readings only count while holding steady, and only until the
					// first movement is recorded.
					if (holdSteady && !userHasMovedDevice) {
						// Sum of absolute axis accelerations, gravity included. For example, (0.5,
						// 9.6, 1.0) sums to 11.1 and passes, while a jerk giving (8, 12, 3) sums
						// to 23 and aborts; a sum below 5 also aborts.
						float movement =
								Math.abs(event.values[0]) + Math.abs(event.values[1]) + Math.abs(
										event.values[2]);
						if (movement > 17 || movement < 5) {
							// Stops hold-steady checks and releases the camera, so no photo
							// follows. The dialog's only button restarts the test.
							userHasMovedDevice = true;
							holdSteady = false;
							resetCameraAndListeners(sensorEventListener);
							android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(
									getContext(), R.style.AppCompatAlertDialogStyle)
									.setCancelable(false)
									.setTitle(
											getString(R.string.health_checker__test_incomplete))
									.setMessage(
											getString(R.string.health_checker__device_was_moved))
									.setPositiveButton(
											getString(R.string.health_checker__repeat_test),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													// The flag is cleared after retryTest returns; the
													// new run does not consult it until holdSteady is
													// armed again.
													retryTest();
													userHasMovedDevice = false;
												}
											}).create();
							alertDialog.show();
						}
					}
				} else if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
					// While not holding steady, each reading replaces the baseline, so the
					// comparison starts from the orientation at the moment capture was armed.
					if (!holdSteady) {
						// Remember the orientation until the device has to be held steady
						lastRotationVectorXAxis = Math.abs(event.values[0]);
						lastRotationVectorYAxis = Math.abs(event.values[1]);
						lastRotationVectorZAxis = Math.abs(event.values[2]);
					} else {
						float xAxis = Math.abs(event.values[0]);
						float yAxis = Math.abs(event.values[1]);
						float zAxis = Math.abs(event.values[2]);

						// Rotation deltas are scaled by 100 before comparing against the threshold
						float rotationDeltaX = Math.abs(xAxis - lastRotationVectorXAxis) * 100;
						float rotationDeltaY = Math.abs(yAxis - lastRotationVectorYAxis) * 100;
						float rotationDeltaZ = Math.abs(zAxis - lastRotationVectorZAxis) * 100;

						// Same abort path as the accelerometer branch; the userHasMovedDevice
						// check keeps a second dialog from opening for the same movement.
						if(!userHasMovedDevice && (rotationDeltaX > 25 || rotationDeltaY > 25 || rotationDeltaZ > 25)) {
							userHasMovedDevice = true;
							holdSteady = false;
							resetCameraAndListeners(sensorEventListener);
							android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(
									getContext(), R.style.AppCompatAlertDialogStyle)
									.setCancelable(false)
									.setTitle(getString(R.string.health_checker__test_incomplete))
									.setMessage(getString(R.string.health_checker__device_was_moved) + ".")
									.setPositiveButton(getString(R.string.health_checker__repeat_test),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,
														int which) {
													retryTest();
													userHasMovedDevice = false;
												}
											}).create();
							alertDialog.show();
						}
					}
				}
			}

			@Override public void onAccuracyChanged(final Sensor sensor, int accuracy) {
			}
		};

		// getDefaultSensor returns null when the device lacks that sensor type.
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		rotationVector = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);

		rgbCanvas = this.view.findViewById(R.id.rgb_canvas);
		txtFocusHelper = this.view.findViewById(R.id.txtFocusHelper);
		// Thank-you text mirroring follows the subclass's mirror setting.
		MirrorTextView thankYouText = this.view.findViewById(R.id.thankYou_Text);
		thankYouText.setMirrored(isUsingMirror());

		initPreviewSurface(this.view);

		previewFrame = this.view.findViewById(R.id.preview_frame);
		// Inserted at index 0, so it draws beneath the other children of preview_frame.
		detectorOutput = new CvDetectorOutputView(getActivity());
		previewFrame.addView(detectorOutput, 0);

		progressFrame = this.view.findViewById(R.id.progress_frame);
		return view;
	}

	/**
	 * JPEG callback of takePicture. It first tears down the capture: white screen, preview
	 * callback, system UI, sensors and flags. Only if no movement was recorded does it store the
	 * image and advance the player.
	 */
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		rgbCanvas.setVisibility(View.VISIBLE);
		context.stopService(new Intent(context, WhiteService.class));
		this.camera.setPreviewCallback(null);
		ScreenTestUxHelper.showSystemUI(getActivity());
		sensorManager.unregisterListener(sensorEventListener, accelerometer);
		sensorManager.unregisterListener(sensorEventListener, rotationVector);
		// Clearing holdSteady ends the motion checks; clearing detectingFiducial lets
		// fiducialHasTarget classify again if frames resume.
		holdSteady = false;
		detectingFiducial = false;

		hideFocusHelper();

		// After movement the picture is discarded and the step stays here, with the retry dialog
		// showing.
		if (!userHasMovedDevice) {
			ScreenTestImageUploadHelper imageHelper =
					new ScreenTestImageUploadHelper(this.context, getTargetDeviceTagCode());
			// The image is described by the picture size chosen in openPreviewCamera,
			// previewFactor, the sensor orientation, the device corners and the target center; it
			// is mirrored and cropped, without mask or edge detection.
			imageHelper.width(
					this.camera.getParameters().getPictureSize().width)
					.height(this.camera.getParameters().getPictureSize().height)
					.scaleFactor(previewFactor)
					.cameraOrientation(cameraInfo.orientation)
					.images(devicePixels, targetCenter)
					.mirror(true)
					.crop(true)
					.mask(false)
					.performCanny(false)
					.scaleAndStoreImage(data);
			getPlayer().nav().goNext();
		}
	}

	protected void stopTracking() {
		if (fiducialProcessor != null) {
			//Stop looking for fiducials
			fiducialProcessor.stopProcessing();
		}
	}

	/**
	 * Reached from the ready broadcast. The receiver is unregistered first, so a second ready
	 * broadcast cannot start another capture. Then tracking stops, photo brightness and a hidden
	 * toolbar are set, and takePicture gets this fragment as both shutter and JPEG callback. Any
	 * failure is printed and no photo is taken.
	 */
	public void takePhoto() {
		try {
			LocalBroadcastManager.getInstance(getContext())
					.unregisterReceiver(whiteScreenShowingMessage);
			stopTracking();
			ScreenTestUxHelper.adjustScreenBrightness(getActivity(), getBestPhotoScreenBrightness());
			if (getActivity().findViewById(R.id.toolbar) != null) {
				getActivity().findViewById(R.id.toolbar).setVisibility(View.GONE);
			}
			AnalyticsSender.sendEvent(context, getScreenTestEvent_PhotoTaken());
			//Take the picture
			camera.takePicture(this, null, this);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Movement branch of the ready broadcast: the same receiver and tracking teardown as
	 * takePhoto, without a picture.
	 */
	private void userMovedBeforePicture() {
		try {
			LocalBroadcastManager.getInstance(getContext())
					.unregisterReceiver(whiteScreenShowingMessage);
			stopTracking();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * True when a and b differ by at most tolerance; for example, 1.77 and 1.78 with tolerance
	 * 0.02 count as similar.
	 */
	private boolean areSimilarAspects(float a, float b, float tolerance) {
		return Math.abs(a - b) <= tolerance;
	}

	/**
	 * Unregisters the ready receiver and releases the camera and sensors when the view goes away;
	 * the release tolerates repeated calls.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(whiteScreenShowingMessage);
		resetCameraAndListeners(sensorEventListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		resetCameraAndListeners(sensorEventListener);
	}

	/*
  Exposure compensation used while tracking: half of the camera's minimum,
  or -1 for cameras whose minimum is -4.
 */
	protected int getBestCameraTrackingExposureComp() {
		// Returns 0 (no compensation) when no camera is open. Example: a minimum of -12 gives -6,
		// and -3 gives -1 because integer division truncates toward zero; -4 is special-cased to
		// -1.
		if (camera == null || camera.getParameters() == null) {
			return 0;
		}
		try {
			Camera.Parameters params = camera.getParameters();
			int minExposureComp = params.getMinExposureCompensation();
			if (minExposureComp == -4) {
				return -1;
			} else {
				return minExposureComp / 2;
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * A quarter of the minimum for the photo. Example: -12 gives -3, -2 gives 0, and -4 gives -1.
	 * With no camera, the NullPointerException is a RuntimeException, so it is printed and 0 is
	 * returned.
	 */
	protected int getBestCameraPhotoExposureComp() {
		try {
			Camera.Parameters params = camera.getParameters();
			int minExposureComp = params.getMinExposureCompensation();
			if (minExposureComp == -4) {
				return -1;
			} else {
				return minExposureComp / 4;
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Open the camera and start the camera preview
	 */
	private boolean setUpAndConfigureCamera() {
		boolean hasAnErrorOccured = false;
		try {
			hideFocusHelper();
			Camera.getCameraInfo(getCameraType(), cameraInfo);
			// The return value is not used; the opened camera is read back from the camera field
			// below.
			openPreviewCamera(cameraInfo);
			//Configure the preview frame.
			initPreviewSurface((FrameLayout) getActivity().findViewById(R.id.preview_frame));

			if (this.camera != null) {
				this.camera.setPreviewDisplay(previewSurfaceHolder);
				setCameraDisplayOrientation(cameraInfo, this.camera);
				previewSurfaceHolder.setSizeFromLayout();
				previewSurfaceHolder.addCallback(previewSurfaceHolderCallback);
				//Start the camera preview.
				this.camera.startPreview();
			}
		} catch (Exception exc) {
			exc.printStackTrace();
			hasAnErrorOccured = true;
		}
		return camera != null && !hasAnErrorOccured;
	}

	/**
	 * If Camera.open throws, the exception is printed and the player is finished with true.
	 * Otherwise the camera is configured with the matched preview and picture sizes, auto
	 * antibanding, the tracking exposure, a focus mode and this fragment as preview callback.
	 */
	private Camera openPreviewCamera(Camera.CameraInfo cameraInfo) {
		// Attempt to get a Camera instance
		try {
			camera = Camera.open(getCameraType()); // attempt to get a Camera instance
		} catch (Exception e) {
			// Camera is not available (in use or does not exist)
			e.printStackTrace();
			getPlayer().finish(true);
		}
		if (camera == null) {
			return null;
		}
		Camera.getCameraInfo(getCameraType(), cameraInfo);
		Camera.Parameters params = camera.getParameters();

		// find the best match for output of the preview
		List<Camera.Size> sizes = params.getSupportedPreviewSizes();
		CameraSizeMatcher cameraSizeMatcher =
				new CameraSizeMatcher(
						sizes,
						CameraSizeMatcher.CameraType.PREVIEW_CAMERA, metrics);
		previewSize = cameraSizeMatcher.selectBestSize();
		params.setPreviewSize(previewSize.width, previewSize.height);

		//Find the best match for the final picture output
		sizes = params.getSupportedPictureSizes();
		cameraSizeMatcher =
				new CameraSizeMatcher(sizes,
						CameraSizeMatcher.CameraType.PICTURE_CAMERA, metrics);
		Camera.Size size = cameraSizeMatcher.selectBestSize();
		params.setPictureSize(size.width, size.height);
		params.setAntibanding(Camera.Parameters.ANTIBANDING_AUTO);
		// The camera field is already set at this point, so the exposure is computed from this
		// camera's own minimum.
		params.setExposureCompensation(getBestCameraTrackingExposureComp());

		// Auto focus is preferred; fiducialHasTarget runs an autofocus pass before capture only in
		// that mode.
		if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		} else if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
		}
		previewSurfaceView.getHolder().setSizeFromLayout();
		previewSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		// Downsample larger previews before they reach the fiducial processor
		if (previewSize.width > 240) {
			if (previewSize.width > 480) {
				previewFactor = 4;
			} else {
				previewFactor = 2;
			}
		} else {
			previewFactor = 1;
		}
		processorWidth = previewSize.width / previewFactor;
		processorHeight = previewSize.height / previewFactor;
		// Parameters are applied before setUpAndConfigureCamera starts the preview, so frames
		// arrive at the chosen size.
		camera.setParameters(params);
		camera.setPreviewCallback(this);
		return camera;
	}

	/**
	 * Shows the progress frame at once and its progress bar 5000 ms later, if the frame still
	 * exists then.
	 */
	protected void showProgress() {
		progressFrame.setVisibility(View.VISIBLE);
		Handler h = new Handler(Looper.getMainLooper());
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (progressFrame != null) {
					(progressFrame.findViewById(R.id.uploadProgressBar)).setVisibility(View.VISIBLE);
				}
			}
		}, 5000);
	}

	/**
	 * start calls this so each run begins without the progress frame.
	 */
	private void hideProgress() {
		progressFrame.setVisibility(View.GONE);
	}

	/**
	 * Sets the display orientation from the sensor orientation and the current display rotation.
	 * Example: a back camera at 90 with rotation 0 gives 90. A front camera at 270 with rotation
	 * 90 gives (270+90)%360 = 0, then (360-0)%360 = 0.
	 */
	private void setCameraDisplayOrientation(Camera.CameraInfo info, Camera camera) {
		int rotation;
		int degrees = 0;
		rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
		switch (rotation) {
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
			default:
				break;
		}
		int result;
		// Front camera previews are mirrored, so the summed angle is negated.
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360;
		} else {
			result = (info.orientation - degrees + 360) % 360;
		}
		camera.setDisplayOrientation(result);
		Camera.Parameters params = camera.getParameters();
		params.setRotation(result);
	}

	/**
	 * Called when this step becomes active. Without camera permission it requests it, and
	 * onRequestPermissionsResult continues through checkPermissionGranted; with permission it
	 * calls onResume directly to start the test.
	 */
	@Override
	public void selected() {
		super.selected();
		AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.MIRROR_TEST_STARTED);
		if (!PermissionHelper.hasPermission(context, UserPermission.CAMERA)) {
			PermissionHelper.requestPermissions(getActivity(), new UserPermission[] { UserPermission.CAMERA  });
		} else {
			onResume();
		}
	}

	/**
	 * Restores the system UI and dismisses any leftover permission snackbar when the step is left.
	 */
	@Override
	public void unSelected() {
		super.unSelected();
		ScreenTestUxHelper.showSystemUI(getActivity());
		/* Make sure there are no snackbars lingering; if so, dismiss them. */
		if (snackbar != null) snackbar.dismiss();
	}

	/**
	 * Only a selected step sets brightness and starts. On API 25+ without overlay permission it
	 * shows the permission dialog and returns early, before the test-ran flag is written and
	 * before the overlay cleanup below.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (isSelected()) {
			ScreenTestUxHelper.adjustScreenBrightness(getActivity(), getBestTrackingScreenBrightness());
			if (PermissionHelper.hasPermission(context, UserPermission.CAMERA)) {
				if (Build.VERSION.SDK_INT >= 25 && !Settings.canDrawOverlays(context)) {
					showAskOverlayDialog();
					return;
				} else {
					start();
				}
			}
			// update that the mirror test ran
			new TestStateStorage(context).setScreenTestRan(true);
		}
		// Builds full-screen overlay layout parameters and inflates a fresh white_screen view,
		// then asks the window manager to remove that view immediately; any exception from the
		// removal is printed and ignored.
		WindowManager manager = (WindowManager) context.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
				0, 0,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP | Gravity.RIGHT;
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.white_screen, null);
		try {
			manager.removeViewImmediate(view);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * System UI is restored after 500 ms, only if the fragment is still added. Tearing down and
	 * nulling the processor means a late ready broadcast takes no photo. Then the camera and
	 * sensors are released, brightness is restored, and the step unsubscribes from test results.
	 */
	@Override
	public void onPause() {
		super.onPause();
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isAdded()) {
					ScreenTestUxHelper.showSystemUI(getActivity());
				}

			}
		}, 500);
		if (fiducialProcessor != null) {
			fiducialProcessor.stopProcessing();
			fiducialProcessor.teardown();
			fiducialProcessor = null;
		}
		try{
			resetCameraAndListeners(sensorEventListener);
		}catch (Exception ex ){
			ex.printStackTrace();
		}

		if (getActivity() != null) {
			ScreenTestUxHelper.restoreScreenBrightness(getActivity());
		}
		TestResultBus.unsubscribeFromTestResults(this);
	}

	/**
	 * Subclass hook run first in every start, before any camera work.
	 */
	abstract protected void beforeStart();

	/**
	 * Reached from onResume and from retries. It shows the toolbar, hides the system UI after 500
	 * ms, clears the capture state and opens the camera. If opening fails, it returns before the
	 * per-run counters, sensors and detector are touched.
	 */
	private void start() {
		beforeStart();
		if (getActivity() != null && getActivity().findViewById(R.id.toolbar) != null) {
			getActivity().findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
		}
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				ScreenTestUxHelper.hideSystemUI(getActivity());
			}
		}, 500);
		detectingFiducial = false;
		hideProgress();
		rgbCanvas.setVisibility(View.GONE);
		if (!setUpAndConfigureCamera()) {
			return;
		}

		lastTrackingScreenBrightness = -1;
		lastCameraTrackingExposureComp = 999999;
		veryFirstFiducialFoundTime = -1;
		sweetSpotDetected = false;
		sweetSpotMaintained = false;
		AnalyticsSender.sendEvent(context, getScreenTestEvent_TestStarted());
		// Both sensors report at the fastest rate; until holdSteady is set, the listener only
		// refreshes the rotation baseline.
		sensorManager.registerListener(sensorEventListener, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
		sensorManager.registerListener(sensorEventListener, rotationVector, SensorManager.SENSOR_DELAY_FASTEST);
		startDetector();
		TestResultBus.subscribeToTestResults(this);
	}

	/**
	 * Stops any previous processor before replacing it, and restarts the JUST_RIGHT and
	 * timeout-question clocks. The new processor is only initialised when a camera is open.
	 */
	private void startDetector() {
		if (fiducialProcessor != null) {
			//Stop looking for fiducials
			fiducialProcessor.stopProcessing();
		}
		//Create the fiducial processor that will look for the target
		justRightTime = System.currentTimeMillis();
		lastTimeOutQuestion = System.currentTimeMillis();
		fiducialProcessor = new FiducialProcessor(getFiducialWidthDP(),
				getCorrectFiducialcode());
		fiducialProcessor.setFiducialListener(this);
		fiducialProcessor.setDisplayMetrics(metrics);
		// Matches the reduction applied to frame data in onPreviewFrame, so processor coordinates
		// refer to processorWidth x processorHeight.
		fiducialProcessor.setDownsampleFactor(previewFactor);
		if (camera != null) {
			fiducialProcessor.init(detectorOutput, camera, cameraInfo, cameraInfo.orientation);
		}
	}

	/**
	 * Runs for each preview frame. The frame is rotated 180 degrees, then halved or quartered
	 * according to previewFactor, so a 1280x720 frame at factor 4 reaches the processor as
	 * 320x180. Frames arriving with no processor are dropped, and errors are printed per frame.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		try {
			// previewSize is normally set in openPreviewCamera; if absent, it is rebuilt from the
			// current parameters.
			if (previewSize == null) {
				previewSize = camera.new Size(camera.getParameters()
						.getPreviewSize().width, camera.getParameters().getPreviewSize().height);
			}
			if (fiducialProcessor != null) {
				byte[] rotatedData =
						FiducialProcessHelper
								.rotateYUV420Degree180(data, previewSize.width,
										previewSize.height);
				// With factor 1 the default branch passes the full-size rotated data unchanged.
				switch (previewFactor) {
					case 2:
						rotatedData = FiducialProcessHelper.halfYUV420(rotatedData, previewSize.width, previewSize.height);
						break;
					case 4:
						rotatedData = FiducialProcessHelper.quarterYUV420(rotatedData, previewSize.width, previewSize.height);
						break;
					default:
						break;
				}
				fiducialProcessor.convertPreview(rotatedData, camera);
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Each miss resets the JUST_RIGHT streak and shows the point-at-mirror prompt. Example: with
	 * the target last seen at t=0 and the last prompt at t=0, a miss at t=10001 ms raises the
	 * dialog, and the next prompt needs another 10000 ms after that.
	 */
	@Override
	public void fiducialNotFound() {
		justRightTime = System.currentTimeMillis();
		long currentTime = System.currentTimeMillis();
		showNoFiducialOverlay();
		if ((currentTime - fiducialFoundTime > TEST_TIMEOUT_TIME) &&
				currentTime - lastTimeOutQuestion > TEST_TIMEOUT_TIME) {
			lastTimeOutQuestion = currentTime;
			if (!timeOutScreenIsShowing) {
				showMoreTimeQuestion();
			}
		}
	}

	/**
	 * System.arraycopy copies the point references, not the point objects; targetCenter is stored
	 * by reference as well.
	 */
	@Override
	public void fiducialHasDeviceLocation(Point2D_F32[] pointList, Point2D_F32 point2D_F32) {
		System.arraycopy(pointList, 0, devicePixels, 0, pointList.length);
		targetCenter = point2D_F32;
	}

	/**
	 * Synchronized, so concurrent callbacks are classified one at a time. The points are scaled in
	 * place from processor pixels to screen pixels, targets with any corner at or below zero on
	 * either axis are ignored, and the result drives both the overlay and the capture.
	 */
	@Override
	public synchronized void fiducialHasTarget(Point2D_F32[] pointDevice, Point2D_F32 targetCenter) {
		if (detectingFiducial) {
			// A capture is already in progress
			return;
		}
		// Display size comes from the metrics taken in onCreateView.
		diameter = getDiameter();
		displayHeight = metrics.heightPixels;
		displayWidth = metrics.widthPixels;
		// Example: with a 1080-pixel-wide display and a 320x180 processor frame, each x is
		// multiplied by 1080/320 = 3.375 and each y by 1080/180 = 6.0.
		for (int i = 0; i < pointDevice.length; i++) {
			pointDevice[i].x = (float) (((displayWidth) / processorWidth) * pointDevice[i].x);
			pointDevice[i].y = (float) (((displayWidth) / processorHeight) * pointDevice[i].y);
		}
		targetCenter.x = (float) (((displayWidth) / processorWidth) * targetCenter.x);
		targetCenter.y = (float) (((displayWidth) / processorHeight) * targetCenter.y);
		// Ignore targets whose corner points are not all on screen
		if (pointDevice[0].x <= 0 || pointDevice[0].y <= 0 || pointDevice[1].x <= 0 || pointDevice[1].y <= 0 || pointDevice[2].x <= 0 || pointDevice[2].y <= 0 || pointDevice[3].x <= 0 || pointDevice[3].y <= 0) {
			return;
		}
		PositionStatusEnum currentDevicePosition =
				determineDevicePosition(pointDevice, targetCenter);
		long currentTime = System.currentTimeMillis();
		// The first accepted target of the run starts the intro window and sends TargetLocated.
		if (veryFirstFiducialFoundTime == -1) {
			veryFirstFiducialFoundTime = currentTime;
			AnalyticsSender.sendEvent(context, getScreenTestEvent_TargetLocated());
		}
		PositionStatusEnum overrideNotFound;
		// Example: if the target was first found at t=1000, a TOO_FAR result at t=2500 shows the
		// red-box instruction, while the same result at t=4000 shows TOO_FAR.
		if ((currentTime - veryFirstFiducialFoundTime < INTRO_MESSAGE_WAIT_TIME) &&
				!(currentDevicePosition == PositionStatusEnum.JUST_RIGHT ||
						currentDevicePosition == PositionStatusEnum.FIDUCIAL_NOT_FOUND)) {
			overrideNotFound = PositionStatusEnum.INITIAL_REDBOX_INSTRUCTION;
		} else {
			overrideNotFound = currentDevicePosition;
		}
		// Every case except JUST_RIGHT restarts justRightTime, so capture needs an unbroken
		// JUST_RIGHT streak. Every case except FIDUCIAL_NOT_FOUND refreshes fiducialFoundTime,
		// which holds off the timeout dialog.
		switch (overrideNotFound) {
			case TOO_FAR:
				fiducialFoundTime = currentTime;
				justRightTime = currentTime;
				showTooFarOverlay();
				break;
			case TOO_CLOSE:
				fiducialFoundTime = currentTime;
				justRightTime = currentTime;
				showTooCloseOverlay();
				break;
			case TOO_MUCH_LEAN:
				fiducialFoundTime = currentTime;
				justRightTime = currentTime;
				showTooMuchLeanOverlay();
				break;
			case TOO_LITTLE_LEAN:
				fiducialFoundTime = currentTime;
				justRightTime = currentTime;
				showTooLittleLeanOverlay();
				break;
			// The helper posts the FIDUCIAL_NOT_FOUND state, so during the intro window the
			// overlay shows the point-at-mirror text unmirrored.
			case INITIAL_REDBOX_INSTRUCTION:
				fiducialFoundTime = currentTime;
				justRightTime = currentTime;
				showInitialRedBoxInstructionOverlay();
				break;
			case FIDUCIAL_NOT_FOUND:
				justRightTime = currentTime;
				showNoFiducialOverlay();
				break;
			case BEFORE_DETECTING:
				fiducialFoundTime = currentTime;
				justRightTime = currentTime;
				showBeforeDetectingOverlay();
				break;
			case TOO_MUCH_TWIST:
				fiducialFoundTime = currentTime;
				justRightTime = currentTime;
				showTooMuchTwistOverlay();
				break;
			case TOO_LITTLE_TWIST:
				fiducialFoundTime = currentTime;
				justRightTime = currentTime;
				showTooLittleTwistOverlay();
				break;
			// Example: a TOO_CLOSE frame at t=5000 resets the streak; JUST_RIGHT frames at t=6000
			// and t=7000 keep waiting, and one at t=7001 begins the capture.
			case JUST_RIGHT:
				if (!sweetSpotDetected) {
					sweetSpotDetected = true;
					AnalyticsSender.sendEvent(context, getScreenTestEvent_SweetSpotDetected());
				}
				fiducialFoundTime = currentTime;
				showJustRightOverlay();
				//If device is held steady for more than 2 seconds, then take a pictures
				//We are pretending it autofocused even if it didn't.
				if (currentTime - justRightTime > JUST_RIGHT_MILLISECOND_MINIMUM) {
					// Set before focusing, so frames that arrive during the 750 ms wait and the
					// autofocus pass return at the top.
					detectingFiducial = true;
					// In auto mode, focus areas are set and autofocus runs 750 ms later on the
					// main thread. Its callback arms holdSteady and requests the white screen
					// whether or not focus succeeded. In other modes, or if setting the areas
					// throws, this happens at once.
					if (camera.getParameters().getFocusMode().equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_AUTO)) {
						try {
							showFocusHelper();
							view.postInvalidate();
							Rect focusRect = new Rect();
							// Focus areas use camera coordinates from -1000 to 1000 with the
							// preview center at 0,0; this box is 400 wide and 500 tall, centered
							// horizontally and extending further below center, at the maximum
							// weight of 1000.
							focusRect.set(-200, -100, 200, 400);
							List<Camera.Area> areaList = new ArrayList<>();
							areaList.add(
									new Camera.Area(focusRect, 1000));
							Camera.Parameters params = camera.getParameters();
							params.setFocusAreas(areaList);
							camera.setParameters(params);
							Handler uiHandler = new Handler(Looper.getMainLooper());
							uiHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									try {
										camera.autoFocus(new Camera.AutoFocusCallback() {
											@Override
											public void onAutoFocus(boolean success, Camera camera) {
												holdSteady = true;
												onDeviceInCorrectPosition();
											}
										});
									} catch (RuntimeException ex) {
										ex.printStackTrace();
									}
								}
							}, 750);
						} catch (Exception ex) {
							ex.printStackTrace();
							holdSteady = true;
							onDeviceInCorrectPosition();
						}
					} else {
						holdSteady = true;
						onDeviceInCorrectPosition();
					}

				}
				break;
			default:
				break;
		}
	}

	/**
	 * Runs once holdSteady is true. The ready receiver is registered before the service starts, so
	 * a broadcast sent right away is still received. The camera switches to photo exposure
	 * compensation. Only SecurityException is caught.
	 */
	protected void onDeviceInCorrectPosition() {
		/*
		 Starts the white screen service with the photo brightness; the picture is taken
		 once the service reports that it is ready.
		 */
		try {
			if (!sweetSpotMaintained) {
				sweetSpotMaintained = true;
				AnalyticsSender.sendEvent(context, getScreenTestEvent_SweetSpotMaintained());
			}
			float whiteScreenBrightness = getBestPhotoScreenBrightness();
			// get the best photo exposure compensation
			int bestPhotoExposureComp = getBestCameraPhotoExposureComp();
			LocalBroadcastManager.getInstance(context.getApplicationContext())
					.registerReceiver(whiteScreenShowingMessage, new IntentFilter("WHITE_SERVICE_IS_READY"));
			Intent startIntent = new Intent(context, WhiteService.class);
			startIntent.putExtra("Mirrored", isUsingMirror());
			startIntent.putExtra("ScreenBrightness", whiteScreenBrightness);
			Camera.Parameters parameters = camera.getParameters();
			parameters.setExposureCompensation(bestPhotoExposureComp);
			camera.setParameters(parameters);
			// From API 26, startForegroundService is used, and the platform then expects the
			// service to enter the foreground promptly.
			if (Build.VERSION.SDK_INT >= 26) {
				context.startForegroundService(startIntent);
			} else {
				context.startService(startIntent);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Brightness applied in onResume while tracking; subclasses may override it.
	 */
	protected float getBestTrackingScreenBrightness() {
		return 0.6f;
	}

	/**
	 * Checks run in order: distance first, then twist from targetCenter.y against half the display
	 * width, then lean from targetCenter.x against a third of the display height; the first
	 * failing check decides. Example: with inner 300, outer 500 and diameter 400, a distance of
	 * 550 is TOO_CLOSE and 250 is TOO_FAR.
	 */
	private PositionStatusEnum determineDevicePosition(final Point2D_F32[] pointDevice,
			final Point2D_F32 targetCenter) {
		final float pointY = targetCenter.y;
		final double halfDisplayWidth = displayWidth / 2;
		final float pointX = targetCenter.x;
		final double thirdDisplayHeight = displayHeight / 3;
		double distance = pointDevice[0].distance(pointDevice[2]);
		if (distance < getInnerDistanceRange() || distance > getOuterDistanceRange()) {
			if (distance > diameter) {
				// device is too close to the mirror
				return (PositionStatusEnum.TOO_CLOSE);
			} else if (distance < diameter) {
				// device is too far from the mirror
				return (PositionStatusEnum.TOO_FAR);
			}
			// Reached only when the distance is out of range but equals diameter exactly.
			return PositionStatusEnum.JUST_RIGHT;
		}
		if (cameraInfo.orientation == 270) {
			// Twist and lean directions are inverted for a camera mounted at 270 degrees
			if (pointY < halfDisplayWidth * getLowerTwistLimit()) {
				return (PositionStatusEnum.TOO_LITTLE_TWIST);
			} else if (pointY > halfDisplayWidth * getUpperTwistLimit()) {
				return (PositionStatusEnum.TOO_MUCH_TWIST);
			}
			if (pointX < thirdDisplayHeight * getLowerLeanLimit()) {
				return (PositionStatusEnum.TOO_LITTLE_LEAN);
			} else if (pointX > thirdDisplayHeight * getUpperLeanLimit()) {
				return (PositionStatusEnum.TOO_MUCH_LEAN);
			}
		} else {
			// Example: with halfDisplayWidth 540 and a lower twist limit of 0.8, the bound is 432,
			// so a targetCenter.y of 400 is TOO_MUCH_TWIST here but TOO_LITTLE_TWIST for a
			// 270-degree camera.
			if (pointY < halfDisplayWidth * getLowerTwistLimit()) {
				return (PositionStatusEnum.TOO_MUCH_TWIST);
			} else if (pointY > halfDisplayWidth * getUpperTwistLimit()) {
				return (PositionStatusEnum.TOO_LITTLE_TWIST);
			}
			if (pointX < thirdDisplayHeight * getLowerLeanLimit()) {
				return (PositionStatusEnum.TOO_MUCH_LEAN);
			} else if (pointX > thirdDisplayHeight * getUpperLeanLimit()) {
				return (PositionStatusEnum.TOO_LITTLE_LEAN);
			}
		}
		return PositionStatusEnum.JUST_RIGHT;
	}

	/**
	 * Layout inflated in onCreateView; it must contain every view id looked up there.
	 */
	abstract protected int getLayoutResourceId();

	/**
	 * Retry re-enters through the permission check, so a revoked camera permission cancels instead
	 * of restarting.
	 */
	private void retryTest() {
		checkPermissionGranted();
	}

	/**
	 * With camera permission held, the test restarts. Otherwise navigation is cancelled, either at
	 * once when no snackbar is returned, or when the snackbar is tapped.
	 */
	private void checkPermissionGranted() {
		if (PermissionHelper.hasPermission(context, UserPermission.CAMERA)) {
			start();
		} else {
			// Show an Always Denied snackbar if the user never granted camera permission, or cancel the test
			snackbar = PermissionHelper.permissionAlwaysDeniedSnackbar(getActivity(), UserPermission.CAMERA);
			if (snackbar == null) {
				getPlayer().nav().cancel();
			} else {
				snackbar.getView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						snackbar.dismiss();
						getPlayer().nav().cancel();
					}
				});
			}
		}
	}

	/**
	 * Continues the request made in selected by rechecking permission whatever the result codes
	 * are.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		checkPermissionGranted();
	}

	/**
	 * Only request code 43434 leads to a permission recheck and restart; results for every other
	 * code are ignored here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if(requestCode == 43434) {
			checkPermissionGranted();
		}
	}
	/**
	 * Shows the focus hint in place of the guide overlay while autofocus runs; hideFocusHelper
	 * reverses this and also makes the preview visible.
	 */
	private void showFocusHelper() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				txtFocusHelper.setVisibility(View.VISIBLE);
				paintCodeOverlay.setVisibility(View.INVISIBLE);
			}
		});
	}


	private void hideFocusHelper() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				txtFocusHelper.setVisibility(View.INVISIBLE);
				previewSurfaceView.setVisibility(View.VISIBLE);
				paintCodeOverlay.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Each show...Overlay method sets the state and mirroring on the shared updater, then posts
	 * it; with no attached activity, nothing is posted.
	 */
	private void showJustRightOverlay() {
		weakOverlayRunnable.setPosition(PositionStatusEnum.JUST_RIGHT);
		weakOverlayRunnable.setMirrored2(isUsingMirror());
		if (getActivity() != null) {
			getActivity().runOnUiThread(weakOverlayRunnable);
		}
	}

	private void showTooCloseOverlay() {
		weakOverlayRunnable.setPosition(PositionStatusEnum.TOO_CLOSE);
		weakOverlayRunnable.setMirrored2(isUsingMirror());
		if (getActivity() != null) {
			getActivity().runOnUiThread(weakOverlayRunnable);
		}
	}

	private void showTooMuchTwistOverlay() {
		weakOverlayRunnable.setPosition(PositionStatusEnum.TOO_MUCH_TWIST);
		weakOverlayRunnable.setMirrored2(isUsingMirror());
		if (getActivity() != null) {
			getActivity().runOnUiThread(weakOverlayRunnable);
		}
	}

	private void showInitialRedBoxInstructionOverlay() {
		weakOverlayRunnable.setPosition(PositionStatusEnum.FIDUCIAL_NOT_FOUND);
		weakOverlayRunnable.setMirrored2(isUsingMirror());
		if (getActivity() != null) {
			getActivity().runOnUiThread(weakOverlayRunnable);
		}
	}

	private void showTooLittleTwistOverlay() {
		weakOverlayRunnable.setPosition(PositionStatusEnum.TOO_LITTLE_TWIST);
		weakOverlayRunnable.setMirrored2(isUsingMirror());
		if (getActivity() != null) {
			getActivity().runOnUiThread(weakOverlayRunnable);
		}
	}

	private void showTooLittleLeanOverlay() {
		weakOverlayRunnable.setPosition(PositionStatusEnum.TOO_LITTLE_LEAN);
		weakOverlayRunnable.setMirrored2(isUsingMirror());
		if (getActivity() != null) {
			getActivity().runOnUiThread(weakOverlayRunnable);
		}
	}

	private void showTooMuchLeanOverlay() {
		weakOverlayRunnable.setPosition(PositionStatusEnum.TOO_MUCH_LEAN);
		weakOverlayRunnable.setMirrored2(isUsingMirror());
		if (getActivity() != null) {
			getActivity().runOnUiThread(weakOverlayRunnable);
		}
	}

	private void showTooFarOverlay() {
		weakOverlayRunnable.setPosition(PositionStatusEnum.TOO_FAR);
		weakOverlayRunnable.setMirrored2(isUsingMirror());
		if (getActivity() != null) {
			getActivity().runOnUiThread(weakOverlayRunnable);
		}
	}

	/**
	 * The not-found helpers leave mirroring as it is, since those states always draw unmirrored
	 * text.
	 */
	private void showBeforeDetectingOverlay() {
		weakOverlayRunnable.setPosition(PositionStatusEnum.BEFORE_DETECTING);
		if (getActivity() != null) {
			getActivity().runOnUiThread(weakOverlayRunnable);
		}
	}

	private void showNoFiducialOverlay() {
		weakOverlayRunnable.setPosition(PositionStatusEnum.FIDUCIAL_NOT_FOUND);
		if (getActivity() != null) {
			getActivity().runOnUiThread(weakOverlayRunnable);
		}
	}

	/**
	 * The dialog is built on the UI thread. Yes hides the system UI again and restarts the prompt
	 * clock; skip records the screen result as skipped and completes the step. It is shown only
	 * when the step is selected and the activity is not finishing; otherwise
	 * timeOutScreenIsShowing stays true, which suppresses later prompts.
	 */
	private void showMoreTimeQuestion() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Setting the flag and the clock on the UI thread keeps fiducialNotFound from
				// queuing another prompt while this one is pending.
				timeOutScreenIsShowing = true;
				lastTimeOutQuestion = System.currentTimeMillis();
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),
						R.style.AppCompatAlertDialogStyle)
						.setTitle(
								getString(R.string.healthchecker__delay_detected))
						.setMessage(
								getString(R.string.healthchecker__continue_to_wait))
						.setPositiveButton(getString(R.string.common__yes),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										ScreenTestUxHelper.hideSystemUI(getActivity());
										timeOutScreenIsShowing = false;
										lastTimeOutQuestion = System.currentTimeMillis();
										AnalyticsSender
												.sendEvent(context, getScreenTestEvent_TimeExtend());
										dialog.dismiss();
									}
								})
						.setNegativeButton(
								getString(R.string.health_checker__skip_test),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										AnalyticsSender.sendEvent(context, getScreenTestEvent_Skip());
										setResultStateOnSkip(context,
												TestResultType.DEVICE_SCREEN);
										dialog.dismiss();
										lastTimeOutQuestion = System.currentTimeMillis();
										timeOutScreenIsShowing = false;
										getPlayer().nav().complete();
									}
								}).setCancelable(false);
				if (isSelected() && getActivity() != null && !getActivity().isFinishing()) {
					AnalyticsSender.sendEvent(context, getScreenTestEvent_TimeOutDialogDisplayed());
					final AlertDialog alert = builder.create();
					alert.setCanceledOnTouchOutside(false);
					alert.show();
				}
			}
		});
	}

	/*
  Screen brightness used while the photo is taken.
  */
	private float getBestPhotoScreenBrightness() {
		return 0.6f;
	}

	/**
	 * determineDevicePosition returns only the first seven values; BEFORE_DETECTING,
	 * FIDUCIAL_NOT_FOUND and INITIAL_REDBOX_INSTRUCTION are display states set by the fragment,
	 * and OverlayUpdater maps every value to overlay flags and text.
	 */
	public enum PositionStatusEnum {
		TOO_FAR,
		TOO_CLOSE,
		TOO_MUCH_TWIST,
		TOO_LITTLE_TWIST,
		TOO_LITTLE_LEAN,
		TOO_MUCH_LEAN,
		JUST_RIGHT,
		FIDUCIAL_NOT_FOUND,
		BEFORE_DETECTING,
		INITIAL_REDBOX_INSTRUCTION
	}

}
