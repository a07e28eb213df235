package common.UI.Interest.Detail;

import android.util.SparseArray;

import common.Data.DeviceInfoManager;
import common.Data.Network.Res.CTR_PF02;
import common.Data.Network.Res.CTR_PF07;
import common.network.ConnectionContext;
import common.network.ConnectionManager;
import common.util.DataUtils;
import common.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 관심종목 서버 저장소 접근.
 * PF02: 그룹 종목 조회, PF03: 그룹 종목 저장, PF04: 그룹간 종목 이동, PF07: 관심 시세 조회.
 * 작업 스레드에서 호출한다 (요청은 응답을 기다린다).
 */
public class CInterestDataManager {

	private static final String TAG = CInterestDataManager.class.getSimpleName();

	/** 그룹별 PF02 응답 캐시 (관심 화면을 떠날 때 비운다) */
	private static final SparseArray<CTR_PF02> sGroupCodes = new SparseArray<CTR_PF02>();

	private CInterestDataManager() {
	}

	public static synchronized CTR_PF02 getGroupCodes(int groupId) {
		return sGroupCodes.get(groupId);
	}

	public static synchronized void setGroupCodes(int groupId, CTR_PF02 data) {
		sGroupCodes.put(groupId, data);
	}

	public static synchronized void clearGroupCodes() {
		sGroupCodes.clear();
	}

	private static String accountId() {
		return "" + DeviceInfoManager.getInstance().getUserInfo().accountId;
	}

	private static ConnectionContext connection() {
		ConnectionContext connection = ConnectionManager.getInstance().getConnection();
		connection.open();
		return connection;
	}

	/**
	 * 그룹에 등록된 종목 (PF02). 조회 결과는 캐시에도 넣는다.
	 */
	public static CTR_PF02 getInterest(int groupId) {
		ConnectionContext connection = connection();
		try {
			CTR_PF02 data = (CTR_PF02) connection.sendRequest("PF02", new String[] { accountId(), "" + groupId }).getPacketBody();
			setGroupCodes(groupId, data);
			return data;
		} finally {
			connection.close();
		}
	}

	/**
	 * 그룹의 종목 목록을 codes 로 바꾼다 (PF03: 그룹, 개수, 종목코드...).
	 */
	public static void saveInterest(int groupId, String[] codes) {
		List<String> args = new ArrayList<String>();
		args.add(accountId());
		args.add("" + groupId);
		args.add(DataUtils.padLeft("" + codes.length, 2));
		args.addAll(Arrays.asList(codes));
		if (Logger.enabled) Logger.debug(TAG, "saveInterest():" + args);

		ConnectionContext connection = connection();
		try {
			connection.sendRequest("PF03", args.toArray(new String[args.size()]));
		} finally {
			connection.close();
			synchronized (CInterestDataManager.class) {
				sGroupCodes.remove(groupId);
			}
		}
	}

	/**
	 * codes 를 fromGroup 에서 toGroup 으로 옮긴다 (PF04: 원그룹, 대상그룹, 개수, 종목코드...).
	 */
	public static void moveInterest(int fromGroup, int toGroup, String[] codes) {
		List<String> args = new ArrayList<String>();
		args.add(accountId());
		args.add("" + fromGroup);
		args.add("" + toGroup);
		args.add(DataUtils.padLeft("" + codes.length, 2));
		args.addAll(Arrays.asList(codes));
		if (Logger.enabled) Logger.debug(TAG, "moveInterest():" + args);

		ConnectionContext connection = connection();
		try {
			connection.sendRequest("PF04", args.toArray(new String[args.size()]));
		} finally {
			connection.close();
			synchronized (CInterestDataManager.class) {
				sGroupCodes.remove(fromGroup);
				sGroupCodes.remove(toGroup);
			}
		}
	}

	/**
	 * 그룹 종목의 시세 (PF02 로 종목을 얻고 PF07 로 시세를 얻는다).
	 */
	public static CTR_PF07 getInterestPrice(int groupId) {
		CTR_PF02 codes = getInterest(groupId);
		List<String> codeList = new ArrayList<String>();
		if (codes.rowList != null) {
			for (CTR_PF02.RowData row : codes.rowList) {
				codeList.add(row.text0);
			}
		}
		return getRecentPrice(codeList);
	}

	/**
	 * 주어진 종목의 시세 (PF07: 개수 2자리, 종목코드...).
	 */
	public static CTR_PF07 getRecentPrice(List<String> codes) {
		List<String> args = new ArrayList<String>(codes.size() + 1);
		args.add(DataUtils.padLeft("" + codes.size(), 2));
		args.addAll(codes);

		ConnectionContext connection = connection();
		try {
			return (CTR_PF07) connection.sendRequest("PF07", args.toArray(new String[args.size()])).getPacketBody();
		} finally {
			connection.close();
		}
	}
}
