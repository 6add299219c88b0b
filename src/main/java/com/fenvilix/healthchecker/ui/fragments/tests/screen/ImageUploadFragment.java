/*
 * Uploads the screen-test image as soon as the page is selected and turns the server's answer into
 * a DEVICE_SCREEN test result. On success it stores the returned image info and server image,
 * records the cracked flag in the scratch pad and publishes PASSED or FAILED. An HTTP 400 carrying
 * error details publishes INDETERMINATE. Both of these paths move to the next page through
 * goScreenResult. Any other failure shows a dialog offering a retry, which calls doUpload again,
 * or a skip, which marks the test skipped and completes the player.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.screen;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.AnalyticsSender;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.ui.fragments.TestBaseFragment;
import com.fenvilix.healthchecker.upload.dto.ImageErrorInfo;
import com.fenvilix.healthchecker.upload.dto.ImageInfo;
import com.fenvilix.healthchecker.upload.retrofit.ScreenTestsWS;
import com.fenvilix.healthchecker.utils.FileUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ImageUploadFragment extends TestBaseFragment{

    /**
     * This HTTP status is read as an image rejection with a parseable body, not as a transport
     * error.
     */
    public static final int IMAGE_ERROR_RETROFIT_CODE = 400;

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        this.view = inflater.inflate(R.layout.fragment_image_upload, container, false);
        return this.view;
    }

    private void doUpload(){

        String deviceId = Hub.getSettings(context).getTagCode();
        ScreenTestsWS screenWS = new ScreenTestsWS(this.context, deviceId);
        // The tag code is read from settings twice, once for the web service and once as the
        // upload argument; the file comes from FileUtils.
        screenWS.uploadImage(Hub.getSettings(context).getTagCode(), FileUtils.getScreenTestFile(this.context), new Callback<ImageInfo>() {


            @Override
            public void success(ImageInfo imageInfo, Response response) {
                handleSuccess(imageInfo, response);
            }

            public void handleSuccess(ImageInfo imageInfo, Response response) {

                // The end event is sent before the visibility check, so it is logged even when the
                // result is then thrown away.
                AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.MIRROR_IMAGE_UPLOAD_END);

                // A result that arrives after the fragment was detached, or after the player moved
                // to another page, is ignored.
                if (!isAdded() || !isSelected())
                    return;

                DiagnosticsSession.get(context).setImageInfo(imageInfo);
                // Clearing the error info leaves only one of image info and error info set,
                // mirroring the 400 branch, which clears the image info.
                DiagnosticsSession.get(context).setImageErrorInfo(null);
                FileUtils.storeServerResult(context, imageInfo.getBytesImage());

                // The cracked flag is shared through the player's scratch pad under
                // RESULT_CRACKED_KEY.
                getPlayer().getScratchPad().put("RESULT_CRACKED_KEY", imageInfo.isCracked());

                TestResult testResult = new TestResult(TestResultType.DEVICE_SCREEN);
                // A cracked screen fails the test; otherwise it passes.
                if (imageInfo.isCracked()) {
                    testResult.setState("FAILED");
                } else {
                    testResult.setState("PASSED");
                }
                TestResultBus.onTestResult(testResult);

                goScreenResult();
            }

            @Override
            public void failure(RetrofitError retrofitError) {

                if (!isAdded() || !isSelected()) {
                    return;
                }

                //The server might have returned error information on the image
                if (retrofitError.getResponse() != null && retrofitError.getResponse().getStatus() == IMAGE_ERROR_RETROFIT_CODE) {
                    // Only a 400 response gets this far; a network error has no response and falls
                    // through to the retry dialog below.
                    ImageErrorInfo imageInfo = (ImageErrorInfo)retrofitError.getBodyAs(ImageErrorInfo.class);

                    DiagnosticsSession.get(context).setImageInfo(null);
                    DiagnosticsSession.get(context).setImageErrorInfo(imageInfo);
                    FileUtils.storeServerResult(context, imageInfo.getBytesImage());

                    TestResult testResult = new TestResult(TestResultType.DEVICE_SCREEN);
                    testResult.setState("INDETERMINATE");
                    TestResultBus.onTestResult(testResult);

                    goScreenResult();
                    return;
                }

                // Otherwise let the user retry the upload or skip the test
                AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.MIRROR_IMAGE_UPLOAD_FAILED);
                // The dialog cannot be cancelled, so the user must choose retry or skip.
                new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                        .setCancelable(false)
                        .setTitle(getString(R.string.health_checker__communication_error))
                        .setMessage(getString(R.string.health_checker__server_access_error))
                        .setPositiveButton(getString(R.string.common__retry), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Retry runs the whole upload again with a new web service and
                                // callback.
                                doUpload();
                            }
                        })
                        .setNegativeButton(getString(R.string.health_checker__skip_test), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.MIRROR_SKIP);
                                // Skip records the skipped result, then completes the player
                                // instead of going to the result page.
                                setResultStateOnSkip(context, TestResultType.DEVICE_SCREEN);
                                dialog.dismiss();
                                getPlayer().nav().complete();
                            }
                        })
                        .show();
            }
        });
    }

    private void goScreenResult() {
        AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.MIRROR_TEST_COMPLETE);
        getPlayer().nav().goNext();
    }

    @Override
    public void selected() {
        super.selected();

        AnalyticsSender.sendEvent(context, HealthAnalyticsEvent.MIRROR_IMAGE_UPLOAD_START);

        //Show the progress bar after a short delay
        Handler handler = new Handler(Looper.getMainLooper());
        // The bar is made visible 2000 ms after selection on the main thread, while doUpload
        // starts right away.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The lookup can return null if the layout lacks the bar, and that case is
                // checked.
                ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.uploadProgressBar);
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }, 2000);


        doUpload();
    }
}
