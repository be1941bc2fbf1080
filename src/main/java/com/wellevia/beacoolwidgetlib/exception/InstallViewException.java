/*
 * Error for the beacon install view, with its class name prefixed to the message.
 */
package com.wellevia.beacoolwidgetlib.exception;

/**
 * Extends Throwable directly, so catching Exception does not catch it.
 */
public class InstallViewException extends Throwable
{

    protected static final String TAG = "InstallViewException";

    public InstallViewException(String message)
    {
        super( "InstallViewException--->" + message) ;
    }
}
