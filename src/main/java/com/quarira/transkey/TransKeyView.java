/*
 * Hosts an on-screen keypad inside a LinearLayout and turns each accepted key press into a 16-byte
 * block. The block holds the keypad type plus one and the key code plus one; it is encrypted
 * through TransKeyCipher and appended to viewData.cipherBytes, while a random printable character
 * is appended to viewData.prompt. KeypadView children report presses and releases through
 * onKeyPressed and onKeyReleased: negative key codes switch keypads, delete, finish or cancel, and
 * the other codes go to handleKeyInput. The entry row shows key images, which a delayed task swaps
 * for a password image, or bullet TextViews, chosen by viewData.posX. All input state sits in
 * TransKeyViewData, so a view can be rebuilt from it, with rebuildImageKeys decrypting stored
 * blocks back into images. Finishing or cancelling packs hex ciphertext, the seed key and tags
 * from SSCrypto_HMACSHA1 into an Intent for the ITransKeyActionListener; setWindow must be called
 * before the first key release.
 */
package com.quarira.transkey;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.Random;

public class TransKeyView extends LinearLayout implements View.OnClickListener, IKeypadActionListener {
	/**
	 * Drawable shown for a key once it is masked; addCursor also uses its intrinsic size for the
	 * invisible spacer that keeps an empty row's height.
	 */
	static String inputPasswordDrawableName="transkey_input_password";
	/**
	 * rebuildImageKeys picks a prefix by the decoded character and appends a number to form the
	 * drawable name: index 0 for lowercase letters, 1 for uppercase, 2 for digits and key
	 * positions 10 to 20, 3 for the rest.
	 */
	static String[] inputDrawablePrefixes={"transkey_input_eng_", "transkey_input_cap_", "transkey_input_key_", "transkey_input_sym_", "transkey_input_key_"};
    /**
     * Bullet U+2022, shown for every slot in bullet mode whatever key was typed.
     */
    private static final String maskCharacter="\u2022";
    
    /**
     * Receives onSuccess and onFailure; while it is null, done, cancel and clear-all clicks do
     * nothing, and key-driven finish or cancel sends nothing.
     */
    ITransKeyActionListener actionListener;
    /**
     * Holds every piece of input state: stored blocks, their count in rows, the mask string and
     * the open keypad type, so it alone is enough to rebuild the view.
     */
    TransKeyViewData viewData;
    Context context;
    Resources resources;
    TransKeyCipher cipher;
	private LinearLayout keyLayout;
	private HorizontalScrollView keyScroll;
    private FrameLayout keypadContainer;
    /**
     * Slots for keypad types 5 to 9 at index type - 5; type 4 is never stored here and lives only
     * in currentKeypad.
     */
    private KeypadView[] keypads;
    /**
     * The keypad whose type goes into each encrypted block and whose scale rate sizes entry images
     * and popups.
     */
    private KeypadView currentKeypad;
    private EditText entryField;
    private ImageButton clearAllButton = null;
    ImageButton doneButton = null;
    ImageButton cancelButton = null;
    private RelativeLayout popupLayout;
    private Drawable downPopupDrawable;
    private Drawable popupLeftDrawable;
    private Drawable popupDrawable;
    private Drawable popupRightDrawable;
    /**
     * scaledDensity, used for bullet spacing and for scaledOffset.
     */
    private float density;
    /**
     * Set through setWindow; getStatusBarHeight reads its decor view on the first key release.
     */
    Window window = null;
    /**
     * Subtracted from popup top margins; measured once, guarded by statusBarMeasured.
     */
    int statusBarHeight = 0;
    boolean statusBarMeasured = false;
    /**
     * viewData.cursorPosition scaled by scaledDensity and handed to every keypad of types 5 to 9.
     */
    int scaledOffset = 0;
    /**
     * Reused for the limit-reached message so repeated presses update one toast; cancelled when
     * the result Intent is built or the entry is cleared.
     */
    Toast toast = null;
    
    /**
     * Bound to the looper of the thread that builds the view, where the delayed masking task runs.
     */
    private Handler handler = new Handler();
    /**
     * Posted 2000 ms after each added key and cancelled on delete and clear-all; running it masks
     * the newest key image in posX modes 2 and 3 and hides the key popup in every mode.
     */
    private Runnable previewResetTask = new Runnable() {
		public void run() {
			replaceLastWithMask();
		}
    };

    /**
     * Packs the arguments into a fresh TransKeyViewData via setupFromParams; the fontSize argument
     * lands in viewData.cursorPosition, which setupView scales into scaledOffset.
     */
    public TransKeyView(Context context,
    		TransKeyCipher cipher,
    		int viewWidth, int posX, String label, int columns, int maxLength,
    		boolean shuffled, boolean secure, boolean showKeys,
    		String localizedPlaceholder, String message, int fontSize, int count, boolean hidden, String errorMessage, int state) {
        super(context);
        
        setupFromParams(cipher, viewWidth, posX, label, columns, maxLength, shuffled, secure, showKeys, localizedPlaceholder, message, fontSize, count, hidden, errorMessage, state);
    }
    
    /**
     * Restores a view from saved TransKeyViewData; initial is true, so a type-4 keypad is built
     * without the saved buffers[0].
     */
    TransKeyView(Context context, TransKeyCipher cipher, TransKeyViewData data) {
    	super(context);
    	
    	setupViewFromData(cipher, data, true);
	}
    
    /**
     * The data must be a TransKeyViewData, otherwise the cast throws ClassCastException.
     */
    public static TransKeyView newInstance(Context context, TransKeyCipher cipher, Serializable data) {
    	return new TransKeyView(context, cipher, (TransKeyViewData) data);
    }
    
    /**
     * Creates a new KeypadView of the given type (5 to 9) in slot type - 5 and adds it to the
     * container on every call, even when that slot already held one; the old view stays in the
     * container but is hidden below. Only type 5 copies its keyChars into buffers[0]. Any other
     * type returns before touching currentKeypad, posY or the entry state.
     */
    private void switchKeypad(int type) {
    	// Popup resources are loaded before the keypad is shown, so showKeyPopup has its layout
    	// and balloon drawables.
    	getPopupRes();
    	switch(type) {
	    	case 5 :
	    		keypads[0] = new KeypadView(context, 5, 5, viewData.rows, viewData.showKeys, scaledOffset, viewData.shuffled);
	    		keypads[0].setKeypadActionListener(this);
	    		viewData.buffers[0] = keypads[0].keyChars;
	    		keypadContainer.addView(keypads[0]);
	    		break;
	    	case 6 :
	    		keypads[1] = new KeypadView(context, 6, 5, viewData.rows, viewData.showKeys, scaledOffset, viewData.shuffled);
	    		keypads[1].setKeypadActionListener(this);
	    		keypadContainer.addView(keypads[1]);
	    		break;
	    	case 7 :
	    		keypads[2] = new KeypadView(context, 7, 5, viewData.rows, viewData.showKeys, scaledOffset, viewData.shuffled);
	    		keypads[2].setKeypadActionListener(this);
	    		keypadContainer.addView(keypads[2]);
	    		break;
	    	case 8 :
	    		keypads[3] = new KeypadView(context, 8, 5, viewData.rows, viewData.showKeys, scaledOffset, viewData.shuffled);
	    		keypads[3].setKeypadActionListener(this);
	    		keypadContainer.addView(keypads[3]);
	    		break;
	    	case 9 :
	    		keypads[4] = new KeypadView(context, 9, 5, viewData.rows, viewData.showKeys, scaledOffset, viewData.shuffled);
	    		keypads[4].setKeypadActionListener(this);
	    		keypadContainer.addView(keypads[4]);
	    		break;
	    	default : return;
    	}
    	// hide the previous keypad and show the new one
    	if (currentKeypad != null) {
    		currentKeypad.setVisibility(INVISIBLE);
    	}
    	// For example, type 7 maps to keypads[2].
    	currentKeypad = keypads[type - 5];
    	currentKeypad.setVisibility(VISIBLE);
    	// posY remembers the open keypad type, which both setup methods pass to switchKeypad on a
    	// rebuild.
    	viewData.posY = currentKeypad.keypadType;
    	// Refreshes hint, clear-all visibility and space key clickability for the new keypad.
    	updateEntryState();
    }
    
    /**
     * Appends a 2-pixel CursorView followed by an invisible ImageView holding the password
     * drawable; removeCursor deletes them as a pair, so the spacer must directly follow the
     * cursor.
     */
    private void addCursor(LinearLayout keyLayout) {
		CursorView cursor = new CursorView(context);
		cursor.setLayoutParams(new LinearLayout.LayoutParams(2, 
				LinearLayout.LayoutParams.FILL_PARENT));
		keyLayout.addView(cursor);
		int id = context.getResources().getIdentifier(inputPasswordDrawableName, "drawable",
				context.getPackageName());
		Drawable dummy = context.getResources().getDrawable(id);
		ImageView cursor2 = new ImageView(context);
		cursor2.setImageDrawable(dummy);
		
		// With count above 0 the spacer shrinks by count percent and is scaled by the keypad's
		// scale rate: a 40x50 drawable with count 20 and scale 1.5 gives 40*0.8*1.5 = 48 by
		// 50*0.8*1.5 = 60. With count 0 the ImageView keeps default layout params.
		if(viewData.count > 0) {
			int w = (int) (dummy.getIntrinsicWidth() * (100 - viewData.count) / 100F * currentKeypad.getScaleRate());
			int h = (int) (dummy.getIntrinsicHeight() * (100 - viewData.count) / 100F * currentKeypad.getScaleRate());
			cursor2.setLayoutParams(new LinearLayout.LayoutParams(w, h));
		} 
		
		cursor2.setVisibility(View.INVISIBLE);
		keyLayout.addView(cursor2);
	}
    
    /**
     * Copies the arguments one to one into a new TransKeyViewData and hands it to setupView;
     * fields not set here keep TransKeyViewData's defaults.
     */
    private void setupFromParams(TransKeyCipher cipher, 
    		int viewWidth, int posX, String label, int columns, int maxLength, 
    		boolean shuffled, boolean secure, boolean showKeys, String hint, String message, int cursorPosition, int count, boolean hidden, String errorMessage, int state) {
    	TransKeyViewData vData = new TransKeyViewData();
    	
    	vData.viewWidth = viewWidth; 
    	vData.posX = posX;
    	vData.label = label;
    	// posY starts equal to viewWidth, so for any viewWidth other than 4 setupView opens keypad
    	// type viewWidth through switchKeypad.
    	vData.posY = viewWidth; 
    	vData.columns = columns;
    	vData.maxLength = maxLength;
    	vData.shuffled = shuffled;
    	vData.secure = secure;
    	vData.showKeys = showKeys;
    	vData.hint = hint;
    	vData.message = message;
    	vData.cursorPosition = cursorPosition;
    	vData.count = count;
    	vData.hidden = hidden;
    	vData.errorMessage = errorMessage;
    	vData.state = state;
    	
    	setupView(cipher, vData);
    }
    
    // 필드가 적은 TransKeyViewData로 시작
    private void setupView(TransKeyCipher cipher, TransKeyViewData data) {
    	// Builds the whole view: background, portrait or landscape layout, keypad, label and
    	// buttons. It then re-creates the entry row from any existing prompt and places the cursor
    	// last. Unlike setupViewFromData, it reuses buffers[0] for a type-4 keypad whenever that
    	// buffer is present.
    	this.viewData = data;
    	this.cipher = cipher;
        context = this.getContext();
        resources = getResources();
        String p = context.getPackageName();

        // Every resource is found by name with getIdentifier in the context's package, which
        // returns 0 for a missing name.
        int back = resources.getIdentifier("transkey_bg", "drawable", p);
        setBackgroundResource(back);
        
        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // The landscape layout is used only when the device is not in portrait and its resolution
        // code is at most 8. A code of exactly 8 also needs KeypadView's static support flag to
        // equal 1; every other case gets the portrait layout.
        DeviceProperty deviceProperty = new DeviceProperty();
        deviceProperty.initialize(context);
        
        // 세로모드가 아니고 지원되는 해상도일 때만 가로모드로 전환
        if(!deviceProperty.isPortrait() 
        		&& (deviceProperty.getResolutionCode() != 8
        				|| KeypadView.getGalaxyTabSupport() == 1)
        		&& deviceProperty.getResolutionCode() <= 8) 
        	{
            View up = li.inflate(resources.getIdentifier("transkey_main_landscape", "layout", p), null);
            this.addView(up);
        } else {
            View up = li.inflate(resources.getIdentifier("transkey_main", "layout", p), null);
            this.addView(up);
        }

        density = context.getResources().getDisplayMetrics().scaledDensity;
        // For example, cursorPosition 10 at scaledDensity 2.0 gives a scaledOffset of 20.
        scaledOffset = (int)(viewData.cursorPosition * density);

        keypadContainer = (FrameLayout) findViewById(resources.getIdentifier("keypadContainer", "id", p));
        keypads = new KeypadView[5];
        // viewWidth 4 selects a type-4 keypad built directly into currentKeypad instead of through
        // switchKeypad.
        if (viewData.viewWidth == 4) {
        	getPopupRes();
        	// With no saved buffers[0] a fresh keypad is created; otherwise the saved buffer goes
        	// to the constructor that takes it. Either way buffers[0] then holds the new keypad's
        	// keyChars.
        	if (viewData.buffers[0] == null) {
        		currentKeypad = new KeypadView(context, 4,
        				2, viewData.rows, viewData.showKeys);
        		currentKeypad.setKeypadActionListener(this);
        		viewData.buffers[0] = currentKeypad.keyChars;
        		keypadContainer.addView(currentKeypad);
        	} else {
        		currentKeypad = new KeypadView(context, 4, 
        				2, viewData.buffers[0], viewData.rows, viewData.showKeys);
        		currentKeypad.setKeypadActionListener(this);
        		viewData.buffers[0] = currentKeypad.keyChars;
        		keypadContainer.addView(currentKeypad);
        	}
        	
		} else {
			switchKeypad(viewData.posY);
		}

        TextView label = (TextView) findViewById(resources.getIdentifier("label", "id", p));
        label.setText(viewData.label);

        // done and cancel are optional in the layout; a zero identifier leaves the button field
        // null.
        int ok = resources.getIdentifier("done", "id", p);
        if (ok != 0) {
            doneButton = (ImageButton) findViewById(ok);
            doneButton.setOnClickListener(this);
        }

        int cancel = resources.getIdentifier("cancel", "id", p);
        if (cancel != 0) {
            cancelButton = (ImageButton) findViewById(cancel);
            cancelButton.setOnClickListener(this);
        }

        // For resolution codes 8 and 9, done and cancel are shown only for code 8 with the support
        // flag at 1 and are hidden otherwise; other codes keep the layout's visibility.
        if(currentKeypad.deviceProperty.resolutionCode == 8
        		|| currentKeypad.deviceProperty.resolutionCode == 9)
        {
        	if(currentKeypad.deviceProperty.resolutionCode == 8
        			&& KeypadView.getGalaxyTabSupport() == 1) {
        		doneButton.setVisibility(VISIBLE);
        		cancelButton.setVisibility(VISIBLE);
        	} else {
        		doneButton.setVisibility(INVISIBLE);
        		cancelButton.setVisibility(INVISIBLE);
        	}
        } 

        // Wired only when the layout has it; updateEntryState shows it only while at least one
        // block is stored.
        int del = resources.getIdentifier("clearall", "id", p);
        if (del != 0) {
            clearAllButton = (ImageButton) findViewById(del);
            clearAllButton.setOnClickListener(this);
        }
        
        // Display.
        entryField = (EditText) findViewById(resources.getIdentifier("entry", "id", p));
        // A positive state is applied as the entry text size in sp; 0 or less keeps the layout's
        // size.
        if(viewData.state > 0) {
        	entryField.setTextSize(TypedValue.COMPLEX_UNIT_SP, viewData.state);
        }

        keyLayout = (LinearLayout) findViewById(resources.getIdentifier("keylayout", "id", p));
        keyScroll = (HorizontalScrollView) findViewById(resources.getIdentifier("keyscroll", "id", p));
        
        // A non-empty prompt means input already exists, so the row is rebuilt: images for posX 0,
        // 2 and 3, bullets for any other posX.
        if(viewData.prompt.length() > 0) {
            if (viewData.posX == 0 || viewData.posX == 2 || viewData.posX == 3) {
                rebuildImageKeys();
            } else {
            	rebuildMaskViews();
            }
        }
        
        // The rebuild methods already add a cursor pair; removing the first pair and adding one
        // again leaves a single pair at the end of the row when hidden is set.
        removeCursor(keyLayout);
        refreshCursor();
        updateEntryState();
    }

    // TransKeyViewData로 생성
    private void setupViewFromData(TransKeyCipher cipher, TransKeyViewData data, boolean initial) {
    	// Same construction as setupView with two differences: the landscape test rejects
    	// resolution code 9 instead of any code above 8, and a type-4 keypad reuses buffers[0]
    	// only when initial is false.
    	this.viewData = data;
    	this.cipher = cipher;
        context = this.getContext();
        resources = getResources();
        String p = context.getPackageName();

        int back = resources.getIdentifier("transkey_bg", "drawable", p);
        setBackgroundResource(back);
        
        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        DeviceProperty deviceProperty = new DeviceProperty();
        deviceProperty.initialize(context);
        
        // 세로모드가 아니고 지원되는 해상도일 때만 가로모드로 전환
        if(!deviceProperty.isPortrait() 
        		&& (deviceProperty.getResolutionCode() != 8 
        				|| KeypadView.getGalaxyTabSupport() == 1) 
        		&& deviceProperty.getResolutionCode() != 9) 
        	{
            View up = li.inflate(resources.getIdentifier("transkey_main_landscape", "layout", p), null);
            this.addView(up);
        } else {
            View up = li.inflate(resources.getIdentifier("transkey_main", "layout", p), null);
            this.addView(up);
        }

        density = context.getResources().getDisplayMetrics().scaledDensity;
        scaledOffset = (int)(viewData.cursorPosition * density);

        keypadContainer = (FrameLayout) findViewById(resources.getIdentifier("keypadContainer", "id", p));
        keypads = new KeypadView[5];
        if (viewData.viewWidth == 4) {
            getPopupRes();

        	// newInstance passes initial true, so a view restored that way builds a new type-4
        	// keypad without the saved buffer.
        	if(initial)	currentKeypad = new KeypadView(context, 4,
        				2, viewData.rows, viewData.showKeys);
        	else currentKeypad = new KeypadView(context, 4, 
        				2, viewData.buffers[0], viewData.rows, viewData.showKeys);
        	
			currentKeypad.setKeypadActionListener(this);
			viewData.buffers[0] = currentKeypad.keyChars;
			keypadContainer.addView(currentKeypad);
		} else {
			switchKeypad(viewData.posY);
		}

        TextView label = (TextView) findViewById(resources.getIdentifier("label", "id", p));
        label.setText(viewData.label);

        int ok = resources.getIdentifier("done", "id", p);
        if (ok != 0) {
            doneButton = (ImageButton) findViewById(ok);
            doneButton.setOnClickListener(this);
        }

        int cancel = resources.getIdentifier("cancel", "id", p);
        if (cancel != 0) {
            cancelButton = (ImageButton) findViewById(cancel);
            cancelButton.setOnClickListener(this);
        }

        if(currentKeypad.deviceProperty.resolutionCode == 8
        		|| currentKeypad.deviceProperty.resolutionCode == 9)
        {
        	if(currentKeypad.deviceProperty.resolutionCode == 8
        			&& KeypadView.getGalaxyTabSupport() == 1) {
        		doneButton.setVisibility(VISIBLE);
        		cancelButton.setVisibility(VISIBLE);
        	} else {
        		doneButton.setVisibility(INVISIBLE);
        		cancelButton.setVisibility(INVISIBLE);
        	}
        } 

        int del = resources.getIdentifier("clearall", "id", p);
        if (del != 0) {
            clearAllButton = (ImageButton) findViewById(del);
            clearAllButton.setOnClickListener(this);
        }
        
        // Display.
        entryField = (EditText) findViewById(resources.getIdentifier("entry", "id", p));
        if(viewData.state > 0) {
        	entryField.setTextSize(TypedValue.COMPLEX_UNIT_SP, viewData.state);
        }

        keyLayout = (LinearLayout) findViewById(resources.getIdentifier("keylayout", "id", p));
        keyScroll = (HorizontalScrollView) findViewById(resources.getIdentifier("keyscroll", "id", p));
        
        if(viewData.prompt.length() > 0) {
            if (viewData.posX == 0 || viewData.posX == 2 || viewData.posX == 3) {
                rebuildImageKeys();
            } else {
            	rebuildMaskViews();
            }
        }
        
        removeCursor(keyLayout);
        refreshCursor();
        updateEntryState();
    }
    
	/**
	 * Reports failure to the listener. A non-empty message adds mTK_error 0 and mTK_errorMessage,
	 * and setIntentData adds the entry data either way. Without a listener no Intent is built.
	 */
	private void cancelWithMessage(String message) {
	        if(actionListener != null) {
	            Intent reult = new Intent();
	            
	            if ((message == null) || (message.length() <= 0))
	            {
	            }
	            else
	            {	  
	            	reult.putExtra("mTK_error", 0);
	            	reult.putExtra("mTK_errorMessage", message);
	            }
	            
	            this.setIntentData(reult);
	            actionListener.onFailure(reult);
	        }
	    }
    
    /**
     * Returns a character from '!' (33) to '}' (125), since nextInt(93) yields 0 to 92; the prompt
     * therefore records how many keys were typed, not which ones.
     */
    private char randomMaskChar(int seed) {
    	Random rand = new SecureRandom();
    	return (char)(rand.nextInt(93) + 33);
    }
    
	/**
	 * Builds the Intent the same way as cancelWithMessage but delivers it through onSuccess.
	 */
	private void completeWithMessage(String message) {
        if(actionListener != null) {
            Intent reult = new Intent();
            
            if ((message == null) || (message.length() <= 0))
            {
            }
            else
            {                              
            	reult.putExtra("mTK_error", 0);
                reult.putExtra("mTK_errorMessage", message);
            }
            
            this.setIntentData(reult);
            actionListener.onSuccess(reult);
        }
    }
    
    /**
     * Removes the first CursorView and the view right after it, which addCursor placed as its
     * spacer; the spacer is fetched before the removal shifts indices. Returns true when a cursor
     * was found and false when the row has none.
     */
    private boolean removeCursor(LinearLayout keyLayout) {
		int viewCount = keyLayout.getChildCount();
		for (int i = 0; i < viewCount; i++) {
			View child = keyLayout.getChildAt(i);
			View childDummy = keyLayout.getChildAt(i + 1);
			if (child instanceof CursorView) {
					keyLayout.removeView(child);
					if (childDummy != null) {
						keyLayout.removeView(childDummy);
					}
				return true;
			}
		}
		return false;
	}
    
	private void addKeyImage(Key currentKey) {
		// Masks the previous newest image first, so at most the key just typed shows its real
		// image.
		replaceLastWithMask();
        int resID = -1;
		int keyCode = currentKey.keyCode;
        // The drawable for the typed key is named from the current keypad type and key code.
        String resourceName = ITranskeyCommon.getKeyResourceName(currentKeypad.keypadType, keyCode);
        resID = resources.getIdentifier(resourceName, "drawable", getContext().getPackageName());

        Drawable dummy = resources.getDrawable(resID);
        // posX 3 never shows the real key, because the password drawable replaces it at once.
        if (viewData.posX == 3)
        {
        	int id = resources.getIdentifier(inputPasswordDrawableName, "drawable", getContext().getPackageName());
            dummy = resources.getDrawable(id);
        }

        // With hidden set, the cursor pair comes off so the new image goes at the end, and
        // refreshCursor below puts the pair back after it.
        if (viewData.hidden) {
        	removeCursor(keyLayout);
		}
        
        // Scrolling on size change keeps the newest slot in view once layout has measured it.
        ImageView customDummy = new ImageView(getContext()) {
        	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
				super.onSizeChanged(w, h, oldw, oldh);
				scrollToEnd();
			}
        };

        // On API level 3 and older each image gets a 7-pixel top margin.
        if(Integer.parseInt(Build.VERSION.SDK) <= 3) {
	        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.WRAP_CONTENT,
	                LinearLayout.LayoutParams.WRAP_CONTENT);
	        params.topMargin = 7;
	        customDummy.setLayoutParams(params);
        }
        
        if(viewData.count > 0) {
    		int w = (int) (dummy.getIntrinsicWidth() * (100 - viewData.count) / 100F * currentKeypad.getScaleRate());
    		int h = (int) (dummy.getIntrinsicHeight() * (100 - viewData.count) / 100F * currentKeypad.getScaleRate());
    		customDummy.setLayoutParams(new LinearLayout.LayoutParams(w, h));
    	}
        
        customDummy.setImageDrawable(dummy);
        keyLayout.addView(customDummy);
        
		// locked masks the image at once; otherwise the 2-second timer restarts, and since each
		// new key masks the previous one, only the latest key stays visible until it expires.
		if (viewData.locked) {
			replaceLastWithMask();
		} else {
			handler.removeCallbacks(previewResetTask);
			handler.postDelayed(previewResetTask, 2000L);
		}

        refreshCursor();
    }

	/**
	 * Bullet mode appends one bullet TextView per key, 3 scaled pixels apart, with the same cursor
	 * handling as addKeyImage.
	 */
	private void addMaskView(Key currentKey) {

		if (viewData.hidden) {
        	removeCursor(keyLayout);
		}

        TextView newSlot = new TextView(getContext()) {
        	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
				super.onSizeChanged(w, h, oldw, oldh);
				scrollToEnd();
			}
        };
        newSlot.setText(maskCharacter);
        newSlot.setTextColor(Color.BLACK);
        newSlot.setTextSize(entryField.getTextSize());
        LinearLayout.LayoutParams newSlotParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        newSlotParams.rightMargin = (int) (3 * density);
        newSlot.setLayoutParams(newSlotParams);
        keyLayout.addView(newSlot);
        refreshCursor();
        // Hides the key popup right away, whereas image mode hides it through replaceLastWithMask.
        hidePopup();

        if (viewData.locked) {
			
		} else {
			// In bullet mode the timer only hides the popup, as replaceLastWithMask changes the
			// row only for posX 2 and 3.
			handler.removeCallbacks(previewResetTask);
			handler.postDelayed(previewResetTask, 2000L);
		}
    }
    
    /**
     * Swaps between the paired keypads 5 and 6 or 7 and 8; any other type, including 4 and 9, is
     * left as it is.
     */
    private void toggleKeypadLayout() {
    	int type;
    	
    	switch(currentKeypad.keypadType) {
    	case 5 : type = 6; break;
    	case 6 : type = 5; break;
    	case 7 : type = 8; break;
    	case 8 : type = 7; break;
    	default : return;
    	}
    	switchKeypad(type);
    }
    
    private void handleKeyInput(Key currentKey) {
    	// Negative codes are control keys handled in onKeyPressed; only -4 passes through as a
    	// typed character.
    	if(currentKey.keyCode < 0 && currentKey.keyCode != -4) return;
    	
    	// rows counts stored blocks, so once it reaches columns no more input is accepted and only
    	// the message toast shows; a null or empty message shows nothing.
    	if (viewData.columns <= viewData.rows) {
    		if(viewData.message == null) return;
    		if(viewData.message.length() == 0) return;
	    	
    		if(toast != null) {
    			toast.setText(viewData.message);
    		} else {
    			toast = Toast.makeText(context, viewData.message, Toast.LENGTH_LONG);
    		}
    		// Moves the toast up by a tenth of the device height.
    		int yOffset = 0 - currentKeypad.deviceProperty.height / 10;
	    	toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, yOffset);
	        toast.show();
	        hidePopup();
	        return;
		} else {
	        // Bytes 2 to 15 stay zero; for example, key 3 on keypad type 5 gives 6, 4, then zeros.
	        byte[] plain = new byte[16];
	        plain[0] = (byte) (currentKeypad.keypadType + 1);
			plain[1] = (byte) (currentKey.keyCode + 1);

			// the space key is sent as a fixed code
			if (currentKey.keyCode == -4) {
				// rebuildImageKeys decodes this block as layout 5, key 36.
				plain[0] = (byte) 6;
				plain[1] = (byte) 37;
			}
			try {
				// On any exception the entry is abandoned through onFailure and nothing is
				// appended.
				byte[] cipherBlock = cipher.encryptBlock(plain, 16);
				// Grows the buffer by one block: with 2 stored rows, the 32 bytes are copied into
				// a new 48-byte array and the new block lands at offset 32.
				if (viewData.rows > 0) {
					byte[] newData = new byte[16 * (viewData.rows + 1)];
					System.arraycopy(viewData.cipherBytes, 0, newData, 0, viewData.cipherBytes.length);
					System.arraycopy(cipherBlock, 0, newData, viewData.cipherBytes.length, cipherBlock.length);
					viewData.cipherBytes = newData;
				} else {
					viewData.cipherBytes = cipherBlock;
				}
				// After each append, rows equals cipherBytes.length / 16.
				++viewData.rows;
			} catch (Exception e) {
				cancelWithMessage(e.getMessage());
				e.printStackTrace();
				return;
			}

			currentKey.playSoundEffect(SoundEffectConstants.CLICK);
			// prompt gains one random character per stored block, so its length tracks rows.
			char maskChar = randomMaskChar(currentKey.keyCode);
			viewData.prompt += maskChar;
			// posX 0, 2 and 3 show key images; any other value shows bullets.
			if (viewData.posX == 0 || viewData.posX == 2 || viewData.posX == 3) {
				addKeyImage(currentKey);
			} else {
				addMaskView(currentKey);
			}
		}
	}
    
	private void scrollToEnd() {
		keyScroll.fullScroll(View.FOCUS_RIGHT);
    }

	/**
	 * Removes the newest slot from the row, then drops the last 16-byte block and the last prompt
	 * character. In image modes the cursor comes back through refreshCursor; in bullet mode
	 * addCursor is called directly when hidden is set.
	 */
	private void deleteLastKey() {
        if (viewData.posX == 0 || viewData.posX == 2 || viewData.posX == 3) {
			handler.removeCallbacks(previewResetTask);
			if (viewData.hidden) {
				removeCursor(keyLayout);
			}
			// With the cursor pair removed, the last child is the newest slot; an empty row only
			// gets its cursor back.
			int viewCount = keyLayout.getChildCount();
			if (viewCount > 0) {
				keyLayout.removeViewAt(viewCount - 1);
				refreshCursor();
				scrollToEnd();
			} else if (viewCount == 0) {
				refreshCursor();
			}

        } else {
			handler.removeCallbacks(previewResetTask);
			if (viewData.hidden) {
				removeCursor(keyLayout);
			}
			int viewCount = keyLayout.getChildCount();
			if (viewCount > 0) {
				keyLayout.removeViewAt(viewCount - 1);
				if (viewData.hidden) {
					addCursor(keyLayout);
				}
				scrollToEnd();
			} else if (viewCount == 0) {
				refreshCursor();
			}
        }
        
        // With an empty prompt nothing is stored, so the cipher state is left alone.
        if(viewData.prompt.length() > 0) {
        	try {
	    		if (viewData.rows > 1) {
	    			// Shrinks by one block: with 3 rows the first 32 bytes are kept and rows
	    			// becomes 2; with 1 row the buffer becomes null.
	    			byte[] newData = new byte[16 * (viewData.rows - 1)];
	    			System.arraycopy(viewData.cipherBytes, 0, newData, 0, 16 * (viewData.rows - 1));
	    			viewData.cipherBytes = newData;
	    			--viewData.rows;
	    		} else {
	    			viewData.cipherBytes = null;
	    			viewData.rows = 0;
	    		}
        	} catch (Exception e) {
				completeWithMessage(e.getMessage());
				e.printStackTrace();
				return;
			}
    		// prompt loses its last character so its length stays equal to rows.
    		viewData.prompt = viewData.prompt.substring(0, viewData.prompt.length() - 1); 
        }
	}
    
    /**
     * Looks up the popup container and the four balloon drawables; when the layout has no such id,
     * popupLayout is null and showKeyPopup and hidePopup do nothing.
     */
    private void getPopupRes() {
        String p = context.getPackageName();

        popupLayout = (RelativeLayout) findViewById(resources.getIdentifier("editzoomlayoutC", "id", p));
        
        int downPop = resources.getIdentifier("transkey_number_key_downtrans", "drawable", p);
        downPopupDrawable = resources.getDrawable(downPop);
        int leftPop = resources.getIdentifier("transkey_popup_left", "drawable", p);
        popupLeftDrawable = resources.getDrawable(leftPop); 
        int midPop = resources.getIdentifier("transkey_popup", "drawable", p);
        popupDrawable = resources.getDrawable(midPop);
        int rightPop = resources.getIdentifier("transkey_popup_right", "drawable", p);
        popupRightDrawable = resources.getDrawable(rightPop);
    }

	/**
	 * Rebuilds the image row from the stored blocks in order. Outside posX 2 and 3, each block is
	 * decrypted and mapped back to the drawable of its key. For posX 2 and 3 every slot gets the
	 * password drawable, since i is always below rows inside the loop.
	 */
	private void rebuildImageKeys() {
		byte[] cipherBlock = new byte[16];
		int resID;

        if (viewData.rows <= 0)
            return;

		for (int i = 0; i < viewData.rows;) {
			if ((viewData.posX != 2 && viewData.posX != 3) || i == viewData.rows) {
					System.arraycopy(viewData.cipherBytes, i * 16, cipherBlock, 0, 16);
					byte[] plainBlock = cipher.decryptBlock(cipherBlock, 16);

					// Undoes the +1 encoding from handleKeyInput.
					int layoutType = plainBlock[0] - 1;
					int keyCodeOnKeypad = plainBlock[1] - 1;
					int correctAscii = 0;
					// Each keypad type has its own static KeypadView table from key position to
					// code; an unknown type leaves 0.
					switch (layoutType) {
					case 4:
						correctAscii = KeypadView.digitKeyCodes[keyCodeOnKeypad];
						break;
					case 5:
						correctAscii = KeypadView.numberLayoutCodes[keyCodeOnKeypad];
						break;
					case 6:
						correctAscii = KeypadView.alnumLayoutCodes[keyCodeOnKeypad];
						break;
					case 7:
						correctAscii = KeypadView.capsLayoutCodes[keyCodeOnKeypad];
						break;
					case 8:
						correctAscii = KeypadView.symbolLayoutCodes[keyCodeOnKeypad];
						break;
					case 9:
						correctAscii = KeypadView.specialLayoutCodes[keyCodeOnKeypad];
						break;
					default:
						break;
					}

					// Lowercase letters pick eng_ by offset from 'a', so 'c' gives
					// transkey_input_eng_2; uppercase letters pick cap_ by offset from 'A', so 'B'
					// gives cap_1.
					correctAscii = (char) TransKeyCipher.mapKeyCode(correctAscii);
					if (Character.isLowerCase((char) correctAscii)) {
						correctAscii -= 97;
						resID = resources.getIdentifier(inputDrawablePrefixes[0] + correctAscii, "drawable",
								context.getPackageName());
					} else if (Character.isUpperCase((char) correctAscii)) {
						correctAscii -= 65;
						resID = resources.getIdentifier(inputDrawablePrefixes[1] + correctAscii, "drawable",
								context.getPackageName());					
					} else if (Character.isDigit((char) correctAscii)) {
						// Digits are named by key position, not by the digit's value.
						resID = resources.getIdentifier(inputDrawablePrefixes[2] + keyCodeOnKeypad, "drawable",
								context.getPackageName());
					} else if (Character.isSpace((char) correctAscii)) {
						// Space uses eng_26, one past the last letter index 25.
						resID = resources.getIdentifier("transkey_input_eng_26", "drawable", context.getPackageName());
					} else if (keyCodeOnKeypad >= 10 && keyCodeOnKeypad < 21) {
						// Keys that are not letters, digits or space and sit at positions 10 to 20
						// use key_ images.
						resID = resources.getIdentifier(inputDrawablePrefixes[2] + keyCodeOnKeypad, "drawable",
								context.getPackageName());					
					}
					else {
						// The remaining keys use sym_; positions from 21 upward shift down by 11,
						// so position 25 becomes sym_14.
						if (keyCodeOnKeypad >= 21) {
							keyCodeOnKeypad -= 11;
						}
						resID = resources.getIdentifier(inputDrawablePrefixes[3] + keyCodeOnKeypad, "drawable",
								context.getPackageName());
					}

			} else {
				resID = resources.getIdentifier(inputPasswordDrawableName, "drawable",
						getContext().getPackageName());
			}
			
			// Sizing and margins match addKeyImage, so rebuilt slots look the same as typed ones.
			Drawable dummy = resources.getDrawable(resID);
			ImageView customDummy = new ImageView(getContext()) {
	        	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
					super.onSizeChanged(w, h, oldw, oldh);
					scrollToEnd();
				}
	        };
	
	        if(Integer.parseInt(Build.VERSION.SDK) <= 3) {
		        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		                LinearLayout.LayoutParams.WRAP_CONTENT,
		                LinearLayout.LayoutParams.WRAP_CONTENT);
		        params.topMargin = 7;
		        customDummy.setLayoutParams(params);
	        }
	        
	        if(viewData.count > 0) {
	    		int w = (int) (dummy.getIntrinsicWidth() * (100 - viewData.count) / 100F * currentKeypad.getScaleRate());
	    		int h = (int) (dummy.getIntrinsicHeight() * (100 - viewData.count) / 100F * currentKeypad.getScaleRate());
	    		customDummy.setLayoutParams(new LinearLayout.LayoutParams(w, h));
	    	}
	        
	        customDummy.setImageDrawable(dummy);
	        
	        keyLayout.addView(customDummy);
			i++;
		}
		// Adds the cursor pair after all rebuilt images when hidden is set.
		refreshCursor();
	}
	
	/**
	 * Rebuilds one bullet per prompt character; the characters themselves are never shown.
	 */
	private void rebuildMaskViews() {
        if (viewData.prompt.length() <= 0)
            return;
        
        for (int i = 0; i < viewData.prompt.length(); i++) {
            TextView newSlot = new TextView(getContext()) {
            	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
					super.onSizeChanged(w, h, oldw, oldh);
					scrollToEnd();
				}
            };
            newSlot.setText(maskCharacter);
            newSlot.setTextColor(Color.BLACK);
            newSlot.setTextSize(entryField.getTextSize());
            LinearLayout.LayoutParams newSlotParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            newSlotParams.rightMargin = (int) (3 * density);
            newSlot.setLayoutParams(newSlotParams);
            keyLayout.addView(newSlot);
        }

        refreshCursor();
	}

    /**
     * Replaces the newest entry-row child with a password image in posX modes 2 and 3, and hides
     * the popup in every mode. It runs from the delayed task and before each new key image, so an
     * already masked slot is simply replaced by an equal one.
     */
    private void replaceLastWithMask() {
        if (viewData.posX == 2 || viewData.posX == 3) {
	        // The cursor pair must go first, otherwise the last child would be the spacer instead
	        // of the newest key image.
	        if (viewData.hidden) {
	        	removeCursor(keyLayout);
			}
			int viewCount = keyLayout.getChildCount();
			if (viewCount > 0) {
				// An empty row is left unchanged apart from hiding the popup.
				keyLayout.removeViewAt(viewCount - 1);
	
				int id = resources.getIdentifier(inputPasswordDrawableName, "drawable",
						getContext().getPackageName());
	            Drawable dummy = resources.getDrawable(id);
	
	            ImageView customDummy = new ImageView(getContext()) {
		        	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
						super.onSizeChanged(w, h, oldw, oldh);
						scrollToEnd();
					}
		        };
		
		        if(Integer.parseInt(Build.VERSION.SDK) <= 3) {
			        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			                LinearLayout.LayoutParams.WRAP_CONTENT,
			                LinearLayout.LayoutParams.WRAP_CONTENT);
			        params.topMargin = 7;
			        customDummy.setLayoutParams(params);
		        }
		        
		        if(viewData.count > 0) {
		    		int w = (int) (dummy.getIntrinsicWidth() * (100 - viewData.count) / 100F * currentKeypad.getScaleRate());
		    		int h = (int) (dummy.getIntrinsicHeight() * (100 - viewData.count) / 100F * currentKeypad.getScaleRate());
		    		customDummy.setLayoutParams(new LinearLayout.LayoutParams(w, h));
		    	}
		        customDummy.setImageDrawable(dummy);
		        keyLayout.addView(customDummy);
				refreshCursor();
			}
        }
	    hidePopup();
    }
    
    /**
     * On any keypad but type 4, disables the space key when rows equals columns and enables it
     * otherwise; a keypad with no space key is skipped.
     */
    private void updateSpaceKey() {
    	if(currentKeypad == null || viewData == null) return;
    	if(currentKeypad.keypadType != 4 && viewData.columns == viewData.rows) {
    		Key space = currentKeypad.getSpaceKey();
    		if(space == null) return; 
    		space.setClickable(false);
    	} else {
    		Key space = currentKeypad.getSpaceKey();
    		if(space == null) return; 
    		space.setClickable(true);
    	}
    		
    }
    
    /**
     * Adds a cursor pair only when hidden is set; callers remove the old pair first so the row
     * keeps a single pair.
     */
    public void refreshCursor() {
		if (viewData.hidden) {
			addCursor(keyLayout);
		}
	}
    
	/**
	 * Shows a balloon over the pressed key and, except on type 4, the key's image inside it. Both
	 * are Buttons in popupLayout, found again by tag 0 for the balloon and tag 1 for the image and
	 * created only when missing, so at most one of each is added.
	 */
	public void showKeyPopup(int resID, Key currentKey) {
		int centerX = currentKey.centerX;
		int top = currentKey.top;
		int right = currentKey.right;
		int left = currentKey.left;
		int column = currentKey.column;
		
		Drawable dummy = null; 
    	
    	// Type 4 uses the downward drawable; otherwise column 0 takes the left balloon, column 10
    	// the right one and any other column the centred one.
    	if(currentKeypad.keypadType == 4) {
    		dummy = downPopupDrawable;
    	} else {
	    	switch(column) {
	    	case 0 : dummy = popupLeftDrawable; break; 
	    	case 10 : dummy = popupRightDrawable; break;
	    	default : dummy = popupDrawable; break;
	    	}
    	}

		if (popupLayout == null) return;
		int childCount = popupLayout.getChildCount();

		Button popup = null;
		if (childCount > 0) {
			for (int i = 0; i < childCount; i++) {
				View vv = popupLayout.getChildAt(i);
				Object tag = vv.getTag();
				
				if(tag != null) {
					int t = (Integer) tag;
					if(t == 0) {
						popup = (Button) vv;
						popup.setVisibility(VISIBLE);
					}
				}
			}
		}
		
		// A new tagged Button is made only when the layout holds no child tagged 0.
		if (popup == null) {
			popup = new Button(context);
			popup.setTag(0);
		}

		if(dummy == null) return;
		
		popup.setBackgroundDrawable(dummy);
		RelativeLayout.LayoutParams popupParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		int w = (int) (dummy.getIntrinsicWidth() * currentKeypad.getScaleRate());
		int h = (int) (dummy.getIntrinsicHeight() * currentKeypad.getScaleRate());
		// The balloon rises 80 percent of its height above the key: top 500, h 100 and a status
		// bar of 25 give 500 - 80 - 25 = 395.
		int marginTop = top - (int) (h * 0.8) - statusBarHeight;
		int marginLeft = 0;
		// Edge columns align the balloon to the key's outer edge; middle columns centre it, so
		// centerX 300 and w 120 give 240.
		switch(column) {
		case 0 : marginLeft = left; break;
		case 10 : marginLeft = right - w; break;
		default : marginLeft = centerX - (w / 2); break;
		}
		
		// Type 4 places the balloon at the key's top-left and returns without adding the key
		// image.
		if (currentKeypad.keypadType == 4) {
			marginLeft = left;
			marginTop = top - statusBarHeight;
			popupParams.width = w;
			popupParams.height = h;
			popupParams.setMargins(marginLeft, marginTop, 0, 0);
			// childCount 0 means the balloon is new and must be added; otherwise it is an existing
			// child and only its params change.
			if (childCount == 0)
				popupLayout.addView(popup, popupParams);
			else
				popup.setLayoutParams(popupParams);
			return;
		} else {
			popupParams.width = w;
			popupParams.height = h;
			popupParams.setMargins(marginLeft, marginTop, 0, 0);
			if (childCount == 0)
				popupLayout.addView(popup, popupParams);
			else
				popup.setLayoutParams(popupParams);
		}

		
		// Recounted after the balloon may have been added; a count of 1 then means only the
		// balloon exists and the image Button must be added.
		childCount = popupLayout.getChildCount();
		Button guide = null;
		if (childCount > 0) {
			for (int i = 0; i < childCount; i++) {
				View vv = popupLayout.getChildAt(i);
				Object tag = vv.getTag();
				if(tag != null) {
					int t = (Integer) tag;
					if(t == 1) {
						guide = (Button) vv;
						guide.setVisibility(VISIBLE);
					}
				}
			}
		}
		if (guide == null) {
			guide = new Button(context);
			guide.setTag(1);
		}
		RelativeLayout.LayoutParams guideParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// resID is the key image drawable chosen in onKeyReleased.
		Drawable dummyG = resources.getDrawable(resID);
		guide.setBackgroundDrawable(dummyG);
		
		int wG = (int) (dummyG.getIntrinsicWidth() * currentKeypad.getScaleRate());
		int hG = (int) (dummyG.getIntrinsicHeight() * currentKeypad.getScaleRate());
		guideParams.width = wG;
		guideParams.height = hG;
		// The image is centred in the balloon, with the same inset on both axes: w 120 and wG 80
		// give an inset of 20.
		int inset = (w - wG) / 2;
		guideParams.setMargins(marginLeft + inset, marginTop
				+ inset, 0, 0);

		if (childCount == 1) {
			popupLayout.addView(guide, guideParams);
		} else {
			guide.setLayoutParams(guideParams);
		}
	}

    /**
     * Dispatches presses from the keypads. -8 deletes and -6 swaps paired keypads; -5 finishes and
     * -10 cancels, both without refreshing the entry state. -1, -2 and -3 change keypads, and
     * every other code is input. After dispatch the hint, the clear-all button and the space key
     * are refreshed.
     */
    @Override public void onKeyPressed(Key k) {
			if (k.keyCode == -8) {
				deleteLastKey();
			} else if (k.keyCode == -6) {
				toggleKeypadLayout();
			} else if (k.keyCode == -5) {
				completeWithMessage(null);
				return;
	    	} else if (k.keyCode == -10) {
	    		cancelWithMessage(null);
				return;
			} else if (k.keyCode == -1) {
				// With showKeys set, types 5 and 6 go to 7 and types 7 and 8 go to 5; without it
				// the current type is rebuilt.
				if (viewData.showKeys) {
					if (currentKeypad.keypadType == 5
							|| currentKeypad.keypadType == 6) {
						switchKeypad(7);
					} else if (currentKeypad.keypadType == 7
							|| currentKeypad.keypadType == 8) {
						switchKeypad(5);
					}
				} else {
					switchKeypad(currentKeypad.keypadType);
				}
			} else if (k.keyCode == -2) {
				// Type 9 is refused while shuffled is set: an alert shows errorMessage, or the
				// built-in text when errorMessage is null or empty.
				if(viewData.shuffled) {
					String message = "";
					if(viewData.errorMessage != null && viewData.errorMessage.length() > 0) {
						message = viewData.errorMessage;
					} else {
						message = "\uc774 \ud654\uba74\uc5d0\uc11c\ub294 \uc0ac\uc6a9\ud560 \uc218 \uc5c6\ub294 \ud0a4\uc785\ub2c8\ub2e4.";
					}
					
					new AlertDialog.Builder(context)
				 	 .setTitle(message)
				 	 .setPositiveButton("\ud655\uc778", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
				     })
				     .show();
				} else {
					// viewHeight stores the keypad to return to when -3 leaves type 9.
					viewData.viewHeight = currentKeypad.keypadType;
					switchKeypad(9);
				}
	    	} else if (k.keyCode == -3) {
				// -3 returns to the saved keypad, or to 5 when none was saved; it does nothing
				// while shuffled is set.
				if(!viewData.shuffled) {
		    		if(viewData.viewHeight == 0) {
		    			viewData.viewHeight = 5;
		    		}
					switchKeypad(viewData.viewHeight);
				}
			} else {
				// With secure set, -4 is dropped here and never reaches handleKeyInput.
				if(viewData.secure && k.keyCode == -4) return;
				handleKeyInput(k);
			}
		updateEntryState();
    }
    
	/**
	 * Returns ITranskeyCommon.buildDeviceKey for this context; setIntentData sends it when
	 * maxLength is 1.
	 */
	public String getUniqueId()
	{
		return ITranskeyCommon.buildDeviceKey( context );
	}


    /**
     * Measures the status bar once and hides any popup. Unless the key is null or the row is full,
     * it then shows the popup with the key's image.
     */
    @Override
    public void onKeyReleased(Key key) {
		getStatusBarHeight();
		hidePopup();
		
		if(key == null) return;
		if(viewData.columns <= viewData.rows) return;
		
		int keyCode = key.keyCode;
		String keyName = ITranskeyCommon.getKeyResourceName(currentKeypad.keypadType, keyCode);
		int resID = resources.getIdentifier(keyName, "drawable",
				getContext().getPackageName());
		showKeyPopup(resID, key);
    }
    
	/**
	 * With no stored blocks the hint shows and clear-all is hidden; with any stored block the hint
	 * is cleared and clear-all shows. The space key is synced afterwards.
	 */
	public void updateEntryState() {
		if (viewData.rows == 0) {
			if (entryField != null)
				entryField.setHint(viewData.hint);
			if (clearAllButton != null)
				clearAllButton.setVisibility(INVISIBLE);
		} else {
			if (entryField != null)
				entryField.setHint("");
			if (clearAllButton != null)
				clearAllButton.setVisibility(VISIBLE);
		}
		updateSpaceKey();
	}
	
	/**
	 * Hides the balloon and key image without removing them, so showKeyPopup finds and reuses them
	 * by tag.
	 */
	public void hidePopup() {
		if (popupLayout == null)
			return;
		int childCount = popupLayout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View vv = popupLayout.getChildAt(i);
			vv.setVisibility(INVISIBLE);
		}
	}
	
	/**
	 * Takes the top of the window's visible display frame as the status bar height, once per view.
	 * When that frame is offset on the left and its top exceeds 50, the height is taken as 0.
	 */
	public void getStatusBarHeight()
	{
		if (statusBarMeasured) return;
		statusBarMeasured = true;
		Rect rectgle = new Rect();
		window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		int statusBarHeight = rectgle.top;
		if(rectgle.left != 0 && statusBarHeight > 50) {
			this.statusBarHeight = 0;
		} else {
			this.statusBarHeight = statusBarHeight;
		}
	}


	/**
	 * Reacts only while a listener is set; clear-all wipes the row, every block and the prompt,
	 * and stops any pending masking task.
	 */
	public void onClick(View v) {
		if (actionListener != null) {
			if (clearAllButton != null && v.getId() == clearAllButton.getId()) {
				keyLayout.removeAllViews();
				viewData.cipherBytes = null;
				viewData.rows = 0;
				viewData.prompt = "";
				if(toast != null) toast.cancel();
				handler.removeCallbacks(previewResetTask);
				refreshCursor();
				updateEntryState();
				return;
			} else if (v.getId() == doneButton.getId()) {
				// done and cancel send the entry data without message extras.
				Intent reult = new Intent();
				setIntentData(reult);
				actionListener.onSuccess(reult);
				return;
			} else if (v.getId() == cancelButton.getId()) {
				Intent reult = new Intent();
				setIntentData(reult);
				actionListener.onFailure(reult);
				return;
			}  			
		}
	}
	
	/**
	 * Fills the result Intent from the stored state after closing any open toast.
	 */
	public void setIntentData(Intent reult) {
		if(toast != null) toast.cancel();
		if(viewData.prompt.length() > 0) {
			
			// mTK_cipherData is the hex of all blocks, mTK_dummyData the random prompt and
			// mTK_dataLength the block count.
			String lowHexCipher = TransKeyCipher.bytesToHex(viewData.cipherBytes);
			reult.putExtra("mTK_cipherData", lowHexCipher);
			reult.putExtra("mTK_dummyData", viewData.prompt);
			reult.putExtra("mTK_secureKey", cipher.getSeedKey());
			reult.putExtra("mTK_dataLength", viewData.rows);
			// mTK_secureData joins a fixed hex prefix, the seed key hex and the cipher hex; two
			// blocks, for example, add 32 bytes as 64 hex characters after the seed.
			reult.putExtra("mTK_secureData",
					"4d544b31" +
					TransKeyCipher.bytesToHex(cipher.getSeedKey()) +
					TransKeyCipher.bytesToHex(viewData.cipherBytes));
			
			byte[] seedKey = cipher.getSeedKey();
			// mTK_cipherDataEx puts a tag from SSCrypto_HMACSHA1.computeHmac, computed over the
			// lowercase cipher hex with the seed key, in front of that hex.
			String hmacString = TransKeyCipher.bytesToHex(SSCrypto_HMACSHA1.computeHmac(lowHexCipher.toLowerCase(), seedKey, 16));
			reult.putExtra("mTK_cipherDataEx", hmacString + lowHexCipher);
			
	        // maxLength 1 adds the device key and its tag-prefixed form.
	        if(viewData.maxLength == 1) {
		        String uniqueId = getUniqueId();
		        String hmacStringUniqueId = TransKeyCipher.bytesToHex(SSCrypto_HMACSHA1.computeHmac(uniqueId.toLowerCase(), seedKey, 16));
		        reult.putExtra("mTK_uniqueId", uniqueId);
		        reult.putExtra("mTK_uniqueIdEx", hmacStringUniqueId + uniqueId);				
	        }
		} else {
			// With no input every data extra is empty or 0, but the seed key is still sent.
			reult.putExtra("mTK_cipherData", "");
			reult.putExtra("mTK_secureKey", cipher.getSeedKey());
			reult.putExtra("mTK_dummyData", "");
			reult.putExtra("mTK_dataLength", 0);
			reult.putExtra("mTK_secureData", "");
			reult.putExtra("mTK_cipherDataEx", "");
			
	        if(viewData.maxLength == 1) {
			    byte[] seedKey = cipher.getSeedKey();
		        String uniqueId = getUniqueId();
		        String hmacStringUniqueId = TransKeyCipher.bytesToHex(SSCrypto_HMACSHA1.computeHmac(uniqueId.toLowerCase(), seedKey, 16));
		        reult.putExtra("mTK_uniqueId", uniqueId);
		        reult.putExtra("mTK_uniqueIdEx", hmacStringUniqueId + uniqueId);				
	        }
		}
	}
	
	public void setTransKeyListener(ITransKeyActionListener listener) {
		this.actionListener = listener;
	}
	
	/**
	 * Must be called before the first key release, when getStatusBarHeight reads this window's
	 * decor view.
	 */
	public void setWindow(Window window) {
		this.window = window;
	}
}
