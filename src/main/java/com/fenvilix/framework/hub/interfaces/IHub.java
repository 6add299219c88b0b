package com.fenvilix.framework.hub.interfaces;

import com.fenvilix.framework.hub.events.IEvents;
import com.fenvilix.framework.hub.executors.InhanceExecutors;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.interfaces.IPlay;

/**
 * Central access point that features use for executors, events, commands and scenes.
 */
public interface IHub {

    /**
     * @return Background Executor Thread Pools for this HUB Instance.
     */
    InhanceExecutors executors();

    /**
     * The Event interface allows Feature classes to subscribe or publish Events to general
     * background or event system.
     * @return global event api
     */
    IEvents events();

    /**
     * <p>
     * Perform any exec methods provided by the {@link #exec(String, String, Object)} method
     * from the featureId supplied in the call to {@link #exec(String, String, Object)}</p>
     *
     * @param featureId    name of the feature.
     * @param command      name of method to execute (i.e. 'openSearch', 'setEnabled').
     * @param data         data required to perform the method (i.e. boolean value to enable a feature)
     * @return <code>true</code> if the command was successfully executed
     */
    boolean exec(final String featureId, final String command, final Object data);

    /**
     * Initialization of the HUB Service instance if you need to startup any background threads or services.
     * Additional HUB service injection may be added here.
     * @return Returns a Hub service instance that is already setup for use.
     */
    IHub initialise();

    /**
     * Determines whether or not the application was activated.
     *
     * @return true if the application was ever activated false otherwise.
     */
    boolean isActivated();

    /**
     * Activates the application.
     *
     * @param value activation value
     */
    void activate(String value);

    /**
     * Launch of this {@link IFeature}.
     * <p>Only one {@link IFeature} is assumed be activated at a time, though this is not enforced by MainBrand. Activation
     * of the next {@link IFeature} will consider this method to return without warning.
     * <ul>
     * <p>If you require data to activate this {@link IFeature}, you may:</p>
     * <li>Retrieve data persistently from a datastore or ContentProvider.</li>
     * <li>Provide this data using the {@link #launch(String...)} method.</li>
     * <li>Request this data from the parent Activity.</li>
     * </ul>
     * </p>
     *
     * @param arguments An optional array of values that a developer may wish to pass to the next{@link IFeature} (does not have to be defined)
     * @return <code>true</code> if the arguments contain a valid feature id and the feature confirmed the arguments were acceptable, otherwise <code>false</code> if no feature was found matching the feature storageId in arguments
     */
    boolean launch(final String... arguments);

    /**
     * @param featureId The featureId of the scene
     * @param name The name of the scene
     * @return Initialized scene for the given featureId. Can be <code>null</code> if no
     * scene could be found.
     */
    Play getScene(String featureId, String name);

    /**
     * @param featureId The featureId of the scene
     * @param name The name of the scene
     * @param scene The new scene for the given featureId
     * @return The Hub with the registered scene.
     */
    IHub setScene(String featureId, String name, IPlay scene);

    /**
     * Provides a hook for devices to initiate a return to the feature home page, whether in a loaded
     * CloudPlayer scene or a Feature scene. Scenes may use this hook to finish their session back to
     * the home of the feature.
     */
    void goHome();
}
