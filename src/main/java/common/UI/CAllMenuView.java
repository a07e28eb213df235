/*
 * Builds a full-screen menu overlay that lays out a menu tree as rows of group labels beside grids
 * of sub-menu buttons, four cells per line, and shows or hides it by moving its top margin inside
 * a FrameLayout parent. The grid is built once from the constructor through initView and
 * addMenuLayer, and showMenu rebuilds it when the current main-stock-firm check differs from the
 * flag recorded at the last build. mCurrMenuItemInfo holds the current selection, set by showMenu
 * or by a click, and the updateButton methods walk mButtonList, filled by makeSubMenuView, to
 * highlight one button and scroll it into view. Clicks pass the item's bundle to
 * CCommonActivity.doSelectMenu and then hide the menu, so the context must be a CCommonActivity.
 * The mIsAnimating flag drops any show or hide request made while a fade is still running.
 */
package common.UI;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import common.Data.CEventInfo;
import common.Data.DeviceInfoManager;
import common.UI.Component.CRippleButton;
import common.UI.Component.CTextView;
import common.UI.Component.Content.CBaseView;
import common.UI.Menu.CMenuBadgeManager;
import common.UI.Menu.CMenuDataManager;
import common.UI.Menu.CMenuItemInfo;
import common.UI.Order.CMainStockFirmManager;
import common.UI.Search.CTitleSearchResultLayout;
import common.util.DialogHelper;
import common.util.DisplayUtil;
import common.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The parent must give this view FrameLayout.LayoutParams, because showing, hiding and the
 * visibility checks all cast getLayoutParams to that type.
 */
public class CAllMenuView extends CBaseView {

    private final static String TAG = CAllMenuView.class.getSimpleName();
    private Context mContext;
    private ScrollView mScrollView;
    private LinearLayout mMainLayout;
    /**
     * Holds only the clickable, labelled sub-menu buttons from the latest build, so every entry's
     * tag is a CMenuItemInfo; it is cleared at the start of each rebuild.
     */
    private List<CRippleButton> mButtonList = new ArrayList<CRippleButton>();
    /**
     * Its subtree decides which buttons are highlighted; it is null during construction, so the
     * first build marks no cell as selected.
     */
    private CMenuItemInfo mCurrMenuItemInfo;
    /**
     * Set at the start of a show or hide and cleared when the fade ends (or at once for an
     * unanimated hide); requests made in between return without doing anything.
     */
    private boolean mIsAnimating = false;
    /**
     * Thickness in pixels of every separator line, recomputed in initView.
     */
    private int BORDER_SIZE = 1;
    /**
     * Screen height in pixels, used as the top margin that pushes the menu out of view; hideMenu
     * reads it again on each call.
     */
    private int CONTENT_HEIGHT;
    /**
     * The fade-in duration; initView replaces this default with the platform's long animation
     * time.
     */
    private long ANIM_TIME = 300;
    /**
     * Total pixel width of the label column or columns at the left of every row.
     */
    private int LEFT_MENU_WIDTH;
    
    /**
     * Each constructor stores the context before initView runs, because initView and everything it
     * calls read mContext.
     */
    public CAllMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }
    
    public CAllMenuView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public CAllMenuView(Context context, Bundle data) {
        super(context, data);
        mContext = context;
        initView();
    }

    private void initView() {
        //----------------------------------------------------------------
        // 하위 뷰들이 클릭이벤트를 상위뷰로 전달하지 않도록하기위함.
        setClickable(true);
        //----------------------------------------------------------------
        ANIM_TIME = mContext.getResources().getInteger(android.R.integer.config_longAnimTime);
        // For depth-3 rows this width is split: a quarter goes to the outer label and the rest,
        // minus one border, to the inner label. For example, 200px gives an outer width of 50 and
        // an inner width of 149 with a 1px border.
        LEFT_MENU_WIDTH = (int)mContext.getResources().getDimension(R.dimen.dip66_66);
        // Converts 0.66 dip to pixels and rounds it up with Math.ceil.
        BORDER_SIZE = (int)Math.ceil(DisplayUtil.dipToPx(mContext, 0.66f));
        // Starting value for the hidden margin, which onFirstAttachedToWindow applies.
        CONTENT_HEIGHT = DisplayUtil.getScreenHeight(mContext);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflates the layout with this view as its parent, so the close button, exit button,
        // scroll view and menu container found below are children of this view.
        inflater.inflate(R.layout.ui_common_all_menu, this);
        //----------------------------------------------------------------
        Button closeButton = (Button) findViewById(R.id.close_btn);
        Button exitButton = (Button)findViewById(R.id.exit_btn);
        // Both buttons share one click listener and one touch listener. The touch listener returns
        // false, so the click listener still receives the tap.
        closeButton.setOnClickListener(mClickListener);
        exitButton.setOnClickListener(mClickListener);
        closeButton.setOnTouchListener(mTouchListener);
        exitButton.setOnTouchListener(mTouchListener);
        //----------------------------------------------------------------
        mScrollView = (ScrollView)findViewById(R.id.ui_all_menu_scroll);
        mMainLayout = (LinearLayout)findViewById(R.id.ui_all_menu_layout);
        //----------------------------------------------------------------
        addMenuLayer(mCurrMenuItemInfo);
        //----------------------------------------------------------------
        
    }
    
    /**
     * Records which menu variant the last build used, so showMenu can tell whether the grid must
     * be rebuilt.
     */
    private boolean mIsMainStockFirmed = false;
    private void addMenuLayer(CMenuItemInfo info) {
        boolean hasMainStockFirm = (CMainStockFirmManager.getInstance().getMainStockFirmInfo(mContext) != null);
        // Outside the TStock app the menu is always built as if main stock firm info exists, so
        // the variant switch only matters inside that app.
        if(DisplayUtil.isTStockApp() == false) {
            hasMainStockFirm = true;
        }
        mIsMainStockFirmed = hasMainStockFirm;
        //---------------------------------------------------------------------
        List<CMenuItemInfo> listMenu = CMenuDataManager.getInstance().getAllMenuList(hasMainStockFirm);
        LinearLayout mainLayout;
        View depth2Border;
        int itemWidth = 0;
        LinearLayout.LayoutParams params;
        
        mainLayout= mMainLayout;
        // Removing the old rows and clearing mButtonList together keeps a rebuild from doubling
        // the rows or leaving stale buttons in the selection pass.
        if(mainLayout.getChildCount() > 0) {
            mainLayout.removeAllViews();
        }        
        mButtonList.clear();
        int listSize = listMenu.size();
        
        // Stays true until the first group that has at least one line is drawn; only that group,
        // plus any depth-3 outer label drawn before it, gets the distinct top-line color.
        boolean isFirstItem = true; // 최상위노드
        for(int j =0; j<listSize; j++) {
            int width = 0;
            CMenuItemInfo rowInfo = listMenu.get(j);
            
            LinearLayout rowLayout = new LinearLayout(mContext);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            // A depth-3 row gets an extra outer label, a quarter of LEFT_MENU_WIDTH wide, followed
            // by a vertical border; other rows start directly with their group content.
            if(rowInfo.depth == 3) {
                View itemView = makeMainMenuView(rowInfo, isFirstItem, true, true);
                itemWidth = (int)(LEFT_MENU_WIDTH*0.25f);
                params = new LinearLayout.LayoutParams(itemWidth, LayoutParams.MATCH_PARENT);
                rowLayout.addView(itemView, params);
                // Depth2Border
                {
                    depth2Border = makeDepth2Border();
                    ViewGroup.LayoutParams bParams = new ViewGroup.LayoutParams(BORDER_SIZE, LayoutParams.MATCH_PARENT);
                    rowLayout.addView(depth2Border, bParams);
                }
            }
            
            // Second Depth Content
            LinearLayout secondContentView = new LinearLayout(mContext);
            {
                secondContentView.setOrientation(LinearLayout.VERTICAL);
                // Zero width with weight 1 makes the group column take whatever width remains
                // after the outer label and border.
                rowLayout.addView(secondContentView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
            }
            // A depth-3 row's children each become a group; any other row is treated as a single
            // group itself, so one loop handles both cases.
            List<CMenuItemInfo> depth3List = new ArrayList<CMenuItemInfo>();  
            if(rowInfo.depth == 3){
                depth3List.addAll(rowInfo.mMenuList);
            }else{
                depth3List.add(rowInfo);
            }
            for(CMenuItemInfo itemInfo : depth3List) {
                Logger.log(TAG, "info="+itemInfo.label);
                // A group with no children produces no views at all, so its label never appears.
                int line = getMenuLine(itemInfo.mMenuList);
                if(line == 0) continue;
                // 3Depth Content
                {
                    LinearLayout depth3Layout = new LinearLayout(mContext);
                    depth3Layout.setOrientation(LinearLayout.HORIZONTAL);
                    {
                    	// Sizes the group label so the outer label, border and group label
                    	// together equal LEFT_MENU_WIDTH; in a row without an outer label, the
                    	// group label takes the whole width.
                    	if(rowInfo.depth == 3){
                            width = LEFT_MENU_WIDTH - itemWidth - BORDER_SIZE;    
                    	}else{
                            width = LEFT_MENU_WIDTH;    
                    	}
                        depth3Layout.addView(makeMainMenuView(itemInfo, isFirstItem, true, false), new ViewGroup.LayoutParams(width, LayoutParams.MATCH_PARENT));
                    }
                    {
                        LinearLayout itemLayout = new LinearLayout(mContext);
                        itemLayout.setOrientation(LinearLayout.VERTICAL);
                        {
                            // Each line starts with a horizontal border above it, so the first
                            // line of every group is drawn with a top border.
                            for(int lineIndex=0; lineIndex<line; lineIndex++) {
                                itemLayout.addView(makeDepth3Border(), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, BORDER_SIZE));
                                LinearLayout horzLayout = new LinearLayout(mContext);
                                horzLayout.setOrientation(LinearLayout.HORIZONTAL);
                                
                                // Every line always gets menuperline cells. For example, with 6
                                // items the second line reads idx 4 and 5, and idx 6 and 7 find no
                                // item, so those cells become placeholders.
                                for(int cellIndex=0; cellIndex<menuperline; cellIndex++) {
                                    if(cellIndex > 0) {
                                        horzLayout.addView(makeDepth3Border(), new ViewGroup.LayoutParams(BORDER_SIZE, LayoutParams.MATCH_PARENT));
                                    }
                                    
                                    CMenuItemInfo cellInfo = null;
                                    int idx = lineIndex * menuperline + cellIndex;
                                    if(itemInfo.mMenuList.size() > idx) {
                                        cellInfo = itemInfo.mMenuList.get(idx);
                                    }
                                    // A cell starts selected when its view ID appears anywhere in
                                    // the subtree of the item passed in. This is only the
                                    // build-time state; updateButton sets the final highlight.
                                    boolean selected = (cellInfo != null && info != null && isContains(info, cellInfo.viewID));
                                    horzLayout.addView(makeSubMenuView(cellInfo, selected), new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
                                }
                                // Every line of cells has the same fixed height, taken from a
                                // dimension resource.
                                itemLayout.addView(horzLayout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, (int)mContext.getResources().getDimension(R.dimen.dip33_33)));
                            }
                            // Only the last row adds a closing border below its final line;
                            // earlier rows rely on the top border of the next line.
                            if(j == listSize-1){
                                itemLayout.addView(makeDepth3Border(), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, BORDER_SIZE));
                            }
                        }
                        depth3Layout.addView(itemLayout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    }            
                    secondContentView.addView(depth3Layout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                }
                isFirstItem = false;
            }
            
            // Content View
            mainLayout.addView(rowLayout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
    
    /**
     * Depth-first search that returns true when info itself or any descendant has the given view
     * ID, and false after the whole subtree has been checked; every node's mMenuList must be
     * non-null.
     */
    private boolean isContains(CMenuItemInfo info, int id) {
        if(info.viewID == id) {
            return true;
        }
        if(info.mMenuList.isEmpty() == false) {
            for(CMenuItemInfo child : info.mMenuList) {
                if(isContains(child, id) == true) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Cells per line. getMenuLine and the cell loop in addMenuLayer both read it, so changing it
     * keeps the line count and the cell count consistent.
     */
    private int menuperline = 4;
    /**
     * Ceiling division of the item count by menuperline, returning 0 for a null or empty list. For
     * example, 9 items give 9 % 4 = 1, so 9 / 4 + 1 = 3 lines.
     */
    private int getMenuLine(List<CMenuItemInfo> menuList) {
        int line = 0;
        if(menuList != null && menuList.size() > 0) {
            int listSize = menuList.size();
            int count = listSize % menuperline;
            line = (count == 0)? listSize / menuperline : (listSize / menuperline) + 1;
        }
        return line;
    }
    
    private View makeDepth2Border() {
        View view = new View(mContext);
        view.setBackgroundColor(Color.parseColor("#f3e7d6"));
        return view;
    }
    
    private View makeDepth3Border() {
        View view = new View(mContext);
        view.setBackgroundColor(Color.parseColor("#b1a694"));
        return view;
    }
    
    /**
     * Builds a group label: a top line, then a text cell in a RelativeLayout so a badge can be
     * pinned to its right edge. autoResize and useVertical are passed straight to CTextView.
     */
    private View makeMainMenuView(final CMenuItemInfo info, boolean isFirstItem, boolean autoResize, boolean useVertical) {
        
            LinearLayout view = new LinearLayout(mContext);
            view.setOrientation(LinearLayout.VERTICAL);
            {
                View line = new View(mContext);
                line.setBackgroundColor(Color.parseColor(isFirstItem? "#9e927d" : "#d9d3c8" ));
                
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, BORDER_SIZE);
                view.addView(line, params1);
                
                RelativeLayout itemlayout = new RelativeLayout(mContext);
                CTextView menuTextView = new CTextView(mContext);
                {
                    // 레이아웃을 벗어나는것에 대한 대응으로...
                    menuTextView.setAutoResize(autoResize);
                    menuTextView.setUseVertical(useVertical);
                    
                    menuTextView.setBackgroundColor(Color.parseColor("#9e927d"));
                    menuTextView.setText(info.label);
                    menuTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.dip12));
                    menuTextView.setTextColor(Color.parseColor("#ffffff"));
                    menuTextView.setGravity(Gravity.CENTER);
                    // Being clickable, the label consumes its own taps even when the badge branch
                    // below attaches no listener.
                    menuTextView.setClickable(true);
                    LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    itemlayout.addView(menuTextView, textParam);
                }
                
                //New Badge
                ArrayList<?> badgelist = CMenuBadgeManager.getInstance().getBadgeMenuIdList(mContext);
                if(badgelist!=null && badgelist.size()>0){
                
	                ImageView badge = new ImageView(mContext);
	                RelativeLayout.LayoutParams paramsimg = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	                paramsimg.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					badge.setLayoutParams(paramsimg);
					badge.setImageDrawable(getResources().getDrawable(R.drawable.listicon_new));
	                for(int i=0; i<badgelist.size(); i++){
	                	// Each entry is turned into text and parsed as an int, so an entry whose
	                	// text is not an integer makes parseInt throw NumberFormatException.
	                	String menuid = String.valueOf(badgelist.get(i));
	                	if(info.viewID == Integer.parseInt(menuid)) {
	                		itemlayout.addView(badge);
	                		// A badged label selects its item the same way a sub-menu button does:
	                		// it records the item, passes its bundle to the activity and hides the
	                		// menu.
	                		menuTextView.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									 mCurrMenuItemInfo = info;
									 Bundle bundle = info.bundle;
									 ((CCommonActivity)mContext).doSelectMenu(bundle);
									 hideMenu();
								}
							});
	                	}
	                }
                }
                view.addView(itemlayout);
            }
            return view;
    }
    
    /**
     * A null cell becomes a plain placeholder that stays clickable so it absorbs taps. A button
     * with an empty label is neither clickable nor added to mButtonList, so every listed button
     * has a tag.
     */
    private View makeSubMenuView(CMenuItemInfo info, boolean isSelected) {
        if(info == null) {
            View view = new View(mContext);
            view.setBackgroundResource(R.drawable.com_opend3depth_background_nor);
            view.setClickable(true);
            return view;
        }
        
        CRippleButton button = new CRippleButton(mContext);
        {
            if(info.label.equals("")) {
                button.setBackgroundResource(R.drawable.com_opend3depth_background_nor);
                button.setClickable(false);
            } else {
                button.setTag(info);
                button.setPadding(0, 0, 0, 0);
                button.setBackgroundResource(R.drawable.com_opend3depth_background);
                button.setRippleBackgroundResource(R.drawable.com_allmenu_ripple_effect);
                button.setTextColor(mContext.getResources().getColorStateList(R.color.com_opend3depth_textcolor));
                button.setText(info.label);
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.dip12));
                button.setSelected(isSelected);
                button.setOnClickListener(mMenuClickListener);
                mButtonList.add(button);
            }
        }
        return button;
    }
    
    /**
     * Changes the close or exit button's text color on press and restores it on release; returning
     * false lets the click listener run as usual.
     */
    View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int viewId = v.getId();
            if(event.getAction() == MotionEvent.ACTION_DOWN)
            {
                if(viewId == R.id.close_btn || viewId == R.id.exit_btn)
                    ((Button)v).setTextColor(Color.parseColor("#f7941e"));
            }
            if(event.getAction() == MotionEvent.ACTION_UP)
            {
                if(viewId == R.id.close_btn || viewId == R.id.exit_btn)
                    ((Button)v).setTextColor(Color.parseColor("#dcd5cd"));
            }
            return false;
        }
    }; 
    
    /**
     * Close hides the menu with a fade, while exit first asks for confirmation through a dialog.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if(viewId == R.id.close_btn)
            {             
                hideMenu();
            }else if(viewId == R.id.exit_btn)
            {
                // Only the dialog's confirm action is wired here. It hides the menu and then asks
                // the activity to log out.
                DialogHelper.showAlert(mContext, mContext.getString(R.string.app_name)+"을(를) 종료하시겠습니까?", 1, new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hideMenu(false); // 메뉴 애니메이션 없이 에이기위하여 false 파라미터 전달.
                        ((CCommonActivity)mContext).doLogout();  
                    }
                    
                }, null, null);
            }
            
        }
    };
    
    /**
     * Order matters: the tapped button is highlighted and all others cleared, then the item is
     * recorded, its bundle goes to the activity, and the menu fades out.
     */
    private View.OnClickListener mMenuClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            CRippleButton button = (CRippleButton)v;
            button.setSelected(true);
            
            updateButton(button);
            CMenuItemInfo info = (CMenuItemInfo)v.getTag();
            mCurrMenuItemInfo = info;
            Bundle bundle = info.bundle;
            ((CCommonActivity)mContext).doSelectMenu(bundle);
            hideMenu();

        }
    };
    

    /**
     * Highlights the first listed button whose item lies within mCurrMenuItemInfo's subtree and
     * scrolls to it; every other button is cleared. With a null current item, all buttons are
     * cleared. ID 9010000 is never highlighted.
     */
    private void updateButton() {
        boolean isFirst = false;
        Iterator<CRippleButton> iter = mButtonList.iterator();
        CRippleButton button = null;
        while(iter.hasNext()){
            button = iter.next();
            CMenuItemInfo info = (CMenuItemInfo)button.getTag();
            
            if(isFirst == false && mCurrMenuItemInfo!=null && isContains(mCurrMenuItemInfo, info.viewID) && 9010000 != info.viewID){
                isFirst = true;
                button.setSelected(true);
                updateScroll(button);
            }else{
                button.setSelected(false);
            }
        }
    }
    
    /**
     * Same pass as the other updateButton overload, but it matches the tapped button by identity
     * and does not scroll.
     */
    private void updateButton(CRippleButton target) {
        boolean isFirst = false;
        Iterator<CRippleButton> iter = mButtonList.iterator();
        CRippleButton button = null;
        while(iter.hasNext()){
            button = iter.next();
            CMenuItemInfo info = (CMenuItemInfo)button.getTag();
            
            if(isFirst == false && button == target && 9010000 != info.viewID){
                isFirst = true;
                button.setSelected(true);
            }else{
                button.setSelected(false);
            }
        }
    }
    
    /**
     * The visible height is the content height minus its top padding and the title bar dimension.
     * For example, with a height of 1000 and a button bottom at 1200, the view scrolls to 200.
     */
    private void updateScroll(CRippleButton target){
        int scrollY = mScrollView.getScrollY();
        View contentView = ((Activity)mContext).getWindow().findViewById(android.R.id.content);
        int height = contentView.getHeight() - contentView.getPaddingTop() - (int)getResources().getDimension(R.dimen.dip45_33);
        
        Rect rect = new Rect();
        // null이 아닌 new Point(0, 0)을 넣어서 호출해야 scrollY가 포함되어 정상값이 나온다.
        target.getGlobalVisibleRect(rect, new Point(0, 0));
        
        int buttonTop = rect.top;
        int buttonBottom = rect.bottom;
        
        // If the button's bottom edge lies below the visible area, scroll so that edge sits at the
        // bottom of the visible area. If its top edge lies above the current scroll, scroll up to
        // that top edge.
        if(buttonBottom > height) {
            mScrollView.scrollTo(0, buttonBottom - height);
        }else if(scrollY > buttonTop){
            mScrollView.scrollTo(0, buttonTop);
        }
        
        if(Logger.debug) {
            Logger.logDebug(TAG, "scrollY="+scrollY + ", buttonPos="+buttonBottom + ", height=" + height);
        }
    }
    
    /**
     * Moving the top margin is how the menu is shown (0) or hidden (CONTENT_HEIGHT). The cast
     * throws ClassCastException if the parent is not a FrameLayout.
     */
    private void setMarginTop(int margin) {
        FrameLayout.LayoutParams oParams = (FrameLayout.LayoutParams)getLayoutParams();
        oParams.setMargins(0, margin, 0, 0);
        setLayoutParams(oParams);
    }
    
    public void hideMenu() {
        hideMenu(true);
    }
    
    /**
     * Reads the screen height again so the hidden margin matches its current value. Without
     * animation the margin moves at once. With animation the view fades out over 100ms first and
     * only moves in onAnimationEnd.
     */
    public void hideMenu(boolean useAnim) {
        if(mIsAnimating == true) {
            return;
        }
        CONTENT_HEIGHT = DisplayUtil.getScreenHeight(mContext);
        mIsAnimating = true;
        // Cancels any animation still attached to the view before a new hide begins.
        clearAnimation();
        if(useAnim == false) {
            setMarginTop(CONTENT_HEIGHT);
            mIsAnimating = false;
        }else
        {
            Animation anim = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out);
            anim.setDuration(100);
            anim.setAnimationListener(new Animation.AnimationListener() {
                
                @Override
                public void onAnimationStart(Animation animation) {
                    
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                    
                }
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    setMarginTop(CONTENT_HEIGHT);
                    mIsAnimating = false;
                }
            });
            setAnimation(anim);
            startAnimation(anim);
        }
    }
    
    /**
     * The menu counts as fully shown only when its top margin is exactly 0.
     */
    public boolean isFullShowMenu() {
        FrameLayout.LayoutParams oParams = (FrameLayout.LayoutParams)getLayoutParams();
        return oParams.topMargin == 0;
    }
    
    /**
     * Any top margin below CONTENT_HEIGHT counts as shown, including a partial position.
     */
    public boolean isShowMenu() {
        FrameLayout.LayoutParams oParams = (FrameLayout.LayoutParams)getLayoutParams();
        return oParams.topMargin < CONTENT_HEIGHT;
    }
    
    /**
     * Starts the menu hidden once it is attached, when its FrameLayout params exist to be changed.
     */
    @Override
    protected void onFirstAttachedToWindow() {
        super.onFirstAttachedToWindow();
        setMarginTop(CONTENT_HEIGHT);
    }
    
    /**
     * While the menu is shown, Back first closes visible search results and refills the search box
     * from the current event's name and code; a later Back hides the menu. It returns true to
     * consume Back while shown and false otherwise.
     */
    @Override
    public boolean onLayoutBackPressed() {
        if(isShowMenu()) {
            EditText titleSearchEdit = ((CCommonActivity)mContext).mTitleSearchEditAllMenu;
            CTitleSearchResultLayout titleSearchResultLayout = ((CCommonActivity)mContext).mTitleSearchResult;
            if(titleSearchResultLayout.getVisibility() == View.VISIBLE) {
                CEventInfo event = DeviceInfoManager.getInstance().getEventInfo();
                titleSearchEdit.setText(event.name + "(" + event.code + ")");
                titleSearchResultLayout.setVisibility(View.GONE);
            }else{
                hideMenu();
            }
            return true;
        }
        return false;
    }

    /**
     * The steps run in order: rebuild with the selected item when the firm check changed, move the
     * margin to 0, refresh the highlight and scroll position, then fade in over ANIM_TIME, with
     * mIsAnimating cleared when the fade ends.
     */
    public void showMenu(CMenuItemInfo selectedItem) {
        if(mIsAnimating == true)
            return;
        mIsAnimating = true;
        this.mCurrMenuItemInfo = selectedItem;
        clearAnimation();
        boolean hasMainStockFirm = (CMainStockFirmManager.getInstance().getMainStockFirmInfo(mContext) != null);
        if(hasMainStockFirm != mIsMainStockFirmed) {
            addMenuLayer(mCurrMenuItemInfo);
        }
        setMarginTop(0);
        updateButton();
        {
            Animation anim = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
            anim.setDuration(ANIM_TIME);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mIsAnimating = false;
                }
            });
            setAnimation(anim);
            startAnimation(anim);
        }
    }
}
