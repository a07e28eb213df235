/*
 * Computes the SHA-1 digest of a byte array. digest resets the five-word state, pads the message,
 * feeds each 64-byte block through processBlock and writes the state out as 20 big-endian bytes.
 * hashState and wordBuffer are instance fields reused by every call, so one object can hash
 * messages one after another but must not be shared by threads hashing at the same time.
 */
package com.quarira.transkey;

public class SSCrypto_SHA1 {
	private final int[] initialState = { 0x67452301, 0xEFCDAB89, 0x98BADCFE,
			0x10325476, 0xC3D2E1F0 };
	/**
	 * Running five-word chain value, reloaded from initialState at the start of each message.
	 */
	private int[]hashState;
	/**
	 * Message schedule: processMessage fills slots 0-15 from a block and processBlock derives
	 * slots 16-79.
	 */
	private int[]wordBuffer = new int[80];
	
	public SSCrypto_SHA1() {
		this.hashState = new int[5];	
	}
	/**
	 * The unsigned shift keeps sign bits from leaking into the rotated value; callers pass 1, 5 or
	 * 30.
	 */
	private int rotateLeft(int x, int n) {
		return (x >>> (32 - n)) | (x << n);
	}

	private int choose(int a, int b, int c) {
		return (a & b) | (~a & c);
	}

	/**
	 * Big-endian: text[i] becomes the top byte, and & 0xFF stops negative bytes from
	 * sign-extending.
	 */
	private int readWord(byte[] text, int i) {
		return ((((int) text[i]) & 0xFF) << 24)
				| ((((int) text[i + 1]) & 0xFF) << 16)
				| ((((int) text[i + 2]) & 0xFF) << 8)
				| (((int) text[i + 3]) & 0xFF);
	}

	/**
	 * Expands words 16-79 from earlier ones, runs four 20-step rounds that each have their own
	 * mixing function and constant, adds the result into hashState, then zeroes the schedule for
	 * the next block.
	 */
	private void processBlock() {
		for (int i = 16; i <= 79; i++) {
			wordBuffer[i] = rotateLeft((wordBuffer[i - 3] ^ wordBuffer[i - 8]
					^ wordBuffer[i - 14] ^ wordBuffer[i - 16]), 1);
		}

		int[] digest = new int[5];
		for (int i = 0; i < digest.length; i++) {
			digest[i] = hashState[i];
		}
		for (int i = 0; i <= 19; i++) {
			int t = rotateLeft(digest[0], 5)
				+ choose(digest[1], digest[2], digest[3]) + digest[4]
				+ wordBuffer[i] + 0x5A827999;
			digest[4] = digest[3];
			digest[3] = digest[2];
			digest[2] = rotateLeft(digest[1], 30);
			digest[1] = digest[0];
			digest[0] = t;
		}
		for (int i = 20; i <= 39; i++) {
			int t = rotateLeft(digest[0], 5)
				+ parity(digest[1], digest[2], digest[3]) + digest[4]
				+ wordBuffer[i] + 0x6ED9EBA1;
			digest[4] = digest[3];
			digest[3] = digest[2];
			digest[2] = rotateLeft(digest[1], 30);
			digest[1] = digest[0];
			digest[0] = t;
		}
		for (int i = 40; i <= 59; i++) {
			int t = rotateLeft(digest[0], 5)
				+ majority(digest[1], digest[2], digest[3]) + digest[4]
				+ wordBuffer[i] + 0x8F1BBCDC;
			digest[4] = digest[3];
			digest[3] = digest[2];
			digest[2] = rotateLeft(digest[1], 30);
			digest[1] = digest[0];
			digest[0] = t;
		}
		for (int i = 60; i <= 79; i++) {
			int t = rotateLeft(digest[0], 5)
				+ parity(digest[1], digest[2], digest[3]) + digest[4]
				+ wordBuffer[i] + 0xCA62C1D6;
			digest[4] = digest[3];
			digest[3] = digest[2];
			digest[2] = rotateLeft(digest[1], 30);
			digest[1] = digest[0];
			digest[0] = t;
		}
		// Adding into the state chains the blocks together; int overflow wraps modulo 2^32.
		for (int i = 0; i < digest.length; i++) {
			hashState[i] += digest[i];
		}
		for (int i = 0; i < wordBuffer.length; i++) {
			wordBuffer[i] = 0;
		}
	}

	private void writeWord(int value, byte[]text, int i) {
		text[i] = (byte) (value >>> 24);
		text[i + 1] = (byte) (value >>> 16);
		text[i + 2] = (byte) (value >>> 8);
		text[i + 3] = (byte) value;
	}
	private int parity(int a, int b, int c) {
		return a ^ b ^ c;
	}

	/**
	 * Returns 20, the digest length in bytes.
	 */
	private int processMessage(byte[] text) {
		System.arraycopy(initialState, 0, hashState, 0, initialState.length);
		text = padMessage(text);
		int blockCount = text.length / 64;
		for (int i = 0; i < blockCount; i++) {
			for (int j = 0; j < 16; j++) {
				wordBuffer[j] = readWord(text, i * 64 + j * 4);
			}
			processBlock();
		}
		return 20;
	}


	private int majority(int a, int b, int c) {
		return (a & b) | (a & c) | (b & c);
	}

	//----------------------------------------------------------------------
	// Pads the message to a multiple of 64 bytes and appends its bit length
	//----------------------------------------------------------------------
	private byte[] padMessage(byte[]text) {
		// Worked sizes: 3 bytes pads to 64 (3 data, marker, 52 zeros, 8 length bytes), while 56
		// and 60 bytes each pad to 128 because fewer than 9 bytes remain free in their last block.
		int zeroCount;
		byte[]newText;
		byte firstTwoBytes;
		byte secondTwoBytes;
		int messageLength = text.length;
		int remainder = messageLength % 64;
		if (remainder < 56) {
			zeroCount = 55 - remainder;
			newText = new byte[messageLength - remainder + 64];
		}
		else if (remainder == 56) { 
			zeroCount = 63;
			newText = new byte[messageLength + 8 + 64];
		} else {
			zeroCount = 63 - remainder + 56;
			newText = new byte[messageLength + 64 - remainder + 64];
		}
		System.arraycopy(text, 0, newText, 0, messageLength);
		// -128 is 0x80, the single 1 bit that starts the padding.
		newText[messageLength] = -128;
		for (int i = 0, j = messageLength + 1; i < zeroCount; i++, j++) {
			newText[j] = 0;
		}
		// The bit length is kept as a long so that inputs of 256 MiB or more do not overflow an
		// int.
		long bitLength = messageLength * 8L;

		firstTwoBytes = (byte) (bitLength & 0xFF);
		secondTwoBytes = (byte) (bitLength >> 8 & 0xFF);

		int offset = messageLength + 1 + zeroCount;
		// The eight length bytes are written most significant first and end on the last index of
		// newText.
		newText[offset++] = (byte) (bitLength >> 56);
		newText[offset++] = (byte) (0xFF & (bitLength >> 48));
		newText[offset++] = (byte) (bitLength >> 40 & 0xFF);
		newText[offset++] = (byte) (bitLength >> 32 & 0xFF);
		newText[offset++] = (byte) (bitLength >> 24 & 0xFF);
		newText[offset++] = (byte) (bitLength >> 16) ;
		newText[offset++] = secondTwoBytes;
		newText[offset++] = firstTwoBytes;
		return newText;
	}

	/**
	 * Each call hashes from scratch and returns a new 20-byte array.
	 */
	public byte[] digest(byte[] text) {
		processMessage(text);
		byte[] output = new byte[20];
		for (int i = 0; i < hashState.length; i++) {
			writeWord(hashState[i], output, i * 4);
		}
		return output;
	}
	
}
