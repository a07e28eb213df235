/*
 * Decodes a response made only of a fixed header of 18 fields into column0 through column17. parse
 * calls parseHeader instead of the full inherited parse, so only headerFields is filled and no
 * repeat section is read.
 */
package com.WelriDex.WRTStock.Data.Network.Res;

import com.WelriDex.WRTStock.Data.Network.PacketBody;
import com.WelriDex.WRTStock.util.PacketUtil;

import java.util.List;

public class CResWRTrd2 extends PacketBody {

    public String column8	= null;		//		주식/선물옵션 (1/2)
    public String column9	= null;		//		0:장중 1:동시호가 2:장마감동시호가
    public String column10	= null;		//		조회건수
    public String column11	= null;		//		체결거래량
    public String column12	= null;
    public String column13	= null;		//		종목정보 0:주식, 1:옵션
    public String column14	= null;		//		반복조회키 1 ( 최초 + 1, 반복조회시 값 유지 )
    public String column15	= null;		//		반복조회키 2 ( 최초 + 1, 반복조회시 값 유지 )
    public String column16	= null;
    public String column17	= null;		//		반복조회키1(체결키사용시)

    /**
     * The columnN suffix is the header index the value is read from. column8 to column17, declared
     * above, therefore come after these eight in wire order.
     */
    public String column0	= null;		//		종목코드
    public String column1	= null;		//		종목명
    public String column2	= null;		//		현재가
    public String column3	= null;		//		거래량
    public String column4	= null;		//		등락타입
    public String column5	= null;		//		등락금액
    public String column6	= null;		//		등락률
    public String column7	= null;		//	2	VI 원인선물(1), 사이드카 원인선물(2), 서킷브레이크 원인선물(5), 매매정지(7), 서킷브레이크 원인현물(9)


    /**
     * There are eighteen widths totalling 123 bytes, one per column in index order. For example,
     * index 0 is 8 bytes and index 17 is 34 bytes.
     */
    public CResWRTrd2() {				// 0x	크기	설명

        headerSizes		= new int[] {
                8, 1, 3, 2, 6, 10, 15,
                1, 10, 11, 6, 1, 1,
                3, 2, 8,
                1, 34
        };

        packetFlag		= 3;
        fillByte		= (byte)'E';
        trFlag			= 4;		// TrSealNoLen
        hasBodyHeader	= false;
    }

    /**
     * If headerFields is null or empty, every column keeps its earlier value. Otherwise each index
     * is copied in turn, so any added width must come with an added assignment here.
     */
    @Override
    public void parse(byte[] buf) {

        super.parseHeader(buf);

        if(headerFields != null && headerFields.size() > 0) {

            List<String> list = headerFields;

            column0			= PacketUtil.getItem(list, 0);
            column1			= PacketUtil.getItem(list, 1);
            column2			= PacketUtil.getItem(list, 2);
            column3			= PacketUtil.getItem(list, 3);
            column4			= PacketUtil.getItem(list, 4);
            column5			= PacketUtil.getItem(list, 5);
            column6			= PacketUtil.getItem(list, 6);
            column7			= PacketUtil.getItem(list, 7);
            column8			= PacketUtil.getItem(list, 8);
            column9			= PacketUtil.getItem(list, 9);
            column10		= PacketUtil.getItem(list, 10);
            column11		= PacketUtil.getItem(list, 11);
            column12		= PacketUtil.getItem(list, 12);
            column13		= PacketUtil.getItem(list, 13);
            column14		= PacketUtil.getItem(list, 14);
            column15		= PacketUtil.getItem(list, 15);
            column16		= PacketUtil.getItem(list, 16);
            column17		= PacketUtil.getItem(list, 17);
        }
    }

}
