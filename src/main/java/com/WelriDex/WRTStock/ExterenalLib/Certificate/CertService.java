package com.WelriDex.WRTStock.ExterenalLib.Certificate;

import android.os.Handler;

import java.util.ArrayList;

/******************************************************
 *
 * Interface of the cert service
 *
 ******************************************************/
public interface CertService {

	/*****************************************************
	 *
	 * Sets the number used to fetch the certificate from the server
	 * @param no psrn number
	 *
	 ******************************************************/
	public void setPsrnNo(String no) ;
	
	/*****************************************************
	 *
	 * Returns one field of a stored certificate
	 * @param index List position
	 * @param kind one of the CUserCertInfo field constants
	 * @return the field value
	 *
	 ******************************************************/
	public String getCertInfo(int index, int kind);


	/*****************************************************
	 *
	 * @return list of the stored certificates
	 *
	 ******************************************************/
	public ArrayList<CUserCertInfo> getUserCertList2();


	/*****************************************************
	 *
	 * @param strCertIssuer
	 * @return position of the certificate in the list
	 *
	 ******************************************************/
	public int getCertPosition2(String strCertIssuer);


	/*****************************************************
	 *
	 * @param index certificate list position
	 * @param pwd certificate password
	 * @return TRUE if the password matches
	 *
	 ******************************************************/
	public boolean checkPassword(int index, String pwd);


	/*****************************************************
	 *
	 * Signs data in brief form
	 * @param index certificate list position
	 * @param pwd certificate password
	 * @param encData data to sign
	 * @return signed data, or null on failure
	 *
	 ******************************************************/
	public byte[] signDataBrief2(int index, String pwd, byte[] encData);


	/*****************************************************
	 *
	 * Signs data
	 * @param indexValue certificate list position
	 * @param pwd certificate password
	 * @param encData data to sign
	 * @return signed data, or null on failure
	 *
	 ******************************************************/
	public byte[] signData2(int indexValue, String pwd, byte[] encData) ;


	
	/*****************************************************
	 *
	 * Changes the certificate password
	 * @param index certificate list position
	 * @param oldPwd current password
	 * @param newPwd new password
	 *
	 ******************************************************/
	public boolean changePassword(int index, String oldPwd, String newPwd);

	
	/*****************************************************
	 *
	 * Deletes a certificate
	 * @param index certificate list position
	 * @return whether it was deleted
	 *
	 ******************************************************/
	public boolean deleteCert(int index);


	/*****************************************************
	 *
	 * @param index certificate list position
	 * @return public key byte[]
	 *
	 ******************************************************/
	public byte[] getPublicKey(int index);
	
	
	/*****************************************************
	 *
	 * setHandler
	 * @param handler
	 *
	 ******************************************************/
	public void setHandler( Handler handler);
	
	
	/*****************************************************
	 *
	 * CERTIFICATE service start
	 *
	 ******************************************************/
	public void start();
}
