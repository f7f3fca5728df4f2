/*
 * Follows the share menu through Launcher both ways. A registered plain-text app receives the
 * subject and text directly. The first row returns RESULT_OK to the main screen, which opens a
 * post dialog whose message is trimmed to length and rejected when blank.
 */
package com.ixdalio.horoscopepro;

import static com.ixdalio.horoscopepro.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdalio.horoscopelib.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void shareSendsToAnotherAppOrPostsOnFacebook() throws Exception {
        MyHoroscope main = App.launchHelpSeen();
        ComponentName notes = new ComponentName("org.example.notes", "org.example.notes.Edit");
        // Registers a plain-text send handler so Launcher's query finds exactly one app, which
        // becomes row 1.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(notes);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(notes,
                new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        // Menu item 1 starts the chooser with request code 1. Its title extra joins the date, the
        // sign and decan, and the horoscope title.
        IntentForResult request = App.menu(main, 1, 1);
        String title = text(main, R.id.TextViewdate) + " (Aries - 1st decan) " + text(main, R.id.Title);
        assertEquals(title, request.intent.getCharSequenceExtra("title").toString());

        Launcher chooser = Robolectric.buildActivity(Launcher.class, request.intent).setup().get();
        ListView apps = chooser.getListView();
        assertEquals("Facebook", apps.getAdapter().getItem(0));
        apps.performItemClick(null, 1, 1);
        Intent sent = shadowOf(chooser).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(notes, sent.getComponent());
        assertEquals(title, sent.getCharSequenceExtra(Intent.EXTRA_SUBJECT).toString());
        // The text extra is the title, a space, then the horoscope text.
        assertEquals(title + " " + text(main, R.id.Text), sent.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
        assertTrue(chooser.isFinishing());

        Launcher facebook = Robolectric.buildActivity(Launcher.class, request.intent).setup().get();
        // Row 0 starts nothing. It only sets RESULT_OK and finishes.
        facebook.getListView().performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(facebook).getResultCode());
        ((TextView) main.findViewById(R.id.Text)).setText(new String(new char[500]).replace('\0', 'x'));
        // The result is fed to the main screen after its text is set to 500 characters, so the
        // message must be cut.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        AlertDialog post = ShadowAlertDialog.getLatestAlertDialog();
        EditText message = (EditText) shadowOf(post).getView();
        // The prefix plus 500 x's is capped at 420 characters in total.
        assertEquals(420, message.getText().length());
        assertTrue(message.getText().toString().startsWith(text(main, R.id.TextViewdate) + " (Aries - 1st decan) xxx"));
        post.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle(100);
        assertEquals("Posted on Facebook", ShadowToast.getTextOfLatestToast());

        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        post = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(post).getView()).setText(" ");
        // A message of one space counts as empty and is refused with an error toast.
        post.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle(100);
        assertEquals("facebook error:The message is empty", ShadowToast.getTextOfLatestToast());
    }
}
