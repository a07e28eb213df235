package common.UI.Interest.Detail;

import android.content.Context;

import common.Data.CEventInfo;
import common.UI.Pay.CPayBaseView;

import java.util.ArrayList;
import java.util.List;

/**
 * 관심그룹 한 페이지(세로: CInterestListPortLayout, 가로: CInterestListLandLayout)의 공통 부분.
 * 페이저 어댑터가 그룹마다 하나씩 만들고, 뷰에 붙기 전에도 updateViewFlag 로 조회할 수 있도록
 * 생성자에서 initView 를 부른다.
 */
public abstract class CInterestListLayout extends CPayBaseView {

	protected Context mContext;

	/** 관심그룹 ID (1~10, 11: 최근검색) */
	protected int mInterestGroupID;

	/** 화면 모드 (1: 일반, 2: 종목 선택) */
	protected int mMode = 1;

	/** 화면에 표시된 종목 */
	protected List<CEventInfo> mEventInfoList = new ArrayList<CEventInfo>();

	public CInterestListLayout(Context context, int interestGroupID) {
		super(context);
		mContext = context;
		mInterestGroupID = interestGroupID;
		initView();
	}

	public CInterestListLayout(Context context, int mode, int interestGroupID) {
		super(context);
		mContext = context;
		mMode = mode;
		mInterestGroupID = interestGroupID;
		initView();
	}

	protected abstract void initView();

	/** 펼쳐진 종목(폴더/주문 패널)을 닫는다 */
	public abstract void closeDirectOrder();
}
