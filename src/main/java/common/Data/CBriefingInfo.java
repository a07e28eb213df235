/*
 * Holds the briefing display settings (show flag, label and number of days) and carries them
 * through an Android Parcel.
 */
package common.Data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 브리핑 정보
 */
public class CBriefingInfo extends BaseInfo implements Parcelable {
	
	public final static String BRIEFING_ON = "Y";

	public String briefDispYn; // 브리핑 표시여부
	public String briefDispName; // 브리핑 표시명
	public int briefDispDays; // 브리핑 표시일수

	public CBriefingInfo(String briefDispYn, String briefDispName,
			int briefDispDays) {
		this.briefDispYn = briefDispYn;
		this.briefDispName = briefDispName;
		this.briefDispDays = briefDispDays;
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them: two strings, then the day
	 * count; changing one side without the other shifts every value.
	 */
	private CBriefingInfo(Parcel in) {
		briefDispYn = in.readString();
		briefDispName = in.readString();
		briefDispDays = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(briefDispYn);
		out.writeString(briefDispName);
		out.writeInt(briefDispDays);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<CBriefingInfo> CREATOR = new Parcelable.Creator<CBriefingInfo>() {
		@Override
		public CBriefingInfo createFromParcel(Parcel in) {
			return new CBriefingInfo(in);
		}

		@Override
		public CBriefingInfo[] newArray(int size) {
			return new CBriefingInfo[size];
		}
	};
}
