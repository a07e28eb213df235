/*
 * Wraps a ResponseReceiver. Head and body bytes are handed to it for parsing, and the parsed
 * PacketParser results are read back through it. Error bodies are kept here as a decoded message.
 */
package com.WelriDex.WRTStock.Network;

import android.os.Parcel;
import android.os.Parcelable;

import com.WelriDex.WRTStock.util.PacketUtil;

import common.Data.Network.PacketParser;
import common.util.Logger;

import java.io.IOException;

//수신데이터를 관리 기능
public class CWRDataManager implements Parcelable {
	private ResponseReceiver recive = null;
	private String tr = null;

	/**
	 * Set only by errorParsing and never reset here, so a reused instance keeps reporting the
	 * earlier error.
	 */
	public boolean isError = false;
	public String errMsg = null;

	public CWRDataManager(ResponseReceiver _recive) {
		this.recive = _recive;
	}

	/**
	 * Writes no fields, so a parcelled instance carries none of its state.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
	}

	public void bodyParsing(byte[] _bBody) throws IOException {
		this.recive.parseBody(_bBody);
	}

	public void errorParsing(byte[] _bBody) {
		if (Logger.DEBUG) {
			Logger.debug("CDataManager", " errorParsing ");
		}
		this.isError = true;
		// Decodes the whole body as EUC-KR text. A null body throws NullPointerException at its
		// length.
		this.errMsg = PacketUtil.decodeEucKr(_bBody, 0, _bBody.length);
	}

	public PacketParser getBodyInfo() {
		return this.recive.getBodyInfo();
	}

	public PacketParser getHeadInfo() {
		return this.recive.getHeadInfo();
	}

	public ResponseReceiver getRecive() {
		return this.recive;
	}

	public String getTr() {
		return this.tr;
	}

	public void headParsing(byte[] _bHead) throws IOException {
		this.recive.parseHead(_bHead);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public void setHeadInfo(PacketParser _headInfo) {
		this.recive.setHeadInfo(_headInfo);
	}

	public void setTr(String tr) {
		this.tr = tr;
	}
}
