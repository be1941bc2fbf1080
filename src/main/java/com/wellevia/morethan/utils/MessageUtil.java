package com.wellevia.morethan.utils;

import android.os.Bundle;
import android.os.Message;

/**
 * 
 * 获取Message对象
 * 
 * 
 */
public class MessageUtil {
	/**
	 * 获取到Message
	 * 
	 * @param what
	 * @param data
	 * @return
	 */
	public static Message makeMessage(int what, Bundle data) {
		// The what code and bundle are set on a fresh Message.
		Message sendMessage = new Message();
		sendMessage.what = what;
		sendMessage.setData(data);
		return sendMessage;
	}

	/**
	 * 便于什么传递些
	 * 
	 * @param what
	 * @param arg1
	 * @param arg2
	 * @param data
	 * @return
	 */
	public static Message makeMessage(int what, int arg1, int arg2, Bundle data) {
		// arg1 and arg2 carry two ints for the receiver without packing them into the bundle.
		Message sendMessage = new Message();
		sendMessage.what = what;
		sendMessage.arg1 = arg1;
		sendMessage.arg2 = arg2;
		sendMessage.setData(data);
		return sendMessage;
	}
}
