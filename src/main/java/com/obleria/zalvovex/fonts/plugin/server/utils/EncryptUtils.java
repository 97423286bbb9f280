/*
 * Decrypts hex text with a TEA-family cipher under a key built into the method. The text is split
 * into 64-bit words, and the key is zero-padded and packed into little-endian words. The words are
 * decrypted in place, unpacked to bytes with trailing zeros removed, and read as UTF-8. Input
 * shorter than 32 characters passes through unchanged. bitcode is separate and flips every bit of
 * each char.
 */
package com.obleria.zalvovex.fonts.plugin.server.utils;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public enum EncryptUtils {

    INSTANCE;

    public static final int ENCRYPT_TYPE_TEA = 1;

    /**
     * Decryption starts from rounds times DELTA and subtracts DELTA once per round until the sum
     * reaches zero.
     */
    private static long DELTA = 0x9e3779b9L;
    /**
     * Serves both as the minimum input length and as the length the key is padded to.
     */
    private static int MIN_LENGTH = 32;
    /**
     * Zero char that pads the key and is stripped from the end of decrypted bytes.
     */
    private static char SPECIAL_CHAR = 0;

    /**
     * Returns a new array with every bit of each char inverted, so applying it twice gives back
     * the input; 0x0041 becomes 0xFFBE.
     */
    public static char[] bitcode(char[] c) {
        int length = c.length;
        char[] r = new char[length];
        for (int i = 0; i < length; i++) {
            r[i] = (char) (~c[i]);
        }
        return r;
    }
    public String Decrypt(String str) {
        // Null or fewer than 32 characters are returned as is; 32 hex characters give two 64-bit
        // words.
        if (str != null && str.length() >= MIN_LENGTH) {
            long[] temp = ToLongArray(str);
            byte[] key = "TEA_KEY_PLACEHOLDER".getBytes(Charset.forName("UTF8"));
            // Padding to 32 characters gives at least 32 UTF-8 bytes and so at least four key
            // words, which the cipher needs because it indexes k with values 0 to 3.
            byte[] s = PadRight(new String(key), MIN_LENGTH).getBytes(Charset.forName("UTF8"));
            long[] key2 = ToLongArray(s);
            long[] longArray = TEADecrypt(temp, key2);
            byte[] bytes = ToByteArray(longArray);
            str = new String(bytes, Charset.forName("UTF8"));
        }
        return str;
    }

    private long[] TEADecrypt(long[] v, long[] k) {

        int n = v.length;
        if (n >= 1) {
            long z = v[v.length - 1], y = v[0], sum, e;
            long q;
            // Round count falls as the block grows: 2 words give 6 + 26 = 32 rounds, 4 words give
            // 6 + 13 = 19.
            q = 6 + 52 / n;
            sum = q * DELTA;
            while (sum != 0) {  //没执行完成, 一个 sum 值一个轮回
                e = sum >> 2 & 3;
                long p;
                // Walks right to left, undoing each word from its left neighbour z and the already
                // restored word y to its right; after the loop p is 0, so the first word takes the
                // last word as its neighbour.
                for (p = n - 1; p > 0; p--) {
                    z = v[(int) (p - 1)];
                    y = v[(int) p] - ((z >> 5 ^ y << 2) + (y >> 3 ^ z << 4) ^ (sum ^ y) + (k[(int) (p & 3 ^ e)] ^ z));
                    v[(int) p] = y;
                }

                z = v[n - 1];
                y = v[0] -= (((z >> 5 ^ y << 2) + (y >> 3 ^ z << 4)) ^ ((sum ^ y) + (k[(int) (p & 3 ^ e)] ^ z)));
                sum -= DELTA;
            }
        }
        return v;
    }

    private long[] ToLongArray(byte[] bytes) {
        // Word count rounds up: 20 bytes give n = 3, two full words and a 4-byte tail.
        int np = (bytes.length % 8 == 0) ? 0 : 1;
        int n = bytes.length / 8 + np;
        long[] val = new long[n];
        for (int i = 0; i < n - 1; i++) {
            val[i] = bytes2long(bytes, i * 8);
        }
        // Tail bytes go into a fresh zero-filled buffer, so a short final block is padded with
        // zeros.
        byte[] newb = new byte[8];
        int index = 0;
        for (int i = (n - 1) * 8; i < bytes.length; i++) {
            newb[index] = bytes[i];
            index++;
        }
        val[n - 1] = bytes2long(newb, 0);
        return val;
    }
    private byte[] ToByteArray(long[] val) {
        List<Byte> res = new ArrayList<Byte>();
        int i = 0;
        for (i = 0; i < val.length; i++) {
            byte[] vals = long2bytes(val[i]);
            for (int j = 0; j < 8; j++) {
                res.add(Byte.valueOf(vals[j]));
            }
        }
        //删除所有最后的SPECIAL_CHAR特殊字符
        while (res.get(res.size() - 1) == SPECIAL_CHAR) {
            // Strips the zero bytes that padded the last word before encryption.
            res.remove(res.size() - 1);
        }
        byte[] result1 = new byte[res.size()];
        for (i = 0; i < result1.length; i++) {
            result1[i] = res.get(i);
        }
        return result1;
    }
    public byte[] long2bytes(long num) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.putLong(num);
        return byteBuffer.array();
    }
    public long bytes2long(byte[] b, int index) {
        ByteBuffer buffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        // Reads exactly eight bytes from index, so b needs at least index + 8 bytes.
        buffer.put(b, index, 8);
        return buffer.getLong(0);
    }
    private long[] ToLongArray(String p_toDecrypt) {
        int len = p_toDecrypt.length() / 16;
        long[] longArray = new long[len];
        String str;
        for (int i = 0; i < len; i++) {
            str = p_toDecrypt.substring(i * 16, (i * 16) + 16);
            // Each 16 hex digits become one word; longValue keeps the low 64 bits, so
            // ffffffffffffffff becomes -1, and characters past the last full group of 16 are
            // ignored.
            BigInteger bi = new BigInteger(str, 16);
            longArray[i] = bi.longValue();
        }
        return longArray;
    }
    private String PadRight(String str, int length) {
        String buffer = str;
        while (buffer.length() < length) {
            // Appends char 0 until the length is reached; longer strings come back unchanged.
            buffer += SPECIAL_CHAR;
        }
        return buffer;
    }




}
