/*
 * Holds a fixed 16-byte key array, five character-group strings and a cipher-data record whose
 * algorithm name the constructor sets to "SEED".
 */
package com.quarira.mTranskey;

public class Crypto {
	private static byte [] keyBytes = {
		(byte) 'K', (byte) 'E', (byte) 'Y', (byte) '_', (byte) 'P', 
		(byte) 'L', (byte) 'A', (byte) 'C', (byte) 'E', 
		(byte) 'H', (byte) 'O', (byte) 'L', 
		(byte) 'D', (byte) 'E', (byte) 'R', (byte) '_'};
	/**
	 * The fifth group repeats the ten digits that open the third.
	 */
	final static String [] charSets = {"abcdefghijklmnopqrstuvwxyz",
		"ABCDEFGHIJKLMNOPQRSTUVWXYZ", "1234567890`-=\\[];',./",
		"!@#$%^&*()~_+|{}:\"<>?", "1234567890"};
	mTransKeyCipherData cipherData = new mTransKeyCipherData();
	
	public Crypto() {
		cipherData.algorithm = "SEED";
	}
}
