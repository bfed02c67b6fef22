/*
 * Converts a person's height and weight into a BMI value and a weight-class label, which can be
 * set with two seek bars or typed into two text fields. Moving a seek bar writes the matching
 * value into its field and recomputes the result from both bars. A typed value is checked against
 * its range when the field loses focus or the keyboard's Done key is pressed. A value in range
 * moves its seek bar, which then updates the text and the result through the same listener. A
 * value out of range puts the field back to the number saved in oldval when editing began.
 */
package com.midanex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.midanex.utility.CustomAlert;

import java.util.Locale;

public class BMIActivity extends TimeoutActivity implements View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener{

	EditText heightTextView;
	EditText weightTextView;
	TextView bmiTextView;
	TextView resultTextView;
	SeekBar heightSeekBar;
	SeekBar weightSeekBar;
	Button backBtn;

	/**
	 * Value a field held when it gained focus. It is shared by both fields because only one of
	 * them is edited at a time.
	 */
	float oldval = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.bmi_activity);

		heightTextView = findViewById(R.id.height_edittext);
		heightTextView.setOnClickListener(this);
		heightTextView.setOnFocusChangeListener(this);
		heightTextView.setOnEditorActionListener(this);
		weightTextView = findViewById(R.id.weight_edittext);
		weightTextView.setOnClickListener(this);
		weightTextView.setOnFocusChangeListener(this);
		weightTextView.setOnEditorActionListener(this);
		heightSeekBar = findViewById(R.id.height_seekbar);
		weightSeekBar = findViewById(R.id.weight_seekbar);
		bmiTextView = findViewById(R.id.bmi_textview);
		resultTextView = findViewById(R.id.result_textview);
		backBtn = findViewById(R.id.bmiback_btn);
		backBtn.setOnClickListener(this);
		// Height progress p maps to 120 + p/10 cm. Weight progress maps to 30 + p/10 kg. Either
		// bar recomputes BMI from both bars' current progress.
		heightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Both fields are made unfocusable while a bar drives them. Tapping a field
				// (onClick) makes it focusable again.
				heightTextView.setFocusable(false);
				weightTextView.setFocusable(false);
				// Locale.US keeps the decimal point that Float.valueOf reads back. BMI uses the
				// tenths that the text shows: progress 555 is 175.5.
				heightTextView.setText(String.format(Locale.US, "%.1f", progress/10.0f + 120));
				float bmi = getBMI(weightSeekBar.getProgress()/10.0f + 30, progress/10.0f + 120);
				doResultbyBMI(bmi);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		weightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				heightTextView.setFocusable(false);
				weightTextView.setFocusable(false);
				weightTextView.setText(String.format(Locale.US, "%.1f", progress/10.0f + 30));
				float bmi = getBMI(progress/10.0f + 30, heightSeekBar.getProgress()/10.0f + 120);
				doResultbyBMI(bmi);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 1010 from a child activity is passed on to this activity's caller, and this
		// activity closes, so the signal travels down the activity stack.
		if (resultCode == 1010) {
			setResult(1010);
			finish();
		}
	}

	/**
	 * The bands are checked in ascending order, so each label covers the range from the previous
	 * bound up to its own. For example, 70 kg at 175.5 cm gives about 22.7, which is Normal.
	 */
	private void doResultbyBMI(float bmi) {
		if(bmi<15){
			resultTextView.setText("Very severely underweight");
		}else if(bmi<16){
			resultTextView.setText("Severely underweight");
		}else if(bmi<18.5){
			resultTextView.setText("Underweight");
		}else if(bmi<25){
			resultTextView.setText("Normal");
		}else if(bmi<30){
			resultTextView.setText("Overweight");
		}else if(bmi<35){
			resultTextView.setText("Moderately obese");
		}else if(bmi<40){
			resultTextView.setText("Severely obese");
		}else{
			resultTextView.setText("Very severely obese");
		}
		bmiTextView.setText(String.format( "%.1f",bmi));
	}

	@Override
	public void onClick(View v) {
		if(v == backBtn){
			finish();
		}
		if(v == heightTextView){
			heightTextView.setFocusableInTouchMode(true);
			heightTextView.setFocusable(true);
			showKeyboard(heightTextView);
		}
		if(v == weightTextView){
			weightTextView.setFocusableInTouchMode(true);
			weightTextView.setFocusable(true);
			showKeyboard(weightTextView);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The cast holds because only the two EditText fields register this listener.
		EditText clickView = (EditText)v;
		if (hasFocus){
			// remember the value before editing so an invalid entry can be reverted
			if(v == heightTextView) {
				oldval = Float.valueOf(heightTextView.getText().toString());
			} else {
				oldval = Float.valueOf(weightTextView.getText().toString());
			}
			return;
		}
		else{
			// On losing focus the typed value is checked. The validator either moves the seek bar
			// or restores the old text.
			if(v == weightTextView) {
				float newval = getTypedValue(weightTextView);
				if(isWeightValidate(newval)) return;
			}
			else {
				float newval = getTypedValue(heightTextView);
				if(isHeightValidate(newval)) return;
			}
		}
		hideKeyboard(clickView);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the Done action on the two fields is handled. Any other action returns false, so
		// the default handling runs.
		if((v == weightTextView || v == heightTextView) && actionId == EditorInfo.IME_ACTION_DONE){
			if(v == weightTextView) {
				float newval = getTypedValue(weightTextView);
				if(isWeightValidate(newval)) return false;
			}
			else {
				float newval = getTypedValue(heightTextView);
				if(isHeightValidate(newval)) return false;
			}
			hideKeyboard((EditText) v);
			return true;
		}
		return false;
	}

	public void hideKeyboard(EditText view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public void showKeyboard(EditText et)
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et, 0);
	}

	/**
	 * The typed number; an empty field or other text gives -1, which is out of range.
	 */
	private float getTypedValue(EditText edit) {
		try {
			return Float.valueOf(edit.getText().toString());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public boolean isHeightValidate(float height) {
		// Bounds match the seek bar mapping, 120 to 220 cm. The -1 returned for unreadable input
		// also falls outside them.
		if((height < 120) || (height > 220)) {
			CustomAlert.showToast(this, "Please type from 120Cm to 220Cm");
			heightTextView.setText(String.valueOf(oldval));
			heightTextView.setFocusable(true);
			return false;
		}else{
			// Inverse of the bar mapping: 175.5 cm gives (55.5 × 10) = 555. Setting the progress
			// fires onProgressChanged, which rewrites the text and the result.
			heightSeekBar.setProgress((int)((height - 120.0f) * 10));
			heightTextView.setFocusable(false);
			return true;
		}
	}

	public boolean isWeightValidate(float weight) {
		if((weight < 30) || (weight > 160)) {
			CustomAlert.showToast(this, "Please type from 30Kg to 160Kg");
			weightTextView.setText(String.valueOf(oldval));
			weightTextView.setFocusable(true);
			return false;
		}else{
			// Inverse of the weight mapping: 70 kg gives 400.
			weightSeekBar.setProgress((int)((weight - 30.0f) * 10));
			weightTextView.setFocusable(false);
			return true;
		}
	}

	private float getBMI(float weight, float height){
		// Height is in centimetres, so it is turned into metres and divided twice. For example, 70
		// / 1.755 / 1.755 ≈ 22.7.
		return weight/(height/100.0f)/(height/100.0f);
	}
}
