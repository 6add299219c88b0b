package com.fenvilix.core.multidevice.features.push;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvilix.common.InhanceHttpV2.tasks.GetConfigTask;
import com.fenvilix.common.InhanceHttpV2.tasks.ITaskHandler;
import com.fenvilix.framework.hub.events.event.IPushEvent;

/**
 * This class implements the event handler IPushEvent, it is subscribed to by the Push Feature
 **/
public class PushHandler implements IPushEvent
{
    @Override
    public void onEvent(Context context, Bundle data)
    {
        String cmd = data.getString("cmd");
        // Both a missing and an empty cmd are ignored; only prefixes matching YGIB:RS trigger a
        // config fetch.
        if (TextUtils.isEmpty(cmd) || !cmd.startsWith("YGIB:RS"))//ignore anything that isn't a YGIB:RS command
            return;

        new GetConfigTask(context).execute(new ITaskHandler[0]);
    }
}
