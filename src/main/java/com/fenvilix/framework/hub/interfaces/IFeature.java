package com.fenvilix.framework.hub.interfaces;

/**
 * <h1>Inhance Technology Framework Hub API</h1>
 * <p>
 * The {@link IFeature} interface must be defined for
 * any classes that are intended to be part of the Inhance Technology Framework Inhance Hub architecture.
 * Bundled are three sub interfaces that describe the basic Feature architecture.
 * <ul>
 *     <li>IPage - Determine the page content of the feature</li>
 *     <li>IRequirement - Determine the required attributes and permissions</li>
 *     <li>IScene - Determine the presentation style {@link com.fenvilix.framework.player.data.Play}</li>
 * </ul>
 * </p>
 */
public interface IFeature extends IPage, IRequirement, IScene {

    /**
     * <p>
     * <strong>REQUIRED</strong> Gets evaluation of the enabled state of this {@link IFeature}.
     * </p>
     *
     * @return <code>true</code> or <code>false</code>, indicating if this {@link IFeature} is enabled
     */
    boolean enabled();

    /**
     * <p>
     * <strong>REQUIRED</strong> Called by the Inhance Technology Framework {@link com.fenvilix.framework.hub.service.HubService}
     * once all classes that require features are initialized; as such startup procedures may occur here.
     * </p>
     */
    void initialise();

    /**
     * <p>
     * Perform any exec methods provided by the {@link #exec(String, Object)} method
     * @param command name of method to execute (i.e. 'openSearch', 'setEnabled')
     * @param data data required to perform the method (i.e. boolean value to enable a feature)
     * @return <code>true</code> if the command was successfully executed
     */
    boolean exec(final String command, final Object data);

    /**
     * @return Returns unique Id of this Feature.
     */
    String getFeatureId();

    /**
     * <p>Launch of this {@link IFeature}.</p>
     * <p>
     * Only one {@link IFeature} is assumed be activated at a time, though this is not enforced by MainBrand.
     * Activation of the next {@link IFeature} will consider this method to return without warning.
     * <ul>
     * <p>If you require data to activate this {@link IFeature}, you may:</p>
     * <li>Store data on {@link #initialise()}</li>
     * <li>Retrieve data persistently from a datastore or ContentProvider.</li>
     * <li>Provide this data using the {@link #launch(String...)} method.</li>
     * <li>Request this data from the parent Activity</li>
     * </ul>
     * </p>
     *
     * @param arguments An optional array of values that a developer may wish to pass to the next{@link IFeature} (does not have to be defined)
     * @return <code>true</code> if the requirements of the feature can be satisfied
     */
    boolean launch(final String... arguments);

    /**
     * Shuts down this {@link IFeature}.
     */
    void shutDown();
}
