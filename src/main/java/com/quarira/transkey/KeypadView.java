/*
 * Builds a randomized on-screen keypad from drawable resources and reports key presses to an
 * IKeypadActionListener. Each constructor calls initKeypad, which fills keyChars with the code
 * table for the keypad type and inserts blank slots, either at random or copied from another
 * buffer. It then inflates the "transkey_keypad" layout and calls buildKeys. buildKeys runs
 * computeLayout first, which sets scaleRate, the gaps, the margins and columnBounds, and only then
 * adds Key views to four character rows and a bottom command row; placeKey stores each character
 * key's computed rectangle in keyMap. Touches are hit-tested against keyMap in
 * onInterceptTouchEvent, while command keys report through onClick.
 */
package com.quarira.transkey;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/*	onInterceptTouchEvent : 키패드 전체에 대한 키 입력 처리 로직
 *  onInterceptTouchEvent 에서 키패드 좌표 기준의 터치 값을 받아 키를 찾음
 *  onTouch 는 항상 false 를 리턴함
 */


public class KeypadView extends RelativeLayout implements
		View.OnClickListener, View.OnTouchListener {
	
	/**
	 * 갤럭시 탭 지원 방식.
	 */
	protected static int galaxyTabSupport = 2;
	
	/**
	 * Ten codes that initKeypad casts to char for keypad type 4; the array length is also type 4's
	 * totalKeys in buildKeys.
	 */
	public static int digitKeyCodes[] = 
	{
		137, 25, 153, 41, 169, 57, 185, 73, 201, 9
	};
	
	/**
	 * 37 codes for type 5, whose first ten match digitKeyCodes; in buildKeys each code goes
	 * through TransKeyCipher.mapKeyCode, and the result picks the key image.
	 */
	public static int numberLayoutCodes[] = 
		{
			137, 25, 153, 41, 169, 57, 185, 73, 201, 9,
			139, 187, 163, 27, 43, 203, 171, 195, 243, 11,
			131, 155, 35, 51, 179, 67, 83, 211, 99, 91,
			75, 147, 59, 19, 115, 227, 1
		};
	
	/**
	 * 37 codes for type 6, laid out in the same order as the other tables.
	 */
	public static int alnumLayoutCodes[]	=
			{
				137, 25, 153, 41, 169, 57, 185, 73, 201, 9,
				138, 186, 162, 26, 42, 202, 170, 194, 242, 10,
				130, 154, 34, 50, 178, 66, 82, 210, 98, 90,
				74, 146, 58, 18, 114, 226, 1
			};
	
	/**
	 * 37 codes for type 7.
	 */
	public static int capsLayoutCodes[]	=
		{
			137, 25, 153, 41, 169, 57, 185, 73, 201, 9,
			131, 19, 147, 35, 163, 51, 179, 67, 195, 83,
			211, 99, 227, 115, 243, 11, 139, 27, 155, 43,
			171, 59, 187, 75, 203, 91, 1
		};
	
	/**
	 * 37 codes for type 8.
	 */
	public static int symbolLayoutCodes[]	=
		{
			137, 25, 153, 41, 169, 57, 185, 73, 201, 9,
			130, 18, 146, 34, 162, 50, 178, 66, 194, 82,
			210, 98, 226, 114, 242, 10, 138, 26, 154, 42,
			170, 58, 186, 74, 202, 90, 1
		};
	
	/**
	 * 32 codes for type 9; insertRandomSpaces adds five trailing blanks for this type.
	 */
	public static int specialLayoutCodes[]	=
		{
			129, 2, 145, 33, 161, 122, 49, 81, 65, 193,
			3, 225, 233, 106, 218, 234, 217, 177, 97, 113,
			241, 123, 250, 209, 107, 219, 235, 89, 17, 105,
			121, 249
		};

	/**
	 * Pairs of {image suffix, key id} for command keys: index 0 is appended to the command image
	 * prefix and index 1 becomes the Key id. Row four always reads entries 0 and 1; the bottom row
	 * continues from the number of command keys already added.
	 */
	static final int layoutSpecs[][] = {
			{ 1, -6 }, { 0, -8 }, { 3, -1 },
			{ 2, -2 }, { 4, -4 }, {9,-10},{5,-5}
		};

	/**
	 * Same as layoutSpecs except entry 3 ({7, -3}); used only for type 9.
	 */
	static final int layoutSpecsSymbol[][] = {
			{ 1, -6 }, { 0, -8 }, { 3, -1 },
			{ 7, -3 }, { 4, -4 }, {9,-10},{5,-5}
		};

	/**
	 * Command specs for type 4; no row-four command keys are added for that type, so all three are
	 * tried in the bottom row.
	 */
	static final int layoutSpecsNumber[][] = {
			{ 0, -8 }, {9,-10},{5,-5}
		};

	/**
	 * Images for blank slots: the number one for type 4, the alnum one for all other types.
	 */
	static String numberDummyDrawable = "transkey_number_dummy";
	static String alnumDummyDrawable = "transkey_alnum_dummy";
	/**
	 * Indexes into keyImagePrefixes; an image name is a prefix plus a number, e.g. idxAlnumCmd
	 * with "1" gives "transkey_alnum_cmd_1".
	 */
	static int idxAlnumEng = 0;
	static int idxAlnumCap = 1;
	static int idxAlnumKey = 2;
	static int idxAlnumSym = 3;
	static int idxNumberKey = 4;
	static int idxAlnumCmd = 5;
	static int idxNumberCmd = 6;

	static String keyImagePrefixes[] = { "transkey_alnum_eng_",
			"transkey_alnum_cap_", "transkey_alnum_key_", "transkey_alnum_sym_",
			"transkey_number_key_", "transkey_alnum_cmd_",
			"transkey_number_cmd_" };

	static int layoutLengths[] = { numberLayoutCodes.length,
			alnumLayoutCodes.length, capsLayoutCodes.length,
			symbolLayoutCodes.length,specialLayoutCodes.length };

	/**
	 * Resolved as view ids in the inflated layout; the first four hold character rows and the
	 * fifth holds the bottom command keys.
	 */
	static final String rowIdNames[] = { "transKeypad_row1", "transKeypad_row2",
			"transKeypad_row3", "transKeypad_row4", "transKeypad_row5" };
	
	/**
	 * Maps a 1-based column number to that column's right edge in pixels, measured from the row
	 * start; stays null until computeLayout, and while null snapToColumn returns its input
	 * unchanged.
	 */
	Map<Integer, Integer> columnBounds;

	// map of components that represent keys
	Map<Integer, Object> keyMap = new HashMap<Integer, Object>();
	/**
	 * These three background ids are filled by getKeyBackground before any key is loaded;
	 * loadKeyDrawable chooses among them for character keys.
	 */
	private int numberKeyBgResId;
	private int keyBgResId1;
	private int keyBgResId2;

	// keyboard dimensions and drawing attributes
	int keyWidth = 0;
	/**
	 * keyHeight, like keyWidth, stays 0 until the first placeKey call, which sets both from that
	 * key's scaled image; every later key is placed with that one size.
	 */
	int keyHeight = 0;
	/**
	 * Scaled width of the left command key in row four; when it exceeds 1.5 key widths, placeKey
	 * shifts row-four keys one extra column.
	 */
	int spaceWidth = 0;
	/**
	 * touchX and touchY hold the last intercepted touch position, relative to this view, in the
	 * same space as the placeKey rectangles.
	 */
	int touchX = 0;
	int touchY = 0;
	/**
	 * Types 4 to 9 are handled; 4 is the digit pad with four columns and three rows, and every
	 * other type uses eleven columns and four rows.
	 */
	public int keypadType;
	/**
	 * When true, the key with id -2 gets no pressed-state image.
	 */
	private boolean useStateCommand;

	/**
	 * One char per key in layout order, with ' ' marking a blank slot; buildKeys reads it left to
	 * right to fill the rows.
	 */
	StringBuffer keyChars;

	// information about previous and current key
	int prevKeyCode = 0; // 이전 InterceptTouch 에서 찾았던 keycode
	/**
	 * Together with prevKeyCode this makes onKeyReleased fire only when the finger moves onto a
	 * different key; both go back to 0 on ACTION_UP or when the touch is over no key.
	 */
	int currentKeyCode = 0; 	// 현재 InterceptTouch 에서 찾은 keycode

	// computed key layout parameters
	int paddingCount = 4; // number of spaces we want added when we randomize

	// for computing the size of the keypad based on density of screen
	int screenWidth = 0;
	int screenHeight = 0;

	float xDpi = 0;
	/**
	 * Scaled density, which multiplies the gap base in computeLayout.
	 */
	float screenDensity = 1;
	/**
	 * Added to every key's y position in placeKey.
	 */
	int topOffset = 0;
	/**
	 * Vertical gap above each row, derived from keyGap in computeLayout.
	 */
	int rowMargin = 0;
	/**
	 * First set to 4 dp for the scale calculation, then replaced by the centering margin computed
	 * from screenWidth.
	 */
	int leftPadding = 0;
	/**
	 * Horizontal gap between keys; computeLayout sets it twice, and the second, scaled value is
	 * the one used for layout.
	 */
	int keyGap = 0;
	int leftMarginNumber = 0;
	int leftMarginOther = 0;
	/**
	 * Portrait-only extra bottom margin under row four; buildKeys caps it at 50 and writes the
	 * capped value back to this field.
	 */
	private int line3Padding = 0;

	View keypadRootView;
	Context context;
	Resources resources;
	String packageName;

	LayoutInflater inflater;
	/**
	 * onClick checks this for null but onInterceptTouchEvent does not, so it has to be set before
	 * the view receives touches.
	 */
	IKeypadActionListener keypadListener;

	/**
	 * Recreated in each computeLayout call; buildKeys and placeKey read it afterwards.
	 */
	DeviceProperty deviceProperty;

	/**
	 * Blank slots are placed at random.
	 */
	public KeypadView(Context context, int keypadType, int padding, int shiftMode, boolean fullMode) {
		super(context);
		initKeypad(keypadType, padding, null, shiftMode, fullMode);
	}

	/**
	 * pref supplies blank positions, which are copied so that this keypad reproduces another
	 * keypad's layout.
	 */
	public KeypadView(Context context, int keypadType, int padding, StringBuffer pref, int shiftMode, boolean fullMode) {
		super(context);
		initKeypad(keypadType, padding, pref, shiftMode, fullMode);
	}

	/**
	 * Both fields are set before initKeypad because buildKeys reads them during construction.
	 */
	public KeypadView(Context context, int keypadType, int paddingCount,
			int shiftMode, boolean fullMode, int line3Padding, boolean useStateCommand) {
		super(context);
		this.line3Padding = line3Padding;
		this.useStateCommand = useStateCommand;
		initKeypad(keypadType, paddingCount, null, shiftMode, fullMode);
	}


	/**
	 * 지정 위치에 가장 가까운 column 좌표를 반환
	 * 
	 * @param start 실제 계산된 좌표값
	 * @return 입력받은 좌표값과 가장가까운 column 의 좌표값
	 */
	private int snapToColumn(int start){
		
		// A null map means computeLayout has not run yet.
		if(columnBounds == null){
			return start;
		}else{
			// Finds the first bound that is at least start, then returns whichever of it and the
			// previous bound is closer, with ties going to the previous one. Example with bounds
			// 40, 82, 124: start 80 gives 82 (2 < 40), and start 61 gives 40 (21 is not less than
			// 21).
			for(int i = 1; i <= columnBounds.size(); i++){
				if(columnBounds.get(i) != null && columnBounds.get(i) >= start){
					
					int index = i;
					// Column 1 has no previous bound, so its bound is returned even when start is
					// much smaller.
					if(i == 1){	// 이전 인덱스 없음.
					}else{
						
						if((columnBounds.get(i) - start) < (start - columnBounds.get(i-1))){
							index = i;
						}else{
							index = i-1;
						}
					}
					
					return columnBounds.get(index);
				}			
			}
			
			// Starts beyond the last bound come back unchanged.
			return start;
		}
	}

	/**
	 * Keys with id >= 0 (character keys) get a background chosen by keypad type with the image in
	 * front; negative ids (commands, and -9 blanks) get a StateListDrawable background. Returns
	 * the unscaled intrinsic size, which callers multiply by scaleRate.
	 */
	private Rect loadKeyDrawable(Key key, String keyImage,
			String downImageName) {
		// transkey_alnum_key_0.png
		int resId = resources.getIdentifier(keyImage, "drawable", packageName);

		Drawable dr = resources.getDrawable(resId);

		if (dr == null) {
			return null;
		}
		if (key.keyId >= 0) {
			// 일반 키는 배경 리소스 위에 키 이미지를 표시한다.
			int drawableId;
			// Type 4 uses the number background. Other types except 9 use background1 for keyIndex
			// 0 to 9 and background2 for the rest, and type 9 always uses background2.
			if (keypadType == 4) {
				drawableId = numberKeyBgResId;
			} else if (keypadType != 9
					&& key.keyId < 10) {
				drawableId = keyBgResId1;
			} else {
				drawableId = keyBgResId2;
			}
			key.setBackgroundResource(drawableId);

			key.setImageDrawable(dr);
			
		} else {
			
			StateListDrawable states = new StateListDrawable();
			int downId = resources.getIdentifier(downImageName, "drawable",
					packageName);

			dr = resources.getDrawable(resId);
			Drawable pressedDr = null;
			// getIdentifier returns 0 when no such resource exists, and then no pressed image is
			// added.
			if (downId != 0) {
				pressedDr = resources.getDrawable(downId);
			}
			if (dr != null) {
				states.addState(new int[] { -android.R.attr.state_pressed },
						dr);
			}
			// Blank slots pass their own image as the down name, so their pressed and normal looks
			// are the same.
			if (useStateCommand == false || key.keyId != -2) {
				if (pressedDr != null) {
					states.addState(new int[] { android.R.attr.state_pressed },
							pressedDr);
				} 
			}
			
			key.setBackgroundDrawable(states);
		}
		
		// drawbable 의 크기를 반환.
		Rect resArea = new Rect(0, 0, dr.getIntrinsicWidth(),
				dr.getIntrinsicHeight());
		
		return resArea;
	}

	/**
	 * The order matters here: keyChars is filled, blanks are inserted, the layout is inflated, and
	 * only then does buildKeys read keyChars and the row views.
	 */
	private void initKeypad(int keypadType, int padding, StringBuffer keys, int shift, boolean fullMode) {

		this.keypadType = keypadType;
		paddingCount = padding;

		keyChars = new StringBuffer(50);
		
		shiftMode = shift;
		this.fullMode = fullMode;

		// Any type outside 4 to 9 leaves keyChars empty.
		switch (keypadType) {
		case 4:
			for (int ii = 0; ii < digitKeyCodes.length; ii++) {
				keyChars.append((char) digitKeyCodes[ii]);
			}
			break;
		case 5:
			for (int ii = 0; ii < numberLayoutCodes.length; ii++) {
				keyChars.append((char) numberLayoutCodes[ii]);
			}
			break;
		case 6:
			for (int ii = 0; ii < alnumLayoutCodes.length; ii++) {
				keyChars.append((char) alnumLayoutCodes[ii]);
			}
			break;
		case 7:
			for (int ii = 0; ii < capsLayoutCodes.length; ii++) {
				keyChars.append((char) capsLayoutCodes[ii]);
			}
			break;
		case 8:
			for (int ii = 0; ii < symbolLayoutCodes.length; ii++) {
				keyChars.append((char) symbolLayoutCodes[ii]);
			}
			break;
		case 9:
			for (int ii = 0; ii < specialLayoutCodes.length; ii++) {
				keyChars.append((char) specialLayoutCodes[ii]);
			}
			break;
		}
		
		context = getContext();
		resources = getResources();
		packageName = context.getPackageName();


		// Without a source buffer the blanks are random; otherwise their positions are copied from
		// keys.
		if (keys == null) {
			insertRandomSpaces();
		} else {
			copySpacePositions(keys, keyChars);
		}

		int layoutId = resources.getIdentifier("transkey_keypad", "layout", packageName);

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and then added as this view's only child, so findViewById can
		// locate the row layouts.
		keypadRootView = this.inflater.inflate(layoutId, null);
		addView(keypadRootView);
	
		buildKeys();

		// Will capture onTouch events and do stuff with it
		// but will return false so that onClick is still called
		setOnTouchListener(this);
	}


	/*
	 * 들어온 키보드 스트링 버퍼의 스페이스 위치를 지정된 키버퍼에 카피함.
	 */
	private void copySpacePositions(StringBuffer source, StringBuffer destination) {
		// record space positions from source to destination
		int length = source.length();
		// Scans left to right and inserts at the same index. Each insertion shifts the later
		// destination chars, so source "a b" turns destination "ab" into "a b".
		for (int ii = 0; ii < length; ii++) {
			if (source.charAt(ii) == ' ') {
				destination.insert(ii, ' ');
			}
		}
	}

	/**
	 * Scatter spaces within the keyChars components.
	 * 키패드의 각 알파벳 / 숫자 사이에 랜덤하게 스페이스를 삽입.
	 */
	private void insertRandomSpaces() {
		// Positions come from SecureRandom, so each keypad gets a different blank layout.
		SecureRandom random = new SecureRandom();
		int length = keyChars.length();
		int finalLength = length + paddingCount;

		switch (keypadType) {
		// The first row takes exactly the first 11 chars, so one blank lands in its 10 codes at
		// 0..10. The others go at 11 or later, within the original length minus 11. The loop
		// tracks the buffer length, which already counts the first blank: with 37 codes and
		// paddingCount 4, the first pass sees 39 and the loop stops at 41, giving four blanks.
		case 7:
		case 8: {
			// 첫 줄에 하나, 나머지는 두번째 줄 이후에 삽입
			int range1 = random.nextInt(11);
			keyChars.insert(range1+0, ' ');
			range1 = length - 11;
			while(length < finalLength){
				int range2 = random.nextInt(range1);
				keyChars.insert(range2+11, ' ');
				int len = keyChars.length();
				if(length < len)	length = len;
			}
			break;
		}
		// Inserts exactly five blanks regardless of paddingCount, each inside a fixed index
		// window: 0-10, 11-21, 22-31, 22-32 and 33-40.
		case 5:
		case 6: {
			// 줄마다 정해진 범위 안에 하나씩 삽입
			int range1 = random.nextInt(11);
			keyChars.insert(range1+0, ' ');
			int range2 = random.nextInt(11);
			keyChars.insert(range2+11, ' ');
			int range3 = random.nextInt(10);
			keyChars.insert(range3+22, ' ');
			int range4 = random.nextInt(11);
			keyChars.insert(range4+22, ' ');
			int range5= random.nextInt(8);
			keyChars.insert(range5+33, ' ');
			break;
		}
		// Inserts paddingCount blanks anywhere before the current end. On an empty keyChars,
		// nextInt(0) throws IllegalArgumentException whenever paddingCount is positive.
		default:
			while (length < finalLength) {
				int range = random.nextInt(length);
				keyChars.insert(range, ' ');
				int len = keyChars.length();
				if(length < len)	length = len;
			}
			break;
		}
		
		// 타입 9 키패드는 버퍼 끝에 공백 5개를 덧붙임.
		if(keypadType == 9){
			keyChars.append("     ");
		}
	}

	public static int getGalaxyTabSupport() {
		return galaxyTabSupport;
	}
	
	// 키 배경 리소스 아이디를 가져옴
	private void getKeyBackground() {

		// Each id is 0 if the drawable does not exist; buildKeys calls this before the first
		// loadKeyDrawable.
		keyBgResId1 = resources.getIdentifier("transkey_alnum_key_background1",
				"drawable", packageName);
		keyBgResId2 = resources.getIdentifier("transkey_alnum_key_background2",
				"drawable", packageName);

		numberKeyBgResId = resources.getIdentifier(
				"transkey_number_key_background", "drawable", packageName);
	}

	// Returns a rect from the drawable image
	public Rect getDrawableSize(String keyName) {

		// Returns null when the resource is missing; placeKey uses the result without a null
		// check.
		int resId = resources.getIdentifier(keyName, "drawable", getContext().getPackageName());
		
		if (resId == 0) {
			return null;
		}
		Drawable dr = resources.getDrawable(resId);
		if (dr == null) {
			return null;
		}
		Rect resArea = new Rect();
		resArea.left = 0;
		resArea.right = dr.getIntrinsicWidth();
		resArea.top = 0;
		resArea.bottom = dr.getIntrinsicHeight();
		return resArea;
	}

	// Find the key map grid entry located at coords x,y
	// if none can be found, null is returned.
	public Key findKeyAt(int x, int y) {
		// Linear scan with inclusive edges, so a point on a shared border matches whichever key
		// the HashMap yields first. Only character keys are in keyMap, so blanks and command keys
		// give null.
		for (Map.Entry<Integer, Object> entry : this.keyMap.entrySet()) {
			Key key = (Key) entry.getValue();
			if ((x >= key.iLeft) && (x <= key.iRight) && (y >= key.iTop)
					&& (y <= key.iBottom)) {
				if(Global.memoryLogging) Log.i("TransKey", "iLineIndex = " + key.iLineIndex
						+ " iColumIndex = " + key.iColumIndex);
				if(Global.memoryLogging) Log.i("TransKey", "iLeft = " + key.iLeft +
				" iTop = " + key.iTop +
				" iRight = " + key.iRight +
				" iBottom = " + key.iBottom);
				
				return key;
			}
		}
		return null;

	}

	// Load keypad rows and buttons
	protected void buildKeys() {

		// Must run first: every width, margin and column bound used below comes from
		// computeLayout.
		this.computeLayout();

		// Shows an unsupported-device toast and adds no keys. With the default galaxyTabSupport of
		// 2, neither condition can hold.
		if ((deviceProperty.osMajorVersion  == 3 && 
				(galaxyTabSupport == 0 
				|| galaxyTabSupport == 1)) ||
				(((screenWidth == 1024 && screenHeight == 600) || (screenWidth == 600 && screenHeight == 1024)
				|| (screenWidth == 800 && screenHeight == 600) || (screenWidth == 600 && screenHeight == 800))
				&& galaxyTabSupport == 0)) {
			Toast.makeText(context, "지원하지 않는 단말기입니다.", Toast.LENGTH_LONG)
					.show();
			return;
		}

		int[][] tLayoutSpecs;
		int tLayoutRowKeys; // keys per row
		
		int totalKeys = 0;

		// 추가된 커맨드 키 개수. 마지막 줄은 이 위치부터 이어서 그림.
		int sequence = 0;

		if (this.keypadType == 4) {

			tLayoutSpecs = layoutSpecsNumber;
			resources.getIdentifier(numberDummyDrawable, "drawable", packageName);
			// Type 4 has four columns; all others have eleven.
			tLayoutRowKeys = 4;
		} else {
			
			if(this.keypadType == 9){
				tLayoutSpecs = layoutSpecsSymbol;
			}else{
				tLayoutSpecs = layoutSpecs;
			}
			resources.getIdentifier(alnumDummyDrawable, "drawable", packageName);
			tLayoutRowKeys = 11;
		}
		
		// get the length of the current layout
		switch (this.keypadType) {
		case 4:
			totalKeys = digitKeyCodes.length;
			break;
		case 5:
			totalKeys = numberLayoutCodes.length;
			break;
		case 6:
			totalKeys = alnumLayoutCodes.length;
			break;
		case 7:
			totalKeys = capsLayoutCodes.length;
			break;
		case 8:
			totalKeys = symbolLayoutCodes.length;
			break;
		case 9:
			totalKeys = specialLayoutCodes.length;
			break;
		}

		getKeyBackground();

		String keyImage = null;
		int keyIndex = 0;	// 다음 문자 키의 순번
		int charPos = 0;	// keyChars 에서 읽을 위치

		// Type 4 stops after three rows; the others fill four rows.
		for (int line = 0; line < 4; line++) {
			// Add the LinearLayout rows
			if (this.keypadType == 4 && line == 3)
				break;

			int rowId = resources.getIdentifier(rowIdNames[line], "id",
					this.packageName);

			LinearLayout sectionContainer = (LinearLayout) this
					.findViewById(rowId);

		 // Both LayoutParams are created for every column because each added view needs its own
		 // instance; params is for command keys, spaceParams for character and blank keys.
		 for (int idxColumn = 0; idxColumn < tLayoutRowKeys; idxColumn++) {

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			spaceParams.topMargin = this.rowMargin;
			spaceParams.bottomMargin = 0;
			params.topMargin = this.rowMargin;
			params.bottomMargin = 0;
			
			if((idxColumn == 0)){
				params.leftMargin = this.leftPadding;
				params.rightMargin = 0;
				
				// In row four the first character slot follows the left command key, so it gets
				// keyGap instead of leftPadding.
				spaceParams.leftMargin = (line == 3 && this.keypadType != 4) ? this.keyGap : this.leftPadding;
				spaceParams.rightMargin = 0;
			}else{
				spaceParams.leftMargin = this.keypadType == 4 ? this.leftMarginNumber : this.keyGap;
				spaceParams.rightMargin = 0;
				params.leftMargin = this.leftMarginOther;
				params.rightMargin = 0;
			}
			
			// 높이 조절은 4번째 라인에만 적용
			if(line == 3){
				
				if(Global.memoryLogging) Log.d("TransKey", "KeypadView" + "m_width="+screenWidth+", m_height="+screenHeight+", line3Padding="+line3Padding);
				
				// 키보드가 세로형태 이고 0이 아닌 가로,세로 값과 패딩값이 있으면 패딩값 적용
				if(deviceProperty.isPortrait()
						&& screenHeight != 0 && screenWidth != 0
						&& line3Padding >= 1){
						
					// The cap is written back to the field, so placeKey also sees the capped
					// value.
					if(line3Padding>=50){
						line3Padding = 50;
						if(Global.memoryLogging) Log.d("TransKey", "KeypadView" + "setPadding values line3Padding = " + line3Padding);
					}else{
						if(Global.memoryLogging) Log.d("TransKey", "KeypadView" + "setPadding values line3Padding = " + line3Padding);
					}
					spaceParams.bottomMargin = line3Padding;
					params.bottomMargin = line3Padding;
				}
								
				// deal with the two command keys of this row
				if (idxColumn == 0) {
					// Types 6 and 8 use command image 6 for the left key and the others use 1; its
					// id is always layoutSpecs[0][1], which is -6.
					if (this.keypadType != 6 && this.keypadType != 8) {
						keyImage = keyImagePrefixes[idxAlnumCmd] + "1";
					} else {
						keyImage = keyImagePrefixes[idxAlnumCmd] + "6";
					}

					Key key = new Key(context, layoutSpecs[0][1]);
					Rect rect = loadKeyDrawable(key, keyImage,
							keyImage + "_down");

					key.setOnClickListener(this);

					// Width is the scaled image width snapped to the nearest column edge; for
					// example, 80 px with bounds 40/82 becomes 82, spanning two columns and their
					// gap.
					params.width = snapToColumn(Math.round(rect.right * scaleRate));
					params.height = Math.round(rect.bottom * scaleRate);
					
					key.setLayoutParams(params);
					key.setFocusable(false);
					sectionContainer.addView(key);
					// Counts row-four command keys so the bottom row loop skips the specs they
					// used.
					sequence++;

					getDrawableSize(keyImage);
					
					// There is no continue here, so column 0 also goes on to add a character or
					// blank slot.
					this.spaceWidth = Math.round((rect.right - rect.left) * scaleRate);
				}

				// At column 8 the right command key ({0, -8}) ends the row, so row four holds at
				// most eight slots (columns 0 to 7) between its two command keys.
				if (idxColumn == 8) {
					keyImage = keyImagePrefixes[idxAlnumCmd] + layoutSpecs[1][0];
					Key key = new Key(context, layoutSpecs[1][1]);
					Rect rect = loadKeyDrawable(key, keyImage,
							keyImage + "_down");

					key.setOnClickListener(this);

					params.width = snapToColumn(Math.round(rect.right * scaleRate));
					params.height = Math.round(rect.bottom * scaleRate);
					
					key.setLayoutParams(params);
					key.setFocusable(false);
					sectionContainer.addView(key);
					sequence++;
					break;
				}
			}

				// Ends the row once every char has been consumed.
				if (charPos >= this.keyChars.length())
				break;
				// get the current keyCode, and advance to the next position
				char code = this.keyChars.charAt(charPos);
				charPos++;
				
				// This code creates a space key
				if (code == ' ') {
					// add space placeholder to container
					Key key = new Key(context, -9);

					// Blanks have no click listener and are not placed in keyMap, so a touch on
					// one reaches onKeyReleased(null) through onInterceptTouchEvent.
					keyImage = this.keypadType == 4 ? numberDummyDrawable
							: alnumDummyDrawable;
					
					Rect keyArea = loadKeyDrawable(key, keyImage,
							keyImage);
					key.setOnTouchListener(this);
					spaceParams.width = snapToColumn(Math.round(keyArea.right * scaleRate));
					spaceParams.height = Math.round(keyArea.bottom * scaleRate);
					key.setLayoutParams(spaceParams);
					sectionContainer.addView(key);

				} else {
					
					// All codes of the layout are placed; the rest of this row is skipped, and
					// charPos has already advanced past this char.
					if (totalKeys <= keyIndex)
						break;
					
					// The mapped character, not the raw code, decides the image family and becomes
					// the keyMap key.
					char ch = (char) TransKeyCipher.mapKeyCode(code);
					if (Character.isLowerCase(ch)) {
						// For example, 'c' gives "transkey_alnum_eng_2".
						keyImage = keyImagePrefixes[idxAlnumEng] + (ch - 'a');
					} else if (Character.isUpperCase(ch)) {
						keyImage = keyImagePrefixes[idxAlnumCap] + (ch - 'A');
					} else if (Character.isDigit(ch)) {
						// Digits are named by slot order (keyIndex), not by their value.
						if (this.keypadType == 4) {
							keyImage = keyImagePrefixes[idxNumberKey] + keyIndex;
						} else {
							keyImage = keyImagePrefixes[idxAlnumKey] + keyIndex;
						}
					} else if (Character.isSpace(ch)) {
						// keep the previous image name
					} else {
						// must be a special character <SP>
						if ((keyIndex < 10) || (keyIndex >= 21)) {
							// 21번째 이후의 기호 이미지는 11 만큼 당겨서 사용
							int symbolIndex = keyIndex >= 21 ? keyIndex - 11 : keyIndex;
							// keyIndex 0-9 uses symbol images 0-9, and keyIndex 21 or more is
							// shifted down by 11 (25 uses symbol 14); keyIndex 10-20 uses key
							// images instead.
							keyImage = keyImagePrefixes[idxAlnumSym] + symbolIndex;
						} else {
							keyImage = keyImagePrefixes[idxAlnumKey] + keyIndex;
						}

					}
					
					// A non-negative id makes loadKeyDrawable apply a key background; keyIndex
					// advances only for character keys, never for blanks.
					Key key = new Key(context, keyIndex);
					key.setClickable(true);
					Rect keyArea = loadKeyDrawable(key, keyImage,
							keyImage + "_down");
					key.setOnTouchListener(this);

					spaceParams.width = snapToColumn(Math.round(keyArea.right * scaleRate));
					spaceParams.height = Math.round(keyArea.bottom * scaleRate);
					key.setLayoutParams(spaceParams);
					key.setFocusable(false);
					sectionContainer.addView(key);

					// Two slots that map to the same char would share one keyMap entry, and the
					// later one wins.
					this.placeKey(key, ch, keyImage, line, idxColumn);
					keyIndex++;
			  }
			}
		}

		// The bottom command row is built from the specs left after row four.
		int rowId = resources.getIdentifier(rowIdNames[4], "id",
				this.packageName);

		LinearLayout sectionContainer = (LinearLayout) this.findViewById(rowId);

		int bottomColumn = 0;
		// Type 4 starts at spec 0; the other types start at 2 because row four used two specs.
		for (; sequence < tLayoutSpecs.length; sequence++) {
			
			// 해상도에 따라 -10 커맨드 키는 건너뜀
			if(deviceProperty.resolutionCode < 8){
				// In all three spec tables -10 is second to last, so the skip lands on the final
				// spec.
				if(tLayoutSpecs[sequence][1] == -10){	
					sequence += 1;
				}
			}else{
				
				if((deviceProperty.resolutionCode == 8) && 
						(galaxyTabSupport == 1) &&
						(tLayoutSpecs[sequence][1] == -10)){	
					sequence += 1;
				}
			}

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin = this.rowMargin;
			params.bottomMargin = this.rowMargin;
			// The first key uses the centering padding and each later key uses the gap.
			params.leftMargin = bottomColumn == 0 ? this.leftPadding : this.keypadType == 4 ? this.leftMarginNumber : this.leftMarginOther;
			params.rightMargin = 0;
			bottomColumn++;

			// This writes into the shared static table, so the change stays for every later
			// keypad.
			if(tLayoutSpecs[sequence][0] == 11 && shiftMode > 0){
				tLayoutSpecs[sequence][0] = 12;
			}
				
			String resName;
			// bottom command keys
			if (this.keypadType == 4) {

				// On resolutionCode 8 or higher, except code 8 with galaxyTabSupport 1, the -8
				// number key uses its "_small" image.
				if(tLayoutSpecs[sequence][1] == -8 && deviceProperty.resolutionCode >= 8
						&& !(deviceProperty.resolutionCode == 8 && galaxyTabSupport == 1)){
					resName = keyImagePrefixes[idxNumberCmd]
									+ tLayoutSpecs[sequence][0] + "_small";
				}else{
					resName = keyImagePrefixes[idxNumberCmd]
									+ tLayoutSpecs[sequence][0];
				}

				
			} else {
				
				// The same rule selects the "_small" image for the -4 key on alnum keypads.
				if(tLayoutSpecs[sequence][1] == -4 && deviceProperty.resolutionCode >= 8
						&& !(deviceProperty.resolutionCode == 8 && galaxyTabSupport == 1)){
					resName = keyImagePrefixes[idxAlnumCmd]
									+ tLayoutSpecs[sequence][0] + "_small";
				}else{
					resName = keyImagePrefixes[idxAlnumCmd]
									+ tLayoutSpecs[sequence][0];
				}
			}

			// generate the button
			Key key = new Key(context, tLayoutSpecs[sequence][1]);

			Rect keyArea = loadKeyDrawable(key, resName, resName + "_down");

			// Command keys report through onClick, not through the touch hit test.
			key.setOnClickListener(this);

			params.width = snapToColumn(Math.round(keyArea.right * scaleRate));
			params.height = Math.round(keyArea.bottom * scaleRate);
			key.setLayoutParams(params);
			key.setFocusable(false);

			sectionContainer.addView(key);

			// Only the -8 key accepts long clicks.
			if (tLayoutSpecs[sequence][1] == -8) {
				key.setLongClickable(true);
			}

		}

	}

	public void placeKey(Key key, int keyCode, String keyName, int iRowIndex,
			int iColumnIndex) {
		// key size of keys can sometimes be obtained this way
		if ((keyWidth == 0) || (keyHeight == 0)) {
			// The first key's image size is reused for all keys, so every key image is assumed to
			// be the same size.
			Rect keyDimensions = getDrawableSize(keyName);
			keyWidth = keyDimensions.right - keyDimensions.left;
			keyHeight = keyDimensions.bottom - keyDimensions.top;

			// apply scale rate
			keyWidth = Math.round(keyWidth * scaleRate);
			keyHeight = Math.round(keyHeight * scaleRate);
		}

		// 4번째 줄은 왼쪽 커맨드 키만큼 column 을 이동
		if (iRowIndex == 3) {
			// Row four shifts right one column for the left command key and one more when that key
			// is wide. Example: keyWidth 60 and spaceWidth 100 give 100 > 90, so column 0 becomes
			// 2.
			iColumnIndex += 1;
			if (this.spaceWidth > (1.5f * (float) this.keyWidth)) {
				iColumnIndex++;
			}
		}
		int xPos = 0;
		int yPos = 0;
		if (this.keypadType == 4) {
			// x = leftPadding + column × (keyWidth + gap); with padding 10, width 60, gap 5 and
			// column 2, that is 10 + 120 + 10 = 140.
			xPos = this.leftPadding + (this.keyWidth * iColumnIndex)
					+ (this.leftMarginNumber * iColumnIndex);
		} else {
			xPos = this.leftPadding + (this.keyWidth * iColumnIndex)
					+ (this.keyGap * iColumnIndex);
		}
		// y = topOffset + rowMargin × (row + 1) + keyHeight × row; with rowMargin 8, height 70 and
		// row 2, that is 0 + 8 + 140 + 16 = 164.
		yPos = this.topOffset + (this.rowMargin) + (this.keyHeight * iRowIndex)
				+ (this.rowMargin * iRowIndex);
		
		// 세로형태 세번째 라인 이후일 경우 패딩값 추가
		if(deviceProperty.isPortrait() && iRowIndex > 3)
		{
			yPos = (yPos + line3Padding);
		}

		key.setKeyInfo(keyCode, xPos, yPos, this.keyWidth,
				this.keyHeight, iRowIndex, iColumnIndex);
		// Keyed by the mapped char; a repeated code replaces the earlier entry.
		this.keyMap.put(new Integer(keyCode), key);
	}
	
	private final int defaultRowKeys = 11;
	private final int defaultRowSpan = 4;
	private final int defaultLine3Keys = 3;
	private final int defaultGapA = 4;
	private final int defaultSpanB = 7;
	private final int defaultGapC = 4;
	private final int defaultSpanC = 9;
	private final int defaultColumnsA = 12;
	private final int defaultColumnsB = 12;
	private final int defaultLine3Span = 3;
	private final int defaultGapD = 4;
	/**
	 * Stays 0 until computeLayout runs; every drawable size is multiplied by it.
	 */
	private float scaleRate = 0.0f;
	
	/**
	 * A positive value makes buildKeys replace spec suffix 11 with 12.
	 */
	private int shiftMode = 0;
	private boolean fullMode = false;
	
	protected int computeLayout() {
		// get the display information

		deviceProperty = new DeviceProperty();
		// All screen data for the layout comes from this object.
		deviceProperty.initialize(context);	
		screenHeight = deviceProperty.getHeight();
		screenWidth = deviceProperty.getWidth();

		xDpi = deviceProperty.getDensityDpi();
		screenDensity = deviceProperty.getScaledDensity();
		
		int rowKeys = this.keypadType == 4 ? 4 : 11;
	
		// 해상도와 화면 방향에 따른 기본 키 간격
		int keyGapBase = 12;
		// Gap base by device: resolutionCode below 9 gives 7 or 4 for type 4 and 3 or 4 for the
		// others (portrait or landscape). At 9 and above, the default is 12, with 9 for non-number
		// portrait and 3 for number landscape.
		if(deviceProperty.resolutionCode < 9){
			if(this.keypadType == 4){
				if(deviceProperty.portrait){
					keyGapBase = 7;
				}else{
					keyGapBase = 4;
				}
			}else{
				if(deviceProperty.portrait){
					keyGapBase = 3;
				}else{
					keyGapBase = 4;
				}
			}
		}else if(this.keypadType != 4){
			if(deviceProperty.portrait){
				keyGapBase = 9;
			}
		}else if(!deviceProperty.portrait){
			keyGapBase = 3;
		}
		
		float keyGapSize = keyGapBase;
		// Provisional unscaled gap, used only in the scale denominator below.
		this.keyGap = (int) (screenDensity * keyGapSize / 1.5f);
		this.leftPadding = (int) (screenDensity * 4.0f);
		
		int tempResourceId;
		if(this.keypadType == 4){
			tempResourceId = resources.getIdentifier(keyImagePrefixes[idxNumberKey] + "0",
					"drawable", this.packageName);
		}else{
			tempResourceId = resources.getIdentifier(keyImagePrefixes[idxAlnumKey] + "0",
					"drawable", this.packageName);
		}
		// The width of the "0" key image is the reference for every key.
		int keyWidthSize = resources.getDrawable(tempResourceId).getIntrinsicWidth();
		
		int deviceWidth = screenWidth;
		
		// Some resolution codes and orientations replace the real width with a fixed design width
		// before scaling.
		if((2 == deviceProperty.resolutionCode ||
				3 == deviceProperty.resolutionCode)
				&& deviceProperty.isLandscape()){	
			deviceWidth = 320;
		}else if((6 == deviceProperty.resolutionCode) 
				&& deviceProperty.isLandscape()){
			deviceWidth = 800;
		}else if((8 == deviceProperty.resolutionCode) 
				&& (galaxyTabSupport == 1)){
			if(deviceProperty.isPortrait()){
				deviceWidth = 480;
			}else{
				deviceWidth = 800;
			}
		}else if (deviceProperty.resolutionCode >= 9) {
			int background = resources.getIdentifier("transkey_bg", "drawable",
					packageName);
			Drawable backImg = resources.getDrawable(background);
			
			int backWidth = backImg.getIntrinsicWidth();
			int backHeight= backImg.getIntrinsicHeight();
			// Only a background smaller than 1024 in both dimensions forces 600 (portrait) or 1024
			// (landscape).
			if(backWidth < 1024 && backHeight < 1024){
				if (deviceProperty.isPortrait()) {
					// 가로 세로 형태에 따라서 가로 사이즈를 강제로 조절한다
					deviceWidth = 600;
				} else {
					deviceWidth = 1024;
				}	
			}
		}
		
		// 좌우 여백을 제외한 공간에 키와 간격이 들어가도록 배율 계산
		float displayFrameSize = deviceWidth - 0.0f - (this.leftPadding * 2);
		// Fits rowKeys keys and rowKeys - 1 gaps into the width minus both paddings. Example:
		// width 480 and padding 6 give 468; 11 keys of 40 plus 10 gaps of 3 give 470, so scaleRate
		// ≈ 0.996.
		scaleRate = displayFrameSize / ((rowKeys * keyWidthSize) + (this.keyGap * (rowKeys-1)));
		
		// 키 간격도 배율을 곱한다.
		this.keyGap = (int) (keyGapSize * scaleRate * screenDensity / 1.5f);
		
		// Portrait layouts with resolutionCode 5 or more get double row spacing.
		if(deviceProperty.resolutionCode >= 5 && deviceProperty.isPortrait()){	
			this.rowMargin = this.keyGap * 2; 
		} else {
			this.rowMargin = this.keyGap;
		}

		this.leftMarginOther = this.keyGap;
		this.leftMarginNumber = this.keyGap;

		// 키패드를 가운데 정렬하기 위한 좌측 여백
		float keyWidthFloat = keyWidthSize;
		// Centers the row in the real screenWidth. Example: 480 − (40 × 11 + 2 × 10) = 20, halved
		// gives 10.
		this.leftPadding = (screenWidth - (Math.round((scaleRate * keyWidthFloat)) * rowKeys
				+ (this.keyGap*(rowKeys-1)))) / 2;
		
		// 컬럼별 실제 좌표값을 계산함.
		int widthForDivideColumn = Math.round((keyWidthFloat * scaleRate));
		this.columnBounds = new HashMap<Integer, Integer>();
		for(int keyColumn=0; keyColumn<rowKeys; keyColumn++){
			// Column c's right edge = scaled width × c + gap × (c − 1); with width 40 and gap 2
			// that is 40, 82, 124…
			this.columnBounds.put(keyColumn + 1, Math.round((widthForDivideColumn * (keyColumn + 1)) + (this.keyGap*keyColumn)));
		}

		// buildKeys ignores the return value.
		return screenWidth;
	}

	public void setKeypadActionListener(IKeypadActionListener listener) {
		keypadListener = listener;
	}

	public int getKeypadType() {
		return keypadType;
	}

	
	public float getScaleRate() {
		return scaleRate;
	}

	/**
	 * Looks for the key with id -4 in the bottom row and returns null when none is present, as on
	 * type 4, whose specs have no -4. Every child is cast to Key.
	 */
	protected Key getSpaceKey() {

		LinearLayout keyRowFive;
		int rowId = resources.getIdentifier(rowIdNames[4], "id",
				this.packageName);

		keyRowFive = (LinearLayout) this.findViewById(rowId);

		int total = keyRowFive.getChildCount();
		Key current = null;
		for (int ii = 0; ii < total; ii++) {
			current = (Key) keyRowFive.getChildAt(ii);
			if (current.keyId == -4) {
				return current;
			}
		}
		return null;
	}


	@Override
	public void onClick(View v) {
		// Only command keys have this view as their click listener; character keys are reported
		// from onInterceptTouchEvent instead.
		if (keypadListener != null && v instanceof Key) {
			Key key = (Key) v;
			keypadListener.onKeyPressed(key);
		}
		Global.logMemoryUsage();
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Key lookup uses this view's own coordinates rather than the child that was touched, so
		// the hit test depends on the placeKey rectangles.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			touchX = (int) event.getX();
			touchY = (int) event.getY();
			Key currentKey = findKeyAt(touchX, touchY);
			if (currentKey != null) {
				// A press is reported for the key under the finger at ACTION_UP, then the tracking
				// codes are cleared.
				keypadListener.onKeyPressed(currentKey);
			}
			this.prevKeyCode = 0;
			this.currentKeyCode = 0;
			
			break;
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			touchX = (int) event.getX();
			touchY = (int) event.getY();
			currentKey = findKeyAt(touchX, touchY);
			if (currentKey != null) {
				this.currentKeyCode = currentKey.keyCode;
				// Only a change of key triggers the report, so moving within one key does nothing
				// further.
				if (this.prevKeyCode != currentKeyCode) {
					this.prevKeyCode = currentKeyCode;
					final int[] pos = new int[2];
					currentKey.getLocationInWindow(pos);
					// The key's window position is stored on it before the listener is called.
					currentKey.setWindowLocation(pos[0], pos[1]);
					keypadListener.onKeyReleased(currentKey);
					Global.logMemoryUsage();
					
				}
				
			} else {
				this.prevKeyCode = 0;
				this.currentKeyCode = 0;
				keypadListener.onKeyReleased(null);
			}
			
			break;
		default:
			break;
		}
		
		// The decision is left to RelativeLayout, so events keep reaching the children and command
		// keys still get their clicks.
		return super.onInterceptTouchEvent(event);
	}

	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the event unconsumed, so normal click handling still runs.
		return false;
	}
	

}
