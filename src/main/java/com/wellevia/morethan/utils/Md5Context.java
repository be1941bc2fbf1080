/*
 * Holds MD5 working state, which starts from the four initial words defined by the MD5 standard.
 */
package com.wellevia.morethan.utils;

/*
 * MD5 计算上下文：64 字节缓冲区、已处理的位数和 4 个状态字
 */

class Md5Context {
	byte buffer[] = new byte[64];

	long count = 0;

	int[] state = new int[4];

	public Md5Context() {
		state[0] = 0x67452301;
		state[1] = 0xefcdab89;
		state[2] = 0x98badcfe;
		state[3] = 0x10325476;
	}

	/**
	 * Copies element by element, so the new context shares no arrays with that.
	 */
	public Md5Context(Md5Context that) {
		this();
		for (int i = 0; i < this.buffer.length; i++) {
			this.buffer[i] = that.buffer[i];
		}
		for (int i = 0; i < this.state.length; i++) {
			this.state[i] = that.state[i];
		}
		this.count = that.count;
	}

}
