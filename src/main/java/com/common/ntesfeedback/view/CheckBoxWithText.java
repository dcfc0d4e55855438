/*
 * A row widget that pairs a CheckBox with an optional label, configured from the CheckboxText XML
 * attributes. The constructor inflates widget_checkbox_text into this layout. A tap on the
 * container toggles the box and then notifies the registered OnCheckBoxClickListener. The checked
 * field follows the box's state on both the tap path and the setter path.
 */
package com.common.ntesfeedback.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.ntesfeedback.R;

public class CheckBoxWithText extends LinearLayout implements View.OnClickListener{
	/**
	 * Cached check state; onClick flips this value, so setChecked and isChecked keep it in step
	 * with the box.
	 */
	private boolean checked;
	private String text;
	private int textSize;
	private int textColor;
	private int leftMargin;
	
	private CheckBox checkBox;
	private TextView textView;
	private OnCheckBoxClickListener clickListener;
	
	public CheckBoxWithText(Context context){
		this(context, null);
	}
	
	public CheckBoxWithText(Context context, AttributeSet attrs){
		super(context, attrs);
		
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CheckboxText);
		checked = ta.getBoolean(R.styleable.CheckboxText_cbChecked, false);
		text = ta.getString(R.styleable.CheckboxText_cbText);
		// When an attribute is absent, these defaults are used as raw pixel values: 14 for the
		// text size and 24 for the label's left margin.
		textSize = ta.getDimensionPixelSize(R.styleable.CheckboxText_cbTextSize, 14);
		textColor = ta.getColor(R.styleable.CheckboxText_cbTextColor, 0xff333333);
		leftMargin = ta.getDimensionPixelSize(R.styleable.CheckboxText_cbLeftMargin, 24);
		ta.recycle();
		
		LayoutInflater.from(context).inflate(R.layout.widget_checkbox_text, this, true);
		checkBox = findViewById(R.id.my_checkbox);
		checkBox.setChecked(checked);
		checkBox.setGravity(Gravity.CENTER_VERTICAL);
		textView = findViewById(R.id.my_checkbox_text);
		// The label is styled and shown only when cbText is non-empty; otherwise the text view
		// keeps whatever the inflated layout gives it.
		if(!TextUtils.isEmpty(text)){
			textView.setText(text);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(leftMargin, 0, 0, 0);
			textView.setLayoutParams(params);
			// The size is set in pixels because getDimensionPixelSize has already converted the
			// attribute.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			textView.setTextColor(textColor);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setVisibility(View.VISIBLE);
		}
		
		// The listener sits on the container, so the whole row is the tap target, not only the
		// box.
		findViewById(R.id.my_checkbox_linearLayout).setOnClickListener(this);
	}
	
	public boolean isChecked(){
		// Reads the box itself, so the result stays correct even if its state changed without
		// going through this class.
		checked = checkBox.isChecked();
		return checked;
	}
	
	@Override
	public void onClick(View v) {
		checked = !checked;
		checkBox.setChecked(checked);
		// The listener runs after the state change, so isChecked already returns the new value
		// inside the callback.
		if(clickListener != null){
			clickListener.onCheckBoxClick(this);
		}
	}
	
	public void setChecked(boolean checked){
		this.checked = checked;
		checkBox.setChecked(this.checked);
	}
	
	public void setOnMyCheckBoxClickListener(OnCheckBoxClickListener clickListener){
		this.clickListener = clickListener;
	}
}
