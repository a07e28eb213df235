/*
 * Decodes a response flagged isAsync that has a fixed header of 41 fields followed by any number
 * of 22-field records. parse first has the inherited parser fill headerFields and copies them into
 * the columnN fields. It then derives repeatCount from the buffer length with countRepeats, calls
 * parseRepeatFields, and turns each non-empty record into a RowData in rows. The widths in
 * headerSizes and repeatSizes must stay in step with the indexes read in parse and with
 * countRepeats, because all three describe the same layout.
 */
package com.WelriDex.WRTStock.Data.Network.Res;

import com.WelriDex.WRTStock.Data.Network.PacketBody;
import com.WelriDex.WRTStock.util.NumericText;
import com.WelriDex.WRTStock.util.PacketUtil;

import common.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class CResWRTrE9245 extends PacketBody {
    public String column8 = null;		//	종목정보 0:주식, 1:옵션
    public String column9 = null;		//	0:장중 1:동시호가 2:장마감동시호가
    public String column10 = null;		//	최초 조회시만 보내줌 ( 아니면 0 )
    public String column11 = null;		//	최초 조회시 체크/반복조회시 +1 하지 않음
    public String column12 = null;		//	최초 조회시만 보내줌 ( 아니면 0 )
    public String column13 = null;		//	최초 조회시 체크/반복조회시 +1 하지 않음
    public String column14 = null;		//	최초 조회시만 보내줌 ( 아니면 0 )
    public String column15 = null;		//	최초 조회시 체크/반복조회시 +1 하지 않음
    public String column16 = null;		//	최초 조회시만 보내줌 ( 아니면 0 )

    public String column17 = null;		//	최초 조회시만 보내줌 ( 아니면 000000000000 )
    public String column18 = null;		//	최초 조회시 체크/반복조회시 +1 하지 않음
    public String column19 = null;
    public String column20 = null;		//	최초 조회시만 보내줌 ( 아니면 스페이스 )
    public String column21 = null;		//	최초 조회시만 보내줌 ( 아니면 스페이스 )
    public String column22 = null;		//	최초 조회시만 보내줌 ( 아니면 스페이스 )
    public String column23 = null;		//	최초 조회시만 보내줌 ( 아니면 스페이스 )
    public String column24 = null;		//	최초 조회시만 보내줌 ( 아니면 스페이스 )
    public String column25 = null;		//	최초 조회시만 보내줌 ( 아니면 스페이스 )
    public String column26 = null;		//	최초 조회시만 보내줌 ( 아니면 스페이스 )
    public String column27 = null;		//	최초 조회시만 보내줌 ( 아니면 스페이스 )
    public String column28 = null;		//	최초 조회시만 보내줌 ( 아니면 스페이스 )
    public String column29 = null;		//	최초 조회시만 보내줌 ( 아니면 스페이스 )
    public String column30 = null;		//	최초 조회시만 보내줌 ( 아니면 스페이스 )
    public String column31 = null;		//	최초 조회시만 보내줌 ( 아니면 스페이스 )
    public String column32 = null;		//	최초 조회시만 보내줌 ( 아니면 스페이스 )
    public String column33 = null;		//	최초 조회시만 보내줌 ( 아니면 스페이스 )
    public String column34 = null;		//	최초 조회시만 보내줌 ( 아니면 스페이스 )
    public String column35 = null;		//	최초 조회시만 보내줌 ( 아니면 스페이스 )


    /**
     * These are filled from header indexes 29 to 36, after every field declared above them, so the
     * numeric suffix is not the header position.
     */
    public String column0 = null;
    public String column1 = null;
    public String column2 = null;
    public String column3 = null;
    public String column4 = null;
    public String column5 = null;
    public String column6 = null;
    public String column7 = null;

    // 수정요
    public String column36 = null;		//	칼만 5봉전
    /**
     * column37 to column40 take header indexes 37 to 40, while column36, declared just above,
     * comes from index 28.
     */
    public String column37 = null;
    public String column38 = null;
    public String column39 = null;
    public String column40 = null;
    /**
     * Stays null until a parse finds at least one record, then holds one RowData per non-empty
     * record in record order.
     */
    public List<RowData> rows = null;

    /**
     * Each array lists byte widths in wire order. headerSizes has 41 entries summing to 606, and
     * repeatSizes has 22 entries summing to 159; these match the 41 header indexes and 22 cells
     * read in parse. This class never reads fieldSizes directly.
     */
    public CResWRTrE9245() {
        fieldSizes = new int[]{1, 1, 300, 1, 560, 2, 15, 15, 12, 60, 24, 10, 8, 1, 1, 1, 1, 400, 24};

        headerSizes = new int[] {
                14, 15,
                5, 8, 13, 44, 3, 1, 1,
                3, 3, 10, 256, 20, 1, 1, 1, 1, 1, 40, 1, 2, 8, 6, 15, 15, 55, 3,
                1, 1, 1, 1, 1, 1, 1, 1, 8, 10, 13, 13, 8
        };

        repeatSizes = new int[] {
                11, 3, 4, 44,
                40, 40, 1, 1, 1, 1, 1, 1, 1, 1, 1,	1, 1, 1, 1, 1, 1, 2
        };
        packetFlag	= 3;
        fillByte	= (byte)'E';
        trFlag			= 4;		// TrSealNoLen
        hasBodyHeader	= false;
        isAsync = true;
    }

    /**
     * Every field is counted as its width plus one extra byte, so the header takes 606 + 41 = 647
     * bytes and each record takes 159 + 22 = 181 bytes. The result is the whole number of records
     * that fit after the header. For a 1009-byte buffer, (1009 - 647) / 181 = 2 with remainder 0.
     * A 1010-byte buffer still gives 2, and the leftover byte is only logged.
     */
    public int countRepeats(byte[] buf) {
        int repeatCnt = 0;
        int repeatLen = (buf.length -
                (NumericText.sum(headerSizes) +	headerSizes.length));
        repeatCnt = repeatLen/
                (NumericText.sum(repeatSizes) +	repeatSizes.length);
        // A positive remainder means the length is not a whole number of records. The truncated
        // count is still returned after both values are logged.
        if((repeatLen % (NumericText.sum(repeatSizes) +
                repeatSizes.length)) > 0)
        {
            if (Logger.enabled) Logger.log("CResWRTrE9245", " ERROR repeatCnt : "+repeatCnt);
            if (Logger.enabled) Logger.log("CResWRTrE9245", " repeatCnt % : "+repeatLen % (NumericText.sum(repeatSizes) +	repeatSizes.length));
        }
        return(repeatCnt);
    }

    /**
     * Works in three stages on the same buffer: inherited header parsing, copying the header into
     * the columns, then counting and parsing records. If headerFields is null or empty the columns
     * keep their earlier values, so a reused instance can still carry data from a previous packet.
     */
    @Override
    public void parse(byte[] buf) {	// 가변부 처리 전용

        super.parse(buf);

        if(headerFields!=null && headerFields.size()>0) {
            List<String> list=headerFields;
            // Header indexes 0 to 28 fill column8 through column36 in order.
            column8=PacketUtil.getItem(list, 0);
            column9=PacketUtil.getItem(list, 1);
            column10=PacketUtil.getItem(list, 2);
            column11=PacketUtil.getItem(list, 3);
            column12=PacketUtil.getItem(list, 4);
            column13=PacketUtil.getItem(list, 5);
            column14=PacketUtil.getItem(list, 6);
            column15=PacketUtil.getItem(list, 7);
            column16=PacketUtil.getItem(list, 8);
            column17=PacketUtil.getItem(list, 9);
            column18=PacketUtil.getItem(list, 10);
            column19=PacketUtil.getItem(list, 11);
            column20=PacketUtil.getItem(list, 12);
            column21=PacketUtil.getItem(list, 13);
            column22=PacketUtil.getItem(list, 14);
            column23=PacketUtil.getItem(list, 15);
            column24=PacketUtil.getItem(list, 16);
            column25=PacketUtil.getItem(list, 17);
            column26=PacketUtil.getItem(list, 18);
            column27=PacketUtil.getItem(list, 19);
            column28=PacketUtil.getItem(list, 20);
            column29=PacketUtil.getItem(list, 21);
            column30=PacketUtil.getItem(list, 22);
            column31=PacketUtil.getItem(list, 23);
            column32=PacketUtil.getItem(list, 24);
            column33=PacketUtil.getItem(list, 25);
            column34=PacketUtil.getItem(list, 26);
            column35=PacketUtil.getItem(list, 27);
            column36=PacketUtil.getItem(list, 28);
            // Indexes 29 to 36 go to column0 through column7, and indexes 37 to 40 go to column37
            // through column40.
            column0=PacketUtil.getItem(list, 29);
            column1=PacketUtil.getItem(list, 30);
            column2=PacketUtil.getItem(list, 31);
            column3=PacketUtil.getItem(list, 32);
            column4=PacketUtil.getItem(list, 33);
            column5=PacketUtil.getItem(list, 34);
            column6=PacketUtil.getItem(list, 35);
            column7=PacketUtil.getItem(list, 36);
            column37=PacketUtil.getItem(list, 37);
            column38=PacketUtil.getItem(list, 38);
            column39=PacketUtil.getItem(list, 39);
            column40=PacketUtil.getItem(list, 40);

        }

        // The count is computed from the whole buffer, header included, and stored in the
        // inherited repeatCount before the repeat fields are parsed.
        repeatCount = countRepeats(buf);
        super.parseRepeatFields(buf);

        if(repeatFields != null && repeatFields.size() > 0) {
            List<List<String>> listList = repeatFields;

            // A new list is made on each parse, so rows never mixes records from two packets. It
            // is only built when repeatFields has entries.
            rows =	new ArrayList<>();

            int repeats =	listList.size();
            for (int i = 0; i < repeats; i++)	{
                List<String> list =	listList.get(i);
                // Empty records are skipped, so rows can be shorter than repeatFields and row i
                // need not be record i.
                if ( list.size() > 0 )	{
                    RowData rowData	= new RowData();

                    // Cells 0 to 21 map one-to-one to the 22 widths in repeatSizes, which start
                    // with 11, 3, 4 and 44 bytes.
                    rowData.cell0 = PacketUtil.getItem(list, 0);
                    rowData.cell1 = PacketUtil.getItem(list, 1);
                    rowData.cell2 = PacketUtil.getItem(list, 2);
                    rowData.cell3 = PacketUtil.getItem(list, 3);
                    rowData.cell4 = PacketUtil.getItem(list, 4);
                    rowData.cell5 = PacketUtil.getItem(list, 5);
                    rowData.cell6 = PacketUtil.getItem(list, 6);
                    rowData.cell7 = PacketUtil.getItem(list, 7);
                    rowData.cell8 = PacketUtil.getItem(list, 8);
                    rowData.cell9 = PacketUtil.getItem(list, 9);
                    rowData.cell10 = PacketUtil.getItem(list, 10);
                    rowData.cell11 = PacketUtil.getItem(list, 11);
                    rowData.cell12 = PacketUtil.getItem(list, 12);
                    rowData.cell13 = PacketUtil.getItem(list, 13);
                    rowData.cell14 = PacketUtil.getItem(list, 14);
                    rowData.cell15 = PacketUtil.getItem(list, 15);
                    rowData.cell16 = PacketUtil.getItem(list, 16);
                    rowData.cell17 = PacketUtil.getItem(list, 17);
                    rowData.cell18 = PacketUtil.getItem(list, 18);
                    rowData.cell19 = PacketUtil.getItem(list, 19);
                    rowData.cell20 = PacketUtil.getItem(list, 20);
                    rowData.cell21 = PacketUtil.getItem(list, 21);

                    rows.add(rowData);
                }
            }
        }
    }

    /**
     * Holds one decoded record, where cellN is the Nth field of that record kept as decoded text.
     */
    public static	class RowData	{
        public String cell0 =	null;		//		종목코드
        public String cell1 =	null;		//		KOSPI200 종목
        public String cell2 =	null;		//		등락률
        public String cell3 =	null;		//		종목명
        public String cell4 =	null;		//		업종명
        public String cell5 =	null;		//		기업인수합병 종목
        public String cell6 =	null;		//		관리종목
        public String cell7 =	null;		//		매매정지
        public String cell8 =	null;		//		투자주위
        public String cell9 =	null;		//		투자경고
        public String cell10 =	null;		//		투자위험
        public String cell11 =	null;		//		증자종목
        public String cell12 =	null;		//		결산종목
        public String cell13 =	null;		//		불성실공시잉신용종목
        public String cell14 =	null;		//		액면분할
        public String cell15 =	null;		//		액면병합
        public String cell16 =	null;		//		권리부종목
        public String cell17 =	null;		//		권리락종목
        public String cell18 =	null;		//		배당부종목
        public String cell19 =	null;		//		배당락종목
        public String cell20 =	null;		//		공매도가능
        public String cell21 =	null;		//		pgroup
    }


}
