/*
 * Supplies help entry points for the navigation drawer: either a list of per-feature help items or
 * a support web page. getContent asks each registered feature for its help entry and opens the
 * entries in ListViewActivity. getSupportHelp builds a drawer item that opens the support URL in a
 * web view. Its badge variant also adds the tag code to that URL.
 */
package com.fenvilix.common.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvilix.R;
import com.fenvilix.common.listview.ui.ListViewActivity;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.data.ListViewItem;
import com.fenvilix.framework.hub.data.drawer.DrawerItem;
import com.fenvilix.framework.hub.interfaces.ICommand;
import com.fenvilix.framework.hub.interfaces.IFeature;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.components.webview.WebViewFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.util.List;

public final class HelpContent extends ContentBase {

	public HelpContent(Context context) {
		super(context);
	}

	public void getContent() {
		ListViewItem.Builder builder = new ListViewItem.Builder();

		// Adds one help item per feature, in the collection's order; an empty collection opens an
		// empty list.
		for (IFeature module : FeatureCollection.getInstance(context).getFeatures()) {
			builder.add(module.getFeatureHelp());
		}

		Intent listViewIntent = new Intent(context, ListViewActivity.class);
		// NEW_TASK allows the list to start from a non-Activity context.
		listViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		Bundle b = new Bundle();
		b.putSerializable("listItems", builder.build());
		b.putString("listTitle", context.getString(R.string.hub__nav_drawer_help));
		listViewIntent.putExtras(b);

		context.startActivity(listViewIntent);
	}

	public static List<DrawerItem> getModuleHelp(Context context) {
		return new DrawerItem.Builder()
			.add(DrawerItem.Builder.drawerItem(context.getString(R.string.hub__nav_drawer_help)).run(new ICommand() {
				@Override public void execute(Context context) {
					// A new HelpContent is built on each tap from the context passed to execute,
					// so its settings and locale are read at that time.
					new HelpContent(context).getContent();
				}}))
			.build();
	}

	public static List<DrawerItem> getSupportHelp(final Context context) {
		// Built once when the drawer item is created, so its context, server URL and language are
		// captured then and reused on every tap.
		final HelpContent helpContent = new HelpContent(context);
		ICommand command = new ICommand() {
			@Override public void execute(Context context) {
				// Builds a single-part play whose web view loads the support URL with the language
				// query, with an action-bar close button and no page transition.
				Play play = PlayBuilder.Builder()
						.addPart(PartBuilder.Builder()
								.add(WebViewFragment.class)
								.param("URL", helpContent.getTranslation(R.string.hub__support_url))
								.actionBarClose(true)
								.transition(PagerTransition.None)
								.build())
						.build();

				// Runs with the context captured at creation, not the one passed to execute.
				PlayerActivity.run(helpContent.context, play);
			}};

		return new DrawerItem.Builder()
			.add(DrawerItem.Builder.drawerItem(
					helpContent.context.getString(R.string.hub__nav_drawer_help),
					GoogleMaterial.Icon.gmd_help).run(command))
			.build();
	}

	public static List<DrawerItem> getSupportHelp(final Context context, int badge) {
		// A zero badge falls back to the plain support item, which has the help icon and a
		// language-only URL.
		if (badge == 0) {
			return getSupportHelp(context);
		}

		final HelpContent helpContent = new HelpContent(context);
		ICommand command = new ICommand() {
			@Override public void execute(Context context) {
				// The badge variant tags the web view fragment HelpContent and adds the tag code
				// to the support URL.
				PlayerActivity.run(helpContent.context, PlayBuilder.Builder()
						.addPart(PartBuilder.Builder()
								.fragment(WebViewFragment.class, "HelpContent")
								.param("URL", helpContent.getTranslationWithTagcode(R.string.hub__support_url))
								.actionBarClose(true)
								.transition(PagerTransition.None)
								.build())
						.build());
			}};

		// This item is built with the badge count and no icon.
		return new DrawerItem.Builder()
			.add(DrawerItem.Builder.drawerItem(
					helpContent.context.getString(R.string.hub__nav_drawer_help), badge)
					.run(command))
			.build();
	}
}
