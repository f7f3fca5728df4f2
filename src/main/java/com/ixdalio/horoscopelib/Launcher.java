/*
 * Lists a fixed first row followed by one row per activity that the package manager resolves for a
 * plain-text send, then acts on the tapped row. onCreate fills mApps and the labels in the same
 * order, so onListItemClick can map a row back to its app by subtracting one.
 */
package com.ixdalio.horoscopelib;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Share chooser: Facebook, then the apps that take a plain-text ACTION_SEND. Picking Facebook returns
 * RESULT_OK (the caller then signs in and posts); another app gets the "title" and "text" extras.
 */
public class Launcher extends ListActivity {

    /**
     * Resolved send targets. Entry i backs list row i + 1, because row 0 is the fixed entry added
     * before them.
     */
    private List<ResolveInfo> mApps;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_launcher);
        setTitle(R.string.send);

        // Flag 0 means no extra filtering. Each activity that declares a plain-text send filter is
        // listed, and an empty result leaves only the first row.
        mApps = getPackageManager().queryIntentActivities(sendIntent(), 0);
        List<CharSequence> labels = new ArrayList<CharSequence>();
        labels.add("Facebook");
        for (ResolveInfo app : mApps) {
            labels.add(app.loadLabel(getPackageManager()));
        }
        setListAdapter(new ArrayAdapter<CharSequence>(this, R.layout.row, R.id.label, labels));
    }

    private Intent sendIntent() {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        return i;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        if (position == 0) {
            setResult(RESULT_OK);
        } else {
            // Row 3, for example, reads mApps index 2. The explicit class name then delivers the
            // send to that app alone instead of asking the system to choose.
            ActivityInfo app = mApps.get(position - 1).activityInfo;
            Intent i = sendIntent();
            i.setClassName(app.packageName, app.name);
            i.putExtra(Intent.EXTRA_SUBJECT, getIntent().getCharSequenceExtra("title"));
            i.putExtra(Intent.EXTRA_TEXT, getIntent().getCharSequenceExtra("text"));
            startActivity(i);
        }
        // Runs on both branches, so a single tap always closes the chooser.
        finish();
    }
}
