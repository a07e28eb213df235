/*
 * Implements CertService over the certificate Vector returned by b_2.b(context), plus a one-shot
 * background import. Each query or signing method re-reads that Vector, picks the entry at the
 * given list position, and returns null, false or -1 when the list is empty or an e is caught.
 * start() spawns a thread that runs run(). run opens a g session, passing the psrn number if
 * setPsrnNo was called, fetches data and posts the outcome to the Handler given by setHandler.
 * Call setPsrnNo and setHandler before start so that run sees both.
 */
package com.WelriDex.WRTStock.ExterenalLib.Certificate;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.selvetra.ks.a_2;
import com.selvetra.ks.b_2;
import com.selvetra.ks.c_2;
import com.selvetra.ks.e;
import com.selvetra.ks.g;
import com.selvetra.ks.h;

import common.util.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Vector;

public class LocalCertService implements CertService, Runnable {

	private static final String TAG = "b";

	private String phoneNo = null;
	private String psrnNo = null;
	/**
	 * Result of session.c() from the last run; it stays null if that call throws, and then no what
	 * 1 or 2 report is posted.
	 */
	private String certData = null;
	
	private String serverIp;
	private int serverPort;
	private String backupServerIp;
	private int backupServerPort;

	private g session;
	private Thread worker = null;

	private Handler handler = null;
	private Context context = null;

	/*****************************************************
	 * 
	 * @param ctx Context
	 * 
	 *****************************************************/
	public LocalCertService(Context ctx) {
		// Host comes from the cert.relay.host system property with a built-in fallback; the backup
		// endpoint reuses the same host and port.
		serverIp = System.getProperty("cert.relay.host", "203.0.113.10");
		serverPort = 9500;
		backupServerIp = serverIp;
		backupServerPort = 9500;
		context = ctx;
		phoneNo = null;
		psrnNo = null;
	}

	
	/*****************************************************
	 * 
	 * Sends a message to the handler, if one is set
	 * 
	 * @param what	what of the message
	 * @param message	obj of the message
	 * 
	 ******************************************************/
	public void postMessage(int what, String message){
		// With no handler set, the message is discarded, so results from run are lost if
		// setHandler came after them.
		if (handler != null){
			Message msg = handler.obtainMessage(what, message);
			handler.sendMessage(msg);
		}
	}

	
	/*****************************************************
	 * 
	 * Returns one field of a stored certificate
	 * @param index List position
	 * @param kind one of the CUserCertInfo field constants
	 * @return the field value
	 * 
	 ******************************************************/
	public String getCertInfo(int index, int kind) {

		String val = null;
		try {
			// The Vector is fetched fresh on each call. index must lie in 0..size()-1, because
			// elementAt throws ArrayIndexOutOfBoundsException otherwise and only e is caught here.
			Vector<a_2> certs = b_2.b(context);

			if (certs != null && !certs.isEmpty()) {

				a_2 cert = certs.elementAt(index);

				// Any kind without a case, and INDEX, leave val null; for example kind DATE (4)
				// returns cert.d().
				switch (kind){

				case CUserCertInfo.ALLINFO :
					val = cert.e();

					break;

				case CUserCertInfo.DATE :
					val = cert.d();

					break;

				case CUserCertInfo.INDEX :
					break;

				case CUserCertInfo.ISEXPIRED :
					val = cert.c();

					break;

				case CUserCertInfo.TYPE :
					val = cert.g();
					break;

				case CUserCertInfo.USERNAME :
					val = cert.f();

					break;

				case CUserCertInfo.ISSUER :
					val = cert.h();

					break;
					
				case CUserCertInfo.DN :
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
		// Each call starts another thread running run, so two calls perform two imports that write
		// the same session and certData fields.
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
			// A null or empty list returns false without deleting anything; true is set once
			// c_2.a(cert.a()) returns without throwing.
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

		// Only a result code of 0 counts as success; -1 (empty list or caught e) and every other
		// code give false.
		return changePasswordResultInt(indexValue, oldPwd, newPwd) == 0;
	}

	@Override
	public byte[] signData2(int indexValue, String pwd, byte[] targetData) {

		byte[] encData = null;
		try {
			Vector<a_2> certs = b_2.b(context);
			if (certs == null || certs.isEmpty()) {

			} else {

				a_2 cert = certs.elementAt(indexValue);
				// Output goes into a fixed 2048-byte buffer, and ret is taken as the number of
				// bytes produced.
				byte[] buffer = new byte[2048];
				int ret = h.a(buffer, targetData, cert.a(),
						pwd);
				// The signing call runs before c_2.a(cert, pwd) is checked; its output is returned
				// only when that check passes and ret is not negative, otherwise null.
				if (c_2.a(cert, pwd)){
					if (ret < 0) {

					} else {

						encData = new byte[ret];
						if (Logger.DEBUG)
							Logger.debug(TAG, "signData():ret=" + ret + ", msg=" + (String) null);

						// Copies exactly ret bytes; for example, ret 256 gives a 256-byte array
						// from buffer[0..255].
						for (int i = 0; i < ret; i++)
							encData[i] = buffer[i];
					}}
			}
		} catch (e e) {
			Logger.error(TAG, "SignData", e);
			encData = null;
		}
		return encData;
	}

	public int changePasswordResultInt(int indexValue, String oldPwd,
			String newPwd) {
		// -1 stands for an empty list or a caught e; any other value is whatever c_2.a returns.
		int ret = -1;
		try {
			Vector<a_2> certs = b_2.b(context);
			if (certs == null || certs.isEmpty()) {

			} else {

				a_2 cert = certs.elementAt(indexValue);
				ret = c_2.a(cert.a(), oldPwd, newPwd);
			}
		} catch (e e) {
			Logger.error(TAG, "changePasswordRetValInt", e);
			ret = -1;
		}
		return ret;
	}

	@Override
	public int getCertPosition2(String strCertIssuer) {
		int position;

		try {
			// The lookup is left entirely to b_2.a; both exception types map to -1.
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

				// j holds the size read once; i becomes the CUserCertInfo index, matching the
				// position the other methods pass to elementAt.
				for (int i = 0, j = certs.size(); i < j; i++) {

					cert = certs.elementAt(i);

					user = cert.d();
					issuer = cert.e();
					type = cert.c();
					date = cert.h();
					isExpired = cert.i();

					if (Logger.DEBUG)
						Logger.info(TAG, "getUserCertList():[" + i + "]" + cert);

					userCertList.add(new CUserCertInfo(i, user, issuer, type, date,
							isExpired));
				}
			}
		} catch (e e) {
			Logger.error(TAG, "getCertifcateInfo", e);
		}
		// Never null: an empty list or an e caught before the loop gives an empty list, and an e
		// caught mid-loop keeps the entries already added.
		return userCertList;
	}

	

	@Override
	public boolean checkPassword(int indexValue, String pwd) {
		boolean ret = false;
		try {
			Vector<a_2> certs = b_2.b(context);
			// An empty list or a caught e gives false, the same as a wrong password.
			if (certs == null || certs.isEmpty()) {

			} else {

				a_2 cert = certs.elementAt(indexValue);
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
				// Same flow as signData2 but through h.b; ret is the number of bytes to copy out
				// of buff.
				int ret = h.b(buff, encData, cert.a(), pwd);

				if(c_2.a(cert, pwd)){

					if (ret < 0) {

					} else  {

						result = new byte[ret];
						if (Logger.DEBUG)
							Logger.debug(TAG, "signDataBrief():ret=" + ret + ", msg=" + (String) null);


						for (int i = 0; i < ret; i++)
							result[i] = buff[i];
					}}
			}
		} catch (e e) {
			Logger.error(TAG, "SignDataBrief", e);
			result = null;
		}
		return result;
	}

	@Override
	public void run() {

		// A null psrnNo selects the g constructor without it; if that construction throws e, what
		// 0 is posted with null and run ends.
		if (psrnNo == null) {
			Logger.info(TAG, "PSRN_NO IS NULL");
			Logger.info(TAG, "PHONE_NO : [" + phoneNo + "]");
			try {
				session = new g(serverIp, serverPort,
						backupServerIp, backupServerPort, context);
			} catch (e ex) {
				ex.printStackTrace();
				postMessage(0, null);
				return;
			}
		} else {
			Logger.info(TAG, "PSRN_NO IS NOT NULL");
			// The number itself is masked in the log.
			Logger.info(TAG, "PSRN_NO : [****]");
			session = new g(psrnNo, serverIp, serverPort,
					backupServerIp, backupServerPort, context);
		}

		try {
			certData = session.c();
		} catch (e e) {
			Logger.error(TAG, "run", e);
		}
		
		// Posted once a session exists, with certData or null; the handler sees this what 0 before
		// any what 1 or 2 report.
		postMessage(0, certData);
		
		String certDownString = "";

		try {
			// report whether importing the certificate succeeded (1) or failed (2)
			if (certData != null){
				int what;
				// A d() result of 0 selects what 1 and one fixed message string; any other result
				// selects what 2 and a different one.
				if(session.d() == 0){
					what = 1;
					certDownString = "\uc778\uc99d\uc11c \uac00\uc838\uc624\uae30\uac00 \uc131\uacf5\ud558\uc600\uc2b5\ub2c8\ub2e4.";
				} else {
					what = 2;
					certDownString = "\uc778\uc99d\uc11c \uac00\uc838\uc624\uae30\uac00 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4. \ud655\uc778 \ud6c4 \ub2e4\uc2dc \uc2dc\ub3c4\ud574\uc8fc\uc138\uc694.";
				}
				
				postMessage(what, certDownString);
			}
		} catch (Exception e) {
			// Any failure during the report step is logged, and the thread ends.
			Logger.error(TAG, e.getMessage(), e);
		}
	}
}
