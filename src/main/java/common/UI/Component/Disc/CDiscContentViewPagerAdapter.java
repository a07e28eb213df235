package common.UI.Component.Disc;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import common.Data.Network.Res.CTR_ND03;
import common.Data.Network.Res.CTR_ND04;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * 컨텐츠 뷰어 부분을 담당하는 어댑터입니다.
 */
public class CDiscContentViewPagerAdapter extends PagerAdapter {
    /** 날짜(최신순) + 시간(최신순) 정렬*/
    private static final Comparator<CTR_ND03.RowData> discComparator = new Comparator<CTR_ND03.RowData>() {

        // Descending string order on date and time joined together. It holds only while both
        // fields are fixed-width digits: for the same date, time "140000" sorts before "093000".
        // Null fields join as the text "null" and do not throw.
        @Override
        public int compare(CTR_ND03.RowData lhs, CTR_ND03.RowData rhs) {
            // 날짜 + 시간 정렬
            return (lhs.discTransDate + lhs.discTransTime).compareTo(rhs.discTransDate + rhs.discTransTime) * -1;
        }
    };

    /**
     * 공시 상세 보기에 세팅을 위하여 필요한 데이터를 소지하고 있는 클래스입니다.
     */
    public static class CDiscInfo {
        /** 공시 순번*/
        String discSeq;
        /** 공시 구분값 */
        String discType;
        /** 종목 코드*/
        String stockCode;
        /** 종목명 */
        String stockName;
        /** 공시 일자 */
        String discTransDate;
        /** 공시 시간 */
        String discTransTime;
        /** 공시 타이틀 */
        String discTitle;
        /** 공시 상세 보기 데이터 */
        CTR_ND04 discData;
    }

    /** 상세보기 이벤트 리스너 */
    public interface IContentViewPagerAdapterEventListener {
        public void onRequestDataOnView(int position, String discSeq, String eventCode);
    }

    private Context mContext;
    /**
     * Passed back with every data request; it is kept from construction unchanged.
     */
    private String mEventCode;
    /** 상세데이터를 아직 받아오지 못해아할경우의 position값 */
    private int requestReserverPosition = -1;
    /* 상세 보기 리스트 데이터 */
    private ArrayList<CTR_ND03.RowData> mDataSource;
    private IContentViewPagerAdapterEventListener mEventListener;
    /**
     * Cache keyed by discSeq. Soft references may be cleared under memory pressure; that sequence
     * is then fetched again, while its key stays in the map.
     */
    private final HashMap<String, SoftReference<CDiscInfo>> mDiscInfo;

    /**
     * 모든 전문과, 종목들에서 상세보기를 불러올때 사용합니다.
     *
     * @param context 컨텍스트
     * @param eventCode 보고있는 컨텐츠 이벤트의 코드입니다.
     * @param listener 이벤트 리스너
     */
    public CDiscContentViewPagerAdapter(Context context, String eventCode, IContentViewPagerAdapterEventListener listener) {
        this.mContext = context;
        this.mDataSource = null;
        this.mEventCode = eventCode;
        this.mEventListener = listener;
        this.mDiscInfo = new HashMap<String, SoftReference<CDiscInfo>>();
    }

    /** 등록된 이벤트 리스너를 플래그를 체크해서 데이터 조회 요청을 합니다.
     * 데이터를 조회하기전에 로컬에 이미 가지고 있는지 여부를 알아야한다.
     * @param viewPager 상세보기 뷰패지
     * @param position  상세보기 데이터 position
     * @param discSeq   공시 순번*/
    private void doRequest(ViewPager viewPager, int position, String discSeq) {
        /** 캐시된 데이터중에 discSeq 키값을 가진 데이터를 찾는다. */
        SoftReference<CDiscInfo> sr = this.mDiscInfo.get(discSeq);
        // 캐시 여부를 판정한다.
        if (sr != null && sr.get() != null) {
            CDiscInfo cdi = sr.get();

            CDiscContentView itemView = getItemView(viewPager, position);

            itemView.setDiscContent(cdi); // 좌,우 스크림시에 미리 표기됨
        }
        /** 캐시에 없을 경우 리스너를 통해 데이터를 요청한다. */
        else {
            // A position of -1 means nothing is reserved. It is reset only when a network request
            // is sent; a cache hit leaves any reservation in place.
            this.mEventListener.onRequestDataOnView(position, discSeq, mEventCode); // 상세보기 데이터 호출
            this.requestReserverPosition = -1;
        }
    }

    private CDiscContentView getItemView(ViewPager viewPager, int position) {
        final int childCount = viewPager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            CDiscContentView itemView = (CDiscContentView) viewPager.getChildAt(i);
            // Assumes every child is a CDiscContentView tagged with its position as a decimal
            // string, as instantiateItem does.
            final int tag = Integer.parseInt(itemView.getTag().toString());
            if (tag == position) {
                return itemView;
            }
        }
        return null;
    }

    /** 상세보기 리스트 데이터 세팅 */
    public void setDataSource(ArrayList<CTR_ND03.RowData> dataArray) {

        // Sorts the caller's list itself, so the caller sees the new order too.
        Collections.sort(dataArray, discComparator);

        this.mDataSource = dataArray;
        notifyDataSetChanged();
    }

    /**
     * @param viewPager
     * @param position   상세보기 position 값
     */
    public void requestUpdate(ViewPager viewPager, int position) {
        // If the page has no view yet, or no listener is set, the position is reserved and
        // instantiateItem makes the request once that page is created. Only one position can be
        // reserved at a time.
        if (getItemView(viewPager, position) == null) {
            this.requestReserverPosition = position;
            return;
        } else if (this.mEventListener == null) {
            this.requestReserverPosition = position;
            return;
        }
        // The position must be within mDataSource.
        doRequest(viewPager, position, this.mDataSource.get(position).discSeq);
    }

    /**
     * Returns the number of views available.
     *
     * @return The number of views available.
     */
    @Override
    public int getCount() {
        /** ViewPager에 보여질 페이지 나타내는 기준값으로 사용을 함(리스트데이터)*/
        return this.mDataSource == null ? 0 : this.mDataSource.size();
    }

    /**
     * Determines whether a page View is associated with a specific key object
     * as returned by {@link #instantiateItem(android.view.ViewGroup, int)}.
     * This method is required for a PagerAdapter to function properly.
     *
     * @param view   Page View to check for association with <code>object</code>
     * @param object Object to check for association with <code>view</code>
     * @return true if <code>view</code> is associated with the key object <code>object</code>.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // 호출시에는 해당 position에 있는 view가 해당 object와 같이 있느지 여부를 판정
        return view == object;
    }

    /** 생성한 뷰페지 인스턴스 삭제 */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object); // 뷰 제거
    }

    /**
     * Left empty so nothing runs after a pager update pass.
     */
    @Override
    public void finishUpdate(ViewGroup container) {
    }

    /**
     * Create the page for the given position.  The adapter is responsible
     * for adding the view to the container given here, although it only
     * must ensure this is done by the time it returns from
     * {@link #finishUpdate(android.view.ViewGroup)}.
     *
     * @param container The containing View in which the page will be shown.
     * @param position  The page position to be instantiated.
     * @return Returns an Object representing the new page.  This does not
     * need to be a View, but can be some other container of the page.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewPager vp = (ViewPager) container;

        CDiscContentView itemView = new CDiscContentView(this.mContext); // 공시 상세보기 화면을 보여주는 위젯
        // This tag is the only link getItemView uses to find a page by position, since children
        // are inserted at index 0 and their order means nothing.
        itemView.setTag("" + position);

        /* 뷰페이저의 0번째 인덱스에 추가한다. */
        vp.addView(itemView, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 요청이 예약된 position일때만
        if (this.requestReserverPosition != -1 && this.requestReserverPosition == position && this.mEventListener != null) {
            // Only the reserved position loads on creation. Neighbouring pages built ahead stay
            // empty until they are selected or requested.
            doRequest(vp, position, this.mDataSource.get(position).discSeq);
        }
        return itemView; // 생성된 인스턴스 객체 리턴
    }

    /**
     * 조회한 공시 상세 데이터를 해당 position의 뷰에 세팅하고 캐시에 담는다.
     */
    public void setDiscContent(ViewPager viewPager, int position, String discType, String discSeq, String stockCode, CTR_ND04 data) {
        if (this.mDataSource == null) return;

        // The position must still index the same row as when the request was made; replacing the
        // data source in between would pair the content with another row.
        CTR_ND03.RowData dataSource = this.mDataSource.get(position);

        CDiscInfo cdi = new CDiscInfo();
        cdi.discType = discType;
        cdi.stockCode = stockCode;
        cdi.stockName = dataSource.stockName;
        cdi.discSeq = discSeq;
        cdi.discTransDate = dataSource.discTransDate;
        cdi.discTransTime = dataSource.discTransTime;
        cdi.discTitle = dataSource.discTitle;
        cdi.discData = data;

        CDiscContentView itemView = getItemView(viewPager, position);
        // 응답 전에 페이지가 제거되었을 수 있다.
        if (itemView != null) {
            itemView.setDiscContent(cdi); // Set disc data
        }
        // The content is cached even when the page is gone, so showing it again needs no request.
        this.mDiscInfo.put(discSeq, new SoftReference<CDiscInfo>(cdi));
    }
}
