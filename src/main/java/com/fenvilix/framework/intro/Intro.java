/*
 * Assembles an onboarding Play from a fluent builder: added parts receive the shared title and go
 * to a PlayBuilder, optionally followed by a permission-primer card, and the builder is then given
 * the screen name, preload count, colours, indicator extension and completion event. The
 * constructor is private, so Builder(context) starts the chain, and permissions(...) must be set
 * before build() for the primer to appear. The static getRemoteContent is also used by IntroCard
 * to wrap a URL in iframe markup.
 */
package com.fenvilix.framework.intro;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import com.fenvilix.R;
import com.fenvilix.common.utils.MarkdownParser;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.extensions.controls.IndicatorPlugin;

import java.util.ArrayList;
import java.util.List;

public class Intro {

    public static final String INTRO_ANALYTICS_TAG = "Intro";

    private Context context;

    private List<Part> parts;

    private String title;

    private UserPermission[] permissions;

    private Class<? extends IndicatorPlugin> indicatorClass;

    private String screenName;

    private int actionBarColor = R.color.transparent;

    /**
     * Keeps only the application context, so an Activity passed in is not retained; the indicator
     * is IntroPlugin until indicator(...) changes it.
     */
    private Intro(Context context) {
        parts = new ArrayList<>();
        this.context = context.getApplicationContext();
        this.indicatorClass = IntroPlugin.class;
    }

    /**
     * Null parts are dropped, so add(null) changes neither the list nor the preload count.
     */
    public Intro add(Part part) {
        if (part != null) {
            parts.add(part);
        }
        return this;
    }

    public Intro permissions(UserPermission[] permissions) {
        this.permissions = permissions;
        return this;
    }

    public Intro actionBarColorRes(int colorRes) {
        this.actionBarColor = colorRes;
        return this;
    }

    public Intro indicator(Class<? extends IndicatorPlugin> indicatorClass) {
        this.indicatorClass = indicatorClass;
        return this;
    }

    public Intro title(String title) {
        this.title = title;
        return this;
    }

    public Intro screenName(String screenName) {
        this.screenName = screenName;
        return this;
    }

    public Play build() {
        return build(null);
    }

    public Play build(Class<? extends ICompleteEvent> completeEvent) {
        PlayBuilder builder = new PlayBuilder();
        // Each stored part goes through title(...) with this Intro's title, which is null unless
        // title(...) was called, and is added in insertion order.
        for (int i = 0; i < parts.size(); i++) {
            builder.addPart(parts.get(i).title(title));
        }
        if (permissions != null) {
            addPermissionPlay(context, builder, permissions);
        }

        // The preload count covers only the added parts; three parts plus the permission card
        // still give offScreenPages(3). This actionBarColorRes call runs after addPermissionPlay
        // has set its own colour on the builder.
        return builder.screenName(screenName).offScreenPages(parts.size())
                .actionBarColorRes(actionBarColor).iconColorRes(R.color.black)
                .addExtension(indicatorClass).addEvent(completeEvent)
                .build();
    }

    public void addPermissionPlay(Context context, PlayBuilder builder, UserPermission[] permissions) {
        // Runtime permission requests exist only from Android 6.0 (API 23, M) onward, so older
        // versions get no primer card and no permissions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        String dialogHeader = context.getString(R.string.common__permission_title);
        String dialogSubtitle = context.getString(R.string.common__permission_subtitle);
        String dialogBody = context.getString(R.string.common__permission_change_settings_message);

        // A null or empty array adds nothing; otherwise the builder gets the app name as title, a
        // primer card whose Markdown body is converted to HTML, and the permission list.
        if (permissions != null && permissions.length > 0) {
            builder.title(context.getString(R.string.app_name)).actionBarColorRes(R.color.action_bar_background)
                    .addPart(IntroCard.Builder(context).screenName("Permissions")
                            .mainTextColor(R.color.permission_header_text).bodyTextColor(R.color.permission_body_text)
                            .backgroundColor(Color.WHITE).introCardTitle(dialogHeader)
                            .image(R.drawable.permission_primer_dialog).imageHeightDp(150)
                            .introCardHeaderText(dialogSubtitle)
                            .body(new MarkdownParser().getHTMLFromMarkdown(dialogBody)).build())
                    .addPermissions(permissions);
        }
    }

    public static Intro Builder(Context context) {
        return new Intro(context);
    }

    public static String getRemoteContent(String data) {
        // data must be non-null. The prefix test ignores case, so a value starting with "HTTPS" is
        // wrapped, while plain text or HTML comes back unchanged.
        if (!data.toLowerCase().startsWith("http")) {
            return data;
        }
        // Escape the URL so it cannot break out of the src attribute
        String escapedUrl = data.replace("&", "&amp;").replace("\"", "&quot;");
        // Ampersands are replaced before quotes, so the inserted &quot; is not escaped a second
        // time; a&b"c becomes a&amp;b&quot;c. The markup is an iframe with id iframe1 that starts
        // at 100% width and 200px height, and autoResize sets it to its document's scroll size on
        // load.
        return "<script language=\"JavaScript\">\n" +
                "function autoResize(id){\n" +
                "    var newheight;\n" +
                "    var newwidth;\n" +
                "\n" +
                "    if(document.getElementById){\n" +
                "        newheight = document.getElementById(id).contentWindow.document .body.scrollHeight;\n" +
                "        newwidth = document.getElementById(id).contentWindow.document .body.scrollWidth;\n" +
                "    }\n" +
                "\n" +
                "    document.getElementById(id).height = (newheight) + \"px\";\n" +
                "    document.getElementById(id).width = (newwidth) + \"px\";\n" +
                "}\n" +
                "</script>\n" +
                "\n" +
                "<iframe src=\"" + escapedUrl + "\" width=\"100%\" height=\"200px\" id=\"iframe1\" marginheight=\"0\" frameborder=\"0\" onLoad=\"autoResize('iframe1');\"></iframe>";
    }
}
