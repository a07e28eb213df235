/*
 * Keeps one process-wide CertificateManager and the CertService it creates. Call init with a
 * Context before getCertService, which returns null until then.
 */
package com.WelriDex.WRTStock.ExterenalLib.Certificate;

import android.content.Context;

/******************************************************
 *
 * Creates and holds the cert service
 *
 *****************************************************/
public class CertificateManager {

	private CertService certService;
	private static CertificateManager instance;

	/*****************************************************
	 *
	 * singleton constructor
	 *
	 ******************************************************/
	private CertificateManager(){

	}


	/*****************************************************
	 *
	 * @return CertificateManager instance
	 *
	 ******************************************************/
	public static CertificateManager getInstance(){
		if (instance == null)
			instance = new CertificateManager();

		// The same instance is returned on every later call, so state set through init is shared
		// by all callers.
		return instance;
	}
	

	/*****************************************************
	 *
	 * Creates the cert service
	 * @param ctx Context
	 *
	 ******************************************************/
	public void init(Context ctx){

		// Each init replaces the held service with a fresh LocalCertService, dropping any handler
		// or psrn number set on the previous one.
		certService = new LocalCertService(ctx);
    }

	/*****************************************************
	 *
	 * @return the cert service
	 *
	 ******************************************************/
	public CertService getCertService(){
		
		return certService;
	}
}
