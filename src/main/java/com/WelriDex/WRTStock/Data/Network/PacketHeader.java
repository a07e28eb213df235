/*
 * Builds and parses the fixed-layout headers that come before a packet body: a 5-byte packet
 * header, a 22-byte transaction header and a 65-byte data header. The build methods take their
 * flags from a PacketBody. Each build method stores the header object it creates on this instance
 * and returns its bytes, or returns null when the body says that header is absent. Fields are
 * written with PacketUtil into space-filled arrays at running offsets set by each SIZES table, and
 * the parse methods read the same offsets back. The transaction header announces a data header
 * length of 65, which is the DataHeader SIZES sum, so the two tables must change together.
 */
package com.WelriDex.WRTStock.Data.Network;

import com.WelriDex.WRTStock.util.NumericText;
import com.WelriDex.WRTStock.util.PacketUtil;

import common.Data.CUserInfo;
import common.Data.DeviceInfoManager;
import common.Data.Network.PacketParser;
import common.util.Logger;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

//패킷의 헤더 정보 데이터
public class PacketHeader implements PacketParser {
    private static final String TAG = "c";
    
    /**
     * Packet header widths are two length bytes, then the packet flag, request id and command at
     * one byte each. parse reuses SIZES[1] as the command width.
     */
    public static final int[] SIZES = new int[] { 2, 1, 1, 1 };
    
    /**
     * 트랙잭션 전문헤더
     */
    public static class TransactionHeader implements PacketParser {
        
        /**
         * Widths in wire order for flag, trCode, media, data header type, data header length,
         * formNo, svrGb, orgLen and filler, 22 bytes in all. toBytes adds up all nine to size its
         * array, so adding a field means extending that sum too.
         */
        public static final int[] SIZES = new int[] { 1, 5, 2, 1, 2, 5, 1, 2, 3 };
        
        public byte flag;
        public String trCode;
        public String media;
        public byte dataHeaderType;
        public int dataHeaderLength;
        
        public String formNo;
        public char svrGb;
        public String orgLen;
        public String filler = "   ";

        /**
         * Sets every field from pb and fixed defaults. When pb.trFlag has bit 0x08 set and the
         * user is not logged in, the flag becomes 0x04. For example, trFlag 0x08 before login is
         * sent as 0x04, while trFlag 0x04 is always sent unchanged.
         */
        public void init(String trCode, PacketBody pb) {
            CUserInfo myInfo = DeviceInfoManager.getInstance().getUserInfo();
            if ((pb.trFlag & 0x08) == 0x08 && !myInfo.getLoginEnabled()) {
                this.flag = 0x04;
            } else {
                this.flag = pb.trFlag;
            }
            
            this.trCode = trCode;
            this.media = "BN";
            this.formNo = "     ";
            
            this.svrGb = '0';
            this.orgLen = "  ";
            this.filler = "   ";
            // A body header is announced as type 0x03 and length 65, which matches the DataHeader
            // size. Without one, both type and length are zero.
            if (pb.hasBodyHeader) {
                this.dataHeaderType = 0x03;
                this.dataHeaderLength = 65;
            } else {
                this.dataHeaderType = 0;
                this.dataHeaderLength = 0;
            }
        }

        public byte[] toBytes() throws UnsupportedEncodingException {
            byte[] results = new byte[SIZES[0] + SIZES[1] + SIZES[2] + SIZES[3] + SIZES[4] + SIZES[5] + SIZES[6] + SIZES[7] + SIZES[8]];
            // Pre-filling with spaces means any byte the put calls leave unwritten goes out as a
            // blank.
            Arrays.fill(results, (byte) ' ');

            int start = 0;
            results[start] = this.flag;
            start += SIZES[0];

            // start moves forward by whatever each put call returns, so trCode lands at offset 1
            // in a 5-byte slot and media follows it.
            start += PacketUtil.putEucKr(this.trCode, 0, results, start, SIZES[1]);

            start += PacketUtil.putEucKr(this.media, 0, results, start, SIZES[2]);

            // The type byte and both length bytes move start forward with ++ rather than through
            // SIZES, so SIZES[3] and SIZES[4] only count toward the array size.
            results[start++] = (byte) this.dataHeaderType;
            
            // The length is written big-endian in two bytes and is expected to stay within 0 to
            // 0xFFFF. For 65, the high byte is 65 / 0x100 = 0 and the low byte is 65 % 0x100 = 65,
            // giving 0x00 0x41.
            int iTmp = this.dataHeaderLength / 0x100;
            results[start++] = (byte) iTmp;
            iTmp = this.dataHeaderLength % 0x100;
            results[start++] = (byte) iTmp;
            
            start += PacketUtil.putEucKr(this.formNo, 0, results, start, SIZES[5]);
            
            start += PacketUtil.putChar(this.svrGb, 0, results, start, SIZES[6]);
            
            start += PacketUtil.putEucKr(this.orgLen, 0, results, start, SIZES[7]);
            
            // The filler is the last slot, so start is not advanced after it.
            PacketUtil.putEucKr(this.filler, 0, results, start, SIZES[8]);

            return results;
        }
        
        @Override
        public void parse(byte[] data) {
            // Walks the same offsets as toBytes. data must hold at least the 19 bytes that end
            // with orgLen. The filler is not read, so it keeps the value it already had.
            int start = 0;
            
            this.flag = data[start];
            start += SIZES[0];
            
            this.trCode = PacketUtil.decodeEucKr(data, start, SIZES[1]);
            start += SIZES[1];
            
            this.media = PacketUtil.decodeEucKr(data, start, SIZES[2]);
            start += SIZES[2];
            
            this.dataHeaderType = data[start++];
            // The high byte is multiplied by 0x100 and the low byte is added, so bytes 0x00 and
            // 0x41 give back 65.
            this.dataHeaderLength = NumericText.toUnsigned(data[start++]) * 0x100 + NumericText.toUnsigned(data[start++]);
            
            this.formNo = PacketUtil.decodeEucKr(data, start, SIZES[5]);
            start += SIZES[5];
            
            this.svrGb = PacketUtil.decodeChar(data, start, SIZES[6]);
            start += SIZES[6];
            
            this.orgLen = PacketUtil.decodeEucKr(data, start, SIZES[7]);
        }
        
        @Override
        public String toString() {

            // Builds the multi-line dump that buildTransactionHeader logs when Logger.enabled is
            // set.
            String o_tr_flag = "TR_Flag=" + this.flag + "\n";
            String o_tr_code = "TR_Code=" + this.trCode + "\n";
            String o_media = "Media=" + this.media + "\n";
            String o_dataHeaderType = "Data_header_type=" + this.dataHeaderType + "\n";
            String o_dataHeaderLen = "Data_header_length=" + this.dataHeaderLength + "\n";
            String o_formNo = "FormNo" + this.formNo + "\n";
            String o_svrGb = "SvrGB=" + this.svrGb + "\n";
            String o_orgLen = "OrgLen=" + this.orgLen + "\n";
            String o_filler = "Filler=" + this.filler + "\n";
            
            return "\n########## Transaction Header ##########\n" + o_tr_flag + o_tr_code
                    + o_media + o_dataHeaderType + o_dataHeaderLen
                    + o_formNo + o_svrGb + o_orgLen + o_filler + "###################################\n";
            
        }
    }
    
    /**
     * 요청하는 디바이스의 정보를 담은 데이터 해더 
     */
    public static class DataHeader implements PacketParser {
        
        /**
         * Widths for key, termNo, termPos, empGroup, optTeamCode, pcsTeamCode, optrNo, userId,
         * termMomCode and fnKey. They add up to 65, the length that TransactionHeader.init
         * announces.
         */
        public static final int[] SIZES = new int[] {
            24, 8, 2, 2, 4, 4, 8, 8, 4, 1
        };
        
        public String key;
        public String termNo;
        public String termPos;
        public String empGroup;
        public String optTeamCode;
        public String pcsTeamCode;
        public String optrNo;
        public String userId;
        public String termMomCode = "    ";
        public char fnKey = 'G';

        /**
         * Sets the device key from PacketBuilder, fixed terminal and operator codes, blank team
         * codes and the account id from the shared user info. Call this before toBytes, because
         * key, termNo and the other fields without initializers are otherwise still null.
         */
        public void initDefaults() {
            CUserInfo myInfo = DeviceInfoManager.getInstance().getUserInfo();
            
            this.key = PacketBuilder.getDeviceKey(true);
            this.termNo = "T0000118";
            this.termPos = "07";
            this.empGroup = "01";
            this.optTeamCode = "    ";
            this.pcsTeamCode = "    ";
            this.optrNo = "00118";
            this.userId = myInfo.accountId;
            this.termMomCode = "    ";
            this.fnKey = 'G';
        }

        public byte[] toBytes() throws UnsupportedEncodingException {

            // Writes the ten fields back to back into a 65-byte space-filled array, with start
            // moved forward by each put call's return value. fnKey is the final byte.
            byte[] results = new byte[SIZES[0] + SIZES[1] + SIZES[2] + SIZES[3] + SIZES[4] + SIZES[5] + SIZES[6] + SIZES[7] + SIZES[8] + SIZES[9]];
            Arrays.fill(results, (byte) ' ');

            int start = 0;
            
            start += PacketUtil.putEucKr(this.key, 0, results, start, SIZES[0]);
            start += PacketUtil.putEucKr(this.termNo, 0, results, start, SIZES[1]);
            start += PacketUtil.putEucKr(this.termPos, 0, results, start, SIZES[2]);
            start += PacketUtil.putEucKr(this.empGroup, 0, results, start, SIZES[3]);
            start += PacketUtil.putEucKr(this.optTeamCode, 0, results, start, SIZES[4]);
            start += PacketUtil.putEucKr(this.pcsTeamCode, 0, results, start, SIZES[5]);
            start += PacketUtil.putEucKr(this.optrNo, 0, results, start, SIZES[6]);
            start += PacketUtil.putEucKr(this.userId, 0, results, start, SIZES[7]);
            start += PacketUtil.putEucKr(this.termMomCode, 0, results, start, SIZES[8]);
            PacketUtil.putChar(this.fnKey, 0, results, start, SIZES[9]);

            return results;
        }
        
        @Override
        public void parse(byte[] data) {
            // Mirrors toBytes slot by slot. data needs all 65 bytes, because fnKey is read from
            // offset 24+8+2+2+4+4+8+8+4 = 64.
            int start = 0;
            
            this.key = PacketUtil.decodeEucKr(data, start, SIZES[0]);
            start += SIZES[0];
            
            this.termNo = PacketUtil.decodeEucKr(data, start, SIZES[1]);
            start += SIZES[1];
            
            this.termPos = PacketUtil.decodeEucKr(data, start, SIZES[2]);
            start += SIZES[2];
            
            this.empGroup = PacketUtil.decodeEucKr(data, start, SIZES[3]);
            start += SIZES[3];
            
            this.optTeamCode = PacketUtil.decodeEucKr(data, start, SIZES[4]);
            start += SIZES[4];
            
            this.pcsTeamCode = PacketUtil.decodeEucKr(data, start, SIZES[5]);
            start += SIZES[5];
            
            this.optrNo = PacketUtil.decodeEucKr(data, start, SIZES[6]);
            start += SIZES[6];
            
            this.userId = PacketUtil.decodeEucKr(data, start, SIZES[7]);
            start += SIZES[7];
            
            this.termMomCode = PacketUtil.decodeEucKr(data, start, SIZES[8]);
            start += SIZES[8];
            
            this.fnKey = PacketUtil.decodeChar(data, start, SIZES[9]);
        }
        
        @Override
        public String toString() {
            String o_key = "Key=" + this.key + "\n";
            String o_termNo = "TermNo" + this.termNo + "\n";
            String o_termPos = "TermPos=" + this.termPos + "\n";
            String o_empGroup = "EmpGrp=" + this.empGroup + "\n";
            String o_optTeamCode = "OptTeamCode=" + this.optTeamCode + "\n";
            
            String o_pcsteamCode = "PcsTeamCode" + this.pcsTeamCode + "\n";
            String o_optrNo = "OptrNo=" + this.optrNo + "\n";
            String o_userId = "UserID=" + this.userId + "\n";
            String o_termMomCode = "TermMomCode=" + this.termMomCode + "\n";
            String o_fnKey = "FnKey=" + this.fnKey + "\n";
            
            return "\n########## Data Header  ##########\n" + o_key
                    + o_termNo + o_termPos + o_empGroup + o_optTeamCode
                    + o_pcsteamCode + o_optrNo + o_userId + o_termMomCode
                    + o_fnKey + "###################################\n";
        }
    }
    
    //-------------------------------------------------------------------------
    public int length;
    /**
     * After parse, these hold the decoded packet header. After buildHeader, they hold the values
     * that were just written.
     */
    public byte packetFlag;
    public byte requestId;
    public byte command;

    /**
     * Each build or parse call replaces these headers, and they stay null until one of those calls
     * runs.
     */
    public TransactionHeader transactionHeader;
    public DataHeader dataHeader;
    public String reserved;
    
    /**
     * data must begin at the first byte of the transaction header. Any earlier header must already
     * be stripped.
     */
    public void parseTransactionHeader(byte[] data) {
        this.transactionHeader = new TransactionHeader();
        this.transactionHeader.parse(data);
    }

    /**
     * When pb has no transaction header, this returns null and leaves transactionHeader unchanged.
     * Otherwise it builds a new header from trCode and pb, logs it if Logger is enabled, and
     * returns its 22 bytes.
     */
    public byte[] buildTransactionHeader(String trCode, PacketBody pb) throws UnsupportedEncodingException {

        byte[] transactionHeaderBytes = null;
        
        if (pb.hasTrHeader) {
            this.transactionHeader = new TransactionHeader();
            this.transactionHeader.init(trCode, pb);
            if (Logger.enabled) {
                Logger.log(TAG, " send TR head" + this.transactionHeader.toString());
            }
            
            transactionHeaderBytes = this.transactionHeader.toBytes();
        }
        
        return transactionHeaderBytes;
    }
    
    public void parseDataHeader(byte[] data) {
        this.dataHeader = new DataHeader();
        this.dataHeader.parse(data);
    }

    /**
     * Returns null unless pb has both a transaction header and a body header, so a data header is
     * never built on its own. Otherwise it returns 65 bytes filled by initDefaults; trCode is not
     * used here.
     */
    public byte[] buildDataHeader(String trCode, PacketBody pb) throws UnsupportedEncodingException {

        byte[] dataHeaderBytes = null;
        
        if (pb.hasTrHeader && pb.hasBodyHeader) {
            this.dataHeader = new DataHeader();
            this.dataHeader.initDefaults();
            if (Logger.enabled) {
                Logger.log(TAG, " send Data head" + this.dataHeader.toString());
            }
            
            dataHeaderBytes = this.dataHeader.toBytes();
        }

        return dataHeaderBytes;
    }

    /**
     * 패킷 해더 생성하여 반환 헤더 데이터만 생성
     * 
     * @param trCode
     * @param pb
     * @return the header data
     */
    public byte[] buildHeader(String trCode, PacketBody pb) {
        // The length is always zero here, so the first two bytes are 0x00 0x00. The packet flag
        // comes from pb and the command byte from pb.fillByte, and all values are also kept in the
        // fields. For CResWRTrE0000, with packetFlag 0x03 and fillByte 0x4F, the result is 00 00
        // 03 00 4F.
        this.length = 0;
        this.packetFlag = pb.packetFlag;
        this.requestId = 0;
        this.command = pb.fillByte;
        byte[] results = new byte[] {
            (byte) (this.length / 0x100), 
            (byte) (this.length % 0x100), 
            this.packetFlag, 
            this.requestId, 
            this.command
        };

        return results;
    }

    /**
     * 패킷의 헤더 부분 데이터 파싱
     * 
     * @param data
     */
    @Override public void parse(byte[] data) {
        int start = 0;
        // A 6-byte buffer whose first byte is 2 is read one byte later. With offS = 1, length
        // comes from bytes 1 and 2, the flag from 3, the request id from 4 and the command from 5.
        // Every other buffer is read from byte 0.
        int offS = (2 == data[0] && data.length == 6) ? 1 : 0;
        this.length = NumericText.toUnsigned(data[start++ + 0 + offS]) * 0x100 + NumericText.toUnsigned(data[start++ + 0 + offS]);
        this.packetFlag = data[start++ + 0 + offS];
        this.requestId = data[start++ + 0 + offS];
        // After four start++ reads, start is 4, so the command is taken from offset 4 + offS, one
        // byte wide per SIZES[1].
        this.command = (byte) PacketUtil.decodeChar(data, start + 0 + offS, SIZES[1]);
    }

    @Override public String toString() {
        String o_Length = "length=" + this.length + "\n";
        String o_Packet_Flag = "packet_flag=" + this.packetFlag + "\n";
        String o_Request_Id = "reqest_id=" + this.requestId + "\n";
        // The command is shown as a character, not as its numeric value.
        String o_Command = "command=" + (char) (this.command) + "\n";
        return "\n########## Packet Header ##########\n" + o_Length + o_Packet_Flag
                + o_Request_Id + o_Command + "###################################\n";
    }
}
