/*
 * Builds a keypad with shuffled key positions as a RelativeLayout. initKeypad fills keyBuffer with
 * one char per encoded key code for the chosen keypad type, pads it with blank slots (random via
 * SecureRandom, or copied from a template), inflates the popover layout and calls buildKeys.
 * buildKeys first runs setupLayout to derive scaleRate, gaps and the lineEdges snap points from
 * the screen width. It then walks keyBuffer row by row, turning blanks into dummy keys and other
 * codes into image keys whose hit rectangles placeKey records in keyMap, and finally fills the
 * fifth row from a command layout table. At touch time onInterceptTouchEvent hit-tests keyMap by
 * coordinates, swaps pressed backgrounds and, on release, hands the key to the
 * IKeypadActionListener; command keys reach the listener through onClick instead.
 */
package com.quarira.transkey;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Serves as the click listener for command keys and as the touch listener for itself, dummy keys
 * and character keys; onTouch returns false, so character input is detected in
 * onInterceptTouchEvent.
 */
public class KeypadViewPopover extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {
    // instance member
    public int keypadType;

    /**
     * One char per key slot in display order, where a space char marks a blank (dummy) slot; built
     * by initKeypad and consumed strictly in order by buildKeys.
     */
    StringBuffer keyBuffer;

    /**
     * Character keys keyed by the code passed to placeKey; a later key with the same code replaces
     * the earlier entry, and findKeyAt scans all entries linearly.
     */
    Map<Integer, Object> keyMap = new HashMap<Integer, Object>();

    /**
     * Scaled size of the first placed character key image, computed lazily in placeKey and then
     * reused for the position of every later key.
     */
    int keyWidth = 0, keyHeight = 0;

    /**
     * Scaled width of the fourth-row shift key; placeKey shifts fourth-row columns by one extra
     * step when it exceeds 1.5 key widths.
     */
    int line3Width = 0;

    int touchX = 0, touchY = 0;

    /**
     * Code of the key under the finger; 0 means none, and comparing the two avoids redrawing
     * backgrounds while the finger moves within one key.
     */
    int lastKeyCode = 0, currentKeyCode = 0;

    // data for keypad design
    private boolean enabled = true;

    /**
     * Number of blank slots insertRandomSpaces aims to add, since the buffer grows until its
     * length reaches the code count plus this value.
     */
    int targetLength = 4;

    int screenWidth = 0, screenHeight = 0;

    /**
     * Filled in setupLayout; scaleRate converts image intrinsic pixels to on-screen pixels and
     * drives every key size and gap.
     */
    float density = 0, densityScale = 1, scaleRate = 0;

    /**
     * Screen width divided by 480 in portrait or 800 in landscape, forced to 1 when resolutionCode
     * exceeds 6; only read through getEditCharScaleRate.
     */
    private float editCharScaleRate = 0;

    /**
     * Pixel gaps and margins set by setupLayout; after it runs keyGap, verticalMargin, keyGapAlnum
     * and keyGapNumber all hold the same value.
     */
    int topPadding = 0, verticalMargin = 0, horizontalMargin = 0, keyGap = 0,
            keyGapNumber = 0, keyGapAlnum = 0, maxLength = 0;

    boolean secureMode = false;

    int line3Padding = 0; // bottom margin of the fourth key row

    boolean fixedSpaceKey = false; // when set, key -2 gets no pressed image

    /**
     * setupLayout replaces 0, or any value larger than the screen width, with the screen width.
     */
    int maxWidth = 0; // maximum keypad width

    /**
     * Resource id names of the five row LinearLayouts in the inflated layout; indexes 0 to 3
     * receive character keys, index 4 the command row.
     */
    final static String[] rowIds = { "transKeypad_row1", "transKeypad_row2",
            "transKeypad_row3", "transKeypad_row4", "transKeypad_row5" };

    // encoded key codes
    static public int[] numberKeyCodes = { 137, 25, 153, 41, 169, 57, 185, 73,
            201, 9 };

    /**
     * Each table lists codes in slot order and initKeypad appends every entry as one char; this
     * table and the next three each hold 37 codes, and all five share numberKeyCodes as their
     * first ten.
     */
    static public int[] alnumKeyCodes = { 137, 25, 153, 41, 169, 57, 185, 73,
            201, 9, 139, 187, 163, 27, 43, 203, 171, 195, 243, 11, 131, 155,
            35, 51, 179, 67, 83, 211, 99, 91, 75, 147, 59, 19, 115, 227, 1 };

    /**
     * Used for keypad type 6.
     */
    static public int[] alnumCapKeyCodes = { 137, 25, 153, 41, 169, 57, 185,
            73, 201, 9, 138, 186, 162, 26, 42, 202, 170, 194, 242, 10, 130,
            154, 34, 50, 178, 66, 82, 210, 98, 90, 74, 146, 58, 18, 114, 226,
            1 };

    /**
     * Used for keypad type 7.
     */
    static public int[] symbolKeyCodes = { 137, 25, 153, 41, 169, 57, 185, 73,
            201, 9, 131, 19, 147, 35, 163, 51, 179, 67, 195, 83, 211, 99, 227,
            115, 243, 11, 139, 27, 155, 43, 171, 59, 187, 75, 203, 91, 1 };

    /**
     * Used for keypad type 8.
     */
    static public int[] numpadKeyCodes = { 137, 25, 153, 41, 169, 57, 185, 73,
            201, 9, 130, 18, 146, 34, 162, 50, 178, 66, 194, 82, 210, 98, 226,
            114, 242, 10, 138, 26, 154, 42, 170, 58, 186, 74, 202, 90, 1 };

    /**
     * Used for keypad type 9; 32 codes, after which insertRandomSpaces appends five blanks.
     */
    static public int[] cmdKeyCodes = { 129, 2, 145, 33, 161, 122, 49, 81, 65,
            193, 3, 225, 233, 106, 218, 234, 217, 177, 97, 113, 241, 123, 250,
            209, 107, 219, 235, 89, 17, 105, 121, 249 };

    /**
     * Image names for blank-slot keys; buildKeys passes the same name as the pressed image, so a
     * blank looks identical when pressed.
     */
    static String numberDummyName = "transkey_popover_number_dummy";

    static String alnumDummyName = "transkey_popover_alnum_dummy";

    // ordinary key image name
    static int idxAlnumEng = 0;

    static int idxAlnumCap = 1;

    static int idxAlnumKey = 2;

    static int idxAlnumSym = 3;

    static int idxNumberKey = 4;

    static int idxAlnumCmd = 5;

    static int idxNumberCmd = 6;

    /**
     * Image names are built by appending a number to one of these prefixes, with "_down" appended
     * for the pressed image.
     */
    static String imageNamePrefixes[] = { "transkey_popover_alnum_eng_",
            "transkey_popover_alnum_cap_", "transkey_popover_alnum_key_",
            "transkey_popover_alnum_sym_", "transkey_popover_number_key_",
            "transkey_popover_alnum_cmd_", "transkey_popover_number_cmd_" };

    /**
     * Lengths of the alnum, cap, symbol, numpad and cmd tables, in that order.
     */
    static int rowKeyCounts[] = { alnumKeyCodes.length,
            alnumCapKeyCodes.length, symbolKeyCodes.length,
            numpadKeyCodes.length, cmdKeyCodes.length };

    // { image number, key id }
    static final int keyLayoutNormal[][] = {
            { 1, -6 },
            { 0, -8 },
            { 3, -1 },
            { 2, -2 },
            { 4, -4 },
            { 9, -10 },
            { 5, -5 }, };

    /**
     * Used for keypad type 9; differs from keyLayoutNormal only in its fourth entry, {7, -3}
     * instead of {2, -2}.
     */
    static final int keyLayoutSymbol[][] = {
            { 1, -6 },
            { 0, -8 },
            { 3, -1 },
            { 7, -3 },
            { 4, -4 },
            { 9, -10 },
            { 5, -5 }, };

    /**
     * Used for keypad type 4; that type skips the fourth row, so the command-row loop starts at
     * index 0 and places all entries but the -10 one.
     */
    static final int keyLayoutNumber[][] = { { 0, -8 },
            { 9, -10 },
            { 5, -5 }, };

    /**
     * Column count setupLayout uses for every type except 4, which uses 4 columns.
     */
    private final int keyColumns = 11;

    private final int keyRowsA = 4;

    private final int keyRowsB = 4;

    private final int keyRowsC = 4;

    private final int keyRowsD = 10;

    /**
     * Reference screen sizes that editCharScaleRate is measured against.
     */
    private final float referenceWidth = 480.0F;

    private final float referenceHeight = 800.0F;

    // key background
    private int bgAlnumKey1, bgAlnumKey2, bgAlnumKeyDown, bgNumberKey,
            bgNumberKeyDown;

    // for layout resources
    Resources resources;

    /**
     * Package used for every getIdentifier lookup of layouts, ids and drawables.
     */
    String packageName;

    /**
     * Root of the inflated popover layout, added as this view's child so findViewById can reach
     * the row layouts.
     */
    View keypadView;

    Context context;

    LayoutInflater inflater;

    /**
     * Created anew in every setupLayout call; placeKey reads its orientation.
     */
    DeviceProperty deviceProperty;

    /**
     * Receives onKeyPressed for both command clicks and character touches; set through
     * setKeypadActionListener.
     */
    IKeypadActionListener actionListener;

    /**
     * Maps column number 1..columns to the right edge, in pixels, of that many keys plus the gaps
     * between them; read by nearestStop.
     */
    Map<Integer, Integer> lineEdges;

    /**
     * Key currently drawn with the down background, so the next press or release can restore it.
     */
    private Key pressedKey = null;

    /**
     * Leaves line3Padding at 0 and fixedSpaceKey false, so the fourth row gets no bottom margin
     * and key -2 keeps its pressed image.
     */
    public KeypadViewPopover(Context context, int keypadType, int targetLength,
            int maxLength, boolean secureMode, int maxWidth) {
        super(context);

        // Must be set before initKeypad, because setupLayout, reached through buildKeys, reads
        // maxWidth.
        this.maxWidth = maxWidth;

        // initialize layout
        initKeypad(keypadType, targetLength, null, maxLength, secureMode);
    }

    /**
     * Same as the other constructor but also takes the fourth-row bottom padding and the
     * fixedSpaceKey flag, both set before layout is built.
     */
    public KeypadViewPopover(Context context, int keypadType, int targetLength,
            int maxLength, boolean secureMode, int line3Padding,
            boolean fixedSpaceKey, int maxWidth) {
        super(context);

        this.line3Padding = line3Padding;
        this.fixedSpaceKey = fixedSpaceKey;
        this.maxWidth = maxWidth;

        // initialize layout
        initKeypad(keypadType, targetLength, null, maxLength, secureMode);
    }

    /**
     * Snaps a width to the closer of the two surrounding line edges so wide keys line up with the
     * character grid. With edges 58, 120, 182: 30 returns 58 because the first edge wins outright,
     * and 130 compares 182-130=52 with 130-120=10 and returns 120. Because the loop stops before
     * the last index, widths beyond the second-to-last edge come back unchanged.
     */
    private int nearestStop(int pixels) {
        if (lineEdges == null)
            return pixels;
        for (int i = 1; i < lineEdges.size(); i++) {
            if (lineEdges.get(i) == null)
                continue;
            if (lineEdges.get(i) >= pixels) {
                if (i == 1)
                    return lineEdges.get(i);
                if (lineEdges.get(i) - pixels < pixels - lineEdges.get(i - 1))
                    return lineEdges.get(i);
                else
                    return lineEdges.get(i - 1);
            }
        }
        return pixels;
    }

    /**
     * Loads the image by name and applies it according to key type. Keys with keyId >= 0
     * (character keys) get the plain background plus the image as content; negative ids (command
     * and dummy keys) get a StateListDrawable background. Returns the image's intrinsic bounds,
     * which callers scale to size the key; returns null when getDrawable yields null.
     */
    private Rect applyKeyImage(Key key, String name, String downName) {

        // imagename to resource id
        int resId = resources.getIdentifier(name, "drawable", packageName);
        Drawable drawable = resources.getDrawable(resId);
        if (drawable == null)
            return null;

        // apply keyimage name
        if (key.keyId >= 0) {
            this.setKeyBackground(key, false);
            key.setImageDrawable(drawable);
        } else {
            StateListDrawable sld = new StateListDrawable();

            // imagename to resource id - down state
            resId = resources.getIdentifier(downName, "drawable", packageName);
            Drawable down = resources.getDrawable(resId);

            // The negated attribute makes this state match whenever the key is not pressed.
            sld.addState(new int[] { -android.R.attr.state_pressed }, drawable);
            // With fixedSpaceKey set, key -2 keeps only its normal image; a missing down image
            // also leaves only the normal state.
            if ((!fixedSpaceKey || key.keyId != -2)
                    && down != null)
                sld.addState(new int[] { android.R.attr.state_pressed }, down);
            key.setBackgroundDrawable(sld);
        }
        return new Rect(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
    }

    /** Initialize keypad main view. */
    private void initKeypad(int keypadType, int targetLength,
            StringBuffer fixedLayout, int maxLength, boolean secureMode) {

        // Both constructors pass a null fixedLayout, so they always take the random-spaces path
        // below.
        this.keypadType = keypadType;

        this.targetLength = targetLength;
        // copy keycodes to key buffer
        keyBuffer = new StringBuffer(50);

        this.maxLength = maxLength;
        this.secureMode = secureMode;

        int[] keyCodes;
        // Any type outside 4 to 9 leaves keyBuffer empty.
        switch (keypadType) {
        default:
            break;
        case 4:
            keyCodes = numberKeyCodes;
            for (int ch : keyCodes)
                keyBuffer.append((char) ch);
            break;
        case 5:
            keyCodes = alnumKeyCodes;
            for (int ch : keyCodes)
                keyBuffer.append((char) ch);
            break;
        case 6:
            keyCodes = alnumCapKeyCodes;
            for (int ch : keyCodes)
                keyBuffer.append((char) ch);
            break;
        case 7:
            keyCodes = symbolKeyCodes;
            for (int ch : keyCodes)
                keyBuffer.append((char) ch);
            break;
        case 8:
            keyCodes = numpadKeyCodes;
            for (int ch : keyCodes)
                keyBuffer.append((char) ch);
            break;
        case 9:
            keyCodes = cmdKeyCodes;
            for (int ch : keyCodes)
                keyBuffer.append((char) ch);

            break;
        }
        context = this.getContext();
        resources = this.getResources();
        packageName = context.getPackageName();
        // A non-null template copies its blank positions instead of randomizing them.
        if (fixedLayout == null)
            insertRandomSpaces();
        else
            copySpaces(fixedLayout, keyBuffer);

        // inflate keypad layout
        int keypadRes = resources.getIdentifier("transkey_popover_keypad",
                "layout", packageName);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and then added, so it uses this view's layout params.
        keypadView = inflater.inflate(keypadRes, null);
        this.addView(keypadView);

        // Must follow addView, because buildKeys finds the row layouts inside keypadView through
        // findViewById.
        this.buildKeys();

        this.setOnTouchListener(this);
    }

    /**
     * llp carries margins for command keys and rlp for character and dummy keys; both get the same
     * top margin and no right margin. In the fourth row the first buffer key sits after the shift
     * key, so it gets keyGap instead of the outer margin, except on the number keypad.
     */
    private void applyMargins(LinearLayout.LayoutParams llp,
            LinearLayout.LayoutParams rlp, int column, int rowIndex) {
        rlp.topMargin = verticalMargin;
        rlp.bottomMargin = 0;
        llp.topMargin = verticalMargin;
        llp.bottomMargin = 0;

        if (column == 0) {
            llp.leftMargin = horizontalMargin;
            llp.rightMargin = 0;

            rlp.leftMargin = rowIndex == 3 && keypadType != 4 ? keyGap
                    : horizontalMargin;
            rlp.rightMargin = 0;
        } else {
            if (keypadType == 4) {
                rlp.leftMargin = keyGapNumber;
            } else {
                rlp.leftMargin = keyGap;
            }
            rlp.rightMargin = 0;

            llp.leftMargin = keyGapAlnum;
            llp.rightMargin = 0;
        }
        // Only the fourth row (index 3) gets a bottom margin, from line3Padding capped at 50; it
        // is skipped when the screen size is still 0 or the padding is below 1.
        if (rowIndex == 3) {
            if (Global.memoryLogging)
                Log.d("TransKey", "KeypadViewm_width=" + screenWidth
                        + ", m_height=" + screenHeight + ", line3Padding="
                        + line3Padding);
            if (screenHeight == 0 || screenWidth == 0 || line3Padding < 1)
                return;
            if (line3Padding >= 50) {
                // The cap is written back to the field, so placeKey later sees the capped value
                // too.
                line3Padding = 50;
                if (Global.memoryLogging)
                    Log.d("TransKey", "KeypadViewsetPadding values "
                            + "line3Padding = " + line3Padding);
            } else {
                if (Global.memoryLogging)
                    Log.d("TransKey", "KeypadViewsetPadding values "
                            + "line3Padding = " + line3Padding);
            }
            rlp.bottomMargin = line3Padding;
            llp.bottomMargin = line3Padding;
        }
    }

    /**
     * Only keys with keyId >= 0 are touched; null keys and negative ids return at once, so command
     * and dummy keys keep their state-list background. For the normal state, type 4 uses the
     * number background, type 9 always uses background2, and other types use background1 for ids
     * below 10 and background2 for the rest.
     */
    private void setKeyBackground(Key key, boolean isDown) {
        int bgResId;

        if (key == null)
            return;

        if (key.keyId >= 0) {
            if (isDown) {
                bgResId = (keypadType == 4 ? bgNumberKeyDown
                        : bgAlnumKeyDown);
            } else {
                bgResId = (keypadType == 4 ? bgNumberKey
                        : (keypadType != 9 && key.keyId < 10 ? bgAlnumKey1
                                : bgAlnumKey2));
            }
            key.setBackgroundResource(bgResId);
        }
    }

    /**
     * Inserts a space at each index where the template holds one, in ascending order, so earlier
     * inserts already shift the buffer into line with the template: "a b " inserts at 1 and then
     * 3.
     */
    private void copySpaces(StringBuffer fixedLayout, StringBuffer keyBuffer) {
        int intervalIndex = fixedLayout.length();

        for (int i = 0; i < intervalIndex; i++) {
            if (fixedLayout.charAt(i) == ' ')
                keyBuffer.insert(i, ' ');
        }
    }

    /** Insert random spaces into key buffer. */
    private void insertRandomSpaces() {
        Random rand = new SecureRandom();
        // valueLength starts at the code count and is raised to the buffer length after each
        // insert so the loops below can stop.
        int intervalIndex, barrierIndex, valueLength = keyBuffer.length();

        // buffer length to reach once the spaces are inserted
        int spaceCount = targetLength + valueLength;

        // Types 5 and 6 get exactly five blanks regardless of targetLength, one per band of 11
        // slots with two in the third band: indexes 0..10, 11..21, two in 22..32 and one in
        // 33..40.
        switch (keypadType) {
        case 5:
        case 6:
            // row 1
            intervalIndex = rand.nextInt(11);
            keyBuffer.insert(0 + intervalIndex, ' ');
            // row 2
            intervalIndex = rand.nextInt(11);
            keyBuffer.insert(11 + intervalIndex, ' ');
            // row 3
            intervalIndex = rand.nextInt(10);
            keyBuffer.insert(11 * 2 + intervalIndex, ' ');
            intervalIndex = rand.nextInt(11);
            keyBuffer.insert(11 * 2 + intervalIndex, ' ');
            // row 4
            intervalIndex = rand.nextInt(8);
            keyBuffer.insert(11 * 3 + intervalIndex, ' ');
            break;
        case 7:
        case 8:
            // Types 7 and 8 get one blank in the first 11 slots and the rest after index 11. With
            // 37 codes and targetLength 4 the first insert is absorbed when valueLength is
            // refreshed after the next one, so the loop adds three more and the buffer ends at 41
            // with four blanks.
            intervalIndex = rand.nextInt(11);
            keyBuffer.insert(0 + intervalIndex, ' ');
            // Random offsets after the first row range over 0..valueLength-12, measured from the
            // original code count.
            barrierIndex = valueLength - 11;
            while (valueLength < spaceCount) {
                intervalIndex = rand.nextInt(barrierIndex);
                keyBuffer.insert(11 + intervalIndex, ' ');

                int newValueLength = keyBuffer.length();

                if (valueLength < newValueLength) {
                    valueLength = newValueLength;
                }
            }
            break;
        default:
            // Other types scatter blanks anywhere in the current buffer until it has grown by
            // targetLength.
            while (valueLength < spaceCount) {
                intervalIndex = rand.nextInt(valueLength);
                keyBuffer.insert(intervalIndex, ' ');

                int newValueLength = keyBuffer.length();

                if (valueLength < newValueLength) {
                    valueLength = newValueLength;
                }
            }
            break;
        }

        // Runs after the random blanks, so these five always sit at the end.
        if (keypadType == 9) {
            keyBuffer.append("     ");
        }
    }

    /** Get drawables resource ids */
    private void getKeyBackground() {
        // getIdentifier returns 0 for a missing name; the ids are applied by setKeyBackground.
        bgAlnumKey1 = resources.getIdentifier(
                "transkey_popover_alnum_key_background1", "drawable",
                packageName);
        bgAlnumKey2 = resources.getIdentifier(
                "transkey_popover_alnum_key_background2", "drawable",
                packageName);
        bgAlnumKeyDown = resources.getIdentifier(
                "transkey_popover_alnum_key_background_down", "drawable",
                packageName);
        bgNumberKey = resources.getIdentifier(
                "transkey_popover_number_key_background", "drawable",
                packageName);
        bgNumberKeyDown = resources.getIdentifier(
                "transkey_popover_number_key_background_down", "drawable",
                packageName);
    }

    /**
     * Returns the intrinsic bounds of a named drawable, or null when the name is not found;
     * placeKey uses it to size the grid.
     */
    public Rect getImageRect(String name) {
        int resid = resources.getIdentifier(name, "drawable", this.getContext()
                .getPackageName());
        if (resid == 0)
            return null;
        Drawable d = resources.getDrawable(resid);
        if (d == null)
            return null;
        Rect rt = new Rect();
        rt.left = 0;
        rt.right = d.getIntrinsicWidth();
        rt.top = 0;
        rt.bottom = d.getIntrinsicHeight();
        return rt;
    }

    /**
     * Bounds are inclusive on both sides, so a point on a shared edge matches whichever key the
     * HashMap iteration reaches first; returns null when no recorded rectangle contains the point.
     */
    public Key findKeyAt(int x, int y) {
        for (Map.Entry<Integer, Object> set : keyMap.entrySet()) {
            Key key = (Key) set.getValue();
            if (x >= key.left && x <= key.right) {
                if (y >= key.top && y <= key.bottom) {

                    if (Global.memoryLogging)
                        Log.i("TransKey", "iLineIndex = " + key.lineIndex
                                + " iColumIndex = " + key.columnIndex);
                    if (Global.memoryLogging)
                        Log.i("TransKey", "iLeft = " + key.left + " iTop = "
                                + key.top + " iRight = " + key.right + " iBottom = "
                                + key.bottom);

                    return key;
                }
            }
        }
        return null;
    }

    /** Build up keypad keys */
    protected void buildKeys() {

        // decide scale rates
        setupLayout();

        // setupLayout runs first because every size below depends on scaleRate. Unless
        // KeypadView.galaxyTabSupport equals 2, a long toast is shown, enabled is cleared and no
        // keys are built, leaving keyMap empty.
        if (KeypadView.galaxyTabSupport != 2) {
            Toast.makeText(context, "지원하지 않는 단말기입니다.", Toast.LENGTH_LONG).show();
            enabled = false;
            return;
        }

        // initialize layouts according to keypad type
        int[][] keyLayout = keyLayoutNormal;
        int columns = 11;
        char keyCode = 0;
        int codeIndex = 0;

        // The number keypad uses a 4-column grid and its own command table.
        if (keypadType == 4) {
            columns = 4;
            keyLayout = keyLayoutNumber;
            resources.getIdentifier(numberDummyName, "drawable",
                    packageName);
        } else {
            if (keypadType == 9) {
                keyLayout = keyLayoutSymbol;
            }

            resources.getIdentifier(alnumDummyName, "drawable",
                    packageName);
        }

        // Caps how many non-blank slots become keys; an unknown type yields 0, so no character
        // keys are built.
        int keyCount;
        switch (keypadType) {
        case 4:
            keyCount = numberKeyCodes.length;
            break;
        case 5:
            keyCount = alnumKeyCodes.length;
            break;
        case 6:
            keyCount = alnumCapKeyCodes.length;
            break;
        case 7:
            keyCount = symbolKeyCodes.length;
            break;
        case 8:
            keyCount = numpadKeyCodes.length;
            break;
        case 9:
            keyCount = cmdKeyCodes.length;
            break;
        default:
            keyCount = 0;
            break;
        }

        // retrieve key image drawable references
        this.getKeyBackground();

        String imgName = null;

        char keyCord = 0;
        int keyBufferIdx = 0;

        // number of command keys already placed in the fourth row
        int commandCount = 0;

        // build up keys row-by-row
        for (int rowNum = 0; rowNum < 4; rowNum++) {
            // The number keypad has only three character rows, so commandCount stays 0.
            if (keypadType == 4 && rowNum == 3)
                continue;
            // get row id
            int rowId = resources.getIdentifier(rowIds[rowNum], "id",
                    packageName);

            LinearLayout keyRow = (LinearLayout) findViewById(rowId);

            // insert keys into row-layout
            for (int colNum = 0; colNum < columns; colNum++) {

                // build layout params
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                // apply margins
                applyMargins(llp, rlp, colNum, rowNum);

                // command keys at both ends of the fourth row
                if (rowNum == 3) {
                    // The shift key takes id -6 from keyLayoutNormal[0]; its image suffix is "6"
                    // for types 6 and 8 and "1" otherwise. The loop then goes on to fill the same
                    // column from keyBuffer, so the shift key is followed by a buffer key.
                    if (colNum == 0) {
                        imgName = imageNamePrefixes[idxAlnumCmd]
                                + (keypadType != 6 && keypadType != 8 ? "1"
                                        : "6");

                        Key shiftKey = new Key(context, keyLayoutNormal[0][1]);
                        Rect shiftKeyRect = applyKeyImage(shiftKey, imgName,
                                imgName + "_down");
                        shiftKey.setOnClickListener(this);
                        llp.width = nearestStop(Math.round(shiftKeyRect.right
                                * scaleRate));
                        llp.height = Math.round(shiftKeyRect.bottom * scaleRate);
                        shiftKey.setLayoutParams(llp);
                        shiftKey.setFocusable(false);
                        keyRow.addView(shiftKey);
                        commandCount++;
                        // Recorded so placeKey can offset the fourth row by the shift key's width.
                        line3Width = Math.round((shiftKeyRect.right - shiftKeyRect.left)
                                * scaleRate);
                    }

                    // At column 8 the done key (id -8, image suffix 0) ends the row, so the fourth
                    // row holds at most eight buffer slots, columns 0 to 7.
                    if (colNum == 8) {
                        imgName = imageNamePrefixes[idxAlnumCmd]
                                + keyLayoutNormal[1][0];

                        Key doneKey = new Key(context, keyLayoutNormal[1][1]);
                        Rect doneKeyRect = applyKeyImage(doneKey, imgName,
                                imgName + "_down");
                        doneKey.setOnClickListener(this);
                        llp.width = nearestStop(Math.round(doneKeyRect.right
                                * scaleRate));
                        llp.height = Math.round(doneKeyRect.bottom * scaleRate);
                        doneKey.setLayoutParams(llp);
                        doneKey.setFocusable(false);
                        keyRow.addView(doneKey);
                        commandCount++;
                        break;
                    }
                }

                // retrieve key image
                if (keyBufferIdx >= keyBuffer.length())
                    break;
                keyCode = keyBuffer.charAt(keyBufferIdx++);
                // Blank slots become id -9 dummy keys that are never put in keyMap, so findKeyAt
                // returns null over them.
                if (keyCode == ' ') {
                    Key dummyKey = new Key(context, -9);
                    imgName = (keypadType == 4 ? numberDummyName
                            : alnumDummyName);
                    Rect dummyRect = applyKeyImage(dummyKey, imgName, imgName);
                    dummyKey.setOnTouchListener(this);
                    rlp.width = nearestStop(Math.round(dummyRect.right
                            * scaleRate));
                    rlp.height = Math.round(dummyRect.bottom * scaleRate);
                    dummyKey.setLayoutParams(rlp);
                    keyRow.addView(dummyKey);
                } else {
                    // Ends the row once keyCount real keys exist; later rows stop at their first
                    // non-blank slot for the same reason.
                    if (keyCount <= codeIndex) {
                        break;
                    }

                    // The char returned by TransKeyCipher.mapKeyCode selects the image. Lowercase
                    // uses the eng prefix plus the offset from 'a' ('c' gives eng_2), uppercase
                    // uses the cap prefix the same way, and digits use the slot's codeIndex rather
                    // than the digit value. Other characters go by codeIndex: 10-20 use the key
                    // prefix, 21 and above use the sym prefix minus 11 (25 gives sym_14), and
                    // below 10 the sym prefix. Whitespace reuses the previous name.
                    keyCord = (char) TransKeyCipher.mapKeyCode(keyCode);

                    // select a normal key image
                    if (Character.isLowerCase(keyCord)) { // a
                        imgName = imageNamePrefixes[idxAlnumEng]
                                + (keyCord - 'a');
                    } else if (Character.isUpperCase(keyCord)) { // A
                        imgName = imageNamePrefixes[idxAlnumCap]
                                + (keyCord - 'A');
                    } else if (Character.isDigit(keyCord)) { // 1
                        imgName = (keypadType == 4 ? imageNamePrefixes[idxNumberKey]
                                : imageNamePrefixes[idxAlnumKey]) + codeIndex;
                    } else if (Character.isSpace(keyCord)) {
                        // keeps the previous image name
                    } else {
                        if (codeIndex >= 10 && codeIndex < 21) {
                            imgName = imageNamePrefixes[idxAlnumKey]
                                    + (codeIndex);
                        } else if (codeIndex >= 21) {
                            imgName = imageNamePrefixes[idxAlnumSym]
                                    + (codeIndex - 11);
                        } else {
                            imgName = imageNamePrefixes[idxAlnumSym] + (codeIndex);
                        }
                    }

                    // generate key image
                    Key cmdKey = new Key(context, codeIndex);
                    // Character keys report through the touch interception below, not through
                    // onClick.
                    cmdKey.setClickable(true);
                    Rect cmdKeyRect = applyKeyImage(cmdKey, imgName, imgName
                            + "_down");
                    cmdKey.setOnTouchListener(this);

                    // Unlike command and dummy keys, character key widths are not snapped to line
                    // edges.
                    rlp.width = Math.round(cmdKeyRect.right * scaleRate);
                    rlp.height = Math.round(cmdKeyRect.bottom * scaleRate);
                    cmdKey.setLayoutParams(rlp);
                    cmdKey.setFocusable(false);
                    keyRow.addView(cmdKey);

                    // The hit rectangle is computed from the grid rather than from the laid-out
                    // view, and keyMap is keyed by the mapped char while the key id is codeIndex.
                    placeKey(cmdKey, keyCord, imgName, rowNum, colNum);

                    // Advances only for real keys, so blanks never shift image numbering or
                    // keyCount.
                    codeIndex++;
                }
            }
        }
        // last command row
        int rowId = resources.getIdentifier(rowIds[4], "id", packageName);
        // Command keys already placed in the fourth row are skipped by starting at commandCount (2
        // for letter keypads, 0 for numbers). For keyLayoutNormal this places ids -1, -2, -4 and
        // -5.
        LinearLayout keyRow = (LinearLayout) findViewById(rowId);
        for (int i = commandCount, index = 0; i < keyLayout.length; i++) {

            Key cmdKey;

            // the entry with key id -10 is skipped
            if (keyLayout[i][1] == -10) {
                // In every table the -10 entry is second to last, so skipping it lands on the last
                // entry, and the loop then ends.
                i++;
            }

            // build layout params
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            llp.topMargin = verticalMargin;
            llp.bottomMargin = verticalMargin;

            // index counts placed keys, so only the first key gets the outer left margin.
            llp.leftMargin = (index == 0 ? horizontalMargin
                    : keypadType == 4 ? keyGapNumber
                            : keyGapAlnum);
            llp.rightMargin = 0;

            index++;
            // retrieve key image
            String keyName = (keypadType == 4 ? (imageNamePrefixes[idxNumberCmd] + keyLayout[i][0])
                    : (imageNamePrefixes[idxAlnumCmd] + keyLayout[i][0]));

            cmdKey = new Key(context, keyLayout[i][1]);
            Rect rect = applyKeyImage(cmdKey, keyName, keyName + "_down");
            cmdKey.setOnClickListener(this);
            // The last entry gets the outer right margin to balance the row.
            if (i == keyLayout.length - 1)
                llp.rightMargin = horizontalMargin;

            llp.width = nearestStop(Math.round(rect.right * scaleRate));
            llp.height = Math.round(rect.bottom * scaleRate);
            cmdKey.setLayoutParams(llp);
            cmdKey.setFocusable(false);
            keyRow.addView(cmdKey);

            // Only the done key accepts long clicks.
            if (keyLayout[i][1] == -8) {
                cmdKey.setLongClickable(true);
            }
        }
    }

    /**
     * Records where a character key sits in keypad coordinates so findKeyAt can hit-test it. With
     * horizontalMargin 4, keyWidth 40 and keyGap 4, column 2 gives x = 4 + 80 + 8 = 92; y is
     * topPadding plus one verticalMargin per row up to and including this one plus keyHeight per
     * earlier row.
     */
    public void placeKey(Key key, int keyCode, String imgName, int rowIndex,
            int colIndex) {
        if (keyWidth == 0 || keyHeight == 0) {
            Rect rect = getImageRect(imgName);
            keyWidth = rect.right - rect.left;
            keyHeight = rect.bottom - rect.top;
            keyWidth = Math.round(keyWidth * scaleRate);
            keyHeight = Math.round(keyHeight * scaleRate);
        }

        int width = keyWidth;

        // The fourth row starts after the shift key, so columns shift by one, or by two when the
        // shift key is wider than 1.5 keys.
        if (rowIndex == 3) {
            colIndex++;
            if (line3Width > width * 1.5f) {
                colIndex++;
            }
        }

        int x, y;

        if (keypadType == 4) {
            x = (horizontalMargin + width * colIndex) + (keyGapNumber)
                    * colIndex;
        } else {
            x = (horizontalMargin + width * colIndex) + (keyGap) * colIndex;
        }

        y = topPadding + verticalMargin + keyHeight * rowIndex + verticalMargin
                * rowIndex;

        // Applies only to portrait rows past index 3.
        if (deviceProperty.isPortrait() && rowIndex > 3)
            y += line3Padding;

        int keysize = width;

        int keyheight = keyHeight;

        key.setPosition(keyCode, x, y, keysize, keyheight, rowIndex, colIndex);

        // A key with an already recorded code replaces the older entry.
        keyMap.put(new Integer(keyCode), key);
    }

    /** Decide screen and image scale rates. */
    protected int setupLayout() {

        // refine device property
        deviceProperty = new DeviceProperty();
        // Must precede the size reads below; the same object later answers isPortrait for
        // placeKey.
        deviceProperty.initialize(context);
        screenHeight = deviceProperty.getHeight();
        screenWidth = deviceProperty.getWidth();

        density = deviceProperty.getDensityDpi();
        densityScale = deviceProperty.getScaledDensity();

        editCharScaleRate = ((float) screenWidth / (deviceProperty.isPortrait() ? referenceWidth
                : referenceHeight));
        if (deviceProperty.resolutionCode > 6) {
            editCharScaleRate = 1.0f;
        }

        // get column count
        int columns = keyColumns;

        if (keypadType == 4) {
            columns = 4;
        }
        // number : 4, normal : 11

        keyGap = (int) (4 * densityScale / 1.5f);
        horizontalMargin = 4;

        // A caller-given width wider than the screen is ignored.
        this.maxWidth = ((maxWidth == 0) || (maxWidth > screenWidth)) ? screenWidth
                : maxWidth;

        // calculate scale rate and re-arrange margins
        keyGap = 4;
        int keyCols = columns;

        // The image for slot 0 sets the width unit for the grid.
        int intrinsicWidth = this.resources.getDrawable(
                resources.getIdentifier(
                        ((keypadType == 4 ? imageNamePrefixes[idxNumberKey]
                                : imageNamePrefixes[idxAlnumKey]) + "0"),
                        "drawable", packageName)).getIntrinsicWidth();

        // Available width after 10 density-scaled pixels on each side and the outer margins.
        float commonWidth = maxWidth
                - densityScale * 10.0F * 2.0F
                - horizontalMargin * 2;

        // Fits the grid of image widths plus gaps into the available width. With maxWidth 720,
        // densityScale 2 and image width 60 over 11 columns: (720 - 40 - 8) / (660 + 40) = 0.96,
        // keyGap becomes round(3.84) = 4 and each line width round(57.6) = 58.
        scaleRate = (float) (commonWidth)
                / (float) ((float) (intrinsicWidth * keyCols) + keyGap
                        * (columns - 1));

        keyGap = Math.round(4 * scaleRate);

        // calculate margins
        verticalMargin = keyGap;
        keyGapAlnum = keyGap;
        keyGapNumber = keyGap;

        // calculate pixels of each line edge
        int lineWidth = Math.round(intrinsicWidth * scaleRate);

        lineEdges = new HashMap<Integer, Integer>();
        for (int i = 0; i < keyCols; i++) {
            // Entry i+1 is the right edge of i+1 keys with i gaps: 58, 120, 182 and so on in the
            // example above.
            lineEdges.put(i + 1, Math.round(lineWidth * (i + 1) + keyGap * i));
        }

        // buildKeys ignores this return value.
        return screenWidth;
    }

    public float getEditCharScaleRate() {
        return editCharScaleRate;
    }

    public int getKeypadType() {
        return keypadType;
    }

    public float getScaleRate() {
        return scaleRate;
    }

    /**
     * Finds the command key with id -4 in the fifth row, or null; every child there is cast to
     * Key.
     */
    protected Key getSpaceKey() {
        int rowId = resources
                .getIdentifier(rowIds[4], "id", this.packageName);
        LinearLayout lastRow = (LinearLayout) findViewById(rowId);

        int childCount = lastRow.getChildCount();
        for (int childIndex = 0; childIndex < childCount; childIndex++) {
            Key key = (Key) lastRow.getChildAt(childIndex);
            if (key.keyId == -4)
                return key;
        }

        return null;
    }

    /**
     * Only command keys register this listener; clicks are dropped while no listener is set.
     */
    @Override
    public void onClick(View v) {
        if (this.actionListener == null)
            return;
        if (!(v instanceof Key))
            return;

        Key key = (Key) v;

        actionListener.onKeyPressed(key);
    }

    /**
     * Tracks the finger across character keys. Down and move highlight the key under the finger
     * and restore the previous one, but only when the key changes. Up fires the listener for the
     * key under the finger. The super result is returned, so children still get the events.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (Global.memoryLogging)
            Log.i("TransKey", "MotionEvent:" + event);
        Key key = null;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            touchX = (int) event.getX();
            touchY = (int) event.getY();
            key = findKeyAt(touchX, touchY);
            if (key != null) {
                currentKeyCode = key.keyCode;
                if (lastKeyCode != currentKeyCode) {
                    lastKeyCode = currentKeyCode;
                    setKeyBackground(pressedKey, false);
                    setKeyBackground(key, true);
                    pressedKey = key;
                }
            } else {
                // Moving off every key clears the highlight and the tracked code.
                lastKeyCode = currentKeyCode = 0;
                setKeyBackground(pressedKey, false);
                pressedKey = null;
            }
            break;

        case MotionEvent.ACTION_UP:
            touchX = (int) event.getX();
            touchY = (int) event.getY();
            key = findKeyAt(touchX, touchY);
            // Releasing off any key fires nothing and just restores the last highlighted key.
            if (key != null)
                actionListener.onKeyPressed(key);
            else
                key = pressedKey;
            setKeyBackground(key, false);
            pressedKey = null;
            lastKeyCode = currentKeyCode = 0;
            break;
        }

        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns false so touches on dummy and character keys are not consumed here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Needed before any command click or character release takes effect.
     */
    public void setKeypadActionListener(IKeypadActionListener listener) {
        this.actionListener = listener;
    }
}
