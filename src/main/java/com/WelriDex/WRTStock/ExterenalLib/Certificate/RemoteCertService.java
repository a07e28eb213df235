/*
 * Implements CertService with the same certificate-list queries and signing as LocalCertService.
 * It reads the Vector from b_2.b(context) on every call and falls back to null, false or -1 when
 * the list is empty or an e is caught. It differs in two places: changePassword always returns
 * false, and run makes a key request over a HandshakeSession and reports only a result code.
 * start() runs run on a new thread, and run sends every outcome straight to the handler, so
 * setHandler must be called before start.
 */
package com.WelriDex.WRTStock.ExterenalLib.Certificate;

import android.content.Context;
import android.os.Handler;

import com.selvetra.ks.a_2;
import com.selvetra.ks.b_2;
import com.selvetra.ks.c_2;
import com.selvetra.ks.e;
import com.selvetra.ks.h;

import common.util.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class RemoteCertService implements CertService, Runnable {

	private static final String TAG = "c";

	private String phoneNo = null;
	private String psrnNo = null;
	private String certData = null;

	private String serverIp;
	private int serverPort;

	private com.selvetra.handshake.HandshakeSession client;
	private Thread worker = null;

	private Handler handler = null;
	private Context context = null;
	/**
	 * Holds the CODE value from the last requestKeys reply and starts as an empty string.
	 */
	private String resultCode = "";

	/*****************************************************
	 *
	 * @param ctx Context
	 *
	 *****************************************************/
	public RemoteCertService(Context ctx) {

		// Same host lookup as LocalCertService, but a different port and no backup endpoint.
		serverIp      = System.getProperty("cert.relay.host", "203.0.113.10");
		serverPort    = 10500;
		context       = ctx;
		phoneNo       = null;
		psrnNo        = null;
	}


	/*****************************************************
	 *
	 * Returns one field of a stored certificate
	 * @param index Cert list position
	 * @param kind one of the CUserCertInfo field constants
	 * @return the field value
	 *
	 ******************************************************/
	public String getCertInfo(int index, int kind) {

		String val = null;

		try {
			Vector<a_2> certs = b_2.b(context);

			// Re-read on each call; index must lie in 0..size()-1, since only e is caught around
			// elementAt.
			if (certs != null && !certs.isEmpty()) {

				a_2 cert = certs.elementAt(index);

				// INDEX and any kind without a case leave val null; for example kind ISSUER (2)
				// returns cert.h().
				switch (kind) {

				case CUserCertInfo.ALLINFO:
					val = cert.e();

					break;

				case CUserCertInfo.DATE:
					val = cert.d();

					break;

				case CUserCertInfo.INDEX:
					break;

				case CUserCertInfo.ISEXPIRED:
					val = cert.c();

					break;

				case CUserCertInfo.TYPE:
					val = cert.g();
					break;

				case CUserCertInfo.USERNAME:
					val = cert.f();

					break;

				case CUserCertInfo.ISSUER:
					val = cert.h();

					break;
				case CUserCertInfo.DN:
					val = cert.j();

					break;

				}
			}
		} catch (e e) {
			Logger.error(TAG, "getCertifcateInfo", e);
		}

		return val;
	}

	/*****************************************************
	 *
	 * WorkerThread start
	 *
	 ******************************************************/
	public void start() {
		// Each call starts another thread and another key request that writes the same client and
		// resultCode fields.
		worker = new Thread(this);
		worker.start();
	}

	/*****************************************************
	 *
	 * setHandler
	 * @param handler
	 *
	 ******************************************************/
	public void setHandler( Handler handler){
		this.handler = handler;
	}


	/*****************************************************
	 *
	 * setPsrnNo
	 * @param psrnNo
	 *
	 ******************************************************/
	public void setPsrnNo(String psrnNo) {
		this.psrnNo = psrnNo;
	}

	@Override
	public boolean deleteCert(int indexValue) {
		boolean ret = false;
		try {
			Vector<a_2> certs = b_2.b(context);
			// A null or empty list returns false; true is set once c_2.a(cert.a()) returns without
			// throwing.
			if (certs == null || certs.isEmpty()) {

			} else {
				a_2 cert = certs.elementAt(indexValue);
				c_2.a(cert.a());
				ret = true;
			}
		} catch (e e) {
			Logger.error(TAG, "delete", e);
			ret = false;
		}
		return ret;
	}

	@Override
	public boolean changePassword(int indexValue, String oldPwd, String newPwd) {

		// Password change is not offered here: every call returns false whatever the input, and
		// the certificate is left as it was.
		return false;
	}

	@Override
	public byte[] signData2(int indexValue, String pwd, byte[] targetData) {

		byte[] encData = null;
		try {
			Vector<a_2> certs = b_2.b(context);

			if (certs == null || certs.isEmpty()) {

			} else {

				a_2 cert = certs.elementAt(indexValue);
				byte[] buffer = new byte[2048];
				// The signing output fills a fixed 2048-byte buffer, and ret is the byte count; it
				// is computed before the password check below.
				int ret = h.a(buffer, targetData, cert.a(),
						pwd);

				// The result is returned only when c_2.a(cert, pwd) passes and ret is not
				// negative; otherwise null.
				if (c_2.a(cert, pwd)){

					if (ret < 0) {

					} else {

						encData = new byte[ret];
						if (Logger.DEBUG)
							Logger.debug(TAG, "signData():ret=" + ret + ", msg=" + (String) null);

						// Copies exactly ret bytes; for example, ret 128 gives a 128-byte array.
						for (int i = 0; i < ret; i++)
							encData[i] = buffer[i];
					}
				}
			}
		} catch (e e) {
			Logger.error(TAG, "SignData", e);
			encData = null;
		}
		return encData;
	}

	@Override
	public int getCertPosition2(String strCertIssuer) {
		int position;

		try {
			// Both exception types map to -1, so callers cannot tell a lookup failure from a
			// caught error.
			position = b_2.a(strCertIssuer, this.context);
		} catch (UnsupportedEncodingException e) {
			Logger.error(TAG, "getCertPosition()", e);
			position = -1;
		} catch (e e) {
			Logger.error(TAG, "getCertPosition()", e);
			position = -1;
		}

		return position;
	}

	@Override
	public ArrayList<CUserCertInfo> getUserCertList2() {

		ArrayList<CUserCertInfo> userCertList = new ArrayList<CUserCertInfo>();

		try {
			Vector<a_2> certs = b_2.b(context);
			if (certs == null || certs.isEmpty()) {

			} else {
				a_2 cert;
				String user, issuer, type, date;
				boolean isExpired;

				// i becomes the stored index, matching the position that signData2, checkPassword
				// and the other methods pass to elementAt.
				for (int i = 0, j = certs.size(); i < j; i++) {

					cert = certs.elementAt(i);

					user = cert.d();
					issuer = cert.e();
					type = cert.c();
					date = cert.h();
					isExpired = cert.i();

					if (Logger.DEBUG)
						Logger.info(TAG, "getUserCertList():" + cert);

					userCertList.add(new CUserCertInfo(i, user, issuer, type, date,
							isExpired));
				}
			}
		} catch (e e) {
			Logger.error(TAG, "getCertifcateInfo", e);
		}
		// Never null; an e caught mid-loop keeps the entries already added.
		return userCertList;
	}

	@Override
	public boolean checkPassword(int indexValue, String pwd) {
		boolean ret = false;
		try {
			Vector<a_2> certs = b_2.b(context);
			if (certs == null || certs.isEmpty()) {

			} else {

				a_2 cert = certs.elementAt(indexValue);
				// False for a wrong password, an empty list or a caught e alike.
				ret = c_2.a(cert.a(), pwd);
			}
		} catch (e e) {
			Logger.error(TAG, "checkPwd", e);
			ret = false;
		}
		return ret;
	}

	@Override
	public byte[] getPublicKey(int indexValue) {
		byte[] pub = null;
		try {

			Vector<a_2> certs = b_2.b(context);
			if (certs == null || certs.isEmpty()) {

			} else {
				a_2 cert = certs.elementAt(indexValue);

				pub = h.a(cert.a());
			}
		} catch (e e) {
			Logger.error(TAG, "getPubkey", e);
			pub = null;
		}

		return pub;
	}

	@Override
	public byte[] signDataBrief2(int indexValue, String pwd, byte[] encData) {
		byte[] result = null;

		try {
			Vector<a_2> certs = b_2.b(context);
			if (certs == null || certs.isEmpty()) {

			} else {

				a_2 cert = certs.elementAt(indexValue);
				byte[] buff = new byte[2048];
				// Same flow as signData2 but through h.b; ret is the number of bytes copied out of
				// buff.
				int ret = h.b(buff, encData, cert.a(), pwd);

				if(c_2.a(cert, pwd)){

					if (ret < 0) {

					} else  {

						result = new byte[ret];
						if (Logger.DEBUG)
							Logger.debug(TAG, "signDataBrief():ret=" + ret + ", msg=" + (String) null);


						for (int i = 0; i < ret; i++)
							result[i] = buff[i];
					}
				}
			}
		} catch (e e) {
			Logger.error(TAG, "SignDataBrief", e);
			result = null;
		}
		return result;
	}

	@Override
	public void run() {
		Hashtable<String, String> replyVals = new Hashtable<String,String>();

		try{
			this.client = new com.selvetra.handshake.HandshakeSession(serverIp,serverPort);
			// requestKeys() returns a map whose CODE entry is read. A missing CODE leaves
			// resultCode null, so equals below throws NullPointerException, and the catch reports
			// what 3.
			this.resultCode = (String) this.client.requestKeys().get("CODE");

			// SC200: success, PT118: reported with what 6, anything else: failure
			if (this.resultCode.equals("SC200")) {
				// Messages carry only a what code and no object, unlike LocalCertService, which
				// passes strings.
				this.handler.sendMessage(this.handler.obtainMessage(1));
			} else if (this.resultCode.equals("PT118")) {
				this.handler.sendMessage(this.handler.obtainMessage(6));
			} else {
				this.handler.sendMessage(this.handler.obtainMessage(3));
			}
		}catch(Exception e){
			e.printStackTrace();
			// Any exception from connecting or from the request is reported as the same what 3 as
			// an unknown code.
			this.handler.sendMessage(this.handler.obtainMessage(3));
		}
	}
}
