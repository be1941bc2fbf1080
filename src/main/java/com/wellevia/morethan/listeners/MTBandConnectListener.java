/*
 * Supplies the verification code the band asks for while connecting.
 */
package com.wellevia.morethan.listeners;

public interface MTBandConnectListener {

    String onReuqestVerificationCode(); //应答SDK手环请求密码

}
