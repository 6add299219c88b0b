/*
 * Shows the outcome of the mirror screen test stored in the shared DiagnosticsSession and lets the
 * user continue or retry. Each time the fragment is selected, or resumed while selected, start()
 * picks one of three outcomes in priority order (cracked, image error, fine), sets the result
 * text, configures the continue and retry buttons, and loads either the server-returned image
 * (written to a file first) or the local capture into a WebView sized to the image's aspect ratio.
 * Image errors are counted in the player scratch pad, and that count decides whether continuing is
 * offered.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.screen;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.ui.fragments.CheckMirrorFragment;
import com.fenvilix.healthchecker.ui.plays.Exceptions.NotAvailableException;
import com.fenvilix.healthchecker.ui.plays.enums.TestType;
import com.fenvilix.healthchecker.ui.plays.launchers.TestLauncher;
import com.fenvilix.healthchecker.utils.FileUtils;

import java.io.File;

/**
 * Fragment for the Screen Test Result Introduction that tests for a cracked or broken Screen
 */
public class ScreenTestResultFragment extends PlayerBaseFragment implements View.OnClickListener{

    public static final String TAG = "ScreenTestResultFragTag";
    private View view;
    private TextView resultTextView;
    private TextView resultMoreTextView;
    private Button continueButton;
    private Button repeatTestButton;
    /**
     * Initial WebView zoom in percent; it stays 1 on KitKat and later and is recomputed from the
     * view and bitmap heights on older releases.
     */
    private int webViewScale = 1;
    /**
     * Scratch-pad key holding how many times the image-error outcome has been shown.
     */
    private static final String IMAGE_ERROR_KEY = "IMAGE_ERROR_COUNT";

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        // A "LAYOUT" argument overrides the layout; otherwise getLayout() supplies it, which
        // subclasses can override.
        int l = getArguments().getInt("LAYOUT", getLayout());
        view = inflater.inflate(l, container, false);
        resultTextView = view.findViewById(R.id.result_textview);
        resultMoreTextView =  view.findViewById(R.id.result_findout_more);
        continueButton =   view.findViewById(R.id.result_agree_button);
        repeatTestButton = view.findViewById(R.id.result_disagree_button);
        // Only the continue button gets this fragment as its listener here; the retry button's
        // listener is set per outcome in setShowMirrorCheckScreenOnRetry.
        attachOnClick(view, R.id.result_agree_button);

        return view;
    }

    private void attachOnClick(View container, int id) {
        final View view = container.findViewById(id);
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void selected() {
        super.selected();
        start();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-runs start() on resume only while this part is current, so the result is redrawn and,
        // for an image error, the error count goes up again.
        if (isSelected())
            start();
    }

    /**
     * Makes the retry button visible and chooses its action: true launches a new play that opens
     * the check-your-mirror screen with a back arrow, false replaces the current part with a fresh
     * mirror test from TestLauncher. Does nothing when the layout has no retry button.
     */
    private void setShowMirrorCheckScreenOnRetry( boolean showMirrorCheckScreenOnRetry)
    {

        if ( repeatTestButton == null )
        {
            return;
        }

        repeatTestButton.setVisibility(View.VISIBLE);

        if ( showMirrorCheckScreenOnRetry ) {
            repeatTestButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    PlayBuilder play = new PlayBuilder();
                    play.addPart(
                            PartBuilder.Builder()
                                    .fragment(CheckMirrorFragment.class, "DeviceHealth/CheckYourMirrorScreen")
                                    .title(context.getString(R.string.health_checker__screen_damage_title))
                                    .actionBarBack(true)
                                    .build());

                    getPlayer().nav().launch(play.build());
                }
            });
        } else {
            repeatTestButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    try {
                        // If the mirror test is not available the exception is only printed, so
                        // the tap has no visible effect.
                        getPlayer().nav().replace( TestLauncher.getTest( context, TestType.DEVICE_MIRROR ));
                    } catch (NotAvailableException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Cracks are checked before image errors, so a session reporting both shows the damage
     * outcome, and an error code of 0 or less falls through to the fine outcome.
     */
    private void start(){

        File imageFile = null;
        if ( hasCracks() ){
            resultTextView.setText(getString(R.string.health_checker__screen_damage_detected));
            resultMoreTextView.setVisibility(View.INVISIBLE);
            Log.d(TAG,"** Screen is Cracked");
            // Server bytes are written to the server-result file so both sources end up as a file
            // the WebView can load by path; without them the local capture is used and the missing
            // server image is reported to analytics.
            if ( DiagnosticsSession.get(context).getImageInfo() != null &&
                    DiagnosticsSession.get(context).getImageInfo().getBytesImage() != null){
                FileUtils.storeServerResult(context,DiagnosticsSession.get(context).getImageInfo().getBytesImage());
                imageFile = FileUtils.getServerResultFile(context);
                Log.d(TAG,"Using image from server");
            } else {
                imageFile = FileUtils.getScreenTestFile(context);
               AnalyticsTracker.sendAnalyticsEvent( context, HealthAnalyticsEvent.MIRROR_TEST_NO_SERVER_IMAGE_RETURNED,"");
                Log.d(TAG,"Using Local Image");
            }
            // false shows the continue button and a neutral-styled retry.
            hideContinueButton(false);
            setShowMirrorCheckScreenOnRetry(true);

        } else if ( hasImageError() ){
            resultTextView.setText(getString(R.string.health_checker__screen_image_error));
            String moreDetail = context.getString(R.string.health_checker__obstruction_detected);
            Log.d(TAG,"** Image Error");

            if ( DiagnosticsSession.get(context).getImageErrorInfo() != null ) {
                Log.d(TAG,"Image Error Description - ["+DiagnosticsSession.get(context).getImageErrorInfo().getErrorCode()+"] "+DiagnosticsSession.get(context).getImageErrorInfo().getErrorDescription());
            }
            if ( DiagnosticsSession.get(context).getImageErrorInfo() != null &&
                    DiagnosticsSession.get(context).getImageErrorInfo().getBytesImage() != null){
                FileUtils.storeServerResult(context,DiagnosticsSession.get(context).getImageErrorInfo().getBytesImage());
                imageFile = FileUtils.getServerResultFile(context);
                Log.d(TAG,"Using image from server");
            } else {
                imageFile = FileUtils.getScreenTestFile(context);
                AnalyticsTracker.sendAnalyticsEvent( context,HealthAnalyticsEvent.MIRROR_TEST_NO_SERVER_IMAGE_RETURNED,"");
                Log.d(TAG,"Using Local Image");
            }

            resultMoreTextView.setText( moreDetail );
            resultMoreTextView.setVisibility(View.VISIBLE);
            AnalyticsTracker.sendAnalyticsEvent( context,HealthAnalyticsEvent.MIRROR_IMAGE_POOR_QUALITY,"");

            // The count is incremented before it is read, so the first error reads 1. Counts 1 and
            // 2 hide continue and make retry the positive button; from 3 on continue is offered
            // again. A count of -1 means there is no scratch pad, which also shows continue.
            incrementErrorCount();
            int errorCount = getImageErrorCount();
            if ( errorCount > -1 && errorCount <= 2 ) {
                hideContinueButton(true);
            } else {
                hideContinueButton(false);
            }
            setShowMirrorCheckScreenOnRetry(true);

        } else {
            Log.d(TAG,"Screen is Fine");
            resultTextView.setText(getString(R.string.health_checker__no_screen_damage_detected));
            resultMoreTextView.setVisibility(View.INVISIBLE);
            hideContinueButton(false);
            // false: retry replaces this part with a new mirror test instead of opening the
            // check-your-mirror screen.
            setShowMirrorCheckScreenOnRetry(false);
            if ( DiagnosticsSession.get(context).getImageInfo() != null &&
                    DiagnosticsSession.get(context).getImageInfo().getBytesImage() != null){
                FileUtils.storeServerResult(context,DiagnosticsSession.get(context).getImageInfo().getBytesImage());
                imageFile = FileUtils.getServerResultFile(context);
                Log.d(TAG,"Using image from server");

            } else {
                imageFile = FileUtils.getScreenTestFile(context);
                AnalyticsTracker.sendAnalyticsEvent( context,HealthAnalyticsEvent.MIRROR_TEST_NO_SERVER_IMAGE_RETURNED,"");
                Log.d(TAG,"Using local image");
            }
        }

        // Only an existing file is loaded; decodeFile returns null for an unreadable image, and
        // the exception that follows is caught below, leaving the WebView empty.
        if ( imageFile != null && imageFile.exists()) {
            try {

                Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                // Height over width; e.g. a bitmap 1200 wide and 1600 high gives 1.333, so a
                // WebView 800 high is set 600 wide and keeps the image's proportions.
                float imageRatio = (float) bitmap.getHeight() / (float) bitmap.getWidth();
                final WebView mWebView = (WebView) view.findViewById(R.id.yourwebview);
                mWebView.setWebChromeClient(new WebChromeClient());
                mWebView.setWebViewClient(new WebViewClient());
                mWebView.getSettings().setBuiltInZoomControls(true);
                mWebView.setScrollbarFadingEnabled(true);
                mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();


                // A height of 0 means the WebView has not been laid out yet; then nothing is sized
                // or loaded on this pass.
                if (mWebView.getHeight() > 0) {

                    //setting image width proportional to web view height
                    layoutParams.width = (int) (mWebView.getHeight() / imageRatio);
                    mWebView.setLayoutParams(layoutParams);

                    // On KitKat and later the initial scale stays at webViewScale, while overview
                    // mode with a wide viewport fits the image into the view.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        mWebView.loadUrl("file://" + imageFile.getAbsolutePath());
                        mWebView.setInitialScale(webViewScale);
                        mWebView.getSettings().setLoadWithOverviewMode(true);
                        mWebView.getSettings().setUseWideViewPort(true);

                    } else {
                        mWebView.loadUrl("file://" + imageFile.getAbsolutePath());
                        // Scale as a percentage of the view height over the bitmap height: an
                        // 800-high view and a 1600-high bitmap give 0.5, so setInitialScale(50);
                        // the field keeps that value for later calls.
                        float zoomValue = (float) mWebView.getHeight() / (float) bitmap.getHeight();
                        webViewScale = (int) (zoomValue * 100f);
                        mWebView.setInitialScale(webViewScale);
                        mWebView.getSettings().setLoadWithOverviewMode(true);
                        mWebView.getSettings().setUseWideViewPort(true);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }


    /**
     * Retry is visible either way; true hides continue and styles retry as the positive button so
     * it is the only way on, false shows continue and styles retry as neutral.
     */
    private void hideContinueButton( boolean showRetestButton){
        if ( showRetestButton == false) {
            if (repeatTestButton != null) {
                repeatTestButton.setBackgroundResource(R.drawable.theme_neutral_button_states);
                repeatTestButton.setVisibility(View.VISIBLE);
                repeatTestButton.setTextAppearance(context, R.style.NeutralButtonStyle);
            }
            if (continueButton != null) {
                continueButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (repeatTestButton != null) {
                repeatTestButton.setBackgroundResource(R.drawable.theme_positive_button_states);
                repeatTestButton.setVisibility(View.VISIBLE);
                repeatTestButton.setTextAppearance(context, R.style.PositiveButtonStyle);
            }
            if (continueButton != null) {
                continueButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stores 1 when the key is absent, otherwise the stored value plus 1; with no scratch pad
     * nothing is counted.
     */
    private void incrementErrorCount(){
        if ( getScratchPad() == null ) return;
        int currentCount = 1;
        if ( getScratchPad().containsKey(IMAGE_ERROR_KEY )){
            currentCount = (int)getScratchPad().get(IMAGE_ERROR_KEY);
            currentCount++;
            getScratchPad().put(IMAGE_ERROR_KEY,currentCount);
        } else {
            getScratchPad().put(IMAGE_ERROR_KEY,currentCount);
        }
    }

    /**
     * Returns -1 both when there is no scratch pad and when no error has been counted yet, so
     * callers cannot tell these apart.
     */
    private int getImageErrorCount(){
        if ( getScratchPad() == null ) return -1;
        int currentCount = 1;
        if ( getScratchPad().containsKey(IMAGE_ERROR_KEY )){
            currentCount = (int)getScratchPad().get(IMAGE_ERROR_KEY);
            return currentCount;
        } else {
            return -1;
        }
    }



    protected int getLayout() {
        return R.layout.fragment_screen_test_result;
    }


    @Override
    public void onClick(View v) {

        // Disagree pops the current entry off the navigation stack and goes back from it; agree
        // advances to the next part.
        if (v.getId() == R.id.result_disagree_button) {
            getPlayer().nav().getStack().pop().goBack();
        } else if(v.getId() == R.id.result_agree_button) {
            getPlayer().nav().goNext();
        }
    }

    /** Helper functions for Screen Test */

    private boolean hasCracks() {

        // isCracked() returns a nullable Boolean, so null is ruled out before the comparison
        // unboxes it.
        return (DiagnosticsSession.get(context).getImageInfo() != null &&
                    DiagnosticsSession.get(context).getImageInfo().isCracked() != null &&
                    DiagnosticsSession.get(context).getImageInfo().isCracked() == true );
    }

    private boolean hasImageError(){

        // Any positive error code counts as an image error; missing error info maps to 0 and so to
        // no error.
        return (getImageErrorCode() > 0);
    }

    private Integer getImageErrorCode(){
        if ( DiagnosticsSession.get(context).getImageErrorInfo() != null ) {
            return DiagnosticsSession.get(context).getImageErrorInfo().getErrorCode();
        } else {
            return 0;
        }
    }


    /**
     * Returns an empty string unless the error code is positive, which also guarantees the error
     * info is non-null when read.
     */
    private String getImageErrorDescription(){

        if ( hasImageError() ) {
            return DiagnosticsSession.get(context).getImageErrorInfo().getErrorDescription();
        } else {
            return "";
        }
    }

}
