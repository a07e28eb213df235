package com.WelriDex.WRTStock.ExterenalLib.cipher;

import com.WelriDex.WRTStock.Data.Network.Res.CResWRTrkeyfinal;
import com.WelriDex.WRTStock.Network.NetworkFacade;
import com.selvetra.ks.d_2;

import common.Data.DeviceInfoManager;
import common.network.Encryptor;
import common.util.Logger;

public class KeyfinalCipher implements KeyfinalCipherState, Encryptor {
	private final String tag = KeyfinalCipher.class.getSimpleName();

	private d_2 cipher = null;

	public int requestKeyfinal(d_2 _cipher) {
		NetworkFacade network = NetworkFacade.getInstance();

		network.send("keyfinal", _cipher.b());

		CResWRTrkeyfinal body = (CResWRTrkeyfinal) network.getDataManager().getBodyInfo();

		byte[] tmp = new byte[body.keyBytes.length];
		System.arraycopy(body.keyBytes, 0, tmp, 0, body.keyBytes.length);

		return _cipher.a(tmp);
	}

	@Override
	public boolean isReady() {
		return this.cipher != null;
	}

	@Override
	public byte[] decrypt(byte[] message) {
		try {
			return this.cipher.d(message);
		} catch (Exception e) {
			Logger.error(this.tag, "decrypt()", e);
			throw new IllegalStateException("decrypt failed", e);
		}
	}

	public boolean initCipher() {
		this.cipher = new d_2();

		int n = requestKeyfinal(this.cipher);

		if (Logger.DEBUG) Logger.debug(this.tag, "---------------- ret = " + n);

		if (n<0)
		{
			if(n != -100)
			{
				this.cipher = null;
				NetworkFacade.getInstance().close();
				return false;
			}
			// -100: request the key once more
			int n2 = requestKeyfinal(this.cipher);

			if (Logger.DEBUG) Logger.debug(this.tag, "---------------- ret 1 = " + n2);

			if(n2<0)
			{
				this.cipher = null;
				NetworkFacade.getInstance().close();
				return false;
			}
		}
		byte[] tmp = new byte[16];
		System.arraycopy(this.cipher.a(), 0, tmp, 0, 16);

		DeviceInfoManager.getInstance().getUserInfo().keyBytes = tmp;

		return true;
	}

	@Override
	public byte[] encrypt(byte[] message) {
		try {
			return this.cipher.b(message);
		} catch (Exception e) {
			Logger.error(this.tag, "encrypt()", e);
			throw new IllegalStateException("encrypt failed", e);
		}
	}
}
