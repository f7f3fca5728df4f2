/*
 * Lets the user pick a birth date and shows the zodiac sign and decan for it, then returns that
 * choice to the calling activity. The date last saved in shared preferences seeds the picker. Each
 * date change runs getSignOnDate, which writes mSign and mDecan, then updateSignImage, which posts
 * a UI refresh that reads those two fields. On confirm the fields are recomputed from the picker
 * and returned as extras. onStop saves the picker's date, so the next launch reopens on it.
 */
package com.ixdalio.horoscopelib;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Activity where users pick their birth date to find their sign and decan
 */
public class SignPicker extends Activity {

	/**
	 * Created in onCreate, so runnables posted through it run later on the thread that created the
	 * activity.
	 */
	private Handler mHandler;
	private ImageView mIvsign;
	private TextView mtvSigne;
	private TextView mtvDec;
	private TextView mtvDate;	
	private DatePicker mDatePicker;
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Sign index 0-11, written only by getSignOnDate; it indexes mSigntxt, the three decan text
	 * arrays and the image switch.
	 */
	private int mSign;
	/**
	 * Decan index 0-2 within the sign, written only by getSignOnDate; it picks which of mDec1txt,
	 * mDec2txt or mDec3txt is shown.
	 */
	private int mDecan;
	private String[] mSigntxt;
	/**
	 * Per-sign text for the first decan, indexed by mSign; mDec2txt and mDec3txt hold the second
	 * and third decans the same way.
	 */
	private String[] mDec1txt;
	private String[] mDec2txt;
	private String[] mDec3txt;
	private String[] mDecanName;
	
    /** Called when the activity is first created. */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mHandler = new Handler();
                
        this.setTitle(R.string.your_sign);
        setContentView(R.layout.date_picker);
        
    	// Every string array must be filled before updateSignImage's runnable runs, because it
    	// indexes them with no null checks of its own.
    	mSigntxt = new String[12];
    	mSigntxt[0]=getResources().getString(R.string.sign0);
    	mSigntxt[1]=getResources().getString(R.string.sign1);
    	mSigntxt[2]=getResources().getString(R.string.sign2);
    	mSigntxt[3]=getResources().getString(R.string.sign3);
    	mSigntxt[4]=getResources().getString(R.string.sign4);
    	mSigntxt[5]=getResources().getString(R.string.sign5);
    	mSigntxt[6]=getResources().getString(R.string.sign6);
    	mSigntxt[7]=getResources().getString(R.string.sign7);
    	mSigntxt[8]=getResources().getString(R.string.sign8);
    	mSigntxt[9]=getResources().getString(R.string.sign9);
    	mSigntxt[10]=getResources().getString(R.string.sign10);
    	mSigntxt[11]=getResources().getString(R.string.sign11);
 
    	mDecanName = new String[3];
    	mDecanName[0]=getResources().getString(R.string.decan_1);
    	mDecanName[1]=getResources().getString(R.string.decan_2);
    	mDecanName[2]=getResources().getString(R.string.decan_3);

    	mDec1txt = new String[12];
    	mDec2txt = new String[12];
    	mDec3txt = new String[12];

    	mDec1txt[0]=getResources().getString(R.string.dec0_1);
    	mDec1txt[1]=getResources().getString(R.string.dec1_1);
    	mDec1txt[2]=getResources().getString(R.string.dec2_1);
    	mDec1txt[3]=getResources().getString(R.string.dec3_1);
    	mDec1txt[4]=getResources().getString(R.string.dec4_1);
    	mDec1txt[5]=getResources().getString(R.string.dec5_1);
    	mDec1txt[6]=getResources().getString(R.string.dec6_1);
    	mDec1txt[7]=getResources().getString(R.string.dec7_1);
    	mDec1txt[8]=getResources().getString(R.string.dec8_1);
    	mDec1txt[9]=getResources().getString(R.string.dec9_1);
    	mDec1txt[10]=getResources().getString(R.string.dec10_1);
    	mDec1txt[11]=getResources().getString(R.string.dec11_1);
 
    	mDec2txt[0]=getResources().getString(R.string.dec0_2);
    	mDec2txt[1]=getResources().getString(R.string.dec1_2);
    	mDec2txt[2]=getResources().getString(R.string.dec2_2);
    	mDec2txt[3]=getResources().getString(R.string.dec3_2);
    	mDec2txt[4]=getResources().getString(R.string.dec4_2);
    	mDec2txt[5]=getResources().getString(R.string.dec5_2);
    	mDec2txt[6]=getResources().getString(R.string.dec6_2);
    	mDec2txt[7]=getResources().getString(R.string.dec7_2);
    	mDec2txt[8]=getResources().getString(R.string.dec8_2);
    	mDec2txt[9]=getResources().getString(R.string.dec9_2);
    	mDec2txt[10]=getResources().getString(R.string.dec10_2);
    	mDec2txt[11]=getResources().getString(R.string.dec11_2);
    
    	mDec3txt[0]=getResources().getString(R.string.dec0_3);
    	mDec3txt[1]=getResources().getString(R.string.dec1_3);
    	mDec3txt[2]=getResources().getString(R.string.dec2_3);
    	mDec3txt[3]=getResources().getString(R.string.dec3_3);
    	mDec3txt[4]=getResources().getString(R.string.dec4_3);
    	mDec3txt[5]=getResources().getString(R.string.dec5_3);
    	mDec3txt[6]=getResources().getString(R.string.dec6_3);
    	mDec3txt[7]=getResources().getString(R.string.dec7_3);
    	mDec3txt[8]=getResources().getString(R.string.dec8_3);
    	mDec3txt[9]=getResources().getString(R.string.dec9_3);
    	mDec3txt[10]=getResources().getString(R.string.dec10_3);
    	mDec3txt[11]=getResources().getString(R.string.dec11_3);

    	mIvsign = (ImageView) this.findViewById(R.id.imageSign);    
        mtvSigne = (TextView) this.findViewById(R.id.sp_signe);
        mtvDec = (TextView) this.findViewById(R.id.sp_decan);
        mtvDate = (TextView) this.findViewById(R.id.sp_date);
        mDatePicker =  (DatePicker) this.findViewById(R.id.datePickerWidget);
        
        // Keys and defaults must match what onStop writes; the month is stored 0-based, as
        // DatePicker uses it.
        final SharedPreferences prefs = getSharedPreferences(
        		MyHoroscopeActivity.PACKAGE_NAME, MODE_PRIVATE);
        final int year = prefs.getInt("picker_year", 1950);
        final int month = prefs.getInt("picker_month", 0);
        final int day = prefs.getInt("picker_day", 1);
        
        // DatePicker months are 0-based while getSignOnDate wants 1-based months, hence month+1.
        // With the defaults 1950, 0 and 1 this passes January 1, which gives sign 9 and decan 1.
        getSignOnDate(year, month+1, day);
        updateSignImage();
        
        // Sets the decan text at once for the saved date; the runnable posted just above sets the
        // same view again when it runs.
        switch (mDecan)
        {
	      case 0:
	      {
	    	  this.mtvDate.setText(mDec1txt[mSign]);      
	          break;
	      }
	      case 1:
	      {
	    	  this.mtvDate.setText(mDec2txt[mSign]);      
	          break;
	      }
	      case 2:
	      {
	    	  this.mtvDate.setText(mDec3txt[mSign]);      
	          break;
	      }
        }
        
        // Starts the picker on the saved date and recomputes the sign on each change. The listener
        // reads the picker's own getters rather than its arguments, and stores them in the shared
        // mYear, mMonth and mDay fields.
        mDatePicker.init(year, month, day, new DatePicker.OnDateChangedListener(){

			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {

				mYear = mDatePicker.getYear();
				mMonth = mDatePicker.getMonth();
				mDay = mDatePicker.getDayOfMonth();
				
				getSignOnDate(mYear, mMonth+1, mDay);
				updateSignImage();

			}});
       
        final ImageView ib = (ImageView) findViewById(R.id.sp_valid);
       
        
        // Confirm button: reads the picker's final date, computes the sign and ends the activity
        // with RESULT_OK.
        ib.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) 
            {
            	//force last day
            	mDatePicker.clearFocus();
                // Moves focus to the button so the picker no longer holds it before its values are
                // read.
                ib.requestFocus();
            	
            	mYear = mDatePicker.getYear();
				mMonth = mDatePicker.getMonth();
				mDay = mDatePicker.getDayOfMonth();
                
				getSignOnDate(mYear, mMonth+1, mDay);

				Intent in = new Intent();
				// Packs sign and decan into one index from 0 to 35. For example, May 15 gives sign
				// 1 and decan 2, so "sign" is 1*3+2 = 5 and "decan" is 2.
				in.putExtra("sign", mSign*3+mDecan);	
				in.putExtra("decan", mDecan);
				setResult(RESULT_OK,in);
            	finish(); 
            }
        });
        
        try
        {
			// Only when the stored locale is exactly "hi_IN" are the text views switched to the
			// bundled Hindi font. If loading the asset or finding a view throws, the catch leaves
			// the views that were not yet changed on their default font.
			if (prefs.getString("locale","-").equals("hi_IN")) {
			
				Typeface t = Typeface.createFromAsset(getAssets(),"DroidHindi.ttf");
					
				mtvSigne.setTypeface(t);
				mtvDec.setTypeface(t);
				mtvDate.setTypeface(t);
			
				final TextView tvbd = (TextView) this.findViewById(R.id.textViewbd);	
				tvbd.setTypeface(t);
			}
		}
		catch(Exception e) 
		{
			//do nothing
		}
    }
    
    /**
     * Defers the refresh through mHandler, so the runnable reads mSign and mDecan as they are when
     * it runs, not when it is posted. Any exception inside it, such as an index out of range, is
     * swallowed and leaves the views partly updated.
     */
    private void updateSignImage(){    
		mHandler.post(new Runnable(){
			public void run() {
		    	try
				{
		    		mtvSigne.setText(mSigntxt[mSign]);
		    		mtvDec.setText(mDecanName[mDecan]);
			    	// Maps each sign index to its own image; an index outside 0-11 matches no case
			    	// and the previous image stays.
			    	switch (mSign)
			        {
				      case 0:
				      {
				    	  mIvsign.setImageResource(R.drawable.date_select_0);
				          break;
				      }
				      case 1:
				      {
				    	  mIvsign.setImageResource(R.drawable.date_select_1);
				          break;
				      }
				      case 2:
				      {
				    	  mIvsign.setImageResource(R.drawable.date_select_2);
				          break;
				      }
				      case 3:
				      {
				    	  mIvsign.setImageResource(R.drawable.date_select_3);
				          break;
				      }
				      case 4:
				      {
				    	  mIvsign.setImageResource(R.drawable.date_select_4);
				          break;
				      }
				      case 5:
				      {
				    	  mIvsign.setImageResource(R.drawable.date_select_5);
				          break;
				      }
				      case 6:
				      {
				    	  mIvsign.setImageResource(R.drawable.date_select_6);
				          break;
				      }
				      case 7:
				      {
				    	  mIvsign.setImageResource(R.drawable.date_select_7);
				          break;
				      }
				      case 8:
				      {
				    	  mIvsign.setImageResource(R.drawable.date_select_8);
				          break;
				      }
				      case 9:
				      {
				    	  mIvsign.setImageResource(R.drawable.date_select_9);
				          break;
				      }
				      case 10:
				      {
				    	  mIvsign.setImageResource(R.drawable.date_select_10);
				          break;
				      }
				      case 11:
				      {
				    	  mIvsign.setImageResource(R.drawable.date_select_11);
				          break;
				      }
			        }
			    	
			        // The decan text comes from a different array per decan, each indexed by sign.
			        switch (mDecan)
			        {
				      case 0:
				      {
				    	  mtvDate.setText(mDec1txt[mSign]);      
				          break;
				      }
				      case 1:
				      {
				    	  mtvDate.setText(mDec2txt[mSign]);      
				          break;
				      }
				      case 2:
				      {
				    	  mtvDate.setText(mDec3txt[mSign]);      
				          break;
				      }
			        }	    		
				}
				catch (Exception e)
				{
					//do nothing
				}
			}
		});
    }
    
    /**
     * Saves the picker's current date so onCreate can restore it next time. Each key is written
     * through its own edit and synchronous commit. Any failure, for example from reading the
     * picker, is swallowed and leaves the stored date as it was.
     */
    @Override
    public void onStop() {
       super.onStop();
       try
       {
           final SharedPreferences prefs = getSharedPreferences(
           		MyHoroscopeActivity.PACKAGE_NAME, MODE_PRIVATE);
           
           mYear = mDatePicker.getYear();
			mMonth = mDatePicker.getMonth();
			mDay = mDatePicker.getDayOfMonth();

           prefs.edit().putInt("picker_year",  mYear).commit();
           prefs.edit().putInt("picker_month",  mMonth).commit();
           prefs.edit().putInt("picker_day", mDay).commit();
       }
       catch (Exception e)
       {
    	   //do nothing
       }
    }
    

	// month is 1-based; sets mSign (0-11) and mDecan (0-2) for the given day
	private void getSignOnDate(int year, int month, int date)
	{
		// Both start at 0, so a month and day that match no range below give sign 0, decan 0.
		int value = 0;
		int dec = 0;
		
		// Each test checks one fixed day range and overwrites value and dec when it matches. Since
		// the ranges do not overlap, at most one test matches. Most decans span ten or eleven days
		// inside one month.
		if ((month==3)&&(date>=21)&&(month==3)&&(date<=31))
		{value=0;dec=0;}
		if ((month==4)&&(date>=1)&&(month==4)&&(date<=10))
		{value=0;dec=1;}
		if ((month==4)&&(date>=11)&&(month==4)&&(date<=20))
		{value=0;dec=2;}
		if ((month==4)&&(date>=21)&&(month==4)&&(date<=30))
		{value=1;dec=0;}
		if ((month==5)&&(date>=1)&&(month==5)&&(date<=10))
		{value=1;dec=1;}
		if ((month==5)&&(date>=11)&&(month==5)&&(date<=20))
		{value=1;dec=2;}
		if ((month==5)&&(date>=21)&&(month==5)&&(date<=31))
		{value=2;dec=0;}
		if ((month==6)&&(date>=1)&&(month==6)&&(date<=11))
		{value=2;dec=1;}
		if ((month==6)&&(date>=12)&&(month==6)&&(date<=21))
		{value=2;dec=2;}
		// The || forms cover decans that cross a month boundary. Because && binds tighter than ||,
		// this reads as June 22 or later, or July 2 or earlier.
		if ((month==6)&&(date>=22)||(month==7)&&(date<=2))
		{value=3;dec=0;}
		if ((month==7)&&(date>=3)&&(month==7)&&(date<=12))
		{value=3;dec=1;}
		if ((month==7)&&(date>=13)&&(month==7)&&(date<=22))
		{value=3;dec=2;}
		if ((month==7)&&(date>=23)||(month==8)&&(date<=2))
		{value=4;dec=0;}
		if ((month==8)&&(date>=3)&&(month==8)&&(date<=13))
		{value=4;dec=1;}
		if ((month==8)&&(date>=14)&&(month==8)&&(date<=23))
		{value=4;dec=2;}
		if ((month==8)&&(date>=24)||(month==9)&&(date<=3))
		{value=5;dec=0;}
		if ((month==9)&&(date>=4)&&(month==9)&&(date<=13))
		{value=5;dec=1;}
		if ((month==9)&&(date>=14)&&(month==9)&&(date<=23))
		{value=5;dec=2;}
		if ((month==9)&&(date>=24)||(month==10)&&(date<=3))
		{value=6;dec=0;}
		if ((month==10)&&(date>=4)&&(month==10)&&(date<=13))
		{value=6;dec=1;}
		if ((month==10)&&(date>=14)&&(month==10)&&(date<=23))
		{value=6;dec=2;}
		if ((month==10)&&(date>=24)||(month==11)&&(date<=2))
		{value=7;dec=0;}
		if ((month==11)&&(date>=3)&&(month==11)&&(date<=12))
		{value=7;dec=1;}
		if ((month==11)&&(date>=13)&&(month==11)&&(date<=22))
		{value=7;dec=2;}
		if ((month==11)&&(date>=23)||(month==12)&&(date<=1))
		{value=8;dec=0;}
		if ((month==12)&&(date>=2)&&(month==12)&&(date<=11))
		{value=8;dec=1;}
		if ((month==12)&&(date>=12)&&(month==12)&&(date<=21))
		{value=8;dec=2;}
		// December 22-31 starts sign 9, and the ranges then go on from January 1. The year
		// argument is never used, so every year gets the same ranges.
		if ((month==12)&&(date>=22)&&(month==12)&&(date<=31))
		{value=9;dec=0;}
		if ((month==1)&&(date>=1)&&(month==1)&&(date<=10))
		{value=9;dec=1;}
		if ((month==1)&&(date>=11)&&(month==1)&&(date<=20))
		{value=9;dec=2;}
		if ((month==1)&&(date>=21)&&(month==1)&&(date<=30))
		{value=10;dec=0;}
		// January 31 alone, plus February 1-9, makes up decan 1 of sign 10.
		if ((month==1)&&(date>=31)||(month==2)&&(date<=9))
		{value=10;dec=1;}
		if ((month==2)&&(date>=10)&&(month==2)&&(date<=19))
		{value=10;dec=2;}
		// This range runs from February 20 to March 1, so March 1 gives sign 11, decan 0.
		if ((month==2)&&(date>=20)||(month==3)&&(date<=1))
		{value=11;dec=0;}
		if ((month==3)&&(date>=2)&&(month==3)&&(date<=10))
		{value=11;dec=1;}
		if ((month==3)&&(date>=11)&&(month==3)&&(date<=20))
		{value=11;dec=2;}
		// Only these two fields are written; callers then read them directly, or through
		// updateSignImage's posted runnable.
		mDecan = dec;
		mSign = value;
	}
}
