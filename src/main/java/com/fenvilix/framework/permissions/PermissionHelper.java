package com.fenvilix.framework.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.support.annotation.NonNull;
import android.support.design.R;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.hub.interfaces.IFeature;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Static helpers for Android runtime permissions tied to hub features, plus the "excluded" (denied
 * and set not to ask again) list kept in shared preferences.
 */
public class PermissionHelper {

    /**
     * Request code used only by launchPermissionsForResult; match it in onActivityResult to detect
     * the return from the app settings screen.
     */
    public static final int LAUNCH_PERMISSION_REQUEST_CODE = 43434;

    public PermissionHelper() {
    }

    /**
     * Gets the permissions required to launch a feature
     *
     * @param context The context that calls the function.
     * @param featureName Name of the feature to be launched
     *
     * @return Array (never null or non-dereferencible) of UserPermissions needed to launch the
     * feature that have not been granted yet
     */
    public static UserPermission[] getRequestPermissions(@NonNull Context context, @NonNull String featureName){
        return getRequestPermissions(context, featureName, null);
    }

    /**
     * Gets the permissions required to launch a feature
     *
     * @param context The context that calls the function.
     * @param featureName Name of the feature to be launched
     * @param excludePermissions Permissions list that defines what permissions to keep off the list of
     * permissions requested (may be null)
     *
     * @return Array (never null or non-dereferencible) of UserPermissions needed to launch the
     * feature that have not been granted yet
     */
    public static UserPermission[] getRequestPermissions(@NonNull Context context, @NonNull String featureName,
                                                         UserPermission[] excludePermissions) {
        // An unknown feature name yields null here, and then an empty array is returned, so it
        // reads as "nothing missing" and hasRequiredPermissions returns true.
        IFeature feature = FeatureCollection.getInstance(context).getFeature(featureName);

        List<UserPermission> returnValue = new ArrayList<>();

        // Swapping null for an empty array lets the inner loop run without a null check.
        if(excludePermissions == null){
            excludePermissions = new UserPermission[]{};
        }

        if (feature != null) {
            for(UserPermission current: feature.getUserPermissions()) {
                boolean exclude = false;
                for(UserPermission excluded : excludePermissions) {
                    if(current.equals(excluded)) {
                        exclude = true;
                        break;
                    }
                }

                // Only permissions that are both not excluded and not granted are returned; for
                // example required {A, B, C} with A granted and B excluded gives [C].
                if(!exclude && !hasPermission(context,current)){
                    returnValue.add(current);
                }
            }
        }

        return returnValue.toArray(new UserPermission[returnValue.size()]);
    }

    /**
     * Returns true if the feature has been granted all the permissions it needs in order to
     * function. Similar to hasPermission, but applies it to a whole feature.
     *
     * @param context The context that calls the function.
     * @param featureName Name of the feature to be launched
     *
     * @return true if the feature has all the required permissions
     */
    public static boolean hasRequiredPermissions(@NonNull Context context, @NonNull String featureName){
        // Empty result means every required, non-excluded permission is granted, including the
        // case of an unknown feature.
        return getRequestPermissions(context, featureName, null).length == 0;
    }

    /**
     * Returns true if the feature has been granted all the permissions it needs in order to
     * function, ignoring the excluded ones. Similar to hasPermission, but applies it to a whole feature.
     *
     * @param context The context that calls the function.
     * @param featureName Name of the feature to be launched
     * @param excludePermissions Permissions list that defines what permissions to keep off the list of
     * permissions requested (may be null)
     *
     * @return true if the feature has all the required permissions
     */
    public static boolean hasRequiredPermissions(@NonNull Context context, @NonNull String featureName, UserPermission[] excludePermissions){
        return getRequestPermissions(context, featureName, excludePermissions).length == 0;
    }

    public static boolean hasPermission(@NonNull Context context, UserPermission userPermission) {
        // Compares against PERMISSION_GRANTED, so anything else, denied included, counts as not
        // held.
        return ContextCompat.checkSelfPermission(context, userPermission.getManifestPermission()) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(@NonNull Activity activity, UserPermission[] userPermissions) {

        List<String> list = new ArrayList<>();

        for(UserPermission currentUserPermission : userPermissions){
            list.add(currentUserPermission.getManifestPermission());
        }

        // Always uses request code 0; callers that need to tell results apart should use the
        // overload taking a request code.
        ActivityCompat.requestPermissions(activity, list.toArray(new String[list.size()]), 0);
    }

    public static void requestPermissions(@NonNull Activity activity, UserPermission[] userPermissions, int requestCode) {

        List<String> list = new ArrayList<>();

        for(UserPermission currentUserPermission : userPermissions){
            list.add(currentUserPermission.getManifestPermission());
        }

        ActivityCompat.requestPermissions(activity, list.toArray(new String[list.size()]), requestCode);
    }


    /**
     * Launches the permission settings
     * @param context the calling Activity's context
     */
    public static void launchPermissions(@NonNull final Context context) {
        Intent permissionsIntent = new Intent();
        // Opens this app's details page in system settings, where the user can grant permissions
        // that can no longer be requested from the app.
        permissionsIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");

        // Keep the settings screen out of the history stack and the recents list
        permissionsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        permissionsIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);


        // The "package" scheme with this app's package name picks which app's details page is
        // opened.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        permissionsIntent.setData(uri);
        context.startActivity(permissionsIntent);
    }

    public static void setExcludedPermission(Context context, UserPermission userPermission){
        // The same preferences file and key are shared by setExcludedPermission,
        // getExcludedPermissions and removePermissionFromExcluded, so all three must be changed
        // together.
        final SharedPreferences permissionPrefs = context.getSharedPreferences("SuperheroPrefsFile", context.MODE_PRIVATE);
        final SharedPreferences.Editor permissionEditor = permissionPrefs.edit();

        // The set from getStringSet is copied before it is changed, because SharedPreferences does
        // not allow changing the set it returns.
        Set<String> permissionSet = new HashSet<>(permissionPrefs.getStringSet("EXCLUDED_PERMISSIONS", new HashSet<String>()));

        // Stored by enum name, so getExcludedPermissions can rebuild it with valueOf; renaming an
        // enum constant makes stored names fail there.
        permissionSet.add(userPermission.name());

        // commit writes synchronously on the calling thread. Adding a name that is already present
        // leaves the set the same.
        permissionEditor.putStringSet("EXCLUDED_PERMISSIONS", permissionSet).commit();
    }

    /**
     * Returns an array of permissions that have been denied before and set not to ask again.
     * @param context the caller context
     * @return a UserPermission array of denied permissions
     */
    public static UserPermission[] getExcludedPermissions(Context context){
        final SharedPreferences permissionPrefs = context.getSharedPreferences("SuperheroPrefsFile", context.MODE_PRIVATE);

        Set<String> permissionSet = permissionPrefs.getStringSet("EXCLUDED_PERMISSIONS", new HashSet<String>());

        // With nothing stored, the empty default set gives an empty array rather than null.
        if(permissionSet.isEmpty()){
            return new UserPermission[0];
        }

        int count = 0;
        UserPermission[] retVal = new UserPermission[permissionSet.size()];

        for(String current: permissionSet){
            // valueOf throws IllegalArgumentException for a stored name with no matching
            // UserPermission constant.
            retVal[count] = UserPermission.valueOf(current);
            count++;
        }

        return retVal;
    }

    /**
     * Removes a permission from the list of permissions previously denied and set not to ask again.
     */
    public static void removePermissionFromExcluded(Context context, UserPermission userPermission){
        final SharedPreferences permissionPrefs = context.getSharedPreferences("SuperheroPrefsFile", context.MODE_PRIVATE);
        final SharedPreferences.Editor permissionEditor = permissionPrefs.edit();

        // Copied before changing for the same reason as in setExcludedPermission.
        Set<String> permissionSet = new HashSet<>(permissionPrefs.getStringSet("EXCLUDED_PERMISSIONS", new HashSet<String>()));


        String permissionString = userPermission.name();

        // Writes only when the name is present, so removing an absent permission does nothing to
        // storage.
        if(permissionSet.contains(permissionString)){
            permissionSet.remove(permissionString);
            permissionEditor.putStringSet("EXCLUDED_PERMISSIONS", permissionSet).commit();
        }
    }


    /**
     * Launches the permission settings for a result of @{@link #LAUNCH_PERMISSION_REQUEST_CODE}
     * @param activity the calling Activity
     */
    public static void launchPermissionsForResult(@NonNull Activity activity) {
        Intent permissionsIntent = new Intent();
        permissionsIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");

        // Keep the settings screen out of the history stack and the recents list
        permissionsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        permissionsIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);


        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        permissionsIntent.setData(uri);
        activity.startActivityForResult(permissionsIntent, LAUNCH_PERMISSION_REQUEST_CODE);
    }

    /**
     * Snackbar that gives the option to request permissions.
     *
     * @param activity the calling activity
     * @param permissionRationale a String describing why the app needs the permission
     * @param userPermissions an array of permissions
     * @return the created snackbar
     */
    public static Snackbar permissionSnackBar(Activity activity, String permissionRationale, UserPermission[] userPermissions) {
        Snackbar snackBar = SnackBarProvider.createSnackBar(
                activity.findViewById(android.R.id.content),
                permissionRationale,
                Snackbar.LENGTH_INDEFINITE);

        // Magic needed to allow up to several lines of text
        TextView snackBarTextView = (TextView) snackBar.getView().findViewById(R.id.snackbar_text);
        if (snackBarTextView != null) {
            // Allows up to 5 lines so a long rationale is not cut off.
            snackBarTextView.setMaxLines(5);
        }

        // The OK action calls requestPermissions without a request code, so the result arrives
        // with request code 0.
        snackBar.setAction(
                activity.getString(com.fenvilix.R.string.common__ok_upper), new RequestPermissionsClickListener(
                        activity, snackBar, userPermissions))
                .show();

        return snackBar;
    }

    /**
     * Snackbar that gives the option to launch the settings page for a
     * {@link UserPermission} that was denied and set not to ask again.
     *
     * @param activity the current activity
     * @param userPermission the permission to check
     * @return the created snackbar, or null if the permission rationale may still be shown
     */
    public static Snackbar permissionAlwaysDeniedSnackbar(Activity activity, UserPermission userPermission) {

        Snackbar returnValue = null;

        // When no rationale should be shown, this is taken as the permission having been denied
        // with "don't ask again", so only settings can grant it. No snackbar is made otherwise and
        // null is returned.
        if(!ActivityCompat.shouldShowRequestPermissionRationale(activity,
                userPermission.getManifestPermission())){
            String deniedDialogMessage = String.format(activity.getString(com.fenvilix.R.string.common__permission_always_denied),
                    UserPermission.getPermissionDisplayName(activity, userPermission));

            Snackbar snackBar = SnackBarProvider.createSnackBar(
                    activity.findViewById(android.R.id.content),
                    deniedDialogMessage,
                    Snackbar.LENGTH_INDEFINITE);

            // Magic needed to allow up to several lines of text
            TextView snackBarTextView = (TextView) snackBar.getView().findViewById(R.id.snackbar_text);
            if (snackBarTextView != null) {
                snackBarTextView.setMaxLines(5);
            }

            snackBar.setAction(
                    activity.getString(com.fenvilix.R.string.common__ok_upper), new LaunchSettingsClickListener(
                            activity, snackBar))
                    .show();

            returnValue = snackBar;
        }

        return returnValue;
    }

    /**
     * The snackbar is kept but not used in onClick.
     */
    private static class RequestPermissionsClickListener implements View.OnClickListener {
        final Activity activity;
        final Snackbar snackbar;
        final UserPermission[] permissions;

        public RequestPermissionsClickListener(Activity activity, Snackbar snackbar, UserPermission[] userPermissions) {
            this.activity = activity;
            this.snackbar = snackbar;
            this.permissions = userPermissions;
        }

        @Override
        public void onClick(View view) {
            requestPermissions(activity, permissions);
        }
    }

    private static class LaunchSettingsClickListener implements View.OnClickListener {
        final Activity activity;
        final Snackbar snackbar;

        public LaunchSettingsClickListener(Activity activity, Snackbar snackbar) {
            this.activity = activity;
            this.snackbar = snackbar;
        }

        @Override
        public void onClick(View view) {
            launchPermissionsForResult(activity);
        }
    }

    public static boolean kitKatAndBeyond(){
        // Telephony.Sms.getDefaultSmsPackage exists from KitKat on, so isDefaultSmsApp checks this
        // before calling it.
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isDefaultSmsApp(Context context) {
        boolean returnValue = false;

        if(kitKatAndBeyond()){
            String myPackageName = Telephony.Sms.getDefaultSmsPackage(context);
            // getDefaultSmsPackage may return null when no default SMS app is set, which counts as
            // not default.
            if (myPackageName != null && myPackageName.equals(context.getPackageName())) {
                returnValue = true;
            }
        }

        return returnValue;
    }

    /**
     * Checks to see if the device has a telephony service.
     * @param context context of the caller
     * @return true if a telephony service exists otherwise false
     */
    public static boolean hasTelephony(Context context){
        return (context.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_TELEPHONY));
    }

    /**
     * Checks to see if the device is using Wifi
     * @param context the caller
     * @return true if wifi is being used
     */
    public static boolean isWifiAvailable(Context context) {
        // getSystemService may return null, which is handled below as no Wi-Fi.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = null;

        if(connectivityManager != null) {
            info = connectivityManager.getActiveNetworkInfo();
        }

        // True only when the active network is Wi-Fi; no active network or another network type
        // gives false.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
