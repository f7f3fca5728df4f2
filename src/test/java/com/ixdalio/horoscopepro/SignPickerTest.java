/*
 * Checks SignPicker: the sign, decan and date labels shown for a birth date, the combined index it
 * returns, and the date it keeps for later pickers. The tests also cover the menu and first-start
 * help that open the picker, and its Hindi font. The result's "sign" extra is sign*3 + decan with
 * Aries at 0, so Leo's 1st decan is 12.
 */
package com.ixdalio.horoscopepro;

import static com.ixdalio.horoscopepro.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.TextView;

import com.ixdalio.horoscopelib.SignPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignPickerTest {

    /** Sets the birth date on the picker and presses its confirm picture; returns the result's "sign". */
    private static int pick(SignPicker picker, int year, int month, int day) {
        ((DatePicker) picker.findViewById(R.id.datePickerWidget)).updateDate(year, month - 1, day);
        // The DatePicker month above is 0-based, so the table's 1-based month is reduced by one
        // before the confirm picture is pressed.
        picker.findViewById(R.id.sp_valid).performClick();
        // -1 flags a result without a sign extra.
        return shadowOf(picker).getResultIntent().getIntExtra("sign", -1);
    }

    @Test
    public void yourSignMenuPicksTheSignKeepsTheDateAndTheMainScreenShowsIt() throws Exception {
        MyHoroscope main = App.launchHelpSeen();
        // Menu item 3 starts the picker with request code 2.
        IntentForResult request = App.menu(main, 3, 2);

        ActivityController<SignPicker> controller = Robolectric.buildActivity(SignPicker.class, request.intent).setup();
        SignPicker picker = controller.get();
        ((DatePicker) picker.findViewById(R.id.datePickerWidget)).updateDate(1990, 6, 25);
        // The month passed above is 0-based, so 6 means July. The picker treats 25 July as Leo's
        // 1st decan.
        App.idle(100);
        assertEquals("Leo", text(picker, R.id.sp_signe));
        assertEquals("1st decan", text(picker, R.id.sp_decan));
        assertEquals("23 July – 2 August", text(picker, R.id.sp_date));
        picker.findViewById(R.id.sp_valid).performClick();
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        // 12 is Leo (4) times 3 plus decan 0, and the decan extra repeats that 0.
        assertEquals(12, result.getIntExtra("sign", -1));
        assertEquals(0, result.getIntExtra("decan", -1));
        controller.pause().stop().destroy();

        // The picker is destroyed before the result is delivered, so the next picker must read the
        // date from storage.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result);
        App.idle(1500);
        assertEquals("Your sign: Leo 1st decan", ShadowToast.getTextOfLatestToast());
        assertEquals("Leo", text(main, R.id.TextViewSign));
        // Index 1 + 2*12 = 25 is the title of Leo's 1st decan.
        assertEquals(App.day(0, "en_US")[1 + 2 * 12], text(main, R.id.Title));

        SignPicker again = Robolectric.buildActivity(SignPicker.class).setup().get();
        DatePicker date = (DatePicker) again.findViewById(R.id.datePickerWidget);
        // The month is still 0-based here, so 6 is July.
        assertEquals("1990-6-25", date.getYear() + "-" + date.getMonth() + "-" + date.getDayOfMonth());
        assertEquals("Leo", text(again, R.id.sp_signe));
    }

    @Test
    public void firstStartShowsTheHelpWhoseOkOpensSignPicker() throws Exception {
        // Help not marked seen, so the first-start dialog is the latest alert.
        MyHoroscope main = App.launch();
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle(100);

        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SignPicker.class.getName(), request.intent.getComponent().getClassName());
        // OK from the first-start help opens the picker with the same request code 2 as the menu
        // and marks the help seen.
        assertEquals(2, request.requestCode);
        assertTrue(App.prefs().getBoolean("nfirsthelp", false));
    }

    @Test
    public void signOnDateRules() {
        // This picker has no kept date from earlier in the test.
        SignPicker picker = Robolectric.buildActivity(SignPicker.class).setup().get();
        assertEquals("Capricorn", text(picker, R.id.sp_signe));
        assertEquals("2nd decan", text(picker, R.id.sp_decan));
        assertEquals("1 January – 10 January", text(picker, R.id.sp_date));

        // year, month, day, sign*3+decan: the edges of each decan that crosses a month end, and of the year
        int[][] dates = {
            {1990, 6, 22, 9}, {1990, 7, 2, 9}, {1990, 7, 23, 12}, {1990, 8, 2, 12},
            {1990, 8, 24, 15}, {1990, 9, 3, 15}, {1990, 9, 24, 18}, {1990, 10, 3, 18},
            {1990, 10, 24, 21}, {1990, 11, 2, 21}, {1990, 11, 23, 24}, {1990, 12, 1, 24},
            {1990, 1, 31, 31}, {1990, 2, 9, 31}, {1990, 2, 20, 33}, {2000, 2, 29, 33}, {1990, 3, 1, 33},
            {1990, 3, 20, 35}, {1990, 3, 21, 0}, {1990, 12, 31, 27}, {1990, 1, 1, 28},
        };
        // 2 July and 23 July give 9 (Cancer, 1st decan) and 12 (Leo, 1st decan). 29 February 2000
        // checks a leap day, and 31 December (27) and 1 January (28) check the wrap from
        // Capricorn's 1st decan to its 2nd across the year end.
        for (int[] d : dates) {
            assertEquals(d[0] + "-" + d[1] + "-" + d[2], d[3], pick(picker, d[0], d[1], d[2]));
        }
    }

    @Test
    public void pickerTakesTheHindiFontFromTheAppsLanguage() {
        TextView plain = Robolectric.buildActivity(SignPicker.class).setup().get().findViewById(R.id.sp_signe);
        // The locale is written before the second picker is built, because the picker reads it
        // when it is created.
        App.prefs().edit().putString("locale", "hi_IN").commit();
        TextView hindi = Robolectric.buildActivity(SignPicker.class).setup().get().findViewById(R.id.sp_signe);

        assertNotEquals(plain.getTypeface(), hindi.getTypeface());
    }
}
