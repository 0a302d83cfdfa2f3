/*
 * Compound view that inflates R.layout.main_state into itself. It caches the icon, title, three
 * count texts, upload button and three clickable rows, then applies the homeUpload XML attributes
 * through its own setters. Callers fill the count texts and attach listeners. Each listener setter
 * tags the clicked child with this view's id, so one shared listener can tell several instances
 * apart.
 */
package com.galnelia.knife.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnelia.knife.R;

public class HomeStateView extends FrameLayout{
	
	private ImageView imageViewIcon;
	private TextView textViewTitle;
	private TextView textViewUpload;
	private TextView textViewTotal;
	private TextView textViewNoupload;
	private Button buttonUpload;
	private LinearLayout llUpload;
	private LinearLayout llTotal;
	private LinearLayout llUnUpload;

	public HomeStateView(Context context){
		this(context, null);
	}

	public HomeStateView(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}

	public HomeStateView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		// Must run before the attribute loop, because the setters it calls write into the child
		// views that initView looks up.
		initView(context);
		
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.homeUpload, defStyle, 0);
		
		// getIndexCount covers only attributes that have a value, so unset ones keep whatever the
		// layout file defines.
		int indexCount = typedArray.getIndexCount();
		for(int i = 0; i < indexCount; i++){
			int attr = typedArray.getIndex(i);
			// indices into R.styleable.homeUpload
			switch(attr){
				case R.styleable.homeUpload_hsViewIcon:
					int background = typedArray.getResourceId(attr, 0);
					setImageBackground(background);
					break;
				case R.styleable.homeUpload_hsTitleColor:
					int color = typedArray.getColor(attr, 0);
					setTextTitleColor(color);
					break;
				case R.styleable.homeUpload_hsTitleText:
					String title = typedArray.getString(attr);
					setTextTitle(title);
					break;
				case R.styleable.homeUpload_hsButtonVisible:
					// Defaults to true, but setButtonVisible only ever hides the button, so true
					// leaves it as the layout shows it.
					boolean visible = typedArray.getBoolean(attr, true);
					setButtonVisible(visible);
					break;
			}
		}
		
		// The TypedArray must not be used after recycle, so every value is read inside the loop
		// above.
		typedArray.recycle();
	}
	private void initView(Context context){
		
		LayoutInflater.from(context).inflate(R.layout.main_state, this);
		llUpload=(LinearLayout) findViewById(R.id.ll_upload);
		llTotal=(LinearLayout) findViewById(R.id.ll_total);
		llUnUpload=(LinearLayout) findViewById(R.id.ll_unupload);
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		textViewUpload = (TextView) findViewById(R.id.textViewUpload);
		textViewTotal = (TextView) findViewById(R.id.textViewTotal);
		textViewNoupload = (TextView) findViewById(R.id.textViewNoupload);
		buttonUpload = (Button) findViewById(R.id.buttonUpload);
		imageViewIcon = (ImageView) findViewById(R.id.imageViewIcon);
		
	}
	public void setLLUploadOnClickListener(View.OnClickListener l){
		llUpload.setOnClickListener(l);
		// The tag is this view's id boxed as an Integer at the time of the call; a later setId
		// does not update it.
		llUpload.setTag(getId());
	}
	public void setLLTotalOnClickListener(View.OnClickListener l){
		llTotal.setOnClickListener(l);
		llTotal.setTag(getId());
	}
	public void setLLUnUploadOnClickListener(View.OnClickListener l){
		llUnUpload.setOnClickListener(l);
		llUnUpload.setTag(getId());
	}
	/**
	 * The frame itself gets no listener: the listener goes to the upload button only, which is
	 * tagged with this view's id like the rows.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener l){
		buttonUpload.setOnClickListener(l);
		buttonUpload.setTag(getId());
	}
	public void setTextTitle(String title){
		textViewTitle.setText(title);
	}
	public void setTextTitleColor(int color){
		textViewTitle.setTextColor(color);
	}
	public void setImageBackground(int background){
		imageViewIcon.setBackgroundResource(background);
	}
	public void setButtonVisible(boolean visible){
		// GONE also frees the button's layout space; nothing in this class makes it visible again.
		if(visible == false)
			buttonUpload.setVisibility(View.GONE);
	}
	public String getTextTitle(){
		// Getters return trimmed text, so leading and trailing spaces set through the setters are
		// not returned.
		return (textViewTitle.getText().toString().trim());
	}
	public void setTextUpload(String val){
		textViewUpload.setText(val);
	}
	public String getTextUpload(){
		return (textViewUpload.getText().toString().trim());
	}
	public void setTextTotal(String val){
		textViewTotal.setText(val);
	}
	public String getTextTotal(){
		return (textViewTotal.getText().toString().trim());
	}
	public void setTextUnupload(String val){
		textViewNoupload.setText(val);
	}
	public String getTextUnupload(){
		return (textViewNoupload.getText().toString().trim());
	}
}
