package common.Data.Network;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds one packet: action ID, header, body, request flag and a PACKET_* status.
 */
public class CPacketData implements Parcelable {
	public static final String ACTION_ID_ERROR = "ERROR";
	/**
	 * PACKET_* values are 0, 1, 2 and 4; setPacketType accepts any int without checking.
	 */
	public static final int PACKET_EMPTY = 0;// 빈 값 상태
	public static final int PACKET_OK = 1;// 정상 상태
	public static final int PACKET_CANCEL = 2;// 취소 상태
	public static final int PACKET_ERROR = 4;// 오류 값 상태

	/** 액션 ID 값. */
	private String actionID;
	/** CPacketHeader 데이터 */
	private CPacketHeader packetHeader;
	/** CPacketBody 데이터 */
	private CPacketBody packetBody;
	/** Request Packet 인지 여부. */
	private boolean isRPacket;

	private int packetType = PACKET_EMPTY;

	public CPacketData() {
	}

	/**
	 * 액션 ID 설정.
	 */
	public void setActionID(String value) {
		actionID = value;
	}

	/**
	 * 액션 ID 값을 반환.
	 */
	public String getActionID() {
		return actionID;
	}

	/**
	 * Request Packet 여부 설정.
	 */
	public void setRPacket(boolean value) {
		isRPacket = value;
	}

	/**
	 * Request Packet 여부 조회.
	 */
	public boolean isRPacket() {
		return isRPacket;
	}

	/**
	 * 전문 유형 설정.
	 * 
	 * @param value
	 *            CPacketData.PACKET_* 값을 설정
	 */
	public void setPacketType(int value) {
		packetType = value;
	}

	/**
	 * 전문 유형 반환.
	 * 
	 * @return CPacketData.PACKET_* 값이 반환됨
	 */
	public int getPacketType() {
		return packetType;
	}

	/**
	 * Packet Header 설정.
	 */
	public void setPacketHeader(CPacketHeader value) {
		packetHeader = value;
	}

	/**
	 * Packet Header 반환.
	 */
	public CPacketHeader getPacketHeader() {
		return packetHeader;
	}

	/**
	 * Packet Body 설정.
	 */
	public void setPacketBody(CPacketBody value) {
		packetBody = value;
	}

	/**
	 * Packet Body 반환.
	 */
	public CPacketBody getPacketBody() {
		return packetBody;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("packetType=" + packetType + "\n");
		sb.append("actionID=" + actionID + "\n");
		if (packetHeader != null)
			sb.append(packetHeader.toString() + "\n");
		if (packetBody != null)
			sb.append(packetBody.toString() + "\n");
		return sb.toString();
	}
	
	/**
	 * 로그 출력시 사용하는 문자열 값을 반환.
	 */
	public String toSimpleString() {
		StringBuilder sb = new StringBuilder();
		sb.append("packetType=" + packetType + "\n");
		sb.append("actionID=" + actionID + "\n");
		// Logs only the body size and body class name, not the content.
		sb.append("size=" + ((packetHeader == null)? "null" : packetHeader.getBodySize()) + "\n");
		sb.append("packetBody=" + ((packetBody == null)? "null" : packetBody.getClass().getSimpleName()) + "\n");
		return sb.toString();
	}

	/**
	 * 수신한 데이터를 디버깅하는 용도로 정리한 문자열 값을 반환 함.
	 */
	public String toRecvString() {
		StringBuilder sb = new StringBuilder();
		sb.append("packetType=" + packetType + "\n");
		sb.append("actionID=" + actionID + "\n");
		if (packetHeader != null)
			sb.append(packetHeader.toRecvString() + "\n");
		if (packetBody != null)
			sb.append(packetBody.toRecvString() + "\n");
		return sb.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(packetType);
		dest.writeString(actionID);
		// The flag travels as a one-element boolean array, and the private constructor reads it
		// back the same way.
		dest.writeBooleanArray(new boolean[] { isRPacket });
		dest.writeParcelable(packetHeader, 0);
		dest.writeParcelable(packetBody, 0);
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. Any change to one side must
	 * be mirrored in the other. The class loader lets readParcelable resolve the header and body
	 * classes.
	 */
	private CPacketData(Parcel in) {
		ClassLoader cl = CPacketData.class.getClassLoader();
		packetType = in.readInt();
		actionID = in.readString();
		boolean[] b = new boolean[1];
		in.readBooleanArray(b);
		isRPacket = b[0];
		packetHeader = (CPacketHeader) in.readParcelable(cl);
		packetBody = (CPacketBody) in.readParcelable(cl);
	}// 생성자를 private로 만들어서 외부에서 호출되지 않게 함.

	public static final Parcelable.Creator<CPacketData> CREATOR = new Parcelable.Creator<CPacketData>() {
		public CPacketData readPacket(Parcel in) {
			return new CPacketData(in);
		}

		@Override
		public CPacketData createFromParcel(Parcel in) {
			return readPacket(in);
		}

		public CPacketData[] createPacketArray(int size) {
			return new CPacketData[size];
		}

		@Override
		public CPacketData[] newArray(int size) {
			return createPacketArray(size);
		}
	};

}
