/*
 * Fetches one day's horoscope text for a language over HTTP on a background thread, parses the
 * §-separated answer into per-sign records and reports completion through a callback. Callers use
 * the single shared instance and call fetchData or fetchDataOtherDay, which start run() on a new
 * thread. run() builds a checksummed request, parses the answer, caches today's answer and hash in
 * the given SharedPreferences, and falls back to that cache when parsing fails. Results are read
 * afterwards through getSign, getAllSings, getDateString, getPubId and getMustRate.
 */
package com.ixdalio.horoscopelib;

import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DataLoader implements Runnable {

    /**
     * Static so getLang works without the instance; set by both fetch methods before the thread
     * starts.
     */
    private static String mLang = "";
	private int mPubId;
    private String mDate = "";
    private static DataLoader instance;
    /**
     * Day offset from today used for the request date; only offset 0 has its answer and hash
     * cached.
     */
    private int mDeltaDay = 0;

    /**
     * Sent as the hash query parameter and replaced by the first field of an OK answer; reset to
     * "0" when the answer is not OK.
     */
    private String mHash = "0";
    private boolean mRating = true;
    /**
     * Preferences key under which the hash is stored and read back by fetchData.
     */
    final String HASH_DS = "hashnew";
    private Random mRandom;

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    synchronized public static DataLoader getInstance() {        
        if (instance == null) {
            instance = new DataLoader();            
        }
        return instance;        
    }
    
    private DataLoader() {
        // Seeded from the clock; supplies the random request token in run().
        mRandom = new Random(System.currentTimeMillis());
    }

    public boolean getMustRate() {
        return mRating;
    }

    public int getPubId() {
        return mPubId;
    }

    public static String getLang() {
        return mLang;
    }

    public interface IdataLoaded {
		void notifyLoaded(boolean error);
	}
	
	private IdataLoaded mParent;
    private SharedPreferences mPrefs;

	/**
	 * Starts a load for today plus deltaDay only when no load is running, keeping the current
	 * hash. Clearing mvSigns first means readers see an empty list until parsing adds signs.
	 */
	synchronized public void fetchDataOtherDay(IdataLoaded parent, String lang, SharedPreferences prefs, int deltaDay) {
        if (mThread == null) {
            mvSigns = new Vector<Sign>();
            mLang = lang;
            mPrefs = prefs;
            mParent = parent;
            mDeltaDay = deltaDay;
            mThread = new Thread(this);
            mThread.start();
        }
	}

    /**
     * Starts a load for today when none is running or the language changed, rereading the stored
     * hash so a missing or empty value becomes "0".
     */
    synchronized public void fetchData(IdataLoaded parent, String lang, SharedPreferences prefs) {
        if (mThread == null || !lang.equals(mLang)) {
            mvSigns = new Vector<Sign>();
            mLang = lang;
            mPrefs = prefs;
            mHash = mPrefs.getString(HASH_DS, "0");
            if (mHash == null || mHash.equals("")) {
                mHash = "0";
            }
            mParent = parent;
            mDeltaDay = 0;
            mThread = new Thread(this);
            mThread.start();
        }
    }

    /**
     * Returns lowercase hex MD5 of the string's bytes in the platform default charset, padding
     * each byte to two digits (byte 0x0a gives "0a"), so the result has 32 characters; returns ""
     * if MD5 is unavailable.
     */
    public String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i=0; i<messageDigest.length; i++) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                if (h.length()<2) {
                    h = "0" + h;
                }
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    private Thread mThread;

    public int getCurDeltaDay() {
        return mDeltaDay;
    }

	public void run() {
		HttpEntity entity = null;
		HttpClient httpClient = null;
		StringBuffer sb = new StringBuffer();
		boolean error = false;
		try {
            // Random token sent as rd and mixed into the checksum so each request differs.
            String rnd = String.valueOf(Math.abs(mRandom.nextLong()));

            Calendar cal = Calendar.getInstance();
            // Calendar rolls month and year, so offset -1 on 1 March gives the last day of
            // February.
            if (mDeltaDay != 0) {
                cal.add(Calendar.DAY_OF_MONTH, mDeltaDay);
            }
            String year = cal.get(Calendar.YEAR) + "";
            // Calendar months are zero-based, so +1 gives 1–12; values are unpadded, e.g. "3"
            // rather than "03".
            String month = (cal.get(Calendar.MONTH)+1) + "";
            String day = cal.get(Calendar.DAY_OF_MONTH) + "";

            // The checksum covers the same rd, year, month and day sent in the query, in that
            // order.
            String chk = md5("CHECKSUM_SALT_PLACEHOLDER" + rnd + year + month + day);

            String host = "api-primary.example";
            // Language codes starting with "zh" in any case go to the second host.
            if (mLang.toLowerCase().startsWith("zh")) {
                host = "api-secondary.example";
            }
			String url = "http://" + host + "/horoscope_getDataAndAdType?lang=" + mLang + "&rd=" + rnd + "&chk=" + chk + "&day=" + day + "&month=" + month + "&year=" + year + "&os=android&rate=on&hash=" + mHash;
			HttpParams my_httpParams = new BasicHttpParams();
            // Eight-second connect and read timeouts; a timeout throws into the catch below and
            // sets error.
            HttpConnectionParams.setConnectionTimeout(my_httpParams, 8000);
            HttpConnectionParams.setSoTimeout(my_httpParams, 8000);
			httpClient = new DefaultHttpClient(my_httpParams);		            
			HttpGet get = new HttpGet(url);
			HttpResponse response = httpClient.execute(get);
			entity = response.getEntity();
			// Any status other than 200 leaves sb empty, which parseData rejects.
			if (response.getStatusLine().getStatusCode() == 200) {
		        BufferedReader in = new BufferedReader(new InputStreamReader(entity.getContent(), "utf-8"));
		        String read = null;
		        while((read = in.readLine()) != null) {
					sb.append(read + "\n");
				}
			}
            // on a failed request the empty answer fails to parse and resets the hash
            boolean parseSuccess = parseData(sb.toString(), true);
            // Only today's answer is cached, with the hash parsed from it, so other days never
            // replace the fallback answer.
            if (parseSuccess) {
                if (mDeltaDay == 0) {
                    mPrefs.edit().putString(HASH_DS, mHash).commit();
                    mPrefs.edit().putString("hdata", sb.toString()).commit();
                }
            } else {
                // take previous answer
                parseData(mPrefs.getString("hdata", ""), false);
            }
		} catch (Exception e) {
			e.printStackTrace();
			// Also reached when the fallback parse throws, e.g. with no cached answer, since an
			// empty string is not OK.
			error = true;
		} finally {
			if (entity != null) {
				try {
					entity.consumeContent();
				} catch(Exception e) {				}
			}
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
            // Cleared before notifying so the callback can start another fetch right away.
            mThread = null;
			mParent.notifyLoaded(error);
		}
	}

	/**
	 * Six text fields of one sign, filled in answer order by setValue: indices alternate between
	 * mt and ms fields, so index 2 sets mt2 and index 3 sets ms2; indices above 5 are ignored.
	 */
	public class Sign {
		public String mt1, mt2, mt3, ms1, ms2, ms3;
		public void setValue(String v, int index) {
			switch(index) {
				case 0: mt1 = v; break;
				case 1: ms1 = v; break;
				case 2: mt2 = v; break;
				case 3: ms2 = v; break;
				case 4: mt3 = v; break;
				case 5: ms3 = v; break;
				default:
					break;
			}			
		}
	}
	
	private Vector<Sign> mvSigns;
	
	public Vector<Sign> getAllSings() {
		return mvSigns;
	}

	/**
	 * Returns null instead of throwing for an index past the parsed signs.
	 */
	public Sign getSign(int i) {
		return i < mvSigns.size() ? mvSigns.elementAt(i) : null;
	}
	
	/**
	 * Expects "OK§hash§pubId§rating§date§sign§sign…", where each sign is values joined by ^ and |;
	 * e.g. "t1|s1^t2|s2" fills mt1, ms1, mt2, ms2. Returns false when nothing follows the rating
	 * field; any non-OK input resets and stores the hash and throws.
	 */
	private boolean parseData(String data, boolean getPub) throws Exception {
        if (data.startsWith("OK§")) {
            String s = data.substring(3);
            String decData;
            int i = s.indexOf("§");
            mHash = s.substring(0, i);
            s = s.substring(i + 1);
            i = s.indexOf("§");
            // The cached fallback is parsed with getPub false, so it leaves mPubId unchanged; a
            // number that fails to parse is ignored the same way.
            if (getPub) {
                try {
                    if (i == -1) {
                        mPubId = Integer.parseInt(s.substring(0, 1));
                    } else {
                        mPubId = Integer.parseInt(s.substring(0, i));
                    }
                } catch (Exception e) {

                }
            }
            s = s.substring(i + 1);
            i = s.indexOf("§");
            // Rating stays true only when this field begins with "on".
            mRating = s.startsWith("on");
            if (i != -1) {
                s = s.substring(i + 1);
                i = s.indexOf("§");

                mDate = s.substring(0, i);
                decData = s.substring(i + 1);
                // Each §-separated part after the date becomes one Sign, appended to mvSigns in
                // answer order.
                String[] titreSigne = decData.split("\\§");
                for (int j=0; j<titreSigne.length; j++) {
                    String[] dec = titreSigne[j].split("\\^");
                    Sign sign = new Sign();
                    int index = 0;
                    for (int k=0; k<dec.length; k++) {
                        // index keeps counting across ^ parts, so the second part's first value
                        // lands at index 2.
                        String[] d = dec[k].split("\\|");
                        for (int l=0; l<d.length; l++) {
                            sign.setValue(d[l], index++);
                        }
                    }
                    mvSigns.add(sign);
                }
                return true;
            } else {
                return false;
            }
        } else {
            // Preference errors are swallowed so the "no data" exception is still thrown.
            try {
                mHash = "0";
                mPrefs.edit().putString(HASH_DS, mHash).commit();
            } catch(Exception e) {

            }
            throw new Exception("no data");
        }
	}

	public String getDateString() {
		return mDate;
	}
	
}
