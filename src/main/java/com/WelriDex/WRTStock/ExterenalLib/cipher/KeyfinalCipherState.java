/*
 * Lets NetworkFacade ask whether a cipher is set up without knowing its concrete type.
 */
package com.WelriDex.WRTStock.ExterenalLib.cipher;

public interface KeyfinalCipherState {
	public boolean isReady();
}
