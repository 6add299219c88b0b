/*
 * Receives configuration events as a map of component DTOs and passes them to handleConfig, which
 * looks for a "Recommendations" key and returns without storing anything from the map.
 */
package com.fenvilix.healthchecker.recommendations.config;

import android.content.Context;

import com.fenvilix.framework.hub.events.event.IConfigEvent;
import com.fenvilix.framework.webservices.core.dto.ComponentDTO;

import java.util.Map;

public class RecommendationsConfigListener implements IConfigEvent
{
	@Override
	public void onEvent(Context context, Map<String, ComponentDTO> data)
	{
		handleConfig(context, data);
	}

	public void handleConfig(Context context, Map<String, ComponentDTO> configData)
	{
		// A null or empty map skips the key lookup.
		if ((configData != null) && (!configData.isEmpty()))
		{
			if (configData.containsKey("Recommendations"))
			{
				return;
			}
		}
	}
}
