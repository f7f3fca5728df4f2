/*
 * Shows a daily horoscope for one of 36 sign-and-decan choices, picked from a horizontal image
 * gallery, with a chosen language and a chosen day. Startup reads the saved locale and selection,
 * applies the locale and loads the localized texts. It then shows a loading layout and asks the
 * DataLoader singleton for data from onStart. DataLoader answers through notifyLoaded, which sets
 * the ad layout and builds the GUI once, then calls repaint. After that, a polling thread repaints
 * once the gallery selection has been still for 500 ms. Menu actions and result screens change the
 * sign, the language or the day, and a Facebook flow can post the shown text.
 */
package com.ixdalio.horoscopelib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.flurry.android.FlurryAgent;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Locale;

/**
 * Receives load results from DataLoader through notifyLoaded and Facebook login results through
 * onComplete, onError, onFacebookError and onCancel.
 */
public class MyHoroscopeActivity extends Activity implements DataLoader.IdataLoaded, Facebook.DialogListener {
	/**
	 * Passed as the key when the analytics session starts in onStart.
	 */
	protected static volatile String FLURRYKEY = "";
	protected static volatile String PACKAGE_FREE_VERSION = "";
	protected static volatile String PACKAGE_NAME = "";
	protected static volatile String PACKAGE_NAME_NODOT = "";
	protected static volatile String APP_API_ID = "";
	protected static volatile String VERSION = "";
	protected static boolean AMAZON_VERSION = false;
	/**
	 * Concatenated once, when the class is initialized, so later changes to PACKAGE_NAME do not
	 * change this URL.
	 */
	protected static String RATE_URL = "market://details?id=" + PACKAGE_NAME;
	public static final boolean DEBUG = false;

	/**
	 * SHOW_RATING gates the rating prompt in repaint; SHOW_MORE_APPS hides the more-apps icon in
	 * initGUI when false.
	 */
	protected static boolean SHOW_RATING = true;
	protected static boolean SHOW_MORE_APPS = true;

	private Facebook facebookClient;

	/**
	 * Localized texts in use: three decan names, plus per-sign texts for each decan and for the
	 * sign itself, indexed by sign 0..11.
	 */
	private String[] mDecanName;
	private String[] mDec1txt;
	private String[] mDec2txt;
	private String[] mDec3txt;
	/**
	 * Copies loaded in onCreate before any locale change, so they hold the device-locale texts;
	 * reloadTextResource falls back to these arrays if a lookup fails.
	 */
	private String[] mDecanName_def;
	private String[] mDec1txt_def;
	private String[] mDec2txt_def;
	private String[] mDec3txt_def;
	private String[] mSigntxt;
	private String[] mSigntxt_def;
	/**
	 * mLocale is the locale in use and mDefLocale the device locale, both in Locale.toString()
	 * form such as "hi_IN".
	 */
	private static String mLocale;
	private static String mDefLocale;
	/**
	 * Gallery position 0..35, with the sign as position / 3 and the decan as position % 3;
	 * onItemSelected, the result handler and onCreate write it, and the polling thread reads it.
	 */
	private volatile int mPosItem = 0;
	private int mDecan = 0;
	/**
	 * One bitmap per sign, indexed by position / 3.
	 */
	private Bitmap[] mIsigns;
	private TextView mTviewDate;
	private TextView mTviewDecan;
	private TextView mTviewDecanDesc;
	private TextView mTviewTitle;
	private TextView mTviewSign;
	private TextView mTviewSignDesc;
	private ImageView mIviewSign;
	private Gallery mGallery;
	/**
	 * Set to true when the intro animation ends; until then onItemSelected ignores selections and
	 * repaint replays the intro.
	 */
	private boolean mFirstAnim;
	/**
	 * True from a touch-down on the gallery until the polling thread settles; while true, repaint
	 * leaves the title and text unchanged.
	 */
	private volatile boolean mBusyScroll;
	/**
	 * The polling loop in initGUI runs while this field is non-null, so setting it to null ends
	 * the thread.
	 */
	private volatile Thread mThread;
	/**
	 * Alpha for gallery images that are not selected; the selected one uses 255.
	 */
	private final int DEF_ALPHA = 150;
	/**
	 * Time of the last gallery touch or selection; the polling thread waits until 500 ms have
	 * passed since then.
	 */
	private volatile long mScrollTime;
	private SharedPreferences mPrefs;
	private Toast mToast;
	/**
	 * Set after the first successful load has built the GUI; repaint does nothing before that.
	 */
	private boolean mInit;
	private Handler mHandler;
	private Typeface mTypeface;
	/**
	 * Set once the Hindi font has been applied, so that checkHindiFonts restores mTypeface after a
	 * switch to another language.
	 */
	private boolean mRestorFont;

	/**
	 * Shared by every image view that ImageAdapter creates.
	 */
	public static final Gallery.LayoutParams mGallLayout = new Gallery.LayoutParams(
			Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT);
	private final int MENU_SHARE = Menu.FIRST;
	private final int MENU_LANG = Menu.FIRST + 1;
	private final int MENU_DATE_PICK = Menu.FIRST + 2;
	private final int MENU_HELP = Menu.FIRST + 3;

	/**
	 * Position last repainted by the polling thread; -1 forces a repaint even when the same item
	 * stays selected.
	 */
	private volatile long mLastIdSelected = -1;
	/**
	 * Static, so it survives a new instance; onPause sets it and the next onStart clears it,
	 * skipping the reload after a plain pause and resume.
	 */
	private static boolean mPause;
	/**
	 * Kept so onConfigurationChanged can apply the chosen locale again after a system
	 * configuration change.
	 */
	private Locale mLocaleConf = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			getWindow().setFormat(PixelFormat.RGBA_8888);
		} catch (Exception ex) {
		}
		// Preferences file named after PACKAGE_NAME; keys used are "locale", "ndecan", "nsign",
		// "rating" and "nfirsthelp".
		mPrefs = getSharedPreferences(MyHoroscopeActivity.PACKAGE_NAME, MODE_PRIVATE);
		// "-" marks that no language was chosen, so the device locale is used.
		String savedLocale = mPrefs.getString("locale", "-");
		mDecanName_def = new String[3];
		mDec1txt_def = new String[12];
		mDec2txt_def = new String[12];
		mDec3txt_def = new String[12];
		mSigntxt_def = new String[12];
		// Loaded before setLocaleResources, so the default arrays hold texts in the device locale
		// rather than the saved one.
		loadTextResourceDefault();
		mDefLocale = getResources().getConfiguration().locale.toString();

		if (savedLocale.equals("-")) {
			mLocale = mDefLocale;
		} else {
			mLocale = savedLocale;
		}
		setLocaleResources(mLocale);
		mToast = Toast.makeText(this, "", Toast.LENGTH_LONG);
		mHandler = new Handler();
		mPause = false;
		// -1 means nothing saved yet; the defaults 0 then keep the first item.
		int dec = mPrefs.getInt("ndecan", -1);
		int sig = mPrefs.getInt("nsign", -1);
		if (dec != -1) {
			mDecan = dec;
		}
		if (sig != -1) {
			mPosItem = sig;
		}
		mDec1txt = new String[12];
		mDec2txt = new String[12];
		mDec3txt = new String[12];
		mDecanName = new String[3];
		mSigntxt = new String[12];
		// Plain decode options are shared by all twelve decodes; bitmap index i comes from
		// drawable signi.
		final BitmapFactory.Options options = new BitmapFactory.Options();
		mIsigns = new Bitmap[12];
		mIsigns[0] = BitmapFactory.decodeResource(getResources(), R.drawable.sign0, options);
		mIsigns[1] = BitmapFactory.decodeResource(getResources(), R.drawable.sign1, options);
		mIsigns[2] = BitmapFactory.decodeResource(getResources(), R.drawable.sign2, options);
		mIsigns[3] = BitmapFactory.decodeResource(getResources(), R.drawable.sign3, options);
		mIsigns[4] = BitmapFactory.decodeResource(getResources(), R.drawable.sign4, options);
		mIsigns[5] = BitmapFactory.decodeResource(getResources(), R.drawable.sign5, options);
		mIsigns[6] = BitmapFactory.decodeResource(getResources(), R.drawable.sign6, options);
		mIsigns[7] = BitmapFactory.decodeResource(getResources(), R.drawable.sign7, options);
		mIsigns[8] = BitmapFactory.decodeResource(getResources(), R.drawable.sign8, options);
		mIsigns[9] = BitmapFactory.decodeResource(getResources(), R.drawable.sign9, options);
		mIsigns[10] = BitmapFactory.decodeResource(getResources(), R.drawable.sign10, options);
		mIsigns[11] = BitmapFactory.decodeResource(getResources(), R.drawable.sign11, options);
		// Runs after setLocaleResources, so the texts come from the locale just applied.
		reloadTextResource();
		// Placeholder layout until notifyLoaded calls setAds and initGUI.
		setContentView(R.layout.main_loading);
	}

	/**
	 * Fills the fallback arrays; if any lookup throws, the rest are left null and the error is
	 * ignored.
	 */
	private void loadTextResourceDefault() {
		try {
			mDecanName_def[0] = getResources().getString(R.string.decan_1);
			mDecanName_def[1] = getResources().getString(R.string.decan_2);
			mDecanName_def[2] = getResources().getString(R.string.decan_3);
			mSigntxt_def[0] = getResources().getString(R.string.sign0);
			mSigntxt_def[1] = getResources().getString(R.string.sign1);
			mSigntxt_def[2] = getResources().getString(R.string.sign2);
			mSigntxt_def[3] = getResources().getString(R.string.sign3);
			mSigntxt_def[4] = getResources().getString(R.string.sign4);
			mSigntxt_def[5] = getResources().getString(R.string.sign5);
			mSigntxt_def[6] = getResources().getString(R.string.sign6);
			mSigntxt_def[7] = getResources().getString(R.string.sign7);
			mSigntxt_def[8] = getResources().getString(R.string.sign8);
			mSigntxt_def[9] = getResources().getString(R.string.sign9);
			mSigntxt_def[10] = getResources().getString(R.string.sign10);
			mSigntxt_def[11] = getResources().getString(R.string.sign11);
			mDec1txt_def[0] = getResources().getString(R.string.dec0_1);
			mDec1txt_def[1] = getResources().getString(R.string.dec1_1);
			mDec1txt_def[2] = getResources().getString(R.string.dec2_1);
			mDec1txt_def[3] = getResources().getString(R.string.dec3_1);
			mDec1txt_def[4] = getResources().getString(R.string.dec4_1);
			mDec1txt_def[5] = getResources().getString(R.string.dec5_1);
			mDec1txt_def[6] = getResources().getString(R.string.dec6_1);
			mDec1txt_def[7] = getResources().getString(R.string.dec7_1);
			mDec1txt_def[8] = getResources().getString(R.string.dec8_1);
			mDec1txt_def[9] = getResources().getString(R.string.dec9_1);
			mDec1txt_def[10] = getResources().getString(R.string.dec10_1);
			mDec1txt_def[11] = getResources().getString(R.string.dec11_1);
			mDec2txt_def[0] = getResources().getString(R.string.dec0_2);
			mDec2txt_def[1] = getResources().getString(R.string.dec1_2);
			mDec2txt_def[2] = getResources().getString(R.string.dec2_2);
			mDec2txt_def[3] = getResources().getString(R.string.dec3_2);
			mDec2txt_def[4] = getResources().getString(R.string.dec4_2);
			mDec2txt_def[5] = getResources().getString(R.string.dec5_2);
			mDec2txt_def[6] = getResources().getString(R.string.dec6_2);
			mDec2txt_def[7] = getResources().getString(R.string.dec7_2);
			mDec2txt_def[8] = getResources().getString(R.string.dec8_2);
			mDec2txt_def[9] = getResources().getString(R.string.dec9_2);
			mDec2txt_def[10] = getResources().getString(R.string.dec10_2);
			mDec2txt_def[11] = getResources().getString(R.string.dec11_2);
			mDec3txt_def[0] = getResources().getString(R.string.dec0_3);
			mDec3txt_def[1] = getResources().getString(R.string.dec1_3);
			mDec3txt_def[2] = getResources().getString(R.string.dec2_3);
			mDec3txt_def[3] = getResources().getString(R.string.dec3_3);
			mDec3txt_def[4] = getResources().getString(R.string.dec4_3);
			mDec3txt_def[5] = getResources().getString(R.string.dec5_3);
			mDec3txt_def[6] = getResources().getString(R.string.dec6_3);
			mDec3txt_def[7] = getResources().getString(R.string.dec7_3);
			mDec3txt_def[8] = getResources().getString(R.string.dec8_3);
			mDec3txt_def[9] = getResources().getString(R.string.dec9_3);
			mDec3txt_def[10] = getResources().getString(R.string.dec10_3);
			mDec3txt_def[11] = getResources().getString(R.string.dec11_3);
		} catch (Exception e1) {

		}
	}

	/**
	 * Fills the live arrays from the current resource configuration, so it must run after
	 * setLocaleResources.
	 */
	private void reloadTextResource() {
		try {
			mDecanName[0] = getResources().getString(R.string.decan_1);
			mDecanName[1] = getResources().getString(R.string.decan_2);
			mDecanName[2] = getResources().getString(R.string.decan_3);
			mSigntxt[0] = getResources().getString(R.string.sign0);
			mSigntxt[1] = getResources().getString(R.string.sign1);
			mSigntxt[2] = getResources().getString(R.string.sign2);
			mSigntxt[3] = getResources().getString(R.string.sign3);
			mSigntxt[4] = getResources().getString(R.string.sign4);
			mSigntxt[5] = getResources().getString(R.string.sign5);
			mSigntxt[6] = getResources().getString(R.string.sign6);
			mSigntxt[7] = getResources().getString(R.string.sign7);
			mSigntxt[8] = getResources().getString(R.string.sign8);
			mSigntxt[9] = getResources().getString(R.string.sign9);
			mSigntxt[10] = getResources().getString(R.string.sign10);
			mSigntxt[11] = getResources().getString(R.string.sign11);
			mDec1txt[0] = getResources().getString(R.string.dec0_1);
			mDec1txt[1] = getResources().getString(R.string.dec1_1);
			mDec1txt[2] = getResources().getString(R.string.dec2_1);
			mDec1txt[3] = getResources().getString(R.string.dec3_1);
			mDec1txt[4] = getResources().getString(R.string.dec4_1);
			mDec1txt[5] = getResources().getString(R.string.dec5_1);
			mDec1txt[6] = getResources().getString(R.string.dec6_1);
			mDec1txt[7] = getResources().getString(R.string.dec7_1);
			mDec1txt[8] = getResources().getString(R.string.dec8_1);
			mDec1txt[9] = getResources().getString(R.string.dec9_1);
			mDec1txt[10] = getResources().getString(R.string.dec10_1);
			mDec1txt[11] = getResources().getString(R.string.dec11_1);
			mDec2txt[0] = getResources().getString(R.string.dec0_2);
			mDec2txt[1] = getResources().getString(R.string.dec1_2);
			mDec2txt[2] = getResources().getString(R.string.dec2_2);
			mDec2txt[3] = getResources().getString(R.string.dec3_2);
			mDec2txt[4] = getResources().getString(R.string.dec4_2);
			mDec2txt[5] = getResources().getString(R.string.dec5_2);
			mDec2txt[6] = getResources().getString(R.string.dec6_2);
			mDec2txt[7] = getResources().getString(R.string.dec7_2);
			mDec2txt[8] = getResources().getString(R.string.dec8_2);
			mDec2txt[9] = getResources().getString(R.string.dec9_2);
			mDec2txt[10] = getResources().getString(R.string.dec10_2);
			mDec2txt[11] = getResources().getString(R.string.dec11_2);
			mDec3txt[0] = getResources().getString(R.string.dec0_3);
			mDec3txt[1] = getResources().getString(R.string.dec1_3);
			mDec3txt[2] = getResources().getString(R.string.dec2_3);
			mDec3txt[3] = getResources().getString(R.string.dec3_3);
			mDec3txt[4] = getResources().getString(R.string.dec4_3);
			mDec3txt[5] = getResources().getString(R.string.dec5_3);
			mDec3txt[6] = getResources().getString(R.string.dec6_3);
			mDec3txt[7] = getResources().getString(R.string.dec7_3);
			mDec3txt[8] = getResources().getString(R.string.dec8_3);
			mDec3txt[9] = getResources().getString(R.string.dec9_3);
			mDec3txt[10] = getResources().getString(R.string.dec10_3);
			mDec3txt[11] = getResources().getString(R.string.dec11_3);
		} catch (Exception e) {
			// On any failure all live arrays point to the shared default arrays, not to copies, so
			// a later partial reload writes into the defaults as well.
			mDecanName = mDecanName_def;
			mSigntxt = mSigntxt_def;
			mDec1txt = mDec1txt_def;
			mDec2txt = mDec2txt_def;
			mDec3txt = mDec3txt_def;
		}
	}

	/**
	 * Applies a locale string such as "hi_IN" to the default Locale and to the base context
	 * resources; on failure it uses the device locale string as a language code, and if that also
	 * fails it leaves the configuration unchanged.
	 */
	private void setLocaleResources(String locale) {
		try {
			// Resource-style "hi_IN" becomes the language tag "hi-IN"; a plain "de" is unchanged.
			mLocaleConf = Locale.forLanguageTag(locale.replace('_', '-'));
			Locale.setDefault(mLocaleConf);
			Configuration config = getBaseContext().getResources().getConfiguration();
			config.locale = mLocaleConf;
			getBaseContext().getResources().updateConfiguration(config,
					getBaseContext().getResources().getDisplayMetrics());
		} catch (Exception ex) {
			try {
				mLocaleConf = new Locale(mDefLocale);
				Locale.setDefault(mLocaleConf);
				Configuration config = getBaseContext().getResources().getConfiguration();
				config.locale = mLocaleConf;
				getBaseContext().getResources().updateConfiguration(config,
						getBaseContext().getResources().getDisplayMetrics());
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Rebuilt each time the menu opens, so the titles follow the latest language change.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		menu.add(0, MENU_SHARE, 0, R.string.send).setIcon(R.drawable.menu_share);
		menu.add(0, MENU_DATE_PICK, 0, getString(R.string.your_sign) + "?").setIcon(R.drawable.menu_sign);
		menu.add(0, MENU_LANG, 0, R.string.lang).setIcon(R.drawable.menu_lang);
		menu.add(0, MENU_HELP, 0, R.string.help).setIcon(R.drawable.menu_help);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Passes a title of the form "date (sign - decan) title" and that title plus the text
			// to Launcher; when it returns RESULT_OK, onActivityResult starts the Facebook login.
			case MENU_SHARE:
				try {
					Intent ilaucher = new Intent(getApplicationContext(), Launcher.class);
					CharSequence title = mTviewDate.getText() + " (" + mTviewSignDesc.getText() + " - "
							+ mTviewDecan.getText() + ") " + mTviewTitle.getText();
					ilaucher.putExtra("title", title);
					ilaucher.putExtra("text", title + " " + mTviewSign.getText());
					startActivityForResult(ilaucher, 1);
				} catch (Exception ex) {
				}
				break;
			case MENU_LANG:
				// Request code 5 returns the chosen language in the "lang" extra; code 2 below
				// returns "sign" and "decan".
				startActivityForResult(new Intent(getBaseContext(), ListLang.class), 5);
				break;
			case MENU_DATE_PICK:
				startActivityForResult(new Intent(getBaseContext(), SignPicker.class), 2);
				break;
			case MENU_HELP:
				showHelpDial();
				break;
			default:
				return false;
		}

		return true;
	}

	/**
	 * Posted to the UI thread; "later" sets rating to 1 so counting starts again, while accept and
	 * cancel set 9, which repaint neither counts up nor shows.
	 */
	private void showRateDial() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				final AlertDialog ad = new AlertDialog.Builder(MyHoroscopeActivity.this)
					.setTitle(R.string.rating_title)
					.setIcon(R.drawable.icon)
					.setMessage(R.string.rating_text)
					.setPositiveButton(R.string.rating_accept, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							mPrefs.edit().putInt("rating", 9).commit();
							try {
								final Intent i = new Intent();
								i.setAction(Intent.ACTION_VIEW);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								i.addCategory(Intent.CATEGORY_BROWSABLE);
								i.setData(Uri.parse(RATE_URL));
								startActivity(i);
							} catch (Exception e) {
							}
						}
					})
					.setNeutralButton(R.string.rating_later, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							mPrefs.edit().putInt("rating", 1).commit();
						}
					})
					.setNegativeButton(R.string.rating_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							mPrefs.edit().putInt("rating", 9).commit();
						}
					}).create();
				ad.show();
			}
		});
	}

	/**
	 * Posted to the UI thread; the first time OK is pressed it records "nfirsthelp" and opens the
	 * sign picker with code 2.
	 */
	private void showHelpDial() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout1 = inflater.inflate(R.layout.custom_dialog,
						(ViewGroup) findViewById(R.id.layout_root));
				AlertDialog.Builder builder = new AlertDialog.Builder(MyHoroscopeActivity.this);
				builder.setView(layout1);
				final AlertDialog alertDialog = builder.create();
				alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						alertDialog.cancel();
						boolean firstHelp = mPrefs.getBoolean("nfirsthelp", false);
						if (!firstHelp) {
							mPrefs.edit().putBoolean("nfirsthelp", true).commit();
							startActivityForResult(new Intent(MyHoroscopeActivity.this, SignPicker.class), 2);
						}
					}
				});
				alertDialog.show();
			}
		});
	}

	/**
	 * Applies a Hindi font from assets to the horoscope and day-selector views when the saved
	 * locale is "hi_IN"; once that has happened, any other locale puts back mTypeface, which
	 * initGUI captured from the text view.
	 */
	private void checkHindiFonts() {
		if (mPrefs.getString("locale", "-").equals("hi_IN")) {
			Typeface t = Typeface.createFromAsset(getAssets(), "DroidHindi.ttf");
			mTviewSign.setTypeface(t);
			mTviewTitle.setTypeface(t);
			mTviewDate.setTypeface(t);
			((TextView) findViewById(R.id.tvDay1)).setTypeface(t);
			((TextView) findViewById(R.id.tvDay2)).setTypeface(t);
			((TextView) findViewById(R.id.tvDay3)).setTypeface(t);
			((TextView) findViewById(R.id.tvDay4)).setTypeface(t);
			((TextView) findViewById(R.id.tvDay5)).setTypeface(t);
			((TextView) findViewById(R.id.TextViewSign)).setTypeface(t);
			((TextView) findViewById(R.id.TextViewdecan)).setTypeface(t);
			((TextView) findViewById(R.id.TextViewdecandesc)).setTypeface(t);
			mRestorFont = true;
		} else if (mRestorFont) {
			mTviewSign.setTypeface(mTypeface);
			mTviewTitle.setTypeface(mTypeface);
			mTviewDate.setTypeface(mTypeface);
			((TextView) findViewById(R.id.tvDay1)).setTypeface(mTypeface);
			((TextView) findViewById(R.id.tvDay2)).setTypeface(mTypeface);
			((TextView) findViewById(R.id.tvDay3)).setTypeface(mTypeface);
			((TextView) findViewById(R.id.tvDay4)).setTypeface(mTypeface);
			((TextView) findViewById(R.id.tvDay5)).setTypeface(mTypeface);
			((TextView) findViewById(R.id.TextViewSign)).setTypeface(mTypeface);
			((TextView) findViewById(R.id.TextViewdecan)).setTypeface(mTypeface);
			((TextView) findViewById(R.id.TextViewdecandesc)).setTypeface(mTypeface);
		}
	}

	/**
	 * Handles three request groups: 5 for language, 1 for share and everything else; any exception
	 * in them is swallowed by the outer catch.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		try {
			// Saves the language, refetches data for it, then applies the locale and reloads
			// texts; notifyLoaded applies mLocale again once the data arrives.
			if (requestCode == 5) {
				if (intent != null) {
					String locale = intent.getStringExtra("lang");
					if (locale != null) {
						mPrefs.edit().putString("locale", locale).commit();
						mLocale = locale;
						showMessage(getResources().getString(R.string.updating));
						checkHindiFonts();
						DataLoader.getInstance().fetchData(this, locale, mPrefs);
						setLocaleResources(locale);
						reloadTextResource();
					}
				}
			} else if (requestCode == 1) {
				if (resultCode == RESULT_OK) {
					facebookClient = new Facebook(APP_API_ID);
					facebookClient.authorize(this, new String[] { "publish_stream", "read_stream",
							"offline_access" }, this);
				}
			} else {
				// Both extras default to 1; the chosen values are applied on the UI thread, and
				// the gallery selection and repaint follow from them.
				if (requestCode == 2 && resultCode == RESULT_OK) {
					final int sign = intent.getIntExtra("sign", 1);
					final int decan = intent.getIntExtra("decan", 1);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								mDecan = decan;
								mPosItem = sign;
								mToast.setText(getString(R.string.your_sign) + ": "
										+ mSigntxt[sign / 3] + " "
										+ mDecanName[decan]);
								mToast.show();
								mGallery.setSelection(sign);
								repaint();
							} catch (Exception e) {
							}
						}
					});
				}
				// Every remaining code except 3, which is the more-apps screen from initGUI, goes
				// to the Facebook client's callback.
				if (requestCode != 3) {
					facebookClient.authorizeCallback(requestCode, resultCode, intent);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Only when the activity is really finishing is the polling thread stopped and the text
		// and bitmap arrays released; repaint checks mDecanName for null before using them.
		if (this.isFinishing()) {
			mThread = null;
			clean();
		}
		// Ends the session started in onStart; it runs on every stop, also when the next onStart
		// skips starting one because mPause is set.
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mThread = null;
	}

	/**
	 * repaint reads these arrays, so it guards on mDecanName being non-null.
	 */
	private void clean() {
		mDec2txt = null;
		mDec3txt = null;
		mDecanName = null;
		mIsigns = null;
		mSigntxt = null;
		mDec1txt = null;
	}

	/**
	 * Saves the current selection so onCreate can restore it, and sets mPause so the next onStart
	 * does not reload.
	 */
	@Override
	public void onPause() {
		super.onPause();
		try {
			mPrefs.edit().putInt("ndecan", mDecan).commit();
			mPrefs.edit().putInt("nsign", mPosItem).commit();
		} catch (Exception e) {
		}
		mPause = true;
	}

	/**
	 * Opens the URL in another activity and finishes this one.
	 */
	public void exitAndOpenUrl(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setData(Uri.parse(url));
		this.startActivity(i);
		finish();
	}

	/**
	 * Chooses the main layout by the ad mode from DataLoader: 1, 3 and 6 inflate an ad layout into
	 * LinearLayoutMain, 2 keeps main_none, and any other value sets main_none again.
	 */
	public void setAds(int adsID) {
		setContentView(R.layout.main_none);
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.LinearLayoutMain);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View newLayout = null;

		switch (adsID) {
		case 1:
			// Admob
			newLayout = inflater.inflate(R.layout.admob, mainLayout, true);
			setContentView(newLayout);
			break;
		case 2: // no ads
			break;
		// A web-view ad: transparent background, JavaScript on, and hidden until the page finishes
		// loading.
		case 3: // web view ads
			newLayout = inflater.inflate(R.layout.mogoads, mainLayout, true);
			setContentView(newLayout);
			final WebView wv = (WebView) findViewById(R.id.WebView_mogoads);
			wv.setBackgroundColor(0x00000000);
			wv.getSettings().setJavaScriptEnabled(true);
			wv.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Links carrying the "mogo:extlink:" prefix open in another app after the
					// prefix is removed; returning true for every URL keeps the web view from
					// navigating itself.
					if (url.contains("mogo:extlink:")) {
						String nurl = url.substring("mogo:extlink:".length());
						exitAndOpenUrl(nurl);
					}
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					wv.setVisibility(View.VISIBLE);
				}
			});
			// The language is cut to two letters, so "de_de" becomes "de"; an empty value also
			// falls back to "de".
			String lang = DataLoader.getLang().toLowerCase();
			if (lang.length() > 2) {
				lang = lang.substring(0, 2);
			}
			if (lang.equals("")) {
				lang = "de";
			}
			wv.loadUrl("https://www.adserver.example/webapps/webapps_ads.php?prod_id=4&sub_prod=1&plateform=2&lang="
					+ lang);
			break;
		case 6:
			newLayout = inflater.inflate(R.layout.mobfox, mainLayout, true);
			setContentView(newLayout);
			break;
		default:
			setContentView(R.layout.main_none);
			break;
		}
	}

	/**
	 * Binds all views of the loaded layout, wires the gallery, the buttons and the day selector,
	 * then starts the polling thread; notifyLoaded calls it only once, guarded by mInit.
	 */
	public void initGUI() {
		mGallery = (Gallery) findViewById(R.id.gallery);
		mGallery.setSpacing(1);
		mGallery.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView parent, View view, int position, long id) {
				// Before the intro ends, selections are ignored, so the initial setSelection in
				// repaint does not count as a user scroll.
				if (mFirstAnim) {
					int cnt = parent.getChildCount();
					for (int i = 0; i < cnt; i++) {
						((ImageView) parent.getChildAt(i)).setAlpha(DEF_ALPHA);
					}
					// Dims every visible child, lights the selected one and restarts the 500 ms
					// settle timer.
					mPosItem = position;
					((ImageView) view).setAlpha(255);
					mScrollTime = System.currentTimeMillis();
				}
			}

			public void onNothingSelected(AdapterView parent) {
			}
		});
		mGallery.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				mScrollTime = System.currentTimeMillis();
				// A touch-down fades out title and text, marks the scroll as busy and resets
				// mLastIdSelected so the thread repaints even if the same item ends up selected.
				if (event.getAction() == MotionEvent.ACTION_DOWN && !mBusyScroll) {
					mBusyScroll = true;
					final Animation anim1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
					anim1.setFillAfter(true);
					mTviewTitle.startAnimation(anim1);
					mTviewSign.startAnimation(anim1);
					// Returning false leaves the gallery free to handle the touch itself.
					mLastIdSelected = -1;
				}
				return false;
			}
		});
		mGallery.setCallbackDuringFling(true);
		mGallery.setHorizontalFadingEdgeEnabled(true);
		ImageView moreapps = (ImageView) findViewById(R.id.moreapp);
		moreapps.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				final Intent i = new Intent(getApplicationContext(), OthersApps.class);
				FlurryAgent.onEvent("MORE-APP");
				startActivityForResult(i, 3);
			}
		});
		if (!SHOW_MORE_APPS) {
			moreapps.setVisibility(View.INVISIBLE);
		}

		ImageView options = (ImageView) findViewById(R.id.options);
		options.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				openOptionsMenu();
			}
		});
		// Hidden until the first repaint shows it together with the intro animation.
		mGallery.setAdapter(new ImageAdapter(this));
		mGallery.setVisibility(View.INVISIBLE);
		mTviewDate = (TextView) findViewById(R.id.TextViewdate);
		mTviewTitle = (TextView) findViewById(R.id.Title);
		mTviewSign = (TextView) findViewById(R.id.Text);
		// Taken only once, before any Hindi font is set, so checkHindiFonts can restore the
		// original font later.
		if (mTypeface == null) {
			mTypeface = mTviewSign.getTypeface();
		}
		mTviewSignDesc = (TextView) findViewById(R.id.TextViewSign);
		mIviewSign = (ImageView) findViewById(R.id.sign);
		mIviewSign.setVisibility(View.INVISIBLE);
		mTviewDecan = (TextView) findViewById(R.id.TextViewdecan);
		mTviewDecanDesc = (TextView) findViewById(R.id.TextViewdecandesc);

		final TextView tvday1 = (TextView) findViewById(R.id.tvDay1);
		final TextView tvday2 = (TextView) findViewById(R.id.tvDay2);
		final TextView tvday3 = (TextView) findViewById(R.id.tvDay3);
		final TextView tvday4 = (TextView) findViewById(R.id.tvDay4);
		final TextView tvday5 = (TextView) findViewById(R.id.tvDay5);
		tvday1.setText(getResources().getString(R.string.beforeYesterDay));
		tvday2.setText(getResources().getString(R.string.yesterday));
		tvday3.setText(getResources().getString(R.string.today));
		tvday4.setText(getResources().getString(R.string.tomorrow));
		tvday5.setText(getResources().getString(R.string.afterTomorrow));

		// The arrow, the selector box and the date text each slide in the day list and clear all
		// day highlights.
		final ImageView imarrowsel = (ImageView) findViewById(R.id.arrowsel);
		final LinearLayout llSel = (LinearLayout) findViewById(R.id.LinearTopScroll);
		imarrowsel.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				final Animation anim1 = AnimationUtils.loadAnimation(MyHoroscopeActivity.this, R.anim.dayselector_show);
				llSel.startAnimation(anim1);
				llSel.setVisibility(View.VISIBLE);
				tvday1.setBackgroundColor(0);
				tvday2.setBackgroundColor(0);
				tvday3.setBackgroundColor(0);
				tvday4.setBackgroundColor(0);
				tvday5.setBackgroundColor(0);
			}
		});
		final RelativeLayout imboxsel = (RelativeLayout) findViewById(R.id.rlayout_sel);
		imboxsel.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				final Animation anim1 = AnimationUtils.loadAnimation(MyHoroscopeActivity.this, R.anim.dayselector_show);
				llSel.startAnimation(anim1);
				llSel.setVisibility(View.VISIBLE);
				tvday1.setBackgroundColor(0);
				tvday2.setBackgroundColor(0);
				tvday3.setBackgroundColor(0);
				tvday4.setBackgroundColor(0);
				tvday5.setBackgroundColor(0);
			}
		});
		mTviewDate.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				final Animation anim1 = AnimationUtils.loadAnimation(MyHoroscopeActivity.this, R.anim.dayselector_show);
				llSel.startAnimation(anim1);
				llSel.setVisibility(View.VISIBLE);
				tvday1.setBackgroundColor(0);
				tvday2.setBackgroundColor(0);
				tvday3.setBackgroundColor(0);
				tvday4.setBackgroundColor(0);
				tvday5.setBackgroundColor(0);
			}
		});

		final ImageView imarrowdown = (ImageView) findViewById(R.id.selectordown);
		imarrowdown.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// -1 only hides the list and fetches nothing.
				hideDaySelector(llSel, -1);
			}
		});

		// Touch-down lights only the touched day; returning false lets the click listener below
		// fire and pick the day.
		tvday1.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					tvday1.setBackgroundColor(0x99FFFFFF);
					tvday2.setBackgroundColor(0);
					tvday3.setBackgroundColor(0);
					tvday4.setBackgroundColor(0);
					tvday5.setBackgroundColor(0);
				}
				return false;
			}
		});
		tvday2.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					tvday1.setBackgroundColor(0);
					tvday2.setBackgroundColor(0x99FFFFFF);
					tvday3.setBackgroundColor(0);
					tvday4.setBackgroundColor(0);
					tvday5.setBackgroundColor(0);
				}
				return false;
			}
		});
		tvday3.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					tvday1.setBackgroundColor(0);
					tvday2.setBackgroundColor(0);
					tvday3.setBackgroundColor(0x99FFFFFF);
					tvday4.setBackgroundColor(0);
					tvday5.setBackgroundColor(0);
				}
				return false;
			}
		});
		tvday4.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					tvday1.setBackgroundColor(0);
					tvday2.setBackgroundColor(0);
					tvday3.setBackgroundColor(0);
					tvday4.setBackgroundColor(0x99FFFFFF);
					tvday5.setBackgroundColor(0);
				}
				return false;
			}
		});
		tvday5.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					tvday1.setBackgroundColor(0);
					tvday2.setBackgroundColor(0);
					tvday3.setBackgroundColor(0);
					tvday4.setBackgroundColor(0);
					tvday5.setBackgroundColor(0x99FFFFFF);
				}
				return false;
			}
		});
		// Days 1 to 5 map to offsets -2 to +2 in hideDaySelector.
		tvday1.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				hideDaySelector(llSel, 1);
			}
		});
		tvday2.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				hideDaySelector(llSel, 2);
			}
		});
		tvday3.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				hideDaySelector(llSel, 3);
			}
		});
		tvday4.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				hideDaySelector(llSel, 4);
			}
		});
		tvday5.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				hideDaySelector(llSel, 5);
			}
		});

		// repaints once the gallery selection has been stable for 500 ms
		mThread = new Thread() {
			// Polls every 50 ms; when the position differs from the last repainted one and 500 ms
			// have passed since the last touch, it records the position, clears mBusyScroll and
			// posts repaint to the UI thread. Example: a fling ends at 10.00 s, so the repaint
			// happens at the first check after 10.50 s.
			@Override
			public void run() {
				while (mThread != null) {
					if (mLastIdSelected != mPosItem) {
						if (System.currentTimeMillis() - mScrollTime > 500) {
							mLastIdSelected = mPosItem;
							mBusyScroll = false;
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									repaint();
								}
							});
						}
					}
					try {
						sleep(50);
					} catch (Exception e) {
					}
				}
			}
		};
		mThread.start();
		checkHindiFonts();
	}

	/**
	 * Slides the day list out, hides it when the animation ends, and for a day 1..5 asks
	 * DataLoader to fetch that day's data; the result arrives through notifyLoaded.
	 */
	private void hideDaySelector(final LinearLayout llSel, int idday) {
		Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.dayselector_hide);
		anim1.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
				llSel.setVisibility(View.GONE);
			}
		});
		llSel.startAnimation(anim1);
		// Resolved like onCreate: the saved locale, or the current configuration locale when "-"
		// is stored.
		final String savedLocale = mPrefs.getString("locale", "-");
		String locale;
		if (savedLocale.equals("-")) {
			locale = getResources().getConfiguration().locale.toString();
		} else {
			locale = savedLocale;
		}
		// For example idday 4 gives delta 1, tomorrow, and idday 1 gives delta -2.
		if (idday != -1) {
			int delta = 0;
			switch (idday) {
			case 1:
				delta = -2;
				break;
			case 2:
				delta = -1;
				break;
			case 3:
				delta = 0;
				break;
			case 4:
				delta = 1;
				break;
			case 5:
				delta = 2;
				break;
			}
			DataLoader.getInstance().fetchDataOtherDay(this, locale, mPrefs, delta);
		}
	}

	/**
	 * Android resets the locale on configuration changes, so the chosen locale is applied again
	 * whenever one was set.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {
			if (mLocaleConf != null) {
				newConfig.locale = mLocaleConf;
				Locale.setDefault(mLocaleConf);
				getBaseContext().getResources().updateConfiguration(newConfig,
						getBaseContext().getResources().getDisplayMetrics());
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The first start and any start not preceded by onPause begin an analytics session, reset the
	 * intro flag and load data; without a connection an alert is shown whose OK button finishes
	 * the activity.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (mPause) {
			mPause = false;
		} else {
			FlurryAgent.onStartSession(getApplicationContext(), MyHoroscopeActivity.FLURRYKEY);
			mFirstAnim = false;
			if (!checkForValidConnection()) {
				showAlert(getResources().getString(R.string.updating), getResources()
						.getString(R.string.no_connection));
			} else {
				showMessage(getResources().getString(R.string.updating));
				DataLoader.getInstance().fetchData(this, mLocale, mPrefs);
			}
		}
	}

	/**
	 * True only when an active network exists, background data is allowed, and the network is
	 * Wi-Fi or mobile and connected; any other network type gives false.
	 */
	public boolean checkForValidConnection() {
		boolean ret = false;
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMan != null) {
			NetworkInfo niActive = conMan.getActiveNetworkInfo();
			if (niActive != null && conMan.getBackgroundDataSetting()) {
				int activeNetwork = niActive.getType();
				if (activeNetwork == ConnectivityManager.TYPE_WIFI) {
					ret = niActive.isConnected();
				} else if (activeNetwork == ConnectivityManager.TYPE_MOBILE) {
					ret = niActive.isConnected();
				}
			}
		}
		return ret;
	}

	/**
	 * Called by DataLoader with the outcome of a fetch; on success it applies the locale, reloads
	 * texts and updates the UI on the main thread, and on failure it shows a toast.
	 */
	@Override
	public void notifyLoaded(boolean error) {
		if (!error) {
			setLocaleResources(mLocale);
			reloadTextResource();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The ad layout and the GUI are built on the first success only; later loads
					// just repaint.
					if (!mInit) {
						setAds(DataLoader.getInstance().getPubId());
						initGUI();
						mInit = true;
					}
					// Posted as a separate message, after the views set up above; it copies the
					// selector box width onto the day list.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							RelativeLayout rl = (RelativeLayout) findViewById(R.id.rlayout_sel);
							LinearLayout ll = (LinearLayout) findViewById(R.id.LinearTopScroll);
							ViewGroup.LayoutParams lp = ll.getLayoutParams();
							lp.width = rl.getWidth();
							ll.setLayoutParams(lp);
						}
					});
					repaint();
				}
			});
		} else {
			try {
				showMessage(getResources().getString(R.string.failed_page));
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Posted to the UI thread; the single OK button finishes the activity.
	 */
	public void showAlert(final String title, final String mess) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				final AlertDialog ad = new AlertDialog.Builder(MyHoroscopeActivity.this)
					.setTitle(title)
					.setIcon(R.drawable.icon)
					.setMessage(mess)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							finish();
						}
					}).create();
				ad.show();
			}
		});
	}

	public void showMessage(final String mess) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mToast.setText(mess);
				mToast.show();
			}
		});
	}

	/**
	 * Does nothing before the GUI exists; the first call plays the intro, and every call fills the
	 * texts for mPosItem.
	 */
	public void repaint() {
		if (mInit) {
			if (!mFirstAnim) {
				final TextView tv = (TextView) findViewById(R.id.Text);
				final Animation anim1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_down);
				anim1.setAnimationListener(new AnimationListener() {
					public void onAnimationStart(Animation animation) {
					}
					public void onAnimationRepeat(Animation animation) {
					}
					public void onAnimationEnd(Animation animation) {
						// The intro ended: selections now count, and the help dialog or the rating
						// counter runs.
						mFirstAnim = true;
						mIviewSign.setVisibility(View.VISIBLE);
						mIviewSign.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
								R.anim.fade_in_long));
						boolean firstHelp = mPrefs.getBoolean("nfirsthelp", false);
						if (!firstHelp) {
							showHelpDial();
						} else if (SHOW_RATING && DataLoader.getInstance().getMustRate()) {
							// rating starts at 1 and rises by one per intro until it reaches 3,
							// after which the dialog shows on each intro; for example 1, then 2,
							// then 3, then the dialog. The value 9 stops it for good.
							int rate = mPrefs.getInt("rating", 1);
							if (rate == 3) {
								showRateDial();
							} else if (rate < 3) {
								mPrefs.edit().putInt("rating", rate + 1).commit();
							}
						}
					}
				});
				tv.startAnimation(anim1);
				tv.setVisibility(View.VISIBLE);
				final TextView title = (TextView) findViewById(R.id.Title);
				title.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_down));
				final ScrollView sc = (ScrollView) findViewById(R.id.ScrollView);
				sc.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
				Gallery g = (Gallery) findViewById(R.id.gallery);
				g.setVisibility(View.VISIBLE);
				// mPosItem is never -1 by the shown writes, so the saved selection is always
				// restored here.
				if (mPosItem != -1) {
					g.setSelection(mPosItem);
				}
			}
			// Example: position 7 gives decan 1 and sign 2, so the second title and text of sign 2
			// are shown with mDec2txt[2].
			mDecan = mPosItem % 3;
			final DataLoader.Sign sign = DataLoader.getInstance().getSign(mPosItem / 3);
			if (sign != null) {
				try {
					// Null after clean, when the activity is finishing; the whole block is then
					// skipped.
					if (mDecanName != null) {
						mTviewDate.setText(DataLoader.getInstance().getDateString());
						mTviewDecan.setText(mDecanName[mDecan]);
						switch (mDecan) {
						case 0:
							// While a scroll is busy the faded-out title and text are left as they
							// were; only the decan and sign labels update.
							if (!mBusyScroll) {
								mTviewTitle.setText(sign.mt1);
								mTviewSign.setText(sign.ms1);
							}
							mTviewDecanDesc.setText(mDec1txt[mPosItem / 3]);
							break;
						case 1:
							if (!mBusyScroll) {
								mTviewTitle.setText(sign.mt2);
								mTviewSign.setText(sign.ms2);
							}
							mTviewDecanDesc.setText(mDec2txt[mPosItem / 3]);
							break;
						case 2:
							if (!mBusyScroll) {
								mTviewTitle.setText(sign.mt3);
								mTviewSign.setText(sign.ms3);
							}
							mTviewDecanDesc.setText(mDec3txt[mPosItem / 3]);
							break;
						}
						mTviewSignDesc.setText(mSigntxt[mPosItem / 3]);
						mIviewSign.setImageBitmap(mIsigns[mPosItem / 3]);
						// Fades the new title and text in, except during the intro, which animates
						// them itself.
						if (!mBusyScroll && mFirstAnim) {
							mTviewTitle.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
									R.anim.fade_in_long));
							mTviewSign.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
									R.anim.fade_in_long));
						}
					}
				} catch (Exception e) {
				}
			}

			// Resets the day labels so they show the current language after a locale change.
			try {
				((TextView) findViewById(R.id.tvDay1)).setText(R.string.beforeYesterDay);
				((TextView) findViewById(R.id.tvDay2)).setText(R.string.yesterday);
				((TextView) findViewById(R.id.tvDay3)).setText(R.string.today);
				((TextView) findViewById(R.id.tvDay4)).setText(R.string.tomorrow);
				((TextView) findViewById(R.id.tvDay5)).setText(R.string.afterTomorrow);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Supplies the 36 gallery images in sign-major order, three decans per sign, matching the
	 * position rules of repaint.
	 */
	public class ImageAdapter extends BaseAdapter {
		int mGalleryItemBackground;
		private Context mContext;
		/**
		 * Index = sign * 3 + decan; for example ms3_2 is at index 10.
		 */
		private Integer[] mImageIds = { R.drawable.ms0_1, R.drawable.ms0_2, R.drawable.ms0_3, R.drawable.ms1_1,
				R.drawable.ms1_2, R.drawable.ms1_3, R.drawable.ms2_1, R.drawable.ms2_2, R.drawable.ms2_3,
				R.drawable.ms3_1, R.drawable.ms3_2, R.drawable.ms3_3, R.drawable.ms4_1, R.drawable.ms4_2,
				R.drawable.ms4_3, R.drawable.ms5_1, R.drawable.ms5_2, R.drawable.ms5_3, R.drawable.ms6_1,
				R.drawable.ms6_2, R.drawable.ms6_3, R.drawable.ms7_1, R.drawable.ms7_2, R.drawable.ms7_3,
				R.drawable.ms8_1, R.drawable.ms8_2, R.drawable.ms8_3, R.drawable.ms9_1, R.drawable.ms9_2,
				R.drawable.ms9_3, R.drawable.ms10_1, R.drawable.ms10_2, R.drawable.ms10_3, R.drawable.ms11_1,
				R.drawable.ms11_2, R.drawable.ms11_3 };

		public ImageAdapter(Context c) {
			mContext = c;
		}

		/**
		 * getItem and getItemId simply return the position.
		 */
		public int getCount() {
			return mImageIds.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Creates a new ImageView for each call rather than reusing convertView; the selected
		 * position is fully opaque and the others use DEF_ALPHA.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView i = new ImageView(mContext);
			i.setImageResource(mImageIds[position]);
			i.setScaleType(ImageView.ScaleType.CENTER);
			i.setLayoutParams(mGallLayout);
			i.setAlpha((position == mPosItem ? 255 : DEF_ALPHA));
			return i;
		}
	}

	/**
	 * Facebook login result: an empty bundle, or one with "post_id", does nothing; otherwise the
	 * user edits the text and it is posted to the feed.
	 */
	@Override
	public void onComplete(Bundle values) {
		if (!values.isEmpty()) {
			if (!values.containsKey("post_id")) {
				try {
					final EditText input = new EditText(this);
					CharSequence title = mTviewDate.getText() + " (" + mTviewSignDesc.getText() + " - "
							+ mTviewDecan.getText() + ")";
					String text = title + " " + mTviewSign.getText();
					// Cut to 420 characters to match the length filter on the input field, so the
					// prefilled text fits inside it.
					if (text.length() > 420) {
						text = text.substring(0, 420);
					}
					input.setText(text);
					InputFilter[] FilterArray = new InputFilter[1];
					FilterArray[0] = new InputFilter.LengthFilter(420);
					input.setFilters(FilterArray);
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setView(input);
					builder.setIcon(R.drawable.icon);
					builder.setTitle(R.string.post_fb);
					builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// The edited text is trimmed and sent with the client's access token
							// as an asynchronous POST; MyAsyncFbListener reports the outcome.
							String value = input.getText().toString().trim();
							Bundle params = new Bundle();
							params.putString("access_token", facebookClient.getAccessToken());
							params.putString("message", value);
							AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(facebookClient);
							asyncRunner.request("/me/feed", params, "POST", new MyAsyncFbListener(), null);
						}
					});
					builder.setNegativeButton(getString(R.string.cancel), null);
					builder.show();
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			}
		}
	}

	/**
	 * Shows the post result as a toast: success text on completion, or "facebook error:" and the
	 * exception message, empty when the message is null.
	 */
	final class MyAsyncFbListener implements RequestListener {
		public void onComplete(final String response, final Object state) {
			mToast.setText(R.string.fb_post_ok);
			mToast.show();
		}

		public void onIOException(final IOException e, final Object state) {
			mToast.setText("facebook error:" + (e.getMessage() == null ? "" : e.getMessage()));
			mToast.show();
		}

		public void onFileNotFoundException(final FileNotFoundException e, final Object state) {
			mToast.setText("facebook error:" + (e.getMessage() == null ? "" : e.getMessage()));
			mToast.show();
		}

		public void onMalformedURLException(final MalformedURLException e, final Object state) {
			mToast.setText("facebook error:" + (e.getMessage() == null ? "" : e.getMessage()));
			mToast.show();
		}

		public void onFacebookError(final FacebookError e, final Object state) {
			mToast.setText("facebook error:" + (e.getMessage() == null ? "" : e.getMessage()));
			mToast.show();
		}
	}

	/**
	 * Login dialog errors are shown the same way as request errors.
	 */
	@Override
	public void onError(DialogError e) {
		mToast.setText("facebook error:" + (e.getMessage() == null ? "" : e.getMessage()));
		mToast.show();
	}

	@Override
	public void onFacebookError(FacebookError e) {
		mToast.setText("facebook error:" + (e.getMessage() == null ? "" : e.getMessage()));
		mToast.show();
	}

	/**
	 * Cancelling the login shows nothing.
	 */
	@Override
	public void onCancel() {
	}
}
