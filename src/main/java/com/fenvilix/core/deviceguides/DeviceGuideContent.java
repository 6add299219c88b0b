/*
 * Builds the device guide URL from a stored template and wraps it in a drawer item whose command
 * opens that URL in a web view play. The URL is read from settings each time the command runs, not
 * when the drawer item is created, so a configuration change that arrives later is picked up on
 * the next tap.
 */
package com.fenvilix.core.deviceguides;

import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.R;
import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.framework.hub.data.drawer.DrawerItem;
import com.fenvilix.framework.hub.interfaces.ICommand;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.components.webview.WebViewFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.util.Locale;

public class DeviceGuideContent
{
    protected Context context;

    public DeviceGuideContent(Context context)
    {
        this.context = context;
    }

    public String getFormattedUrl()
    {
        final DeviceGuideSettings settings = new DeviceGuideSettings(context);

        String rawUrl = settings.getGuidesUrl();

        // An empty or missing template yields an empty string, and no placeholder substitution is
        // attempted.
        if (TextUtils.isEmpty(rawUrl))
        {
           return "";
        }
        else
        {
            String languageCode = Locale.getDefault().getLanguage();

            // Each whitespace character in the model name becomes '+', so a model reported as 'AB
            // 12 C' is inserted as 'AB+12+C'.
            String modelNumber = DeviceUtils.getDeviceModel().replaceAll("\\s", "+");

            // String.replace substitutes every occurrence of each placeholder, and a template
            // without placeholders passes through unchanged.
            String formattedUrl = rawUrl.replace("{language_code}", languageCode);
            formattedUrl = formattedUrl.replace("{device_model}", modelNumber);

            return formattedUrl;
        }
    }

    public static DrawerItem getDeviceGuide(Context context)
    {
        DeviceGuideContent content = new DeviceGuideContent(context);

        return getDeviceGuide(content, context);
    }

    /**
     * The content object is passed in so the URL comes from whatever getFormattedUrl that object
     * provides; the context here is used only for the drawer label.
     */
    public static DrawerItem getDeviceGuide(final DeviceGuideContent content, final Context context)
    {
        ICommand command = new ICommand()
        {
            @Override
            public void execute(Context c)
            {
                Play play = PlayBuilder.Builder()
                        .addPart(PartBuilder.Builder()
                                .fragment(WebViewFragment.class, "Device Guides")
                                .title(c.getString(R.string.common__device_guides_title))
                                .param("URL", content.getFormattedUrl())
                                .actionBarClose(true)
                                .transition(PagerTransition.None)
                                .build())
                        .build();

                PlayerActivity.run(c, play);
            }
        };

        return DrawerItem.Builder.drawerItem(context.getString(R.string.common__device_guides_title),
                GoogleMaterial.Icon.gmd_devices).run(command);
    }
}
