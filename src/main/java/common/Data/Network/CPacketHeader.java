/*
 * Holds the fixed-width header of a network packet, turning it into bytes for sending and reading
 * it back from received bytes. getBytes and the "N" branch of parse walk the same field order
 * using HEADER_SIZES, whose widths add up to HEADER_SIZE. A header that does not start with "N" is
 * read with HEADER_SIZES2 instead, which has no type byte and a shorter mKey and adds up to
 * HEADER_PUSH_SIZE. size counts header plus body, so getBodySize subtracts whichever header length
 * applies. The same fields also travel between Android components as a Parcel, and the write and
 * read order must stay identical.
 */
package common.Data.Network;

import android.os.Parcel;
import android.os.Parcelable;

import common.Data.BaseInfo;
import common.util.Counter;
import common.util.DataUtils;
import common.util.Logger;

import java.nio.ByteBuffer;
import java.util.Calendar;

/**
 * Index i of HEADER_SIZES is the byte width of the i-th field in wire order; HEADER_SIZES2 is the
 * same list without headerTp and with a 12-byte mKey instead of 24.
 */
public class CPacketHeader extends BaseInfo implements Parcelable, PacketParser {

	// headerTp, size, trcode, errno, mKey, sKey, version, model, channel, encrypt, rpacket, cont, seq, reserved
	public static final int[] HEADER_SIZES =
	{ 1, 6, 4, 4, 24, 40, 10, 10, 1, 1, 1, 1, 6, 4 };

	// size, trcode, errno, mKey, sKey, version, model, channel, encrypt, rpacket, cont, seq, reserved
	public static final int[] HEADER_SIZES2 =
	{ 6, 4, 4, 12, 40, 10, 10, 1, 1, 1, 1, 6, 4 };

	/**
	 * Equals the sum of HEADER_SIZES2: 6+4+4+12+40+10+10+1+1+1+1+6+4 = 100, the length of a header
	 * read without the type byte.
	 */
	public static final int HEADER_PUSH_SIZE = 100;

	/**
	 * Equals the sum of HEADER_SIZES: 1+6+4+4+24+40+10+10+1+1+1+1+6+4 = 113; getBytes allocates
	 * exactly this many bytes, so changing a width means changing this total too.
	 */
	public static final int HEADER_SIZE = 113;

	/**
	 * "N" selects the 113-byte layout in parse; for any other value parse uses the 100-byte
	 * layout.
	 */
	public String headerTp;
	/**
	 * Whole packet length in bytes, header included, carried as decimal text in a 6-byte field.
	 */
	public int size;
	public String trcode;

	public String errno;
	public String mKey;
	public String sKey;

	public String version;
	public String model; // fixed length
	public String channel;

	public String encrypt;// 0=N, 1=Y
	public String rpacket;// 0=N, 1=Y
	public String cont;
	/**
	 * Carried as decimal text in a 6-byte field and joined with trcode by getKeyString.
	 */
	public int seq;
	public String reserved;

	/**
	 * Static, so all headers share it; each createSeq call adds its next() value as the last term.
	 */
	private static Counter mSequence = new Counter(0, 9);

	/**
	 * Seconds and milliseconds are packed into the upper digits; e.g. second 12, millisecond 345
	 * and counter 7 give 120000 + 3450 + 7 = 123457. The seconds-and-milliseconds part peaks at
	 * 59*10000 + 999*10 = 599990, so it fits the 6-digit seq field.
	 */
	public static int createSeq() {
		Calendar calendar = Calendar.getInstance();
		return ((calendar.get(Calendar.SECOND) * 10000)
			+ (calendar.get(Calendar.MILLISECOND) * 10)
			+ mSequence.next());
	}

	public CPacketHeader() {
		super();
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	// body 크기
	public int getBodySize() {
		// Assumes the 113-byte header; e.g. size 150 leaves a 37-byte body.
		return size - HEADER_SIZE;
	}

	/**
	 * isPush picks the 100-byte header length; e.g. size 130 gives 30 when true and 17 when false.
	 */
	public int getBodySize(boolean isPush) {
		if (isPush) {
			return size - HEADER_PUSH_SIZE;
		} else {
			return size - HEADER_SIZE;
		}
	}

	public byte[] getBytes() {
		ByteBuffer bb = ByteBuffer.allocate(HEADER_SIZE);
		int offset = 0;

		// Each put returns the width it wrote, and offset advances by that amount; this order must
		// match the "N" branch of parse.
		offset += DataUtils.putString(headerTp, bb, offset, HEADER_SIZES[0]);
		// The int fields size and seq are written as decimal text.
		offset += DataUtils.putString(String.valueOf(size), bb, offset, HEADER_SIZES[1]);
		offset += DataUtils.putString(trcode, bb, offset, HEADER_SIZES[2]);
		offset += DataUtils.putString(errno, bb, offset, HEADER_SIZES[3]);
		offset += DataUtils.putString(mKey, bb, offset, HEADER_SIZES[4]);
		offset += DataUtils.putString(sKey, bb, offset, HEADER_SIZES[5]);

		offset += DataUtils.putString(version, bb, offset, HEADER_SIZES[6]);
		// model is the only field written with the fixed-string writer, matching readFixedString
		// in parse.
		offset += DataUtils.putFixedString(model, bb, offset, HEADER_SIZES[7]);
		offset += DataUtils.putString(channel, bb, offset, HEADER_SIZES[8]);

		offset += DataUtils.putString(encrypt, bb, offset, HEADER_SIZES[9]);
		offset += DataUtils.putString(rpacket, bb, offset, HEADER_SIZES[10]);
		offset += DataUtils.putString(cont, bb, offset, HEADER_SIZES[11]);
		offset += DataUtils.putString(String.valueOf(seq), bb, offset, HEADER_SIZES[12]);
		offset += DataUtils.putString(reserved, bb, offset, HEADER_SIZES[13]);

		// Returns the full 113-byte backing array, including any bytes the puts left unwritten.
		return bb.array();
	}

	public int getHeaderSize() {
		return HEADER_SIZE;
	}

	// tr code+seq로 방금보낸 전문응답여부 체크
	public String getKeyString() {
		// Without a trcode no key can be built, so callers get null.
		if (trcode == null)
			return null;
		// e.g. trcode "AB12" with seq 123457 gives "AB12123457".
		return trcode + String.valueOf(seq);
	}

	@Override
	public void parse(byte[] packetBytes) {

		if (Logger.LIVE) {
			DataUtils.dumpPacket("", packetBytes, packetBytes.length);
		}

		ByteBuffer bb = ByteBuffer.wrap(packetBytes);
		int offset = 0;

		// The first byte chooses the layout: "N" means the 113-byte header that includes this type
		// byte, and anything else means the 100-byte header.
		headerTp = DataUtils.readFixedString(bb, offset, HEADER_SIZES[0]);
		if ("N".equals(headerTp)) {
			offset += HEADER_SIZES[0];
			size = DataUtils.readIntField(bb, offset, HEADER_SIZES[1]);
			offset += HEADER_SIZES[1];
			trcode = DataUtils.readString(bb, offset, HEADER_SIZES[2]);
			offset += HEADER_SIZES[2];
			errno = DataUtils.readString(bb, offset, HEADER_SIZES[3]);
			offset += HEADER_SIZES[3];
			mKey = DataUtils.readString(bb, offset, HEADER_SIZES[4]);
			offset += HEADER_SIZES[4];
			sKey = DataUtils.readString(bb, offset, HEADER_SIZES[5]);
			offset += HEADER_SIZES[5];

			version = DataUtils.readString(bb, offset, HEADER_SIZES[6]);
			offset += HEADER_SIZES[6];
			model = DataUtils.readFixedString(bb, offset, HEADER_SIZES[7]);
			offset += HEADER_SIZES[7];
			channel = DataUtils.readString(bb, offset, HEADER_SIZES[8]);
			offset += HEADER_SIZES[8];

			encrypt = DataUtils.readString(bb, offset, HEADER_SIZES[9]);
			offset += HEADER_SIZES[9];
			rpacket = DataUtils.readString(bb, offset, HEADER_SIZES[10]);
			offset += HEADER_SIZES[10];
			cont = DataUtils.readString(bb, offset, HEADER_SIZES[11]);
			offset += HEADER_SIZES[11];
			seq = DataUtils.readIntField(bb, offset, HEADER_SIZES[12]);
			offset += HEADER_SIZES[12];
			reserved = DataUtils.readString(bb, offset, HEADER_SIZES[13]);
			offset += HEADER_SIZES[13];
		} else {
			// offset is still 0 here, so size is read from the first byte onward, and headerTp
			// keeps the character that was read from that byte.
			size = DataUtils.readIntField(bb, offset, HEADER_SIZES2[0]);
			offset += HEADER_SIZES2[0];
			trcode = DataUtils.readString(bb, offset, HEADER_SIZES2[1]);
			offset += HEADER_SIZES2[1];
			errno = DataUtils.readString(bb, offset, HEADER_SIZES2[2]);
			offset += HEADER_SIZES2[2];
			// In this layout mKey is 12 bytes wide, not 24.
			mKey = DataUtils.readString(bb, offset, HEADER_SIZES2[3]);
			offset += HEADER_SIZES2[3];
			sKey = DataUtils.readString(bb, offset, HEADER_SIZES2[4]);
			offset += HEADER_SIZES2[4];

			version = DataUtils.readString(bb, offset, HEADER_SIZES2[5]);
			offset += HEADER_SIZES2[5];
			model = DataUtils.readFixedString(bb, offset, HEADER_SIZES2[6]);
			offset += HEADER_SIZES2[6];
			channel = DataUtils.readString(bb, offset, HEADER_SIZES2[7]);
			offset += HEADER_SIZES2[7];

			encrypt = DataUtils.readString(bb, offset, HEADER_SIZES2[8]);
			offset += HEADER_SIZES2[8];
			rpacket = DataUtils.readString(bb, offset, HEADER_SIZES2[9]);
			offset += HEADER_SIZES2[9];
			cont = DataUtils.readString(bb, offset, HEADER_SIZES2[10]);
			offset += HEADER_SIZES2[10];
			seq = DataUtils.readIntField(bb, offset, HEADER_SIZES2[11]);
			offset += HEADER_SIZES2[11];
			reserved = DataUtils.readString(bb, offset, HEADER_SIZES2[12]);
			offset += HEADER_SIZES2[12];
		}
	}

	/**
	 * Multi-line dump of every field, used for debug logging of sent headers.
	 */
	public String toRecvString() {
		StringBuilder temp = new StringBuilder();
		temp.append("########## Packet Header ##########\n");
		temp.append("headerTp=");
		temp.append(headerTp);
		temp.append("\n");

		temp.append("size=");
		temp.append(size);
		temp.append("\n");

		temp.append("trcode=");
		temp.append(trcode);
		temp.append("\n");

		temp.append("errno=");
		temp.append(errno);
		temp.append("\n");

		temp.append("mKey=");
		temp.append(mKey);
		temp.append("\n");

		temp.append("sKey=");
		temp.append(sKey);
		temp.append("\n");

		temp.append("version=");
		temp.append(version);
		temp.append("\n");

		temp.append("model=");
		temp.append(model);
		temp.append("\n");

		temp.append("channel=");
		temp.append(channel);
		temp.append("\n");

		temp.append("encrypt=");
		temp.append(encrypt);
		temp.append("\n");

		temp.append("rpacket=");
		temp.append(rpacket);
		temp.append("\n");

		temp.append("cont=");
		temp.append(cont);
		temp.append("\n");

		temp.append("seq=");
		temp.append(seq);
		temp.append("\n");

		temp.append("reserved=");
		temp.append(reserved);
		temp.append("\n");

		temp.append("############################");
		temp.append("\n");
		return temp.toString();
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Parcel values are read back by position, so this order must match the private Parcel
		// constructor exactly.
		parcel.writeString(headerTp);
		parcel.writeInt(size);
		parcel.writeString(trcode);
		parcel.writeString(errno);
		parcel.writeString(mKey);
		parcel.writeString(sKey);
		parcel.writeString(version);
		parcel.writeString(model);
		parcel.writeString(channel);
		parcel.writeString(encrypt);
		parcel.writeString(rpacket);
		parcel.writeString(cont);
		parcel.writeInt(seq);
		parcel.writeString(reserved);

	}

	private CPacketHeader(Parcel parcel) {
		super();
		headerTp = parcel.readString();
		size = parcel.readInt();
		trcode = parcel.readString();
		errno = parcel.readString();
		mKey = parcel.readString();
		sKey = parcel.readString();
		version = parcel.readString();
		model = parcel.readString();
		channel = parcel.readString();
		encrypt = parcel.readString();
		rpacket = parcel.readString();
		cont = parcel.readString();
		seq = parcel.readInt();
		reserved = parcel.readString();
	}

	/**
	 * Text values for the one-character flags such as encrypt and rpacket.
	 */
	public static final String ON = "1";
	public static final String OFF = "0";

	public static final Creator<CPacketHeader> CREATOR = new Creator<CPacketHeader>() {

		/* (non-Javadoc)
		 * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
		 */
		@Override
		public CPacketHeader createFromParcel(Parcel parcel) {
			// Delegates to the private constructor, which reads fields in the same order
			// writeToParcel writes them.
			return new CPacketHeader(parcel);
		}

		/* (non-Javadoc)
		 * @see android.os.Parcelable.Creator#newArray(int)
		 */
		@Override
		public CPacketHeader[] newArray(int size) {
			return new CPacketHeader[size];
		}
	};

}
