/*
 * Client side of the key handshake. requestKeys generates a fresh index, seed key and IV, sends an
 * R1 frame over a new NetChannel, and returns the response as a table of CODE, MESSAGE and, for
 * some codes, certificate and key bytes. requestKeysV2 sends an R2 frame with the index that
 * requestKeys stored, so requestKeys must run first on the same instance. Errors in these steps
 * come back as CODE and MESSAGE entries rather than exceptions, except in saveCertificate. Each
 * request opens its own channel and closes it before returning.
 */
package com.selvetra.handshake;

import android.content.Context;

import com.selvetra.ks.CertVerifier;
import com.selvetra.ks.ChannelException;
import com.selvetra.ks.CryptoException;
import com.selvetra.ks.MessageTable;
import com.selvetra.ks.NetChannel;
import com.selvetra.ks.b_2;

import java.io.IOException;
import java.util.Hashtable;

public class HandshakeSession extends HandshakeBase{
	private byte[] index = null;
	/**
	 * Set by requestKeys and also returned there as RANDOMNUMBER on success.
	 */
	public String userRandomValue = null;
	/**
	 * Replaced by requestKeys with the generated IV and key, which parseResponse uses to decrypt
	 * R2 payloads.
	 */
	private byte[] seedIv = new byte[16];
	private byte[] seedSecretKey = new byte[16];
	/**
	 * Bytes appended after the 44-byte header of each request; five zero bytes when none are
	 * given.
	 */
	private byte[] extra = null;
	private String host = null;
	private int port = 0;
	NetChannel clientChannel = null;
	NetChannel sessionChannel = null;
	NetChannel serverChannel = null;

	public HandshakeSession(String host, int port){
		this(host, port, new byte[5]);
	}

	public HandshakeSession(String host, int port, byte[] extra){
		this.host = host;
		this.port = port;

		if(extra == null){
			this.extra = new byte[5];
		}else{
			this.extra = extra;
		}
	}

	/**
	 * Reads one response: the 44-byte header, a name check, then a body sized by getBodyLength.
	 * Read failures give NT301, an unknown name PT202 and a bad length PT205.
	 */
	private Hashtable<String, Object> parseResponse(NetChannel channel){
		Hashtable<String, Object> returnValue = new Hashtable<String, Object>();

		byte[] header = new byte[A_HEADER_LEN];
		try {
			channel.readHeader(header);
		} catch (IOException e) {
			e.printStackTrace();
			returnValue.put("CODE", "NT301");
			returnValue.put("MESSAGE", MessageTable.getInstance().getMessage("NT301"));
			return returnValue;
		}

		String frameIndex = getFrameIndex(header);
		if(!frameIndex.equals("R1") && !frameIndex.equals("R2") && !frameIndex.equals("S1") && !frameIndex.equals("S2")){
			returnValue.put("CODE", "PT202");
			returnValue.put("MESSAGE", MessageTable.getInstance().getMessage("PT202"));
			return returnValue;
		}

		int bodyLength = 0;
		try {
			bodyLength = getBodyLength(header);
		} catch (HandshakeException e) {
			e.printStackTrace();
			returnValue.put("CODE", "PT205");
			returnValue.put("MESSAGE", MessageTable.getInstance().getMessage("PT205"));

			return returnValue;
		}

		// The body starts with the header-length byte, so getCode and getMessage offsets are
		// relative to it.
		byte[] frame = new byte[bodyLength];
		try{
			channel.readBody(frame);
		}catch(IOException e){
			e.printStackTrace();
			returnValue.put("CODE", "NT301");
			returnValue.put("MESSAGE", MessageTable.getInstance().getMessage("NT301"));

			return returnValue;
		}

		String message = getMessage(frame);
		String code = getCode(frame);
		returnValue.put("CODE", code);
		returnValue.put("MESSAGE", message);

		// Only R2 with SC201 or SC203 has an encrypted payload; SC203 also yields KM certificate
		// and key. Decryption errors replace the code: PT206 for HandshakeException, PT201 for
		// CryptoException.
		if(frameIndex.equals("R2")){
			if(code.equals("SC201")){
				byte[] body = null;
				try {
					body = decryptPayload(frame, seedIv, seedSecretKey);
				} catch (HandshakeException e) {
					e.printStackTrace();
					returnValue.put("CODE", "PT206");
					returnValue.put("MESSAGE", MessageTable.getInstance().getMessage("PT206"));
					return returnValue;
				}catch(CryptoException e){
					e.printStackTrace();
					returnValue.put("CODE", "PT201");
					returnValue.put("MESSAGE", MessageTable.getInstance().getMessage("PT201"));
					return returnValue;
				}

				byte[] cert = getCertBytes(body);
				byte[] key = getKeyBytes(body);

				returnValue.put("CERT", cert);
				returnValue.put("KEY", key);
			}else if(code.equals("SC203")){
				byte[] body = null;

				try {
					body = decryptPayload(frame, seedIv, seedSecretKey);
				} catch (HandshakeException e) {
					e.printStackTrace();
					returnValue.put("CODE", "PT206");
					returnValue.put("MESSAGE", MessageTable.getInstance().getMessage("PT206"));
					return returnValue;
				}catch(CryptoException e){
					e.printStackTrace();
					returnValue.put("CODE", "PT201");
					returnValue.put("MESSAGE", MessageTable.getInstance().getMessage("PT201"));
					return returnValue;
				}

				byte[] cert = getCertBytes(body);
				byte[] key = getKeyBytes(body);
				byte[] kmCert = getKmCertBytes(body);
				byte[] kmKey = getKmKeyBytes(body);

				returnValue.put("CERT", cert);
				returnValue.put("KEY", key);
				returnValue.put("KMCERT", kmCert);
				returnValue.put("KMKEY", kmKey);
			}
		}

		return returnValue;
	}

	private Hashtable<String, Object> errorResponse(String errorCode){
		Hashtable<String, Object> returnValue = new Hashtable<String, Object>();
		returnValue.put("CODE",errorCode);
		returnValue.put("MESSAGE",MessageTable.getInstance().getMessage(errorCode));

		return returnValue;
	}

	/**
	 * Key generation must come before buildFrame because the index feeds the frame; the stored
	 * key, IV and index are later reused by parseResponse and requestKeysV2.
	 */
	public Hashtable<String, Object> requestKeys(){
		String prevErrorCode;

		Hashtable<String, Object> returnValue = new Hashtable<String, Object>();
		Hashtable<String, Object> generateKeyValue = null;

		byte[] packet = null;

		// 키생성
		generateKeyValue = generateKeys();
		// 헤더 생성에 사용할 값 대입
		index = getIndex(generateKeyValue);
		userRandomValue = (String)generateKeyValue.get("USERRANDOMVALUE");
		seedSecretKey = (byte[]) generateKeyValue.get("SEED_SECRETKEY");
		seedIv = (byte[])generateKeyValue.get("SEED_IV");
		
		// 요청 프레임 생성
		
		prevErrorCode = "NL108";
		
		try{
			packet = buildFrame("R1", index, extra);
		}catch(HandshakeException e){
			return errorResponse(prevErrorCode); // invalid index
		}
		
		//클라이언트 채널 설정
		prevErrorCode = "NT110";

		try {
			clientChannel = new NetChannel(host, port);
		} catch (ChannelException e) {
			return errorResponse(prevErrorCode); // cant create channel
		}
		
		// A write failure closes the channel and reports NT302.
		try{
			clientChannel.write(packet);
		}catch(IOException e){
			returnValue.put("CODE", "NT302");
			returnValue.put("MESSAGE", MessageTable.getInstance().getMessage("NT302"));
			try {
				clientChannel.close();
			} catch (ChannelException e1) {
				// ignored
			}
			return returnValue;
		}
		returnValue = parseResponse(clientChannel);


		// Success codes start with "SC"; anything else closes the channel and returns the parsed
		// table without RANDOMNUMBER.
		if(!((String)returnValue.get("CODE")).substring(0, 2).equals("SC")){
			try {
				clientChannel.close();
			} catch (ChannelException e) {
				// ignored
			}
			return returnValue;
		}
		
		returnValue.put("RANDOMNUMBER", userRandomValue);
		
		//채널 종료
		try {
			clientChannel.close();
		} catch (ChannelException e) {
			// ignored
		}	
		return returnValue;
	}

	/**
	 * saveCertificate passes the key as the signed argument.
	 */
	public boolean verifyCertificate(byte[] certificate, byte[] signed, Context context){
		return CertVerifier.verify(certificate, signed, context);
	}

	/**
	 * 받은 인증서와 키를 검증한 뒤 인증서 저장소에 저장한다.
	 */
	public void saveCertificate(byte[] certificate, byte[] key, Context context) throws IOException{
		// Storage happens only after verification passes; failure throws IOException with the
		// PT206 message text.
		if(!verifyCertificate(certificate, key, context)){
			throw new IOException(MessageTable.getInstance().getMessage("PT206"));
		}
		b_2.save(certificate, key, context);
	}
	
	/**
	 * 암호화된 키를 서버로부터 받는다.
	 */
	public Hashtable<String, Object> requestKeysV2(){
		// Uses the index left by an earlier requestKeys; if that never ran, index is null,
		// buildFrame throws and NL108 is returned.
		Hashtable<String, Object> returnValue = new Hashtable<String, Object>();

		byte[] packet = null;

		try{
			packet = buildFrame("R2", index, extra);
		}catch(HandshakeException e){
			returnValue.put("CODE", "NL108"); // request key generate error
			returnValue.put("MESSAGE", MessageTable.getInstance().getMessage("NL108"));
			return returnValue;
		}
		
		try {
			sessionChannel = new NetChannel(host, port);
		} catch (ChannelException e1) {
			returnValue.put("CODE", "NT110"); // cannot create channel
			returnValue.put("MESSAGE", MessageTable.getInstance().getMessage("NT110"));
			return returnValue;
		}
		
		try{
			sessionChannel.write(packet);
		}catch(IOException e){
			returnValue.put("CODE", "NT302");
			returnValue.put("MESSAGE", MessageTable.getInstance().getMessage("NT302"));
			try {
				sessionChannel.close();
			} catch (ChannelException e1) {
				e1.printStackTrace();
			}
			return returnValue;
		}

		// The parsed table, including any decrypted CERT and KEY entries, is returned on both
		// paths below after the channel is closed.
		returnValue = parseResponse(sessionChannel);

		if(!((String)returnValue.get("CODE")).substring(0, 1).equals("SC")){
			try {
				sessionChannel.close();
			} catch (ChannelException e) {
				// ignored
			}
			return returnValue;
		}

		try {
			sessionChannel.close();
		} catch (ChannelException e) {
			// ignored
		}

		return returnValue;
	}
}
