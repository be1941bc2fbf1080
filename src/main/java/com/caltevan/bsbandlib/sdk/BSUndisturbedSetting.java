package com.caltevan.bsbandlib.sdk;

/**
 * 勿扰模式设置. Callers only pass it between the SDK and the band; none reads a member.
 */
public class BSUndisturbedSetting {
}
