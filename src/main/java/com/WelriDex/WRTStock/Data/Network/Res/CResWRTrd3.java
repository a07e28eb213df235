/*
 * Decodes a 19-field fixed header into column0 through column18, and can also rebuild those
 * columns from an Android Parcel. The no-arg constructor sets the widths and flags, and parse
 * reads only the header through parseHeader. CREATOR builds instances through a private
 * constructor that reads the nineteen strings back in column order.
 */
package com.WelriDex.WRTStock.Data.Network.Res;

import android.os.Parcel;
import android.os.Parcelable;

import com.WelriDex.WRTStock.Data.Network.PacketBody;
import com.WelriDex.WRTStock.util.PacketUtil;

import java.util.List;

public class CResWRTrd3 extends PacketBody {

    public String column0		=null;		//	현재가 Oscillator
    public String column1		=null;		//	업종코드
    public String column2		=null;		//	업종명
    public String column3		=null;		//	현재지수
    public String column4		=null;		//	등락타입
    public String column5		=null;		//	등락금액
    public String column6		=null;		//	등락률
    public String column7		=null;		//	누적거래량
    public String column8		=null;		//	누적거래대금 (백만단위)
    public String column9		=null;		//	주식호가(옵션currnetCall1) 쓰이지 않음
    public String column10		=null;		//	정정.취소
    public String column11		=null;		//	시장코드
    public String column12		=null;		//	신규,정정,취소
    public String column13		=null;		//	거래소구분
    public String column14		=null;		//	CALL/PUT
    public String column15		=null;		//	만기년월
    public String column16		=null;		//	행사가
    public String column17		=null;		//	장구분
    public String column18		=null;		//	체결시간

    /**
     * Uses the raw Parcelable.Creator type. createFromParcel delegates to the private Parcel
     * constructor, and newArray returns an array of nulls of the given size.
     */
    public static final Parcelable.Creator<CResWRTrd3>CREATOR = new Parcelable.Creator() {
         public	CResWRTrd3 createFromParcel(Parcel parcel) {
             return	new CResWRTrd3(parcel);
         }

         public	CResWRTrd3[]	newArray(int size)
         {
               return	new CResWRTrd3[size];
         }
      };

    /**
     * There are nineteen widths totalling 125 bytes, one per column in index order. For example,
     * column2 is 11 bytes and column18 is 8 bytes.
     */
    public CResWRTrd3() {				// 0x	크기	설명

        headerSizes		= new int[] {
                8, 1, 11, 10,
                10, 2, 15,
                20, 1,
                2, 10, 11,
                2, 2,
                1, 3, 2, 6, 8
        };

        packetFlag		= 3;
        fillByte		= (byte)'E';
        trFlag			= 4;		// TrSealNoLen
        hasBodyHeader	= false;
    }

    /**
     * Only the header is read. When headerFields is null or empty, the columns keep their earlier
     * values.
     */
    @Override
    public void parse(byte[] buf) {

        super.parseHeader(buf);

        if(headerFields != null && headerFields.size() > 0) {

            List<String> list = headerFields;

            column0		= PacketUtil.getItem(list, 0);
            column1		= PacketUtil.getItem(list, 1);
            column2		= PacketUtil.getItem(list, 2);
            column3		= PacketUtil.getItem(list, 3);
            column4		= PacketUtil.getItem(list, 4);
            column5		= PacketUtil.getItem(list, 5);
            column6		= PacketUtil.getItem(list, 6);
            column7		= PacketUtil.getItem(list, 7);
            column8		= PacketUtil.getItem(list, 8);
            column9		= PacketUtil.getItem(list, 9);
            column10	= PacketUtil.getItem(list, 10);
            column11	= PacketUtil.getItem(list, 11);
            column12	= PacketUtil.getItem(list, 12);
            column13	= PacketUtil.getItem(list, 13);
            column14	= PacketUtil.getItem(list, 14);
            column15	= PacketUtil.getItem(list, 15);
            column16	= PacketUtil.getItem(list, 16);
            column17	= PacketUtil.getItem(list, 17);
            column18	= PacketUtil.getItem(list, 18);

        }
    }
    /**
     * Reads strings in the fixed order column0 to column18. Parcel reads are sequential, so
     * whatever writes the parcel must write the same nineteen strings in this same order. This
     * constructor does not set headerSizes or any of the flags the no-arg constructor sets, so an
     * instance built this way carries only column values.
     */
    private CResWRTrd3(Parcel parcel){
        column0 = parcel.readString();
        column1 = parcel.readString();
        column2 = parcel.readString();
        column3 = parcel.readString();
        column4 = parcel.readString();
        column5 = parcel.readString();
        column6 = parcel.readString();
        column7 = parcel.readString();
        column8 = parcel.readString();
        column9 = parcel.readString();
        column10 = parcel.readString();
        column11 = parcel.readString();
        column12 = parcel.readString();
        column13 = parcel.readString();
        column14 = parcel.readString();
        column15 = parcel.readString();
        column16 = parcel.readString();
        column17 = parcel.readString();
        column18 = parcel.readString();
    }

}
