/*
 * Carries an error code and message as a packet body. The char constructor maps '1' to '6' to
 * fixed messages and leaves errorMsg null for any other char. Only errorMsg goes to and from a
 * Parcel, so errorNo is null after a round trip.
 */
package common.Data.Network;

import android.os.Parcel;
import android.os.Parcelable;

import common.util.DataUtils;

public class CPacketError extends CPacketBody implements PacketParser {

	public String errorNo;
	public String errorMsg;

	public CPacketError() {
	}

	public CPacketError(char errorNo) {
		this.errorNo = String.valueOf(errorNo);

		switch (errorNo) {
		case '1':
			errorMsg = "시스템 오류";
			break;
		case '2':
			errorMsg = "응용 오류";
			break;
		case '3':
			errorMsg = "Dummy Return";
			break;
		case '4':
			errorMsg = "ROLLBACK_NORMAL_RETURN";
			break;
		case '5':
			errorMsg = "COMMIT_BLANK_RETURN";
			break;
		case '6':
			errorMsg = "SKIP_AND_GO";
			break;

		default:
			break;
		}
	}

	public CPacketError(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	@Override
	public void parse(byte[] bytes) {
		// A message already set by a constructor takes precedence over the received bytes, and
		// null bytes change nothing; otherwise the whole payload is decoded with decodeTrimmed.
		if (bytes != null && errorMsg == null)
			errorMsg = DataUtils.decodeTrimmed(bytes, 0, bytes.length);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(errorMsg);
	}

	private CPacketError(Parcel in) {
		errorMsg = in.readString();
	}// 생성자를 private로 만들어서 외부에서 호출되지 않게 함.

	public static final Parcelable.Creator<CPacketError> CREATOR = new Parcelable.Creator<CPacketError>() {
		public CPacketError readError(Parcel in) {
			return new CPacketError(in);
		}

		@Override
		public CPacketError createFromParcel(Parcel in) {
			return readError(in);
		}

		public CPacketError[] createErrorArray(int size) {
			return new CPacketError[size];
		}

		@Override
		public CPacketError[] newArray(int size) {
			return createErrorArray(size);
		}
	};
}
