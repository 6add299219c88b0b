/*
 * Builds the About screen and opens it in ListViewActivity. The screen lists legal links, the app
 * version and, on debuggable or hockey builds, the tag code. It can be reached from an overflow
 * menu item or a navigation drawer item, and both paths call getContent. Link URLs come from
 * ContentBase, which joins the server URL, a resource path and a language query.
 */
package com.fenvilix.common.help;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.fenvilix.R;
import com.fenvilix.common.WebView;
import com.fenvilix.common.listview.ui.ListViewActivity;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.hub.data.ListViewItem;
import com.fenvilix.framework.hub.data.drawer.DrawerItem;
import com.fenvilix.framework.hub.interfaces.ICommand;
import com.fenvilix.framework.player.PlayerActivity;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.util.ArrayList;
import java.util.List;

public class AboutContent extends ContentBase {

	public AboutContent(Context context) {
		super(context);
	}

	public void getContent() {
		final ArrayList<ListViewItem> listViewItems = getListViewItems();

		Intent listViewIntent = new Intent(context, ListViewActivity.class);
		// NEW_TASK lets the activity start from a non-Activity context such as the application
		// context.
		listViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		Bundle b = new Bundle();
		// The list and its title are passed to ListViewActivity as extras under listItems and
		// listTitle.
		b.putSerializable("listItems", listViewItems);
		b.putString("listTitle", context.getString(R.string.hub__about_about));
		listViewIntent.putExtras(b);

		context.startActivity(listViewIntent);
	}

	protected ArrayList<ListViewItem> getListViewItems() {
		SettingsAdapter adapter = new SettingsAdapter(context);
		// The version resource is a format string filled with the app's version name.
		String version   = String.format(res(R.string.common__version_number), adapter.getAppVersionName());
		String tagcode   = "Tagcode: " + adapter.getTagCode();

		ListViewItem.Builder builder = new ListViewItem.Builder()
			// STATIC ITEMS
			.add(ListViewItem.Builder.listViewItem(res(R.string.hub__about_legal)).header(true))
			.add(ListViewItem.Builder.listViewItem(res(R.string.hub__about_terms_service)).url(getTranslation(R.string.common__path_terms_of_use)))
			.add(ListViewItem.Builder.listViewItem(res(R.string.hub__about_privacy)).url(getTranslation(R.string.common__path_privacy_policy)))
			.add(ListViewItem.Builder.listViewItem(res(R.string.hub__about_eula)).url(getTranslation(R.string.common__path_eula)))
			.add(ListViewItem.Builder.listViewItem(res(R.string.hub__about_about)).header(true))
			.add(ListViewItem.Builder.listViewItem(version).text(true));

		// DYNAMIC ITEMS
		if (isDebugBuild() || isHockeyBuild()) {
			// Appended after the static rows, so the tag code, when shown, is the last item.
			builder.add(ListViewItem.Builder.listViewItem(tagcode).text(true));
		}

		return builder.build();
	}

	public boolean isDebugBuild() {
		// Tests the FLAG_DEBUGGABLE bit of the application flags, which is set only for debuggable
		// builds.
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public boolean isHockeyBuild() {
		try {
			String packageName = context.getPackageName();
			PackageInfo packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(packageName, 0);
			// Splits the string form of the PackageInfo on dots and checks whether its last
			// segment contains "hockey".
			String[] splitPackage = packageInfo.toString().split("\\.");
			return (splitPackage[splitPackage.length - 1]).contains("hockey");
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package name is treated as not a hockey build.
			return false;
		}
	}

	public void setOverflowMenuItems(Menu menu) {
		int groupId = Menu.NONE;
		int order = 0;

		// Adds item id 2 at order 0 with no group; the listener returns true to mark the click as
		// handled.
		menu.add(groupId, 2, order, context.getString(R.string.hub__about_about)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Logs the item title with the shared clicked suffix before opening the screen.
				AnalyticsTracker.sendAnalyticsEvent(context, AnalyticsTracker.EventAction.BUTTON_PRESS, item.getTitle() + " " + context.getString(R.string.hub__overflow_item_clicked));
				getContent();
				return true;
			}
		});
	}

	public static List<DrawerItem> getAbout(final Context context) {
		// Created once per getAbout call, so its server URL and language query are fixed when the
		// drawer is built, not when the item is tapped.
		final AboutContent aboutContent = new AboutContent(context);
		return new DrawerItem.Builder()
			.add(DrawerItem.Builder.drawerItem(aboutContent.res(R.string.common__about), GoogleMaterial.Icon.gmd_info).run(new ICommand() {
			@Override public void execute(Context context) {
				aboutContent.getContent();
			}}))
			.build();
	}

	// ---------------------------------------------------------------------------------
	// Legal Helpers
	// ---------------------------------------------------------------------------------
	public static ICommand getWebView(final String url, final String title) {
		// Wraps opening a web view play for the given url and title in a command that drawer or
		// list items can run.
		return new ICommand() {
			@Override public void execute(Context context) {
				PlayerActivity.run(context, WebView.getPlay(url, title));
			}};
	}
}
