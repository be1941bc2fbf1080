/*
 * Computes the MD5 digest of a byte array held in memory. The constructor feeds the whole input
 * through update into one Md5Context, and doFinal pads a copy of that context and encodes its four
 * state words as 16 bytes. update fills the 64-byte buffer and calls transform once per full
 * block, so count (bits absorbed) and buffer always describe the partial block still pending.
 * toHex does not touch the state and works on any byte array.
 */
package com.wellevia.morethan.utils;

/*
 * MD5 摘要（RFC 1321），计算状态保存在 Md5Context 中
 * 用法：new MD5(数据).doFinal() 得到 16 字节摘要，MD5.toHex 转成小写十六进制字符串
 */
public class MD5 {

    /**
     * Padding is one 0x80 byte followed by zeros, as MD5 requires, and doFinal uses only a prefix
     * of it.
     */
    private static final byte[] PADDING = new byte[64];

    static {
        PADDING[0] = (byte) 0x80;
    }

    /**
     * Left-rotation amounts of the four rounds.
     */
    private static final int[][] SHIFTS = {
            {7, 12, 17, 22},
            {5, 9, 14, 20},
            {4, 11, 16, 23},
            {6, 10, 15, 21}
    };

    /**
     * The 64 additive constants: the integer part of abs(sin(i + 1)) * 2^32.
     */
    private static final int[] T = new int[64];

    static {
        for (int i = 0; i < 64; i++) {
            T[i] = (int) (long) Math.floor(Math.abs(Math.sin(i + 1)) * 4294967296.0);
        }
    }

    private Md5Context context;

    /**
     * A null input throws NullPointerException on input.length. An empty array leaves the context
     * as created, and doFinal then pads a single block.
     */
    public MD5(byte[] input) {
        context = new Md5Context();
        update(context, input, input.length);
    }

    /**
     * 计算摘要。在副本上补位，原来的状态不变，所以可以重复调用
     * @return 16 字节的 MD5 摘要
     */
    public byte[] doFinal() {
        Md5Context fin = new Md5Context(context);
        // The message length in bits, low word first, taken before the padding is added.
        byte[] bits = encode(new int[]{(int) fin.count, (int) (fin.count >>> 32)}, 8);
        // index is the number of bytes already in the pending block, and padding brings it to 56
        // so that the 8 length bytes end the block exactly. With 3 bytes of input, index is 3 and
        // padLen is 53. At index 60 there is no room left, so padLen is 60 and a second block is
        // filled.
        int index = (int) ((fin.count >>> 3) & 0x3f);
        int padLen = (index < 56) ? (56 - index) : (120 - index);
        update(fin, PADDING, padLen);
        update(fin, bits, 8);
        return encode(fin.state, 16);
    }

    /**
     * 字节数组转小写十六进制字符串
     */
    public static String toHex(byte[] hash) {
        // Each byte is masked to 0..255 and zero-padded, so 16 bytes always give 32 characters.
        StringBuilder sb = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            int v = b & 0xff;
            if (v < 0x10) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(v));
        }
        return sb.toString();
    }

    private static void update(Md5Context ctx, byte[] input, int length) {
        // index is where the new bytes start in the pending buffer, computed from the count before
        // it grows.
        int index = (int) ((ctx.count >>> 3) & 0x3f);
        ctx.count += ((long) length) << 3;
        int partLen = 64 - index;
        int i = 0;
        // Example with index 10 and 150 new bytes: 54 bytes complete the buffered block, one whole
        // block is taken straight from the input at offset 54, and the last 32 bytes, from offset
        // 118, are buffered at index 0.
        if (length >= partLen) {
            System.arraycopy(input, 0, ctx.buffer, index, partLen);
            transform(ctx, ctx.buffer, 0);
            for (i = partLen; i + 63 < length; i += 64) {
                transform(ctx, input, i);
            }
            index = 0;
        }
        // If the input did not fill the block, i stays 0 and all of it is appended at the old
        // index.
        if (i < length) {
            System.arraycopy(input, i, ctx.buffer, index, length - i);
        }
    }

    private static void transform(Md5Context ctx, byte[] block, int offset) {
        int[] x = new int[16];
        for (int i = 0; i < 16; i++) {
            int j = offset + i * 4;
            // Each 32-bit word is read little-endian, as MD5 defines its message words.
            x[i] = (block[j] & 0xff) | ((block[j + 1] & 0xff) << 8)
                    | ((block[j + 2] & 0xff) << 16) | ((block[j + 3] & 0xff) << 24);
        }
        int a = ctx.state[0];
        int b = ctx.state[1];
        int c = ctx.state[2];
        int d = ctx.state[3];
        // Each of the 64 steps picks the round function f and the message word g by round. It adds
        // them with T[i] into a, rotates by the round's shift for step i & 3, then rotates the
        // roles of a, b, c and d.
        for (int i = 0; i < 64; i++) {
            int f;
            int g;
            if (i < 16) {
                f = (b & c) | (~b & d);
                g = i;
            } else if (i < 32) {
                f = (d & b) | (~d & c);
                g = (5 * i + 1) & 15;
            } else if (i < 48) {
                f = b ^ c ^ d;
                g = (3 * i + 5) & 15;
            } else {
                f = c ^ (b | ~d);
                g = (7 * i) & 15;
            }
            int tmp = d;
            d = c;
            c = b;
            b = b + Integer.rotateLeft(a + f + T[i] + x[g], SHIFTS[i >> 4][i & 3]);
            a = tmp;
        }
        // The block's result is added to the chaining state, which makes each block depend on all
        // earlier ones.
        ctx.state[0] += a;
        ctx.state[1] += b;
        ctx.state[2] += c;
        ctx.state[3] += d;
    }

    /**
     * int 数组按小端序转成 len 个字节
     */
    private static byte[] encode(int[] input, int len) {
        byte[] out = new byte[len];
        // Each int becomes four bytes, lowest first. len must be a multiple of 4 and at most four
        // times input.length.
        for (int i = 0, j = 0; j < len; i++, j += 4) {
            out[j] = (byte) (input[i] & 0xff);
            out[j + 1] = (byte) ((input[i] >>> 8) & 0xff);
            out[j + 2] = (byte) ((input[i] >>> 16) & 0xff);
            out[j + 3] = (byte) ((input[i] >>> 24) & 0xff);
        }
        return out;
    }
}
