package com.fenvilix.framework.services;

import java.io.Serializable;

/**
 * Interface for any class that can be passed as an intent instance 
 *
 */
public interface ITask extends Serializable, Runnable
{
    /**
     * The method executed by a service upon receiving an intent with a task. 
     */
    @Override
    public void run();
}
