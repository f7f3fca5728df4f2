package com.ixdalio.horoscopepro;

import static com.ixdalio.horoscopepro.App.text;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (not a test: the normal run skips it): MyHoroscope under Robolectric, against the API
 * server stand-in, as Android starts it; prints what the main screen shows once the horoscope has loaded.
 * Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        MyHoroscope app = App.launch();
        System.out.println("date:   " + text(app, R.id.TextViewdate));
        System.out.println("sign:   " + text(app, R.id.TextViewSign) + ", " + text(app, R.id.TextViewdecan)
                + " (" + text(app, R.id.TextViewdecandesc) + ")");
        System.out.println("title:  " + text(app, R.id.Title));
        System.out.println("text:   " + text(app, R.id.Text));
    }
}
