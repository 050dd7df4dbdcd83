package com.BRADALOR.tpMobile.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.BRADALOR.tpMobile.Common.iTextChangedListener;
import com.BRADALOR.tpMobile.R;

/**
 * <pre>
 * This widget represent an edit text with a clear button on right hand side
 * of the view. When the text changes, the listener is notified with the
 * trimmed text. When the clear button is pressed, the text is emptied and
 * the listener is notified about the change.
 * This view can be configured into two different state of usage:
 * State 1: only digits is accepted as inputs
 * State 2: both digits, and characters are accepted inputs.
 * It is important to note that even though we allow characters as input, they will be stored as upper case
 * All lower case chars will be shifted to uppercase automatically. This is done to allow later validation
 * against known codes.
 *  
 * Constraints: 
 * 1. The input length is limited to the configured max length (DEFAULT_MAX_LENGTH by default)
 *
 * KeyEvents:
 * 1. How a key is handle by the view is managed by a custom Keylistener. 
 * For state 1, only digits were allowed.
 * For state 2, digit and characters is allowed. 
 * </pre>
 */
public class ClearTextInputView extends RelativeLayout
{
	//---------------------------------- constants and fields ---------------------------------
	private final static int DEFAULT_MAX_LENGTH = 255;
	/**
	 * Default text, max length and whether letters are allowed; attribute values replace these
	 * before initView runs.
	 */
	private String m_defaultValue = "";
	private int m_maxLength = DEFAULT_MAX_LENGTH;
	private boolean m_allowCharacters  = false;

	private iTextChangedListener m_textChangedListenter;

	private View m_parent;
	private EditText m_inputView;
	private ImageView m_clearView;
	
	// listener
	private TextWatcher m_textWatcher = new TextWatcher(){

		@Override
		public void afterTextChanged(Editable s) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Listeners always receive trimmed text, so leading or trailing spaces never count as
			// input.
			if(m_textChangedListenter!=null)
				m_textChangedListenter.onTextChanged(s.toString().trim());
		}
	};

	// key listener
	private KeyListener m_keyListener = new NumberKeyListener(){
		@Override
		public int getInputType() {
			if(m_allowCharacters)
				return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
			else
				return InputType.TYPE_CLASS_PHONE;
		}

		@Override
		protected char[] getAcceptedChars() {
			// Lower-case letters are not listed; the AllCaps filter turns typed text upper-case
			// before it is stored.
			String chars = "1234567890";
			if(m_allowCharacters)
				chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ -.1234567890";
			return chars.toCharArray();
		}
	};

	//---------------------------------- constructors ---------------------------------
	public ClearTextInputView(Context context) {
		super(context);
		initView();
	}

	public ClearTextInputView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray typedArr = context.obtainStyledAttributes(attrs, R.styleable.ClearTextInputView);
		initAttrValues(typedArr);
		initView();
	}

	public ClearTextInputView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		TypedArray typedArr = context.obtainStyledAttributes(attrs, R.styleable.ClearTextInputView);
		initAttrValues(typedArr);
		initView();
	}

	//---------------------------------- private protected methods ---------------------------------
	private void initView()
	{
		// Null checks keep each child from being looked up twice if this runs again.
		if(m_parent==null)
			m_parent = LayoutInflater.from(getContext()).inflate(R.layout.clear_text_input_layout, this);
		if(m_inputView==null)
			m_inputView = (EditText)m_parent.findViewById(R.id.text_edit);
		if(m_clearView==null)
			m_clearView = (ImageView)findViewById(R.id.clear_button);
		// The default value is set before the watcher is added, so it does not notify the
		// listener.
		m_inputView.setText(m_defaultValue);

		m_clearView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				m_inputView.setText("");
			}
		});

		// A zero or negative max length falls back to 255; AllCaps must stay with the length
		// filter because setFilters replaces the whole set.
		m_inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(m_maxLength>0?m_maxLength:DEFAULT_MAX_LENGTH), new InputFilter.AllCaps()});
		m_inputView.setKeyListener(m_keyListener);
		m_inputView.addTextChangedListener(m_textWatcher);
	}

	// attribute indices: 0 = default value, 1 = max length, 2 = allow characters
	private void initAttrValues(TypedArray typedArr)
	{
		// Indices 0, 1 and 2 must follow the declared order of the ClearTextInputView styleable
		// attributes; a missing default value leaves this null.
		m_defaultValue = typedArr.getString(0);
		m_maxLength = typedArr.getInteger(1, DEFAULT_MAX_LENGTH);
		m_allowCharacters = typedArr.getBoolean(2, false);
	}

	//---------------------------------- public methods ---------------------------------
	public void setTextChangedListener(iTextChangedListener value)
	{
		m_textChangedListenter = value;
	}

	public void setDefaultValue(String defaultValue)
	{
		m_defaultValue = defaultValue!=null?defaultValue:"";
		m_inputView.setText(m_defaultValue);
	}

	public String getDefaultValue()
	{
		return m_defaultValue;
	}

	public void setMaxLength(int maxLen)
	{
		// Values of zero or less are ignored and the previous limit stays.
		if(maxLen>0)
		{
			m_maxLength = maxLen;
			m_inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(m_maxLength>0?m_maxLength:DEFAULT_MAX_LENGTH), new InputFilter.AllCaps()});
		}
	}

	public int getMaxLength()
	{
		return m_maxLength;
	}

	public void setAllowCharacters(boolean bAllow)
	{
		m_allowCharacters = bAllow;
		// The key listener reads the flag on every call; setting it again lets the field pick up
		// the new input type.
		m_inputView.setKeyListener(m_keyListener);
	}

	public boolean isAllowCharacters()
	{
		return m_allowCharacters;
	}
	
	public String getText()
	{
		// Trimmed, matching what the listener receives.
		return m_inputView.getText().toString().trim();
	}
	
	public void setText(String value)
	{
		m_inputView.setText(value);
	}
}
