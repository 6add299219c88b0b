package com.fenvilix.framework.hub.interfaces;

import com.fenvilix.framework.hub.enums.Attribute;
import com.fenvilix.framework.hub.enums.UserPermission;

/**
 * Declares what a feature needs before it can be activated.
 */
public interface IRequirement {

    /* Getter method to Retrieve attributes required
             to activate this Feature. If the feature is
             not critical to function you may set as OPTIONAL */
    Attribute[] getAttributes();

    /* Getter method to retrieve user permissions required */
    UserPermission[] getUserPermissions();
}
