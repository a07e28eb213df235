/*
 * Shows a branch search screen for one firm: a ViewFlipper holding a search page (text field,
 * radius seek bar and two buttons) and a list page of matching branches. On first attach, initView
 * builds and wires the views, then getData fills the shared CFindBranchInfoList singleton on a
 * background task, using the firm code taken from the Bundle. A name search hides the keyboard,
 * filters that singleton into a new list adapter and flips to the list page. Tapping a row, or the
 * location button, starts CBranchMapActivity with either the branch fields or the chosen radius as
 * extras. Back on the list page flips back instead of leaving.
 */
package common.UI.Map;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import common.UI.Component.Content.CBaseView;
import common.UI.R;
import common.network.BackgroundTask;
import common.util.DialogHelper;
import common.util.DisplayUtil;
import common.util.Logger;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

//
// Main Branch Search Component including map
//
public class CBranchSearchMain extends CBaseView {
	protected static final String TAG = CBranchSearchMain.class.getSimpleName();
	protected Context			mContext;
	private ViewFlipper 		mViewFlipper;
	private ListView			mListView;
	private TextView 			mTitleName;
	private EditText            mSearchEdit;
	private SeekBar				mRadiusSeekBar;
	private TextView 			mRadiusTextView;
	/**
	 * Left and right edges last computed for the radius label; the touch listener sets them on
	 * every touch of the seek bar and passes them straight to layout().
	 */
	private int					mStopLeft;
	private int					mStopRight;
	/**
	 * Firm code read from the Bundle, which picks the branch source in addBranches; it stays null
	 * when either of the other constructors is used.
	 */
	private String				mStockFirmCode;
	private String				mStockFirmName;
	private CFindBranchListAdapter mAdapter;
	
	public CBranchSearchMain(Context context) {
		super(context);
		mContext = context;
	}
	
	/**
	 * Reads the firm code and name from the Bundle; a null Bundle leaves both null.
	 */
	public CBranchSearchMain(Context context, Bundle data) {
		super(context, data);
		mContext = context;
		
		if (data != null) {
			mStockFirmCode = data.getString("_intent_stock_firm_code");
			mStockFirmName = data.getString("_intent_stock_firm_name");
		}
	}
	
	public CBranchSearchMain(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	/**
	 * Runs a name search against whatever the singleton holds at this moment: the background load
	 * may still be running, so the result can be partial or empty. After rebuilding the list it
	 * flips pages.
	 */
	private void doSearch() {
		InputMethodManager imManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imManager.hideSoftInputFromWindow(mSearchEdit.getApplicationWindowToken(), 0);
		setItems(CFindBranchInfoList.getInstance(), mSearchEdit.getText().toString());
		
		viewFlip();
	}
	
	private void viewFlip() {
		mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_up_in));
		mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_up_out));
		
		// Toggles pages by the current child's tag: the page tagged "list" goes back and any other
		// page moves forward, so every child of the flipper needs a tag.
		if ("list".equals(mViewFlipper.getCurrentView().getTag().toString())) {
			mViewFlipper.showPrevious();
		} else {
			mViewFlipper.showNext();
		}
	}

	/**
	 * Starts the branch load at most once at a time: a visible progress indicator means a load is
	 * in flight, so the call returns. run() fills the singleton off the UI thread. view() then
	 * hides the progress and, on a non-zero result code, shows an alert with the result message.
	 */
	protected void getData() {
		if (isShowProgress()) {
			return;
		}
		
		showProgress();
		
		BackgroundTask.Task searchTask = new BackgroundTask.Task() {
			@Override
			public Object run() {
				CFindBranchInfoList.getInstance().addBranches(mContext, mStockFirmCode);
				return null;
			}
			
			@Override
			public void view(BackgroundTask.TaskResult result) {
				super.view(result);
				
				hideProgress();
				
				if (result.code != 0) {
					DialogHelper.showAlert(mContext, result.message, 0);
					return;
				}
			}
		};
		
		new BackgroundTask().execute(searchTask);
	}

	/**
	 * Inflates the layout and wires its listeners; it must run before any search, since doSearch,
	 * setItems and viewFlip all use the fields set here.
	 */
	protected void initView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.ui_order_map_main, null, false);
		addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		mViewFlipper = (ViewFlipper) view.findViewById(R.id.root_view_flipper);
		mTitleName = (TextView) view.findViewById(R.id.map_title_name);
		mTitleName.setText(mStockFirmName + " 지점안내");
		
		mSearchEdit = (EditText) view.findViewById(R.id.search_edit_text);
		mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false leaves the editor's default handling in place after the search.
				if(actionId == EditorInfo.IME_ACTION_SEARCH) {
					doSearch();
				}
				
				return false;
			}
		});
		
		mRadiusTextView = (TextView)view.findViewById(R.id.textview_findbranch_radius);
		mRadiusSeekBar = (SeekBar)view.findViewById(R.id.seekbar_findbranch_radius);
		mRadiusSeekBar.setOnTouchListener(new View.OnTouchListener() {
			// Updates the radius label and moves it to follow the finger, with its left edge at
			// the touch x minus 32 dp. Near the ends of the bar the label is pinned instead: with
			// progress 950, a 1080 px window and a 200 px label, it spans 880 to 1080. Returning
			// false lets the SeekBar still process the touch.
			public boolean onTouch(View v, MotionEvent event) {
				DecimalFormat dFormat = new DecimalFormat("#0.0");
				// Progress is in hundredths of a kilometre, so 250 formats as "2.5" with one
				// decimal.
				String progress = dFormat.format(mRadiusSeekBar.getProgress() / 100.f);
				int wText = mRadiusTextView.getMeasuredWidth();
				int hText = mRadiusTextView.getMeasuredHeight();
				int leftText = Math.round(event.getX()) - DisplayUtil.dipToPx(mContext, 32.0F);
				int topText = mRadiusTextView.getTop();
				int rightText = leftText + wText;
				int bottomText = topText + hText;
				
				// keep the radius label inside the screen at both ends of the bar
				if (mRadiusSeekBar.getProgress() > 900){
					int widthWindow = DisplayUtil.getDefaultWidth(mContext);
					mStopLeft = widthWindow - wText;					
					mStopRight = widthWindow;
				} else if (mRadiusSeekBar.getProgress() < 100){
					mStopLeft = 0;
					mStopRight = wText;
				} else {
					mStopLeft = leftText;
					mStopRight = rightText;
				}
				
				if (Logger.enabled) Logger.log(TAG, "radiusSeekBar : " +mRadiusSeekBar.getProgress());
				
				mRadiusTextView.setText("반경 " + progress + "km");
				mRadiusTextView.layout(mStopLeft, topText, mStopRight, bottomText);
				return false;
			}			
		});		
		mRadiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {		
				// Keeps the label text in step with every progress change, including changes not
				// made by touch; only the touch listener moves the label.
				mRadiusTextView.setText("반경 " + new DecimalFormat("#0.0").format(progress / 100.f) + "km");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekbar) {			
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekbar) {		
			}
			
		});
		
		((Button) view.findViewById(R.id.button_findbranch_byname)).setOnClickListener(mSearchClickListener);
		((Button) view.findViewById(R.id.button_findbranch_bylocation)).setOnClickListener(mSearchClickListener);
		
		// Find List 
		mListView = (ListView) view.findViewById(R.id.branch_listview);

		// Opens the map activity for the tapped branch, passing isSearchTypeName true together
		// with its name, address, phone and coordinates; the activity class is resolved by name
		// under the app's package.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CFindBranchInfo branchInfo = new CFindBranchInfo();
				branchInfo =(CFindBranchInfo)parent.getItemAtPosition(position);
				String packageName = mContext.getPackageName();
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(packageName, packageName + ".UI.Map.CBranchMapActivity"));
				intent.putExtra("isSearchTypeName",true); // 명칭검색 여부
				intent.putExtra("branchName",branchInfo.getName());  // 지점명칭
				intent.putExtra("branchAddress",branchInfo.getAddress()); // 지점주소
				intent.putExtra("branchPhoneNo",branchInfo.getPhoneNo()); // 지점 전화번호
				intent.putExtra("branchLatitude",branchInfo.getLatitude()); // 지점 위도
				intent.putExtra("branchLongitude",branchInfo.getLongitude()); //지점 경도
				mContext.startActivity(intent);
			}
		});
	}
	
	/**
	 * initView runs first so the views exist before a search can start. getData then loads in the
	 * background, and the list stays empty until the user searches.
	 */
	@Override
	protected void onFirstAttachedToWindow() {
		super.onFirstAttachedToWindow();
		initView();
		getData();
	}

	@Override
	public boolean onLayoutBackPressed() {
		if (mViewFlipper != null && "list".equals(mViewFlipper.getCurrentView().getTag().toString())) {
			mViewFlipper.showPrevious();
			return true;				
		}
		
		return false;
	}
	
	/**
	 * Builds a fresh adapter from items. A null or blank filter keeps every item; otherwise it
	 * keeps those whose name or address contains the filter. The source list is only read, never
	 * changed.
	 */
	public void setItems(List<CFindBranchInfo> items, String filter) {
		List<CFindBranchInfo> infos = new ArrayList<CFindBranchInfo>();
		
		if (filter == null || filter.trim().length() == 0) {
			infos.addAll(items);
		} else {
			// Pattern.quote makes regex symbols literal, so a query such as "1.2" matches only
			// that exact text.
			String hdQuery = ".*"+Pattern.quote(filter)+".*";
			for (CFindBranchInfo info : items) {
				if (info.getName().matches(hdQuery) || info.getAddress().matches(hdQuery))
					infos.add(info);
			}
		}
		
		mAdapter = new CFindBranchListAdapter(mContext, infos);
		mListView.setAdapter(mAdapter);
	}
	
	/**
	 * Shared by both search buttons. The by-name button runs doSearch. Any other view starts the
	 * map activity in radius mode, with outRadius set to progress / 100; for example, 300 gives
	 * 3.0 km.
	 */
	private View.OnClickListener mSearchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (R.id.button_findbranch_byname == v.getId()) {
				doSearch();
			}
			else {
				String packageName = mContext.getPackageName();
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(packageName, packageName + ".UI.Map.CBranchMapActivity"));
				intent.putExtra("isSearchTypeName",false); // 명칭검색 여부
				intent.putExtra("outRadius",mRadiusSeekBar.getProgress()/100.f);
				mContext.startActivity(intent);				
			}
		}
	};
}
