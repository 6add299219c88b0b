/*
 * Adds nothing to BaseProvider; only its type sets it apart.
 */
package com.fenvilix.framework.provider;

public class ReverseProvider extends BaseProvider{
}
