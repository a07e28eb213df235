/*
 * Helpers for a key handshake: building request frames, generating a session index, seed key and
 * IV through native code, and parsing responses made of length-prefixed fields. A request frame
 * holds a two-character name, a two-byte big-endian length, the index from offset 4, then an
 * extra-length byte at offset 44 and the extra bytes. A response body holds a header (the code), a
 * message and an encrypted payload. decryptPayload returns that payload decrypted and unpadded for
 * the field getters.
 */
package com.selvetra.handshake;

import com.selvetra.ks.CryptoException;
import com.selvetra.ks.HexUtil;
import com.selvetra.ks.KSNative;
import com.selvetra.ks.SeedCipher;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Hashtable;

public class HandshakeBase{

	/**
	 * Two name bytes, two length bytes and room for the index from offset 4; a 40-byte index ends
	 * exactly here.
	 */
	protected final int A_HEADER_LEN = 44;
	public static boolean debugMode = false;

	/**
	 * Reads the frame name from the first two bytes using the platform default charset.
	 */
	protected String getFrameIndex(byte[] frame){
		byte[] frameIndex = new byte[2];
		for(int i=0; i<2; i++){
			frameIndex[i] = frame[i];
		}
		return new String(frameIndex);
	}

	/**
	 * Example with a 40-byte index and 5 extra bytes: array size 44+1+5 = 50, length 40+1+5 = 46
	 * stored as 0x00 0x2E in bytes 2 and 3, value 5 at offset 44, extra at 45..49.
	 */
	protected byte[] buildFrame(final String frameName, byte[] index, byte[] extra) throws HandshakeException{
		if(index == null){
			throw new HandshakeException("NL108");
		}

		byte[] returnValue = new byte[A_HEADER_LEN + 1 + extra.length];

		byte[] frameNameBytes = frameName.getBytes();

		for(int i=0; i<2; i++){
			returnValue[i] += frameNameBytes[i];
		}

		returnValue[2] = (byte)((index.length + 1 + extra.length >>> 8 ) & 0xFF);
		returnValue[3] = (byte)((index.length + 1 + extra.length) & 0xFF);

		System.arraycopy(index, 0, returnValue, 4, index.length);

		returnValue[A_HEADER_LEN] = (byte)(extra.length & 0xFF);

		System.arraycopy(extra, 0, returnValue, A_HEADER_LEN + 1, extra.length);


		return returnValue;
	}
	protected byte[] getIndex(Hashtable<String, Object> keyset){
		return (byte[]) keyset.get("INDEX");
	}

	/**
	 * Padding removal: the last byte n must be 0 to 16 and no more than the length, and the last n
	 * bytes are dropped; 32 bytes ending in 0x04 leave 28.
	 */
	protected byte[] decryptFrame(byte[] encrypted, byte[] ivBytes, byte[] secretKeyBytes) throws HandshakeException, CryptoException{
		byte[] returnValue = null;

		if(encrypted == null){
			throw new HandshakeException("NL100");
		}

		if(ivBytes == null){
			throw new HandshakeException("NL103");
		}

		if(secretKeyBytes == null){
			throw new HandshakeException("NL104");
		}

		SeedCipher seedEncryption = new SeedCipher();
		returnValue =  seedEncryption.decrypt(encrypted, ivBytes, secretKeyBytes);

		//패딩 제거
		if(returnValue == null || returnValue.length == 0){
			throw new HandshakeException("PT206");
		}
		byte lastByte = returnValue[returnValue.length-1];
		if(lastByte < 0 || lastByte > 16 || lastByte > returnValue.length){
			System.out.println("invalid padding");
			throw new HandshakeException("PT206");
		}
		byte[] temp = new byte[returnValue.length - lastByte];
		System.arraycopy(returnValue, 0, temp, 0, returnValue.length - lastByte);
		returnValue = temp;

		return returnValue;
	}

	/**
	 * The length counts bytes after the four-byte prefix, 40 of which are the rest of the header
	 * already read; 0x01 0x2C = 300 gives a 260-byte body, and values under 40 or over 8192 throw
	 * PT203.
	 */
	protected int getBodyLength(byte[] header) throws HandshakeException{
		int returnValue = 0;

		returnValue = ((header[2] & 0xFF) * 256) + (header[3] & 0xFF);

		if(returnValue < (A_HEADER_LEN - 4) || returnValue > 8192){
			throw new HandshakeException("PT203");
		}

		returnValue -= (A_HEADER_LEN - 4);

		return returnValue;
	}
	/**
	 * Skips the header (1 + length) and message (2 + length); a 5-byte header and 10-byte message
	 * put the payload length at 18..19 and the ciphertext from 20.
	 */
	protected byte[] decryptPayload(byte[] frame, byte[] ivBytes, byte[] secretKeyBytes) throws HandshakeException, CryptoException{
		byte[] returnValue = null;

		if(frame == null){
			throw new HandshakeException("NL101");
		}
		if(ivBytes == null){
			throw new HandshakeException("NL103");
		}
		if(secretKeyBytes == null){
			throw new HandshakeException("NL104");
		}
		
		byte[] header = getHeaderBytes(frame);
		int pos = 0;
		pos += 1 + header.length;
		byte[] message = getMessageBytes(frame);
		pos += 2 + message.length;
		int size = ((frame[pos] & 0xFF) * 256) + (frame[pos+1] & 0xFF);
		
		byte[] encrypted = new byte[size];
		System.arraycopy(frame, pos + 2, encrypted, 0, size);
		
		returnValue = decryptFrame(encrypted, ivBytes, secretKeyBytes);

		return returnValue;
	}

	/**
	 * Twelve random decimal digits become the user random value and go into the native routine,
	 * which fills the 20-byte index, 16-byte key and 16-byte IV; the index is stored hex-encoded.
	 */
	protected Hashtable<String, Object> generateKeys(){
		byte[] indexbytes = new byte[20]; //인덱스
		byte[] seed_iv = new byte[16]; //시드아이브
		byte[] seed_secretKey = new byte[16]; //시크릿키
		String userRandomValue = null; //유저랜덤번호
		SecureRandom securerandom = null;
		Hashtable<String, Object> returnValue = new Hashtable<String, Object>();

		// 유저랜덤번호(user random number) 생성
		try{
			securerandom = SecureRandom.getInstance("SHA1PRNG");
		}catch(NoSuchAlgorithmException e){
			e.printStackTrace();
		}
		byte[] randomNumber = securerandom.generateSeed(12);
		for(int i=0; i<12; i++){
			// Maps a byte to an ASCII digit: 0xFF is 255, 255 % 10 = 5, plus 0x30 gives '5'.
			randomNumber[i] = (byte) (((randomNumber[i] & 0xFF) % 10) + 0x30);
		}

		userRandomValue = new String(randomNumber, 0, 12);

		// debugMode selects icrpcore2 instead of icrpcore with the same arguments.
		if(debugMode == false){
			KSNative.getInstance().icrpcore(indexbytes, seed_secretKey, seed_iv, randomNumber, randomNumber.length);
		}else{
			if(debugMode){
				KSNative.getInstance().icrpcore2(indexbytes, seed_secretKey, seed_iv, randomNumber, randomNumber.length);
			}
		}

		returnValue.put("INDEX", HexUtil.toHex(indexbytes).getBytes());
		returnValue.put("USERRANDOMVALUE",userRandomValue);
		returnValue.put("SEED_SECRETKEY", seed_secretKey);
		returnValue.put("SEED_IV", seed_iv);

		return returnValue;
	}

	protected byte[] getHeaderBytes(byte[] frame){
		// The length is the signed first byte, so the header must be at most 127 bytes.
		int headerLength = frame[0];
		byte[] returnValue = new byte[headerLength];
		System.arraycopy(frame, 1, returnValue, 0, headerLength);
		return returnValue;
	}

	protected String getCode(byte[] frame){
		byte[] header = getHeaderBytes(frame);
		return new String(header);
	}

	protected byte[] getMessageBytes(byte[] frame){
		int pos = 0;
		pos += 1 + getHeaderBytes(frame).length;	//header, [1+ header.length]
		int size = ((frame[pos] & 0xFF) * 256) + (frame[pos+1] & 0xFF);
		byte[] message = new byte[size];
		System.arraycopy(frame, pos + 2, message, 0, size);
		return message;
	}

	protected String getMessage(byte[] frame){
		byte[] message = getMessageBytes(frame);
		return new String(message);
	}

	/**
	 * A decrypted body is a run of fields, each a two-byte big-endian length then its bytes:
	 * certificate, key, KM certificate, KM key; each later getter skips every earlier field.
	 */
	protected byte[] getCertBytes(byte[] body){
		int size = ((body[0] & 0xFF) * 256) + (body[1] & 0xFF);
		byte[] cert = new byte[size];
		System.arraycopy(body, 2, cert, 0, size);

		return cert;
	}

	protected byte[] getKeyBytes(byte[] body){
		int pos = 0;
		pos += 2 + getCertBytes(body).length;

		int size = ((body[pos] & 0xFF) * 256) + (body[pos+1] & 0xFF);
		byte[] key = new byte[size];
		System.arraycopy(body, pos + 2, key, 0, size);

		return key;
	}
	protected byte[] getKmCertBytes(byte[] body){
		int pos = 0;
		pos += 2 + getCertBytes(body).length;
		pos += 2 + ((body[pos] & 0xFF) * 256) + (body[pos+1] & 0xFF);

		int size = ((body[pos] & 0xFF) * 256) + (body[pos+1] & 0xFF);
		byte[] key = new byte[size];
		System.arraycopy(body, pos + 2, key, 0, size);

		return key;
	}

	protected byte[] getKmKeyBytes(byte[] body){
		int pos = 0;
		pos += 2 + getCertBytes(body).length;
		pos += 2 + ((body[pos] & 0xFF) * 256) + (body[pos+1] & 0xFF);
		pos += 2 + ((body[pos] & 0xFF) * 256) + (body[pos+1] & 0xFF);

		int size = ((body[pos] & 0xFF) * 256) + (body[pos+1] & 0xFF);
		byte[] key = new byte[size];
		System.arraycopy(body, pos + 2, key, 0, size);

		return key;
	}

}
