/*
 * Renders one disclosure page: the title, the formatted date, the body in a web view, and a scrap
 * button that saves or removes the disclosure in the local scrap database. The layout is inflated
 * on first attach. setDiscContent must follow before the button does anything, because it supplies
 * the type, sequence and stock code that the button checks for null. Every scrap lookup, insert
 * and removal uses the account, the converted scrap type, the stock code as scrapStockCode gives
 * it, and the sequence. After each change the button drawable is switched to match the stored
 * state.
 */
package common.UI.Component.Disc;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import common.Data.db.StockDatabase;
import common.UI.Component.CCustomDialog;
import common.UI.Component.CWebView;
import common.UI.Component.Content.CBaseView;
import common.UI.Component.News.CNewsUtil;
import common.UI.Component.News.CStockScrapInfo;
import common.UI.R;
import common.util.Logger;
import common.util.ToastUtils;
import common.util.UrlUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 공시 상세보기 화면
 * 컨텐츠를 보여야 하는 화면
 * */
public class CDiscContentView extends CBaseView {
    private static final String TAG = CDiscContentView.class.getSimpleName();

    private TextView mTitleTextView;
    private TextView mDateTextView;
    private CWebView mContentTextView;
    private Button mScrapButtn;
    /**
     * Kept from the constructor and used for the dialog and the drawables, while toasts and the
     * database use getContext().
     */
    private Context mContext;

    private String mDiscType;
    private String mDiscSeq;
    private String mStockCode;

    public CDiscContentView(Context context) {
        super(context);
        this.mContext = context;
    }

    public CDiscContentView(Context context, Bundle initData) {
        super(context, initData);
        this.mContext = context;
    }

    public CDiscContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    /** 스크랩 기능을 처리 하는 메소드 */
    private void checkScrapProcess() {
        // One database handle covers the lookup and the insert. The finally block closes it on
        // every path, including the dialog path, before the user has answered.
        StockDatabase stockDB = new StockDatabase(getContext());
        final String account = CNewsUtil.getCurrentAccount();  // 현재 어카운트 데이터
        try {
            stockDB.open();
            // The lookup key is the account, the converted scrap DB type, the stored stock code and
            // the sequence; removal uses the same key.
            final boolean result = stockDB.existScrap(account, CDiscDataManager.convertDiscTypeToScrapDbType(mDiscType), scrapStockCode(), mDiscSeq);
            if (result) { // 스크랩 되어 있으면
                // Already scrapped: removal waits for the user's confirmation, and the cancel
                // button does nothing.
                CCustomDialog dialog = new CCustomDialog(mContext);
                dialog.setTitle("스크랩 해제 확인");
                dialog.setMessage("해당 스크랩을 해제하시겠습니까?");
                dialog.setPositiveButton("해제", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        // A fresh handle is opened here because the outer one is already closed by
                        // checkScrapProcess's finally block before this click can arrive.
                        StockDatabase stockDB = new StockDatabase(getContext());
                        try {
                            stockDB.open();
                            stockDB.removeScrap(account, CDiscDataManager.convertDiscTypeToScrapDbType(mDiscType), scrapStockCode(), mDiscSeq);
                            // After removal the button shows the not-scrapped drawable, the same
                            // one setDiscContent shows when no scrap exists.
                            scrabEnabled();
                            ToastUtils.showToastWithDuration(getContext().getApplicationContext(),
                                    getContext().getString(R.string.discscrap_remove), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            // Any failure in open or removeScrap shows a removal-failed toast, and
                            // the button keeps the scrapped drawable.
                            ToastUtils.showToastWithDuration(getContext().getApplicationContext(),
                                    getContext().getString(R.string.discscrap_remove_failed), Toast.LENGTH_SHORT).show();
                        } finally {
                            stockDB.close2();
                        }
                    }
                });
                dialog.setNegativeButton("취소", null);
                dialog.show();
            } else {
                /* 공시 스크랩 정보 등록 처리 */
                CStockScrapInfo scrapInfo = new CStockScrapInfo();
                scrapInfo.account = account; // 사용자 계좌
                // mDiscType is not null here, because the click handler rejects null values before
                // calling this method.
                if (mDiscType.equals(CDiscDataManager.DISC_TYPE_STOCK)) {
                    // MY투자 구분 코드로 저장(변하면 안돼는 코드값)
                    scrapInfo.stockcode = mStockCode;
                } else {
                    // Both non-stock branches store "-1" as the stock code.
                    if (mDiscType.equals(CDiscDataManager.DISC_TYPE_ALL)) {
                        scrapInfo.stockcode = "-1";
                    } else {
                        scrapInfo.stockcode = "-1";
                    }
                }
                // Stored under the same disclosure scrap type (1 all, 3 stock) that existScrap
                // and removeScrap look up.
                scrapInfo.type = CDiscDataManager.convertDiscTypeToScrapDbType(mDiscType);

                // A fourteen-digit timestamp, year through seconds, taken from the device clock.
                scrapInfo.date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA).format(new Date()); // 현재 날자
                scrapInfo.extratype = 0;
                scrapInfo.source = mDiscSeq;
                scrapInfo.tag = "";
                // The title is read back from the text view, so it is whatever setDiscContent last
                // displayed.
                scrapInfo.title = mTitleTextView.getText().toString();

                stockDB.addScrap(scrapInfo);
                scrabDisabled();
                ToastUtils.showToastWithDuration(getContext().getApplicationContext(),
                        getContext().getString(R.string.newsscrap_add), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Errors from opening the database, the lookup or the insert end up here with a
            // generic toast. The removal path reports its own errors inside the dialog.
            Logger.warn(TAG, "스크랩 오류발생", e);
            ToastUtils.showToastWithDuration(getContext().getApplicationContext(),
                    getContext().getString(R.string.newsscrap_error), Toast.LENGTH_SHORT).show();
        } finally {
            stockDB.close2();
        }
    }

    /**
     * The drawable for a disclosure that is already scrapped; setDiscContent and the add path both
     * use it that way.
     */
    private void scrabDisabled() {
        mScrapButtn.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.int_btn_nclip));
    }

    private void scrabEnabled() {
        mScrapButtn.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.int_btn_clip));
    }

    /**
     * Stock code as stored with a scrap: the real code for stock disclosures, "-1" otherwise.
     */
    private String scrapStockCode() {
        return CDiscDataManager.DISC_TYPE_STOCK.equals(mDiscType) ? mStockCode : "-1";
    }

    @Override
    protected void onFirstAttachedToWindow() {
        super.onFirstAttachedToWindow();

        // Cleared on attach, so the scrap button refuses to act until setDiscContent supplies the
        // disclosure.
        mDiscType = null;
        mDiscSeq = null;
        mStockCode = null;

        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ui_common_disc_content, this, true);

        /* 컨텐츠 타이틀 */
        mTitleTextView = (TextView) findViewById(R.id.ui_common_detail_title);
        mTitleTextView.setVerticalScrollBarEnabled(true);
        // ScrollingMovementMethod lets a long title scroll inside its text view.
        mTitleTextView.setMovementMethod(new ScrollingMovementMethod());

        /* 컨텐츠 날짜 */
        mDateTextView = (TextView) findViewById(R.id.ui_common_detail_date);

        /* 컨텐츠 메시지 */
        mContentTextView = (CWebView) findViewById(R.id.ui_common_detail_content);

        /* 스크랩 액션 버튼 */
        mScrapButtn = (Button) findViewById(R.id.ui_common_detail_scrap);

        mScrapButtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // If any field from setDiscContent is missing, the scrap action is blocked and a
                // failure toast is shown instead.
                if (mDiscType == null || mDiscSeq == null || mStockCode == null) {
                    ToastUtils.showToastWithDuration(getContext().getApplicationContext(), "공시 공유에 실패하였습니다.", Toast.LENGTH_SHORT).show();
                    Logger.error(TAG, "공시 공유가 null값 참조로 실패함");
                } else {
                    checkScrapProcess();
                }
            }
        });
    }

/*========================== public method =============================*/

    /**
     * 공시 상세 정보를 화면에 세팅 합니다.
     *
     * @param cdi 공시 상세 정보
     */
    public void setDiscContent(CDiscContentViewPagerAdapter.CDiscInfo cdi) {
        // The views used below are created in onFirstAttachedToWindow, so this method must only be
        // called after the page is attached.
        this.mDiscType = cdi.discType;
        this.mDiscSeq = cdi.discSeq;
        this.mStockCode = cdi.stockCode;

        mTitleTextView.setText(cdi.discTitle);
        // The date and time strings are joined before CNewsUtil.convertDateString formats them.
        mDateTextView.setText(CNewsUtil.convertDateString(cdi.discTransDate + cdi.discTransTime));

        String message = cdi.discData.discContent;
        String mimeType = "text/plain";
        // Both angle brackets anywhere in the text switch the body to HTML, with newlines turned
        // into br tags. For example, "a < b > c" also counts as HTML, while text with only one of
        // the brackets stays plain.
        if (message.indexOf("<") != -1 && message.indexOf(">") != -1) {
            mimeType = "text/html";
            message = UrlUtil.convertNewlinesToBr(message);
        }
        mContentTextView.loadDataWithBaseURL("tstock_disc", message, mimeType, "UTF-8", null);

        /* 스크랩 되어 있는지 여부를 판다한다.  */
        StockDatabase stockDB = new StockDatabase(getContext());
        try {
            stockDB.open();
            // The first drawable reflects the stored scrap state. If the database throws, the
            // exception is swallowed and the button keeps its current drawable.
            final boolean result = stockDB.existScrap(CNewsUtil.getCurrentAccount(),
                    CDiscDataManager.convertDiscTypeToScrapDbType(mDiscType), scrapStockCode(), mDiscSeq);
            if (result) {
                scrabDisabled();
            } else {
                scrabEnabled();
            }
        } catch (Exception e) {
        } finally {
            stockDB.close2();
        }
    }
}
