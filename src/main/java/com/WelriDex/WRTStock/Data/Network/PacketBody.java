/*
 * Splits a received body into header fields, repeated rows and tail fields, decoding each
 * fixed-width slice as EUC-KR. The size arrays start null and must be filled before parsing;
 * repeatCount must be set before parseRepeatFields. The offset field is the shared read cursor:
 * each parse method starts from it and stores where it stopped. So parse or parseHeader, then
 * parseRepeatFields, then parseTailFields must run in that order on the same buffer. The public
 * flags tell PacketBuilder how to frame a request for this message.
 */
package com.WelriDex.WRTStock.Data.Network;

import com.WelriDex.WRTStock.util.PacketUtil;

import common.Data.Network.PacketParser;
import common.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class PacketBody implements PacketParser {

    private final String logTag = PacketBody.class.getSimpleName();
    // 기본 사이즈 정보.
	protected int[] fieldSizes = null;

	/**
	 * No method here resets the cursor, so parsing a second buffer with the same object starts
	 * where the last parse ended.
	 */
	protected int offset = 0;

    // 헤더, 고정바디, 반복바디, 테일 바디값들.
	protected int[] headerSizes = null;

	protected int[] repeatSizes = null;
	protected int[] tailSizes = null;

	// Parsed body content values
	protected List<String> headerFields = null;
	/**
	 * Stays 0 unless set from outside, and parseRepeatFields does nothing while it is 0 or below.
	 */
	protected int repeatCount = 0;
	protected List<List<String>> repeatFields = null;
	protected List<String> tailFields = null;

    /**
     * PacketBuilder reads these: packetFlag is the flag for a single-chunk message, trFlag bit
     * value 8 asks for a signature (the default 4 leaves it clear), hasTrHeader controls the
     * first-chunk headers and encrypted controls encryption.
     */
    public byte packetFlag = 0;
    public byte fillByte = '\u0020';
    public byte trFlag = 4;
    public boolean hasTrHeader = true;
    public boolean hasBodyHeader = true;
    public boolean encrypted = true;
    public boolean isAsync = false;
    public boolean isCompressed = false;
    public String trCode = null;

    // Header만 파싱하기
    public void parseHeader(byte[] buffer) {
        int offset = this.offset;
        int i = 0, len = 0;

        this.headerFields = new ArrayList<>();

        String value;

        // header fix 길이만큼 파싱시작
        for (i = 0, len = this.headerSizes.length; i < len; ++i) {
            int size = this.headerSizes[i];
            // Clamp the width so decoding never reads past the end; with a 10-byte buffer, offset
            // 8 and width 5, only 2 bytes are read, and later fields get width 0.
            int tempLen = offset + size;
            if (tempLen > buffer.length) {
                size = buffer.length - offset;
            }

            value = PacketUtil.decodeEucKr(buffer, offset, size);
            // Unlike parse, header fields here are contiguous: no separator byte is skipped
            // between them.
            offset += size;

            this.headerFields.add(value);
        }

        // offset set
        this.offset = offset;
    }

    // 고정 길이 필드로 인코딩하기
    public byte[] encodeFields(String[] args, boolean padded) {
		// With padded set, a space byte follows each encoded field.
		return PacketBuilder.encodeFixedFields(
				this.fieldSizes, args, padded);
	}

	// 반복 영역 필드를 파싱한다. 각 필드 뒤의 구분 바이트 하나를 건너뛴다.
	public void parseRepeatFields(byte[] buffer) {
		if (this.repeatCount <= 0)
			return;

		int offset = this.offset;
		int i = 0, j, len = 0;

		this.repeatFields = new ArrayList<>();
		List<String> items;

		String value;
		for (i = 0; i < this.repeatCount; ++i) {
			items = new ArrayList<>();
			for (j = 0, len = this.repeatSizes.length; j < len; ++j) {
				int size = this.repeatSizes[j];

				if (offset + size > buffer.length) {
					size = buffer.length - offset;
				}

                value = PacketUtil.decodeEucKr(buffer, offset, size);

				offset += size;
                // The separator is skipped only while bytes remain, so offset never passes
                // buffer.length; widths {3,2} on a 7-byte buffer read bytes 0-2, skip 3, read 4-5,
                // skip 6 and end at 7.
                if (offset < buffer.length)
                    offset++;

                if (Logger.DEBUG)
                    Logger.debug(logTag, "[" + i + "][" + j + "]=" + value);
				items.add(value);
			}

			// One list per repeated row, in order, each holding repeatSizes.length values.
			this.repeatFields.add(items);
		}

		// offset set
		this.offset = offset;
	}

	// 테일 영역 필드를 파싱한다. 각 필드 뒤의 구분 바이트 하나를 건너뛴다.
	public void parseTailFields(byte[] buffer) {
		int offset = this.offset;
		int j = 0, len = 0;

		this.tailFields = new ArrayList<>();
		String value;
		for (j = 0, len = this.tailSizes.length; j < len; ++j) {
			int size = this.tailSizes[j];

			if (offset + size > buffer.length) {
				size = buffer.length - offset;
			}

            value = PacketUtil.decodeEucKr(buffer, offset, size);

			offset += size;
            if (offset < buffer.length)
                offset++;

			this.tailFields.add(value);
		}

		// offset set
		this.offset = offset;
	}

	/**
	 * parse method of PacketParser interface.
	 *
	 * @param buffer
	 */
	@Override
	public void parse(byte[] buffer) {
        if (Logger.DEBUG)
            Logger.debug(logTag, "CNHPacketBody parsor : [" + new String(buffer) + "]");
        // body를 파싱하기 시작
		int offset = this.offset;
		int i = 0, len = 0;

		// body header field 파싱
		this.headerFields = new ArrayList<>();

		// Loop for fields
		String value;
		for (i = 0, len = this.headerSizes.length; i < len; ++i) {
			int size = this.headerSizes[i];

			if (offset + size > buffer.length) {
				size = buffer.length - offset;
			}

            value = PacketUtil.decodeEucKr(buffer, offset, size);
			offset += size;
            if (offset < buffer.length)
                offset++;

            if (Logger.DEBUG)
                Logger.debug(logTag, "[" + i + "]=" + value);
			this.headerFields.add(value);
		}

		// offset set
		this.offset = offset;
	}

	/**
	 * toString method
	 *
	 * @return String form of body.
	 */
	@Override
	public String toString() {
		// The header and tail sections are always printed, even before parsing; the repeat section
		// appears only after parseRepeatFields has produced rows.
		StringBuilder sb = new StringBuilder();
		sb.append("\n########## Body ##########\n");
		if (this.headerFields != null) {
			for (int i = 0, len = this.headerFields.size(); i < len; ++i) {
				sb.append("[" + i + "]=" + this.headerFields.get(i) + "\n");
			}
		}
		sb.append("##############################\n");

		if (this.repeatFields != null) {
			sb.append("########## Body Repeat ##########\n");
			for (int i = 0, len = this.repeatFields.size(); i < len; ++i) {
				List<String> fields = this.repeatFields.get(i);
				for (int j = 0, len2 = fields.size(); j < len2; ++j) {
					sb.append("[" + i + "][" + j + "]=" + fields.get(j) + "\n");
				}
			}
			sb.append("##############################\n");
		}

		sb.append("\n########## Body Tail ##########\n");
		if (this.tailFields != null) {
			for (int i = 0, len = this.tailFields.size(); i < len; ++i) {
				sb.append("[" + i + "]=" + this.tailFields.get(i) + "\n");
			}
		}
		sb.append("##############################\n");

		return sb.toString();
	}

}
