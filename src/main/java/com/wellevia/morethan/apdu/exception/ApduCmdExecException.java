/*
 * Exception that carries an ApduExecStatus; its message is the status name, and getApduExecStatus
 * returns the status itself.
 */
package com.wellevia.morethan.apdu.exception;

import com.wellevia.apdu.support.model.ApduExecStatus;

public class ApduCmdExecException extends Exception
{
    private ApduExecStatus execStatus;

    public ApduCmdExecException(ApduExecStatus status)
    {
        super(status.name());
        this.execStatus = status;
    }

    public ApduExecStatus getApduExecStatus()
    {
        return this.execStatus;
    }
}
