/*
 * Hosts a WebView that loads a URL passed in through the argument bundle and supplies a file
 * chooser for page uploads. onCreate reads the URL, onCreateView inflates the layout and sets up
 * JavaScript, caching and cookies, and onViewCreated attaches a WebClient and a chrome client
 * before loading the URL. When a page asks for files, the chrome client stores the callback and a
 * timestamped photo file name, then launches a chooser with request code 101. onActivityResult
 * answers that callback with either the picked URI or the camera photo's URI.
 */
package com.fenvilix.framework.player.components.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fenvilix.R;
import com.fenvilix.framework.player.PlayerBaseFragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WebViewFragment extends PlayerBaseFragment {
    private final String logTag = "WebViewFragment";

    /**
     * Set by onShowFileChooser and answered in onActivityResult, which passes the selected URIs or
     * null back to the page.
     */
    public ValueCallback<Uri[]> filePathCallback;

    private String url = null;
    private WebView webView;
    /**
     * True only between onCreateView and onDestroyView; getWebView returns null outside that
     * window.
     */
    private boolean viewReady;
    Uri photoUri;
    /**
     * Kept so onActivityResult can rebuild the photo's path in the public Pictures directory when
     * the result has no data URI.
     */
    private String photoFileName;
    /**
     * Appended to the package name to form the FileProvider authority; package "a.b" gives
     * "a.b.provider".
     */
    private final String authoritySuffix = ".provider";
    /**
     * Argument key read in onViewCreated to decide whether WebClient sends links to other apps.
     * getInstance does not set it, so it is false unless the caller adds it.
     */
    private final String externalKey = "EXTERNAL";


    /**
     * Stores the URL under "URL" in the arguments so onCreate can read it back, including after
     * the fragment is recreated.
     */
    public static WebViewFragment getInstance(String url) {
        WebViewFragment webViewFragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("URL", url);

        webViewFragment.setArguments(args);
        return webViewFragment;
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle args = getArguments();
        url = args.getString("URL");

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(logTag, "onActivityResult() requestCode: " + requestCode);
        Log.d(logTag, "onActivityResult() resultCode: " + resultCode);

        // 101 matches the request code used when the chooser is launched.
        if (requestCode == 101) {

            // 0 is Activity.RESULT_CANCELED; passing null tells the WebView the selection was
            // cancelled.
            if (resultCode == 0) {
                filePathCallback.onReceiveValue(null);
            } else if (resultCode == Activity.RESULT_OK) {
                Uri selectedImage;

                // Gallery and file pickers return the chosen item as data. A result without a data
                // URI is treated as a camera capture, so the photo file is rebuilt from
                // photoFileName.
                if (data != null && data.getData() != null) {
                    selectedImage = data.getData();
                } else {

                    File photoFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), photoFileName);
                    selectedImage = FileProvider.getUriForFile(getContext(),
                            getContext().getApplicationContext().getPackageName() + authoritySuffix,
                            photoFile);
                }

                Log.d(logTag, "uri= " + selectedImage);

                if (selectedImage != null) {
                    filePathCallback.onReceiveValue(new Uri[]{selectedImage});
                }

            }
        }
    }


    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);

        // Destroys a WebView left over from an earlier onCreateView on this same fragment instance
        // before it is replaced.
        if (webView != null) {
            webView.destroy();
        }
        webView = (WebView) view.findViewById(R.id.webview);

        // Make sure JavaScript is enabled in the settings
        webView.getSettings().setJavaScriptEnabled(true);

        // Always load from the network, never from the cache
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // The comparison is strictly greater, so API 21 itself skips this block.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        // Must be set before onViewCreated calls getWebView, which returns null while this is
        // false.
        viewReady = true;

        // ADJUST_RESIZE shrinks the window when the keyboard opens, so focused page fields stay
        // visible.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        webView = getWebView();
        webView.setWebViewClient(new WebClient(getArguments().getBoolean(externalKey, false)));

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

                // Keeps the callback so onActivityResult can deliver the result later.
                WebViewFragment.this.filePathCallback = filePathCallback;
                File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

                photoFileName = timeStamp + ".jpg";
                File sdImageMainDirectory = new File(root, photoFileName);
                photoUri = Uri.fromFile(sdImageMainDirectory);

                List<Intent> allIntent = new ArrayList<>();
                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                List<ResolveInfo> listCam = getActivity().getPackageManager().queryIntentActivities(captureIntent, 0);

                // Creates one explicit capture intent per camera app, each pointed at photoUri, so
                // the chooser lists every camera next to the other sources.
                for (ResolveInfo res : listCam) {
                    String packageName = res.activityInfo.packageName;
                    Intent intent = new Intent(captureIntent);
                    intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                    intent.setPackage(packageName);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    allIntent.add(intent);
                }

                // The gallery pick is the chooser's main intent; the camera intents and the
                // generic file intent are added through EXTRA_INITIAL_INTENTS.
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                Intent fileIntent = new Intent();
                fileIntent.setType("*/*");
                fileIntent.setAction(Intent.ACTION_GET_CONTENT);
                allIntent.add(fileIntent);

                Intent chooserIntent = Intent.createChooser(galleryIntent, context.getString(R.string.common__select_source));

                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntent.toArray(new Parcelable[allIntent.size()]));

                // Started on the activity with code 101, the value onActivityResult checks.
                getActivity().startActivityForResult(chooserIntent, 101);

                // Returning true tells the WebView the request is being handled and
                // filePathCallback will be answered.
                return true;
            }
        });

        webView.loadUrl(url);
    }


    public WebView getWebView() {
        return (viewReady) ? webView : null;
    }

    @TargetApi(11)
    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView's own processing together with the fragment.
        webView.onPause();
    }

    @TargetApi(11)
    @Override
    public void onResume() {
        webView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Only getWebView stops returning the WebView here; the object itself is kept until
        // onDestroy.
        viewReady = false;

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        // The null check covers a fragment whose view was never created.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }

        super.onDestroy();
    }
}
