/*
 * Sets the pro variant's inherited static settings from MyHoroscopeActivity when the class loads,
 * and overrides ad setup to show a layout with no ads.
 */
package com.ixdalio.horoscopepro;

import com.ixdalio.horoscopelib.MyHoroscopeActivity;

public class MyHoroscope extends MyHoroscopeActivity{
	
	static {
		AMAZON_VERSION = false;
		PACKAGE_NAME = "com.ixdalio.horoscopepro";
		PACKAGE_NAME_NODOT="comidmobilehoroscopepro";
		APP_API_ID = "YOUR_FACEBOOK_APP_ID";
		PACKAGE_FREE_VERSION = "com.ixdalio.horoscope";
		FLURRYKEY = "YOUR_FLURRY_API_KEY";
		VERSION= "pro";
		SHOW_RATING = true;
		SHOW_MORE_APPS = true;
		// Must follow the PACKAGE_NAME assignment.
		RATE_URL = "market://details?id=" + PACKAGE_NAME;
	}

	
	@Override
	public void setAds(int adsID) {
		setContentView(R.layout.main_none);
    }

}
