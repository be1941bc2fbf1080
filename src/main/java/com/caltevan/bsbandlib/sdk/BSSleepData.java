/*
 * Holds one sleep sample: a motion quantity and a timestamp, plus a head flag that only
 * same-package code can read or set. toString pairs the formatted timestamp with the motion value.
 */
package com.caltevan.bsbandlib.sdk;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BSSleepData {
	private int quantityOfMotion;
	protected boolean head;
	protected long time;
	protected String text;

	public BSSleepData(){
	}
	public BSSleepData(int quantityOfMotion){
		this.quantityOfMotion = quantityOfMotion;
	}

	public int getmQuantityOfMotion() {
		return quantityOfMotion;
	}

	public void setmQuantityOfMotion(int quantityOfMotion) {
		this.quantityOfMotion = quantityOfMotion;
	}

	boolean isHead() {
		return head;
	}

	void setHead(boolean head) {
		this.head = head;
	}

	public void setmTime(long time) {
		this.time = time;
	}

	public long getmTime() {
		return time;
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// new Date(time) treats time as milliseconds since the epoch, shown in the default time
		// zone; a quantity of 5 ends the text with "]: 5".
		buf.append("["+format.format(new Date(time))+"]: "+quantityOfMotion);
		return buf.toString();
	}
}
