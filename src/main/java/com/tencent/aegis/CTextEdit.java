/*
 * An EditText that lets the native game collect text input through a hidden system field. It
 * starts with transparent text and no background, invisible and zero-sized. SetVisible then sets
 * its input type, length limit, position, form and control IDs and text, shows and focuses it, and
 * asks for the soft keyboard. Every text change calls GameTextEditorChanged. SetVisibleFlag
 * records the wanted visibility, and ExcuteVisible applies it later.
 */
package com.tencent.aegis;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

public class CTextEdit extends EditText {

	Context m_context;

	int m_controlUID;
	int m_formUID;
	/**
	 * A value of -1 means no length limit; any other value becomes a LengthFilter in
	 * SetTextEditFilter.
	 */
	int m_maxlength;
	int m_type;
	int m_posX;
	int m_posY;
	int m_width;
	int m_height;
	boolean m_UIVisible;
	
	public CTextEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This constructor sets m_context, which SetVisible uses to reach the input method service. It
	 * also attaches the text watcher.
	 */
	public CTextEdit(Context context) {
		super(context);
		
		m_context = context;
		
		setTextColor(Color.TRANSPARENT);
		setBackgroundDrawable(null);
		setVisibility(View.INVISIBLE);
		SetPos(0, 0, 0, 0);
		addTextChangedListener(m_TextWatcher);
		// Returning false lets the normal EditText touch handling, such as cursor placement and
		// focus, still run.
		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					setWidgetFocused();
				}
				return false;
			}
		});
	}
	
	/**
	 * It fires after every change, including changes made by setText in setContent, so
	 * programmatic text also reaches the game.
	 */
	TextWatcher m_TextWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
			setWidgetTextChanged();
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		public void onTextChanged(CharSequence s, int start, int count, int before) {}
	};
	
    /**
     * setFilters replaces the whole filter array, so a later call with m_maxlength -1 removes an
     * earlier length limit.
     */
    private void SetTextEditFilter() {  
    	InputFilter.LengthFilter lengthfilter;//过滤器  
  
        if( m_maxlength!=-1 )  
            lengthfilter = new InputFilter.LengthFilter(m_maxlength);  
        else  
            lengthfilter = null;  
  
        InputFilter sfilter = new InputFilter()  
        {  
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)  
            {  
            	return source;  
            }  
        };  
  
        // With m_maxlength 8 the array is [pass-through, LengthFilter(8)]; with -1 it holds only
        // the pass-through filter.
        InputFilter[] filters = new InputFilter[lengthfilter==null?1:2];  
        filters[0] = sfilter;  
        if( lengthfilter!=null && filters.length>1 )  
            filters[1] = lengthfilter;  
 
        setFilters(filters);  
    }  
  
    /**
     * Visibility changes only between VISIBLE and INVISIBLE; a view set to GONE is left as it is.
     */
    public void ExcuteVisible(){  
        if( m_UIVisible && getVisibility()==View.INVISIBLE )  
            setVisibility(View.VISIBLE);  
        else if( !m_UIVisible && getVisibility()==View.VISIBLE )  
            setVisibility(View.INVISIBLE);  
    }  
  
    public void SetInVisible(){  
        SetPos(0, 0, 0, 0);  
        setVisibility(View.INVISIBLE);  
    }  
  
    /**
     * The margins place the field only when its parent is a RelativeLayout, because
     * RelativeLayout.LayoutParams are used.
     */
    public void SetPos(int x,int y,int nwidth,int nheight){  
        m_posX = x;  
        m_posY = y;  
        m_width = nwidth;  
        m_height = nheight;  
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(nwidth, nheight);  
        lp.leftMargin = x;  
        lp.topMargin = y;  
        setLayoutParams(lp);  
    }  
  
    public void SetVisible(int type,int maxlength,int nx,int ny,int nwidth,int nheight,int formuid,int controluid,String content){  
        m_type = type;  
        SetPos(nx, ny, nwidth, nheight);  
        m_maxlength = maxlength;  
        m_formUID = formuid;  
        m_controlUID = controluid;  
  
        // Filters are set before the content, so setText runs the new length filter and cuts
        // longer content. With maxlength 4, "abcdef" becomes "abcd".
        SetTextEditFilter();  
        setContent(content);  
  
        // A type matching none of the three cases keeps whatever input type the field had before.
        switch( m_type ){  
        case TEXT_BOX_TYPE.TEXT_BOX_NUMBER:  
            setInputType(InputType.TYPE_CLASS_NUMBER);  
            break;  
        case TEXT_BOX_TYPE.TEXT_BOX_ALL:  
            setInputType(InputType.TYPE_CLASS_TEXT);  
            break;  
        case TEXT_BOX_TYPE.TEXT_BOX_PASSWORD:  
            setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);  
            setTransformationMethod(PasswordTransformationMethod.getInstance());  
            break;  
        }  
        setVisibility(View.VISIBLE);  
  
        setFocusable(true);  
        requestFocus();  
        
        // The keyboard request is skipped when the service is unavailable; the field stays visible
        // and focused.
        InputMethodManager imm = (InputMethodManager)m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if( imm != null )
        	imm.showSoftInput(this, 0);
    }
  
    public void SetVisibleFlag(boolean flag){  
        m_UIVisible = flag;  
    }  
  
    /**
     * szContent must be non-null. Equal text skips setText, which avoids a text-changed callback
     * to the game and keeps the cursor where it is.
     */
    public void setContent(String szContent){
    	if( !szContent.equals(getText().toString()) )
    		setText(szContent);
    }  
  
    public void setWidgetTextChanged(){  
    	AegisLibControl.lib_instance.GameTextEditorChanged();  
    }  
  
    public void setWidgetFocused(){  
    	;
    }
}
