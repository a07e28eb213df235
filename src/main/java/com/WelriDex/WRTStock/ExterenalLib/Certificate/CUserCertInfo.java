/*
 * Holds one certificate's summary (list position, user, issuer, type, date, expiry flag) so it can
 * be shown in a list and passed between Android components as a Parcelable. The services create
 * one for each stored entry through the public constructor. CREATOR uses the private constructor
 * when it rebuilds an object from a Parcel. The integer constants are the values getCertInfo takes
 * as its kind argument.
 */
package com.WelriDex.WRTStock.ExterenalLib.Certificate;

import android.os.Parcel;
import android.os.Parcelable;

import common.Data.BaseInfo;

public class CUserCertInfo extends BaseInfo implements Parcelable{

	/**
	 * Stays -1 until the constructor or setIndex sets it; the services fill it with the loop
	 * position, so it identifies an entry only within that same list order.
	 */
	private int index = -1;
	
	private String user, issuer, type, date, allinfo;
	private boolean isExpired;

	/**
	 * Selectors for getCertInfo's kind argument; in the services INDEX has an empty case, so it
	 * yields null.
	 */
	public static final int INDEX = 0, USERNAME = 1, ISSUER = 2, TYPE = 3, DATE = 4, ISEXPIRED = 5, ALLINFO = 6
			, DN = 7;


	
	private CUserCertInfo (){
		
	}
	
	public CUserCertInfo(int index, String user, String issuer, String type, String date, boolean isExpired) {

		this.index = index;
		this.user = user;
		this.issuer = issuer;
		this.type = type;
		this.date = date;
		this.isExpired = isExpired;
	}

	
	public String getInfoString(){
		// Example: type "A", issuer "B" and date "C" give "A / B / C"; a null field prints as
		// "null".
		return type + " / " + issuer + " / " + date;
	}

	public boolean isExpired() {
		return isExpired;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public String getIssuer() {
		return issuer;
	}
	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setExpired(boolean isExpired) {
		this.isExpired = isExpired;
	}
	
	public String toString(){

		// Pipe-separated, for example 2|u|i|d|false; type and allinfo are not included.
		return index + "|" + user + "|" + issuer + "|" + date + "|" + isExpired;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAllInfo() {
		return allinfo;
	}
	
	/*****************************************************
	 * 
	 * Parcelable support, so the certificate info can be put into a bundle
	 * 
	 ******************************************************/

	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel out, int flags) {
		
		// createFromParcel must read in exactly this order (int, four strings, then the flag as an
		// int), or the fields shift.
		out.writeInt(index);
		out.writeString(user);
		out.writeString(issuer);
		out.writeString(type);
		out.writeString(date);
		
		// The flag is written as 1 or 0, and the reader treats only 1 as true.
		out.writeInt(isExpired ? 1 : 0);
	}

	public static final Parcelable.Creator<CUserCertInfo> CREATOR
		= new Parcelable.Creator<CUserCertInfo>() {
			public CUserCertInfo createFromParcel(Parcel in) {
				
				CUserCertInfo info = new CUserCertInfo();
				info.index = in.readInt();
				info.user = in.readString();
				info.issuer = in.readString();
				info.type = in.readString();
				info.date = in.readString();
				
				info.isExpired = (in.readInt() == 1) ? true : false;
				
				return info;
			}

			public CUserCertInfo[] newArray(int size) {
				return new CUserCertInfo[size];
			}
	};
}
