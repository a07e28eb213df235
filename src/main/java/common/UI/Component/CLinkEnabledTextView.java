package common.UI.Component;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CLinkEnabledTextView extends TextView {

	//listOfLinks - stores the data structure of a link
	private ArrayList<Hyperlink> listOfLinks = new ArrayList<Hyperlink>();
	
	//The pattern matcher. This is a regex which matches 'http://' or 'https://' followed by any number of characters 
	//which is followed by a character which is not . , ' " > ] ) or a space. Any combination of these ends 
	//the match. 
	Pattern hyperLinksPattern = 
		Pattern.compile("([Hh][tT][tT][pP][sS]?:\\/\\/[^ ,'\">\\]\\)]*[^\\. ,'\">\\]\\)])");
	
	SpannableString linkableText;
	
	TextLinkClickListener mListener;

	public CLinkEnabledTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	/**
	 * Appends one Hyperlink per match, in text order. The caller clears the list first.
	 */
	private final void gatherLinks(ArrayList<Hyperlink> links,
			Spannable s, Pattern pattern) {
		// Matcher matching the pattern
		Matcher m = pattern.matcher(s);
		while (m.find()) {
			int start = m.start();
			int end = m.end();
			
			Hyperlink spec = new Hyperlink();
			// this Hyperlink holds actual link address
			spec.textSpan = s.subSequence(start, end);

			// initiate our Hyperlink with the information got from the
			// match of our pattern
			spec.span = new InternalURLSpan(spec.textSpan.toString());
			spec.start = start;
			spec.end = end;

			// this is our linkSpec object that is needed to be linkified
			links.add(spec);
		}
	}
	
	public void gatherLinksForText(String rawText) {
		// construct a new instance of SpannableString
		linkableText = new SpannableString(rawText);
		// links of an earlier text do not apply to this one
		listOfLinks.clear();
		// gather all links in the text
		gatherLinks(listOfLinks, linkableText, hyperLinksPattern);
		
		for (int i = 0; i < listOfLinks.size(); i++) {
			Hyperlink linkSpec = listOfLinks.get(i);
			Log.v("listOfLinks :: " + linkSpec.textSpan, "listOfLinks :: " + linkSpec.textSpan);
			// set the link and with our SpannableString // uses the
			// Hyperlink specified to construct this link
			// (position,EffectedText...)
			linkableText.setSpan(linkSpec.span, linkSpec.start, linkSpec.end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// ClickableSpan clicks reach onClick only when a LinkMovementMethod is set on this
		// TextView.
		this.setText(linkableText);
	}
	
	public void setOnTextLinkClickListener(TextLinkClickListener listener){
		this.mListener = listener;
	}
	public class InternalURLSpan extends ClickableSpan{
    	   private String clickedSpan;    
    	   public InternalURLSpan(String clickedString){
    	    clickedSpan = clickedString;
    	   }
    	   @Override
    	   public void onClick(View textView) {
    		 // With no listener set, clicking a link does nothing.
    		 if (mListener != null) {
    		   mListener.onTextLinkClick(textView, clickedSpan);
    		 }
    	   }
    		
    	 
    	  }
	class Hyperlink {
		CharSequence textSpan;
		InternalURLSpan span;
		int start;
		int end;

	}
	public interface TextLinkClickListener
	{
		public void onTextLinkClick(View textView, String clickedString);
	}
}
