/*
 * Builds a screen for editing the user's holdings: it loads them from the server, lets the user
 * check rows and delete them, opens a picker dialog to set a price and volume for one holding, and
 * saves the edited holdings. Each server call runs in a BackgroundTask. Its run method opens a
 * connection, sends one or more requests and closes it, and its view method then updates the UI.
 * The progress indicator doubles as a guard, so a new call is refused while one is running.
 * mHoldingList is the shared row store: getData refills it, the dialog changes its entries in
 * place, and saveHolding sends the edited ones.
 */
package common.UI.My.Portfolio;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import common.Data.CEventInfo;
import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_MY21;
import common.Data.Network.Res.CTR_MY25;
import common.UI.Component.CCustomDialog;
import common.UI.Component.CVerticalListView;
import common.UI.Component.Content.CBaseView;
import common.UI.Component.IScrollChangedListener;
import common.UI.R;
import common.UI.Search.CEventDataManager;
import common.network.ConnectionContext;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.util.DialogHelper;
import common.util.ViewUtil;
import common.util.DataUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CMyPortfolioEditMain extends CBaseView
{
    private Context mContext;

    private TextView mSelectCountText;
    private CheckBox mSelectAllCheck;
    private ListView mListView;
    private CMyPortfolioEditAdapter mAdapter;
    private View mNoDataLayout;
    private TextView mNoDataText;
    private Button mRemoveButton;
    private Button mCompleteButton;

    /**
     * Set when an input dialog opens, so the first selection reported by the volume list only
     * updates its selector label and leaves the volume field as it is. That first report clears
     * it.
     */
    private boolean ignoreShowInputDialoFirstScrollChangel;
    /**
     * Offset from the first visible row of a picker list to the row treated as selected, matching
     * the three blank rows padded at each end. applyChangeView sets 1 on short screens and 3
     * otherwise, and 3 holds until the first dialog exists.
     */
    private int mAddCount = 3;
    /**
     * Backing rows for the edit adapter; cleared and refilled by each load and changed in place by
     * the input dialog's confirm button.
     */
    private List<CMyPortfolioHoldingInfo> mHoldingList = new ArrayList<CMyPortfolioHoldingInfo>();

    public CMyPortfolioEditMain(Context context, Bundle bundle)
    {
        super(context, bundle);
        mContext = context;
    }

    public CMyPortfolioEditMain(Context context)
    {
        super(context);
        mContext = context;
    }

    public CMyPortfolioEditMain(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
    }

    @Override
    public boolean onLayoutActivityResult(int requestCode, int resultCode, Intent data)
    {
        return super.onLayoutActivityResult(requestCode, resultCode, data);
    }

    /**
     * Building the view waits for the first attach, and initView ends by starting the first load,
     * so data is requested once per view instance.
     */
    @Override
    protected void onFirstAttachedToWindow()
    {
        super.onFirstAttachedToWindow();
        this.initView();
    }

    @Override
    public void pushPacketData(CPacketData packetData)
    {

    }

    /**
     * Only a changed layout reapplies the dialog sizing; applyChangeView does nothing until an
     * input dialog has set mDialogFrameLayout.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        if(changed == true)
        {
            applyChangeView();
        }
    }

    @Override
    public void onUpdateEventChanged(CEventInfo[] infos)
    {

    }

    /**
     * Sizes the picker frame from the screen height in dp and sets mAddCount to match. For
     * example, 1280 px at density 2.0 is 640 dp, so the frame gets 256.62 dp and mAddCount is 3.
     * At 960 px and density 2.0 (480 dp), it gets 109.98 dp and mAddCount 1.
     */
    private void applyChangeView()
    {
        if(mDialogFrameLayout != null)
        {
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

            int height;
            float realHeight = dm.heightPixels/dm.density;
            if(realHeight < 500)
            {
                height = (int)Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 109.98f, dm));
                mAddCount = 1;
            }
            else
            {
                height = (int)Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 256.62f, dm));
                mAddCount = 3;
            }

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            mDialogFrameLayout.setLayoutParams(param);
        }
    }

    /**
     * Checking or unchecking select-all sets every row to that state. initView's select listener
     * detaches this listener while it syncs the box, so automatic syncing does not cause a mass
     * change.
     */
    private CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            if(mAdapter != null)
            {
                mAdapter.setAllChecked(isChecked);
            }
        }
    };

    /**
     * Shows the list when the adapter has rows and the empty layout otherwise. The message is
     * always written but is visible only in the empty case, which lets getData use it first as a
     * loading label and then as a no-data label.
     */
    private void updateEmptyView(String msg)
    {
        if(mAdapter != null && mAdapter.getCount() != 0)
        {
            mListView.setVisibility(VISIBLE);
            mNoDataLayout.setVisibility(GONE);
        }
        else
        {
            mListView.setVisibility(GONE);
            mNoDataLayout.setVisibility(VISIBLE);
        }
        mNoDataText.setText(msg);
    }

    /**
     * Each row's clickable view carries its list position as a tag, which is parsed back to an int
     * to open the input dialog for that row.
     */
    private View.OnClickListener mOnItemClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            int pos = DataUtils.parseInt(view.getTag().toString());
            getHoldingDetailInfo(pos);
        }
    };

    /**
     * Loads the holdings with an MY21 request sent without parameters. The progress check makes a
     * call a no-op while any request of this screen is running.
     */
    private void getData()
    {
        if(isShowProgress() == true)
            return;

        this.updateEmptyView(mContext.getString(R.string.pull_to_refresh_emptytitle_dataquery));
        showProgress();

        final BackgroundTask.Task task = new BackgroundTask.Task()
        {
            @Override
            public Object run()
            {
                ConnectionContext connectionContext = ConnectionManager.getInstance().getConnection();
                // The connection is opened inside the try, so the finally block closes it whether
                // the request succeeds or throws; the exception is rethrown for BackgroundTask to
                // report.
                try
                {
                    connectionContext.open();
                    return connectionContext.sendRequest("MY21", null).getPacketBody();
                }
                catch(Exception ex)
                {
                    throw ex;
                }
                finally
                {
                    connectionContext.close();
                }
            }

            @Override
            public void view(BackgroundTask.TaskResult result)
            {
                // The list is cleared before the result is checked, so a failed load leaves the
                // screen empty rather than showing old rows; the adapter is notified in both
                // branches.
                super.view(result);

                hideProgress();
                mHoldingList.clear();

                if(result.code == 0 && result.data != null)
                {
                    CTR_MY21 recvTr = (CTR_MY21) result.data;
                    // Copies the first listCnt entries of rowList into new holding objects.
                    for(int i=0; i<recvTr.listCnt; i++)
                    {
                        CTR_MY21.RowData tmpData = recvTr.rowList.get(i);
                        CMyPortfolioHoldingInfo holding = new CMyPortfolioHoldingInfo();
                        holding.code = tmpData.code;
                        holding.name = tmpData.name;
                        holding.bidPrice = tmpData.flag;
                        holding.bidVolume = tmpData.timestamp;
                        mHoldingList.add(holding);
                    }
                    mAdapter.notifyDataSetChanged();
                }
                else
                {
                    mAdapter.notifyDataSetChanged();
                    DialogHelper.showAlert(mContext, result.message, 0);
                }

                // Runs after either branch, so the no-data text replaces the loading text; it
                // shows only if the list ended up empty.
                updateEmptyView(mContext.getString(R.string.pull_to_refresh_emptytitle_nodata));
            }
        };

        new BackgroundTask().execute(task);
    }

    /**
     * Requests order data for the clicked holding with an MY25 request and opens the input dialog
     * with the response. The edited flag is set here, before the request and the dialog, and
     * nothing in this class clears it afterwards.
     */
    private void getHoldingDetailInfo(int pos)
    {
        if(isShowProgress() == true)
            return;
        showProgress();

        final CMyPortfolioHoldingInfo holdingInfo = (CMyPortfolioHoldingInfo) mListView.getItemAtPosition(pos);
        holdingInfo.isEdited = true;

        final BackgroundTask.Task task = new BackgroundTask.Task()
        {
            // Volume step for the dialog's volume list. run writes it on the background thread and
            // view reads it afterwards; it defaults to 1.
            private int mTradeUnit = 1;

            @Override
            public Object run()
            {
                ConnectionContext connectionContext = ConnectionManager.getInstance().getConnection();
                try
                {
                    CEventInfo info = CEventDataManager.getEventInfo(mContext, new CEventInfo(holdingInfo.code, ""));
                    // Clamps the looked-up trade unit to at least 1, so a zero or negative unit
                    // still gives a volume list of 1, 2, 3 and so on.
                    mTradeUnit = info.tradeUnit < 1 ? 1 : info.tradeUnit;

                    connectionContext.open();
                    return connectionContext.sendRequest("MY25", new String[]{holdingInfo.code}).getPacketBody();
                }
                catch(Exception ex)
                {
                    throw ex;
                }
                finally
                {
                    connectionContext.close();
                }
            }

            @Override
            public void view(BackgroundTask.TaskResult result)
            {
                super.view(result);
                hideProgress();

                if(result.code == 0 && result.data != null)
                {
                    CTR_MY25 recvTr = (CTR_MY25) result.data;
                    showInputDialog(recvTr, holdingInfo, mTradeUnit);
                }
                else
                {
                    DialogHelper.showAlert(mContext, result.message, 0);
                }
            }
        };

        new BackgroundTask().execute(task);
    }

    /**
     * Builds and shows the price and volume picker. Each picker is a vertical list padded with
     * three blank rows at both ends, so the first and last real values can scroll to the selector
     * row mAddCount below the top. Scrolling a list copies the value at that row into the matching
     * edit field, and typed text is reformatted as a whole number. Confirm writes the parsed
     * values into holdingInfo only when both are positive.
     */
    private void showInputDialog(final CTR_MY25 data, final CMyPortfolioHoldingInfo holdingInfo, int tradeUnit)
    {
        ignoreShowInputDialoFirstScrollChangel = true;
        View view = LayoutInflater.from(mContext).inflate(R.layout.ui_my_portfolio_holding_input_view, null);
        final EditText priceEdit = (EditText) view.findViewById(R.id.price_edit);
        final EditText volumeEdit = (EditText) view.findViewById(R.id.volume_edit);
        TextView upperPriceText = (TextView) view.findViewById(R.id.upper_price_text);
        TextView lowerPriceText = (TextView) view.findViewById(R.id.lower_price_text);
        final TextView selPriceText = (TextView) view.findViewById(R.id.selector_price_text);
        final TextView selVolumeText = (TextView) view.findViewById(R.id.selector_volume_text);
        final CVerticalListView priceListView = (CVerticalListView) view.findViewById(R.id.price_list_view);
        final CVerticalListView volumeListView = (CVerticalListView) view.findViewById(R.id.volume_list_view);
        // The frame is assigned before applyChangeView, so mAddCount is set for this screen before
        // the list selections below depend on it.
        mDialogFrameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);
        applyChangeView();

        // One tiled dashed-line drawable is shared as the divider of both lists.
        Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.int_list_bg_dashline);
        BitmapDrawable bgDrawable = new BitmapDrawable(mContext.getResources(), bmp);
        bgDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        priceListView.setDivider(bgDrawable);
        volumeListView.setDivider(bgDrawable);

        priceListView.setScrollChangedListener(new IScrollChangedListener()
        {
            // Both start at -1, so the first scroll report is never taken for a repeat.
            private int oldT = -1;
            private int oldPosition = -1;
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt)
            {
                // Skips reports with an unchanged offset, and also offsets that still land on the
                // same row, so the field is rewritten only when the selected row changes. For
                // example, with mAddCount 3, a first visible position of 4 selects item 7.
                if(t == oldT)
                    return;

                int position = priceListView.getFirstVisiblePosition(t) + mAddCount;
                if(position == oldPosition)
                    return;

                String selPrice = (String) priceListView.getItemAtPosition(position);
                selPriceText.setText(selPrice);
                priceEdit.setText(selPrice);
                priceEdit.setSelection(priceEdit.length());
                oldT = t;
                oldPosition = position;
            }
        });

        volumeListView.setScrollChangedListener(new IScrollChangedListener()
        {
            private int oldT = -1;
            private int oldPosition = -1;
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt)
            {
                // Same deduplication as the price list; the selected volume always reaches the
                // label, but reaches the edit field only once the open-dialog flag is cleared.
                if(t == oldT)
                    return;

                int position = volumeListView.getFirstVisiblePosition(t) + mAddCount;
                if(position == oldPosition)
                    return;

                String selVolume = (String) volumeListView.getItemAtPosition(position);
                selVolumeText.setText(selVolume);
                // The first report after the dialog opens only consumes the flag, so the blank
                // volume set further down stays until a later report or typing.
                if(ignoreShowInputDialoFirstScrollChangel == true)
                {
                    ignoreShowInputDialoFirstScrollChangel = false;
                }
                else
                {
                    volumeEdit.setText(selVolume);
                    volumeEdit.setSelection(volumeEdit.length());
                }
                oldT = t;
                oldPosition = position;
            }
        });

        priceEdit.addTextChangedListener(new TextWatcher()
        {
            private String oldStr;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            // Reformats every non-empty change through formatWholeNumber and moves the caret to
            // the end. The listener removes itself around setText so its own rewrite does not
            // re-enter it, and oldStr lets text equal to the last formatted string pass without
            // another rewrite.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                int length = s.length();
                if(length == 0)
                    return;

                String str = s.toString();
                if(str.equals(oldStr) == true)
                    return;

                this.oldStr = ViewUtil.formatWholeNumber(str);
                priceEdit.removeTextChangedListener(this);
                priceEdit.setText(this.oldStr);
                priceEdit.setSelection(priceEdit.length());
                priceEdit.addTextChangedListener(this);
            }

            @Override
            public void afterTextChanged(Editable editable)
            {

            }
        });

        volumeEdit.addTextChangedListener(new TextWatcher()
        {
            private String oldStr;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            // Same reformatting rules as the price field.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                int length = s.length();
                if(length == 0)
                    return;

                String str = s.toString();
                if(str.equals(oldStr) == true)
                    return;

                this.oldStr = ViewUtil.formatWholeNumber(str);
                volumeEdit.removeTextChangedListener(this);
                volumeEdit.setText(this.oldStr);
                volumeEdit.setSelection(volumeEdit.length());
                volumeEdit.addTextChangedListener(this);
            }

            @Override
            public void afterTextChanged(Editable editable)
            {

            }
        });

        // The limit labels show the upper and lower prices formatted; tapping them selects a
        // matching row further down.
        upperPriceText.setText(ViewUtil.formatWholeNumber(""+data.upperPrice));
        lowerPriceText.setText(ViewUtil.formatWholeNumber(""+data.lowerPrice));

        // Builds one price column from the ask rows, reversed in place so the response's own list
        // is reordered, followed by the bid rows. A null list is skipped.
        List<CTR_MY25.RowData> rowList = new ArrayList<CTR_MY25.RowData>();
        if(data.askRowList != null)
        {
            Collections.reverse(data.askRowList);
            rowList.addAll(data.askRowList);
        }
        if(data.bidRowList != null)
        {
            rowList.addAll(data.bidRowList);
        }

        // Three blanks, one formatted value per row, then three blanks. For example, 10 rows give
        // 16 items, with the real values at indices 3 to 12.
        String[] priceItems = new String[6 + rowList.size()];
        int index = 0;
        for(int i=0; i<3; i++)
            priceItems[index++] = "";
        for(int i=0; i<rowList.size(); i++)
        {
            priceItems[index++] = ViewUtil.formatWholeNumber(""+rowList.get(i).quantity);
        }
        for(int i=0; i<3; i++)
            priceItems[index++] = "";

        // Volume choices are the first 100 multiples of the trade unit between the same
        // three-blank padding, so index k holds (k - 2) times the unit for k from 3 to 102. With a
        // unit of 10, index 3 is "10" and index 102 is "1000".
        String[] volumeItems = new String[6+100];
        index = 0;
        for(int i=0; i<3; i++)
            volumeItems[index++] = "";
        for(int i=0; i<100; i++)
        {
            volumeItems[index++] = "" + (i+1) * tradeUnit;
        }
        for(int i=0; i<3; i++)
            volumeItems[index++] = "";

        ArrayAdapter priceAdapter = new ArrayAdapter(mContext, R.layout.ui_my_portfolio_holding_input_price_list_row, R.id.row1_text, priceItems);
        priceListView.setAdapter(priceAdapter);
        // Always true, since the padding alone gives six items. The start row defaults to near the
        // middle and is replaced by the last row whose value equals the current price. Example: 10
        // rows give halfPos 5, reduced to 4. A match at index 6 gives pos 9 after adding the
        // padding, and setSelection(9 - mAddCount) puts item 9 on the selector row. With no rows,
        // pos is 3, a blank item, so the price field starts empty.
        if(priceAdapter.getCount() > 0)
        {
            int pos;
            int halfPos = rowList.size()/2;
            if(halfPos > 1)
                halfPos -= 1;
            pos = halfPos;

            for(int i=0; i<rowList.size(); i++)
            {
                CTR_MY25.RowData rowData = rowList.get(i);
                if(data.currPrice == rowData.quantity)
                {
                    pos = i;
                }
            }

            pos += 3;
            priceEdit.setText((String) priceListView.getItemAtPosition(pos));
            priceEdit.setSelection(priceEdit.length());
            priceListView.setSelection(pos - mAddCount);
        }

        ArrayAdapter volumeAdapter = new ArrayAdapter(mContext, R.layout.ui_my_portfolio_holding_input_volume_list_row, R.id.row1_text, volumeItems);
        volumeListView.setAdapter(volumeAdapter);
        // Also always true. The count is 106, so halfPos is 53, reduced to 52, and the selector
        // lands on item 52, which is 50 times the trade unit. The edit field is still left blank.
        if(volumeAdapter.getCount() > 0)
        {
            int pos;
            int halfPos = volumeAdapter.getCount()/2;
            if(halfPos > 1)
                halfPos -= 1;
            pos = halfPos;

            volumeEdit.setText("");
            volumeEdit.setSelection(volumeEdit.length());
            if(pos>mAddCount)
            {
                volumeListView.setSelection(pos - mAddCount);
            }
            else
            {
                volumeListView.setSelection(pos);
            }
        }

        // Copies the label text into the price field. If a row holds exactly the upper price, it
        // then selects the last such row and replaces the text with that row's item.
        upperPriceText.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                priceEdit.setText(((TextView)view).getText());
                int pos = -1;
                for(int i=0; i<rowList.size(); i++)
                {
                    CTR_MY25.RowData rowData = rowList.get(i);
                    if(data.upperPrice == rowData.quantity)
                    {
                        pos = i;
                    }
                }

                if(pos != -1)
                {
                    pos += 3;
                    String selPrice = (String) priceListView.getItemAtPosition(pos);
                    priceEdit.setText(selPrice);
                    priceEdit.setSelection(priceEdit.length());
                    priceListView.setSelection(pos - mAddCount);
                }
            }
        });

        // Works like the upper label, matching the lower price.
        lowerPriceText.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                priceEdit.setText(((TextView)view).getText());
                int pos = -1;
                for(int i=0; i<rowList.size(); i++)
                {
                    CTR_MY25.RowData rowData = rowList.get(i);
                    if(data.lowerPrice == rowData.quantity)
                    {
                        pos = i;
                    }
                }

                if(pos != -1)
                {
                    pos += 3;
                    String selPrice = (String) priceListView.getItemAtPosition(pos);
                    priceEdit.setText(selPrice);
                    priceEdit.setSelection(priceEdit.length());
                    priceListView.setSelection(pos - mAddCount);
                }
            }
        });

        final CCustomDialog dialog = new CCustomDialog(mContext);
        dialog.setContentView(view);
        dialog.show();

        Button confirmButton = (Button) view.findViewById(R.id.confirm_btn);
        confirmButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // With valid input the holding is updated in place and the list redrawn; nothing
                // is sent until saveHolding runs. With invalid input checkInput has already shown
                // an alert and the dialog stays open.
                if(checkInput(priceEdit, volumeEdit) == true)
                {
                    holdingInfo.bidPrice = DataUtils.parseLong(priceEdit.getText().toString());
                    holdingInfo.bidVolume = DataUtils.parseLong(volumeEdit.getText().toString());
                    mAdapter.notifyDataSetChanged();
                    dialog.dismiss();
                }
            }
        });

        Button cancelButton = (Button) view.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });
    }

    /**
     * Checks the price first and the volume only when the price is positive, so at most one alert
     * appears, for the first missing value. Text that DataUtils.parseLong turns into zero or less
     * counts as missing.
     */
    private boolean checkInput(EditText priceEdit, EditText volumeEdit)
    {
        boolean success = true;
        String errMsg = "";

        long price = DataUtils.parseLong(priceEdit.getText().toString());
        if(price <= 0)
        {
            errMsg = "가격을 입력하세요.";
            success = false;
        }
        else
        {
            long volume = DataUtils.parseLong(volumeEdit.getText().toString());
            if(volume <= 0)
            {
                errMsg = "수량을 입력하세요.";
                success = false;
            }
        }

        if(success == false)
        {
            DialogHelper.showAlert(mContext, errMsg, 0);
        }

        return success;
    }

    /**
     * Picker frame of the most recent input dialog, null until the first dialog opens;
     * applyChangeView resizes it.
     */
    FrameLayout mDialogFrameLayout = null;

    /**
     * UI 초기화
     */
    private void initView()
    {
        // Inflates the edit layout into this view; the lookups below all find children of that
        // inflated layout.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.ui_my_portfolio_list_edit_layout, null, false);
        this.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        mSelectCountText = (TextView) this.findViewById(R.id.select_count_text);
        mSelectAllCheck = (CheckBox) this.findViewById(R.id.select_all_check);
        mListView = (ListView) this.findViewById(R.id.list_view);
        mNoDataLayout = this.findViewById(R.id.no_data_layout);
        mNoDataText = (TextView) this.findViewById(R.id.no_data_text);
        mRemoveButton = (Button) this.findViewById(R.id.remove_btn);
        mCompleteButton = (Button) this.findViewById(R.id.complete_btn);

        // Hidden until the first updateEmptyView call, which getData makes at the end of this
        // method.
        mNoDataLayout.setVisibility(GONE);

        mSelectAllCheck.setOnCheckedChangeListener(mCheckedChangeListener);
        mRemoveButton.setOnClickListener(mOnClickListener);
        mCompleteButton.setOnClickListener(mOnClickListener);

        // The adapter is handed mHoldingList, which getData refills before notifying it.
        mAdapter = new CMyPortfolioEditAdapter(mContext, mHoldingList);
        mAdapter.setOnSelectChangedListener(new CMyPortfolioEditAdapter.OnSelectChangedListener()
        {
            // Shows the selected count and keeps select-all in step: it is checked only when at
            // least one row exists and every row is selected. For example, 3 rows with 2 selected
            // give false, so a checked box is unchecked without clearing the other rows, because
            // mCheckedChangeListener is detached during setChecked.
            @Override
            public void onChanged(int selCnt)
            {
                mSelectCountText.setText(""+selCnt);

                boolean isAllCheck = (selCnt > 0 && selCnt == mAdapter.getCount()) ? true : false;
                if(isAllCheck != mSelectAllCheck.isChecked())
                {
                    mSelectAllCheck.setOnCheckedChangeListener(null);
                    mSelectAllCheck.setChecked(isAllCheck);
                    mSelectAllCheck.setOnCheckedChangeListener(mCheckedChangeListener);
                }
            }
        });
        mAdapter.setOnClickListener(mOnItemClickListener);
        mListView.setAdapter(mAdapter);

        this.getData();
    }

    /**
     * Handles both the remove and complete buttons, which are told apart by view id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            int id = view.getId();
            if(id == R.id.remove_btn)
            {
                // Codes of the checked rows; an empty list shows an alert and stops before the
                // confirmation prompt.
                final List<String> checkedList = mAdapter.getCodeList(true);
                if(checkedList.size() == 0)
                {
                    DialogHelper.showAlert(mContext, "선택된 종목이 없습니다.", 0);
                    return;
                }
                // Removal runs only if the user confirms the prompt.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        removeHolding(checkedList);
                    }
                };
                DialogHelper.showAlert(mContext, "선택한 보유종목을 삭제 하시겠습니까?", 1, listener, null);
            }
            else if(id == R.id.complete_btn)
            {
                saveHolding();
            }
        }
    };

    /**
     * Deletes the given codes with one MY24 request whose data is the count, left-padded to two
     * characters, followed by each code; two codes make three strings. The response body is not
     * read. On success the list reloads, and hideProgress runs first so that getData's progress
     * guard lets the reload through.
     */
    private void removeHolding(final List<String> codeList)
    {
        if(isShowProgress() == true)
            return;
        showProgress();

        final BackgroundTask.Task task = new BackgroundTask.Task()
        {
            @Override
            public Object run()
            {
                ConnectionContext connectionContext = ConnectionManager.getInstance().getConnection();
                try
                {
                    connectionContext.open();

                    String[] data = new String[1 + codeList.size()];
                    data[0] = DataUtils.padLeft(""+codeList.size(), 2);
                    for(int i=0, size = codeList.size(); i<size; i++)
                        data[1 + i] = codeList.get(i);
                    connectionContext.sendRequest("MY24", data);
                }
                catch(Exception ex)
                {
                    throw ex;
                }
                finally
                {
                    connectionContext.close();
                }

                return null;
            }

            @Override
            public void view(BackgroundTask.TaskResult result)
            {
                super.view(result);
                hideProgress();

                if(result.code == 0)
                {
                    getData();
                }
                else
                {
                    DialogHelper.showAlert(mContext, result.message, 0);
                }
            }
        };

        new BackgroundTask().execute(task);
    }

    /**
     * Sends one MY23 request per edited holding with its code, bid price and bid volume, all over
     * one connection opened once. A failing request is rethrown, so later holdings are not sent
     * and the screen stays open with an alert.
     */
    private void saveHolding()
    {
        final List<CMyPortfolioHoldingInfo> editedList = mAdapter.getEditedList();

        if(isShowProgress() == true)
            return;

        showProgress();

        final BackgroundTask.Task task = new BackgroundTask.Task()
        {
            @Override
            public Object run()
            {
                ConnectionContext connectionContext = ConnectionManager.getInstance().getConnection();
                try
                {
                    connectionContext.open();
                    for(int i=0, size = editedList.size(); i<size; i++)
                    {
                        CMyPortfolioHoldingInfo holding = editedList.get(i);
                        connectionContext.sendRequest("MY23", new String[]{holding.code, ""+holding.bidPrice, ""+holding.bidVolume});
                    }
                }
                catch(Exception ex)
                {
                    throw ex;
                }
                finally
                {
                    connectionContext.close();
                }

                return null;
            }

            @Override
            public void view(BackgroundTask.TaskResult result)
            {
                super.view(result);
                hideProgress();

                // Success casts mContext to Activity, so this view must be created with an
                // Activity context.
                if(result.code == 0)
                {
                    // 포트폴리오 화면이 목록을 다시 읽도록 결과를 알린다 (request 1052)
                    ((Activity) mContext).setResult(Activity.RESULT_OK);
                    ((Activity) mContext).finish();
                }
                else
                {
                    DialogHelper.showAlert(mContext, result.message, 0);
                }
            }
        };

        new BackgroundTask().execute(task);
    }
}
