/*
 * Runs a two-operand calculator screen that also plays click sounds, shows a banner ad and links
 * to the instruction, record and clock screens. All digit buttons share one NumberButtonListener,
 * which builds onScreenStr, and all operator buttons share one OperatorButtonListener, which
 * parses it into firstInputNum and secondInputNum and calls getResult. The state flags in the
 * fields say where the user is in an entry, and both listeners read and change them. onCreate must
 * find scoreTextView before calling clearCalculator, which writes to it. The sound on/off choice
 * is kept under the "sound" key in the default shared preferences.
 */
package com.galdevia.boxingcalculator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class CalculatorActivity extends Activity {

	//sound variables
	private SoundPool sounds;
	/**
	 * Sample IDs returned by SoundPool.load, passed to play for the key click and the swipe
	 * toggle.
	 */
	private int sPressButton, sToggle;
	private ImageButton soundButton;
	/**
	 * Mirrors the "sound" preference; stays true when the key is missing on first launch.
	 */
	private boolean soundOn = true;
	private ImageView functionImageView;

	private SharedPreferences appSharedPrefs;
	private SharedPreferences.Editor prefsEditor;

	/**
	 * firstInputNum is the left operand, and when operators are chained it becomes the running
	 * total; secondInputNum is parsed at each operator press after the first.
	 */
	private double firstInputNum, secondInputNum;
	/**
	 * The entry as typed, capped at MAXIMUM_NUMBER_OF_DIGIT characters; it holds "0" after a
	 * clear.
	 */
	private String onScreenStr;
	/**
	 * Expression text such as "3+4", set by getResult for the score line.
	 */
	private String resultStr;
	/**
	 * One of "+", "-", "x", "/", or "" after a clear.
	 */
	private String operatorStr;
	/**
	 * isFirstClicked stays true until the first digit after a clear, isOperatorFirstClicked until
	 * the first operator is stored, and isLastNum says whether the next digit appends or replaces;
	 * isLastNum has no initializer, so it starts false, and clearCalculator leaves it alone. While
	 * calculatorError is true, only AC is handled.
	 */
	private boolean 
			isFirstClicked,
			isOperatorFirstClicked,
			isLastNum,
			havePressEqual = false,
			calculatorError = false,
			maxDigitNumOver = false;
	private CustomImageButton
			button0,
			button1,
			button2,
			button3,
			button4,
			button5,
			button6, 
			button7,
			button8,
			button9,
			buttonPlus,
			buttonMinus,
			buttonCross,
			buttonDivide,
			buttonEqual,
			buttonDot,
			buttonAC;
	private NumberButtonListener numberButtonListener;
	private OperatorButtonListener operatorButtonListener;
	private TextView scoreTextView;
	private TextView screenOutput;
	private ImageButton buttonExit, buttonQ, buttonRecord; 

	/**
	 * Counts every character, including "." and the leading "0" of "0.", so "0.5" uses 3.
	 */
	public static final int MAXIMUM_NUMBER_OF_DIGIT = 12;
	/**
	 * Passed to NumberFormatter, which formats the results shown on screen.
	 */
	public static final int DECIMAL_PLACES = 2;

	private NumberFormatter formatter;

	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calculator);
		
        adView = (AdView) findViewById(R.id.adView);  
        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner is paused, resumed and destroyed in the lifecycle methods at the end of the
        // class.
        adView.loadAd(adRequest);
        
		appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		prefsEditor = appSharedPrefs.edit();
		
		//sounds
		sounds = new SoundPool(10,AudioManager.STREAM_MUSIC, 0);
		sPressButton = sounds.load(this, R.raw.button, 1);
		sToggle = sounds.load(this, R.raw.toggle_sound, 1);
		
		soundButton = (ImageButton) findViewById(R.id.buttonSound);
		// A stored "on" or "off" sets both the icon and soundOn; any other stored value counts as
		// off.
		if(appSharedPrefs.contains("sound")){
			if(appSharedPrefs.getString("sound", "").toString().equals("on")){
				soundButton.setImageResource(R.drawable.button_soundon);
				soundOn = true;

			} else {
				soundButton.setImageResource(R.drawable.button_soundoff);
				soundOn = false;
			}
		}
		else {
			// Storing "on" on first launch lets the toggle below read "on" and switch to off on
			// its first press; the icon keeps its layout default.
			prefsEditor.putString("sound", "on");
			prefsEditor.commit();
			soundOn = true;
		}
		soundButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Plays before toggling, so the press that turns sound off still clicks.
				if(soundOn) {
					sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1.0f);
				}
				// Toggles on the stored preference rather than on soundOn, then writes both so
				// they agree.
				if(appSharedPrefs.getString("sound", "").toString().equals("on")){
					soundButton.setImageResource(R.drawable.button_soundoff);
					prefsEditor.putString("sound", "off");
					prefsEditor.commit();
					soundOn = false;
				} else {
					soundButton.setImageResource(R.drawable.button_soundon);
					prefsEditor.putString("sound", "on");
					prefsEditor.commit();
					soundOn = true;
				}
			}
		});

		buttonExit = (ImageButton) findViewById(R.id.buttonExit);
		buttonExit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				onBackPressed();
			}
		});
		
		buttonQ = (ImageButton) findViewById(R.id.buttonQ);
		buttonQ.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(soundOn) {
					sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1.0f);
				}
				Intent intent = new Intent(CalculatorActivity.this, InstructionActivity.class);
				startActivity(intent);
				// Finishing means back from the next screen does not return here.
				finish();
			}
		});
		
		buttonRecord = (ImageButton) findViewById(R.id.buttonRecord);
		buttonRecord.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(soundOn) {
					sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1.0f);
				}
				Intent intent = new Intent(CalculatorActivity.this, LocalRecordActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		functionImageView = (ImageView) findViewById(R.id.functionImageView);
		functionImageView.setOnTouchListener(new OnSwipeTouchListener(this){
			@Override
			public void onSwipeRight(){

				functionImageView.setImageResource(R.drawable.toggle_button_clock);
				
				if(soundOn) {
					sounds.play(sToggle, 1f, 1f, 0, 0, 1.0f);
				}
				
				// Removing the listener stops a second swipe during the delay from queuing another
				// launch.
				functionImageView.setOnTouchListener(null);

				Toast t = Toast.makeText(CalculatorActivity.this, CalculatorActivity.this.getString(R.string.switch_to_clock_mode), Toast.LENGTH_SHORT);
				t.show();

				// The 300 ms delay lets the toggle image and sound show before the clock screen
				// replaces this one.
				Handler localhandler = new Handler();
				localhandler.postDelayed(new Runnable(){
					@Override
					public void run() {
						Intent intent = new Intent(CalculatorActivity.this,ClockActivity.class);
						startActivity(intent);
						finish();
					}
				}, 300L);
			}
		});

		// Get Buttons
		button1 = (CustomImageButton) findViewById(R.id.button1);
		button2 = (CustomImageButton) findViewById(R.id.button2);
		button3 = (CustomImageButton) findViewById(R.id.button3);
		button4 = (CustomImageButton) findViewById(R.id.button4);
		button5 = (CustomImageButton) findViewById(R.id.button5);
		button6 = (CustomImageButton) findViewById(R.id.button6);
		button7 = (CustomImageButton) findViewById(R.id.button7);
		button8 = (CustomImageButton) findViewById(R.id.button8);
		button9 = (CustomImageButton) findViewById(R.id.button9);
		button0 = (CustomImageButton) findViewById(R.id.button0);
		// The listeners read this text back with getContent; digits append it to onScreenStr.
		button1.setContent("1");
		button2.setContent("2");
		button3.setContent("3");
		button4.setContent("4");
		button5.setContent("5");
		button6.setContent("6");
		button7.setContent("7");
		button8.setContent("8");
		button9.setContent("9");
		button0.setContent("0");
		
		buttonMinus = (CustomImageButton) findViewById(R.id.buttonMinus);
		buttonCross = (CustomImageButton) findViewById(R.id.buttonCross);
		buttonDivide = (CustomImageButton) findViewById(R.id.buttonDivide);
		buttonEqual = (CustomImageButton) findViewById(R.id.buttonEqual);
		// AC gets no content, because the operator listener recognizes it by view id.
		buttonAC = (CustomImageButton) findViewById(R.id.buttonAC);
		buttonDot = (CustomImageButton) findViewById(R.id.buttonDot);
		buttonPlus = (CustomImageButton) findViewById(R.id.buttonPlus);
		
		buttonMinus.setContent("-");
		buttonCross.setContent("x");
		buttonDivide.setContent("/");
		buttonEqual.setContent("=");
		buttonPlus.setContent("+");
		buttonDot.setContent(".");
		
		scoreTextView = (TextView) findViewById(R.id.scoreTextView);
		screenOutput = (TextView) findViewById(R.id.screenOutput); 

		// Set and intialize fields
		clearCalculator();

		// Call listener initializer
		initializeCalculatorNumListener();
		// Registered after clearCalculator so no click can arrive before the state is reset.
		initalizeCalculatorOperatorListener();

		// Initialize
		formatter = new NumberFormatter(DECIMAL_PLACES);

	}

	/**
	 * Clear the calculator
	 */
	public void clearCalculator(){

		// Neither the screen text nor isLastNum, havePressEqual or calculatorError is reset here;
		// the callers handle those they need.
		onScreenStr = "0";
		firstInputNum = 0.0;
		secondInputNum = 0.0;
		operatorStr = "";
		isFirstClicked = true;
		isOperatorFirstClicked = true;
		scoreTextView.setText("");
	}

	/* 
	 * Register Number listener
	 */
	private void initializeCalculatorNumListener() {

		// One instance serves every digit and the dot, which it tells apart by view id and
		// content.
		numberButtonListener = new NumberButtonListener();
		button1.setOnClickListener(numberButtonListener);
		button2.setOnClickListener(numberButtonListener);
		button3.setOnClickListener(numberButtonListener);
		button4.setOnClickListener(numberButtonListener);
		button5.setOnClickListener(numberButtonListener);
		button6.setOnClickListener(numberButtonListener);
		button7.setOnClickListener(numberButtonListener);
		button8.setOnClickListener(numberButtonListener);
		button9.setOnClickListener(numberButtonListener);
		button0.setOnClickListener(numberButtonListener);
		buttonDot.setOnClickListener(numberButtonListener);
	}

	/**
	 * Set number clickability
	 */
	private void setCalculatorNumClickability(boolean clickability)
	{
		// Disabled after digit overflow and enabled again by the next operator or AC.
		button1.setClickable(clickability);
		button2.setClickable(clickability);
		button3.setClickable(clickability);
		button4.setClickable(clickability);
		button5.setClickable(clickability);
		button6.setClickable(clickability);
		button7.setClickable(clickability);
		button8.setClickable(clickability);
		button9.setClickable(clickability);
		button0.setClickable(clickability);
		buttonDot.setClickable(clickability);
	}

	/*
	 * Clear Number listener
	 */
	private void unRegisterCalculatorNumListener() {
		// Only nulls the field; each button still holds the listener given to it by
		// setOnClickListener.
		numberButtonListener = null;
	}

	/**
	 * Remove leading "0"s from a string without a decimal point
	 * @param inputString
	 */
	public String neglectRedundantZero(String inputString)
	{
		// With a decimal point the string is returned as is, so "0.5" keeps its zero; without one,
		// "007" becomes "7" and "0" stays "0".
		if(inputString.indexOf(".") < 0)
		{
			while(inputString.startsWith("0") && inputString.length() >1)
				inputString = inputString.substring(1);
		}

		return inputString;
	}

	/*
	 * Register Operator Listener
	 */
	private void initalizeCalculatorOperatorListener() {

		operatorButtonListener = new OperatorButtonListener();
		buttonPlus.setOnClickListener(operatorButtonListener);
		buttonMinus.setOnClickListener(operatorButtonListener);
		buttonCross.setOnClickListener(operatorButtonListener);
		buttonDivide.setOnClickListener(operatorButtonListener);
		buttonEqual.setOnClickListener(operatorButtonListener);
		buttonAC.setOnClickListener(operatorButtonListener);
	}

	/*
	 * Clear Operator Listener
	 */
	private void unRegisterCalculatorOperatorListener() {
		operatorButtonListener = null;
	}

	/*
	 * Get calculation result
	 */
	public double getResult(String operatorStr) {

		// If operatorStr matches no case, as with "" after a clear, the second operand is returned
		// and resultStr keeps its old text.
		double result = secondInputNum;

		switch (operatorStr) {

		case "-":
			resultStr = cutRedundantZero(firstInputNum) + "-" + cutRedundantZero(secondInputNum);
			result = firstInputNum - secondInputNum;
			break;

		case "+":
			resultStr = cutRedundantZero(firstInputNum) + "+" + cutRedundantZero(secondInputNum);
			result=  firstInputNum + secondInputNum;
			break;

		case "x":
			resultStr = cutRedundantZero(firstInputNum) + "x" + cutRedundantZero(secondInputNum);
			result = firstInputNum * secondInputNum;
			break;

		case "/":
			resultStr = cutRedundantZero(firstInputNum) + "/" + cutRedundantZero(secondInputNum);
			// Double division never throws: 5/0 gives Infinity and 0/0 gives NaN.
			result = firstInputNum / secondInputNum;
			break;
		}

		return result;
	}

	/**
	 * Format a double, dropping the fraction when it is a whole number
	 * @param inputDouble
	 * @return result
	 */
	public static String cutRedundantZero(double inputDouble) {
		// Whole values print without a fraction: 5.0 gives "5" and 2.5 gives "2.5"; NaN fails the
		// test because (long) NaN is 0, so it prints "NaN".
		if (inputDouble == (long) inputDouble) {
			return String.format("%d", (long) inputDouble);
		}

		return String.format("%s", inputDouble);
	}


	/**
	 * Display maximum number of digit toast 
	 */
	public void toastMaxDigit() {

		Toast toast = Toast.makeText(this, getString(R.string.maximnum_number_of_digits) + 
				MAXIMUM_NUMBER_OF_DIGIT + getString(R.string._exceeded),
				Toast.LENGTH_SHORT);

		// Centered, then shifted 200 pixels down.
		toast.setGravity(Gravity.CENTER, 0, 200);
		// Reaches the message TextView inside the toast's view to set its size to 15 sp.
		LinearLayout linearLayout = (LinearLayout) toast.getView();
		TextView messageTextView = (TextView) linearLayout.getChildAt(0);
		messageTextView.setTextSize(15);
		toast.show();
	}

	/*
	 * Number buttons input
	 */
	private class NumberButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Plays even while calculatorError blocks input.
			if(soundOn) {
				sounds.play(sPressButton, 0.5f, 0.5f, 0, 0, 1.0f);
			}

			// If error = false, do insert calculation
			if (calculatorError == false) {

				// A digit after "=" starts a new calculation rather than extending the shown
				// result.
				if (havePressEqual == true) {
					clearCalculator();
					havePressEqual = false;
				}

				// After an operator isLastNum is false, so the digit replaces the screen: in 3 +
				// 7, the 7 becomes onScreenStr. A dot pressed first gives "0.".
				if (isFirstClicked == true || isLastNum == false) { 
					onScreenStr = ((CustomImageButton)v).getContent();
					isFirstClicked = false;
					isLastNum = true;
					if (v.getId() == R.id.buttonDot)
					{
						onScreenStr = "0.";
					}
				} else { 
					if (v.getId() == R.id.buttonDot) {
						// A second dot is dropped, and the screen is left as it was.
						if (onScreenStr.indexOf(".") >= 0) { 
							return;
						}
					}

					onScreenStr = onScreenStr + ((CustomImageButton)v).getContent();
					// "0" then "5" makes "05", trimmed to "5".
					onScreenStr = neglectRedundantZero(onScreenStr);
				}

				// If number digit > 12, drop the extra one, maxDigitNumOver = true and set calculator not clickable
				if (onScreenStr.length() > MAXIMUM_NUMBER_OF_DIGIT) {
					// A 13th character is cut off. The screen keeps its 12-character text, because
					// setText is skipped, and digits stay disabled until an operator or AC.
					onScreenStr = onScreenStr.substring(0, MAXIMUM_NUMBER_OF_DIGIT);
					toastMaxDigit();
					maxDigitNumOver = true;
					setCalculatorNumClickability(false);
				} else
					screenOutput.setText(onScreenStr);  
			}

		}
	}

	/*
	 * Operator Buttons Input
	 */
	private class OperatorButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			if(soundOn) {
				sounds.play(sPressButton, 0.5f, 0.5f, 0, 0, 1.0f);
			}

			// Any operator press re-enables digits after an overflow.
			if (maxDigitNumOver == true)
			{
				setCalculatorNumClickability(true);
				maxDigitNumOver = false;
			}

			if (v.getId() == R.id.buttonAC)
			{
				// Clear calculator
				clearCalculator();
				calculatorError = false;
				screenOutput.setText(onScreenStr); 
				setCalculatorNumClickability(true);
			}
			else
			{
				if (calculatorError == false) { 
					// Before any digit, an operator only redisplays the entry and stores nothing.
					if (isFirstClicked == true) { 
						screenOutput.setText(onScreenStr); 
					} else if (isLastNum == true) { 
						// On the first operator, "=" is ignored; any other operator saves the
						// entry as the left operand.
						if (isOperatorFirstClicked == true) {
							// If operator not equal
							if (!"=".equals(((CustomImageButton)v).getContent()))
							{
								// firstInputNum  = analysis digit show on screen
								firstInputNum = Double.parseDouble(onScreenStr);
								operatorStr = ((CustomImageButton)v).getContent();
								isOperatorFirstClicked = false;
								isLastNum = false;
								havePressEqual = false;
								scoreTextView.setText(onScreenStr + operatorStr);
							}
						} else {
							// Second operand is the number on screen
							secondInputNum = Double.parseDouble(onScreenStr);

							// The formatted result is shown, but onScreenStr still holds the last
							// typed operand.
							if ("=".equals(((CustomImageButton)v).getContent())) { 				

								// Call calculation
								String calResult = formatter.format(getResult(operatorStr));
								scoreTextView.setText(resultStr + getString(R.string.equal));
								screenOutput.setText(calResult);
								// Makes the next digit clear everything and start over.
								havePressEqual = true;
							}
							/*If operator not equal
							 * 1. Update firstInput such that multiple calculation can be done on the screen
							 * 2. Show second input on the screen, and subsequent input will replace this
							 * 3. Update the score on the screen
							 */
							else
							{
								// Chaining folds the pending operation in first: for 3 + 4 x,
								// firstInputNum becomes 7 and the score line reads "7x".
								firstInputNum = getResult(operatorStr);
								String tempFirstInputNum = formatter.format(firstInputNum);
								scoreTextView.setText(resultStr + getString(R.string.equal));
								screenOutput.setText(tempFirstInputNum);

								// Operator
								operatorStr = ((CustomImageButton)v).getContent();
								// Replaces the text set a few lines above with the running total
								// and the new operator.
								scoreTextView.setText(cutRedundantZero(firstInputNum) + operatorStr);

								// Enable operator sign
								isOperatorFirstClicked = false;
								isLastNum = false; 
								havePressEqual = false;
							}
						}
					} else {
						// Show operator on screen end of the score
						operatorStr = ((CustomImageButton)v).getContent();
						scoreTextView.setText(cutRedundantZero(firstInputNum) + operatorStr);

					}
				}
			}
		}
	}

	/*
	 * Confirm exit or not
	 */
	@Override
	public void onBackPressed() {
		if(soundOn) {
			sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1.0f);
		}

		// The Yes/No dialog uses the custom layout dialog_exit.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		final View customView = getLayoutInflater().inflate(R.layout.dialog_exit, null);
		dialog.setView(customView);
		dialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

			@Override
			public void onClick( DialogInterface dialog, int which ) {
				if(soundOn) {
					sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1.0f);
				}
				finish();
				// After finishing, the whole process is ended.
				System.exit(0);
			}

		});

		dialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(soundOn) {
					sounds.play(sPressButton, 0.7f, 0.7f, 0, 0, 1.0f);
				}
				// Only closes the dialog; the activity stays.
				dialog.cancel();
			}

		});

		dialog.show();
	}
	
    @Override
    public void onResume() {
        super.onResume();
        // Guards against a null banner before forwarding the lifecycle call.
        if (adView != null) {
        	adView.resume();
        }
    }
 
    @Override
    public void onDestroy() {
        if (adView != null) {
        	adView.destroy();
        }
        // Frees the loaded samples; play must not be called after this.
        sounds.release();
        super.onDestroy();
    }
 
    @Override
    public void onPause() {
        // Pauses the banner before the superclass call, the reverse of onResume.
        if (adView != null) {
        	adView.pause();
        }
        super.onPause();
    }
}
