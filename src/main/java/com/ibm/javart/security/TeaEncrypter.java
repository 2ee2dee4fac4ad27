package com.ibm.javart.security;

import java.nio.charset.StandardCharsets;

/**
 * Encrypts and decrypts the passwords kept in properties and logon stores (the text after
 * "crypto:") with the Tiny Encryption Algorithm: the UTF-8 bytes, padded to a multiple of 8 with
 * as many bytes as are added (1 to 8), each holding that count, are enciphered in 64-bit blocks
 * (32 cycles, a fixed 128-bit key) and written as upper-case hexadecimal.
 */
public class TeaEncrypter {

	private static final int DELTA = 0x9E3779B9;
	private static final int CYCLES = 32;
	private static final int[] KEY = { 0x4A617661, 0x72745465, 0x61436F64, 0x65723730 };

	/** The hexadecimal encryption of the text. */
	public String encrypt(String text) {
		byte[] plain = text.getBytes(StandardCharsets.UTF_8);
		int pad = 8 - plain.length % 8;
		byte[] data = new byte[plain.length + pad];
		System.arraycopy(plain, 0, data, 0, plain.length);
		for (int i = plain.length; i < data.length; i++) {
			data[i] = (byte)pad;
		}
		StringBuilder hex = new StringBuilder(data.length * 2);
		int[] block = new int[2];
		for (int i = 0; i < data.length; i += 8) {
			block[0] = getInt(data, i);
			block[1] = getInt(data, i + 4);
			encipher(block);
			hex.append(String.format("%08X%08X", block[0], block[1]));
		}
		return hex.toString();
	}

	/**
	 * The text whose encryption is given. Hexadecimal digits of either case are accepted; anything
	 * that encrypt cannot have produced throws IllegalArgumentException.
	 */
	public String decrypt(String encrypted) {
		if (encrypted.length() == 0 || encrypted.length() % 16 != 0) {
			throw new IllegalArgumentException("Not an encrypted value: " + encrypted);
		}
		byte[] data = new byte[encrypted.length() / 2];
		int[] block = new int[2];
		try {
			for (int i = 0; i < data.length; i += 8) {
				block[0] = Integer.parseUnsignedInt(encrypted.substring(i * 2, i * 2 + 8), 16);
				block[1] = Integer.parseUnsignedInt(encrypted.substring(i * 2 + 8, i * 2 + 16), 16);
				decipher(block);
				putInt(data, i, block[0]);
				putInt(data, i + 4, block[1]);
			}
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Not an encrypted value: " + encrypted);
		}
		int pad = data[data.length - 1];
		if (pad < 1 || pad > 8) {
			throw new IllegalArgumentException("Not an encrypted value: " + encrypted);
		}
		for (int i = data.length - pad; i < data.length; i++) {
			if (data[i] != pad) {
				throw new IllegalArgumentException("Not an encrypted value: " + encrypted);
			}
		}
		return new String(data, 0, data.length - pad, StandardCharsets.UTF_8);
	}

	private static void encipher(int[] v) {
		int v0 = v[0], v1 = v[1], sum = 0;
		for (int i = 0; i < CYCLES; i++) {
			sum += DELTA;
			v0 += ((v1 << 4) + KEY[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + KEY[1]);
			v1 += ((v0 << 4) + KEY[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + KEY[3]);
		}
		v[0] = v0;
		v[1] = v1;
	}

	private static void decipher(int[] v) {
		int v0 = v[0], v1 = v[1], sum = DELTA * CYCLES;
		for (int i = 0; i < CYCLES; i++) {
			v1 -= ((v0 << 4) + KEY[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + KEY[3]);
			v0 -= ((v1 << 4) + KEY[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + KEY[1]);
			sum -= DELTA;
		}
		v[0] = v0;
		v[1] = v1;
	}

	private static int getInt(byte[] b, int i) {
		return (b[i] & 0xFF) << 24 | (b[i + 1] & 0xFF) << 16 | (b[i + 2] & 0xFF) << 8 | (b[i + 3] & 0xFF);
	}

	private static void putInt(byte[] b, int i, int value) {
		b[i] = (byte)(value >>> 24);
		b[i + 1] = (byte)(value >>> 16);
		b[i + 2] = (byte)(value >>> 8);
		b[i + 3] = (byte)value;
	}
}
