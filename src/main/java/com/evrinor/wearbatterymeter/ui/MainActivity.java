/*
 * Hosts the app's screens and switches between them with fragment transactions. On start it prunes
 * stored battery events older than a week, then reads the first-run flag and the display mode from
 * shared preferences. A first run shows SetupFragment in the full container. Otherwise simple mode
 * puts one graph in the full container, and advanced mode puts a graph and a details pane in
 * separate containers. The menu triggers a sync, opens About on the back stack or flips the mode,
 * re-reading the stored mode first. Graph selections reach the details pane through a listener the
 * activity attaches to each advanced graph.
 */
package com.evrinor.wearbatterymeter.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.evrinor.wearbatterymeter.Constants;
import com.evrinor.wearbatterymeter.R;
import com.evrinor.wearbatterymeter.WearBatteryMeterApplication;
import com.evrinor.wearbatterymeter.common.battery.BatterySnapshotEvent;
import com.evrinor.wearbatterymeter.common.battery.communication.messages.RequestSyncMessage;
import com.evrinor.wearbatterymeter.common.battery.db.BatterySnapshotDataSource;
import com.squareup.otto.Bus;

import java.sql.SQLException;

public class MainActivity extends Activity{
    public static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Request code passed to the Play services error dialog in onResume.
     */
    public static final int PLAY_REQUEST     = 0;
    /**
     * These mode values match the integers SetupFragment stores: 0 for simple and 1 for advanced.
     * A missing preference reads as simple.
     */
    private final static int SIMPLE_MODE     = 0;
    private final static int ADVANCED_MODE = 1;


    /**
     * The shared event bus used for the sync request. This activity is registered on it only
     * between onResume and onPause.
     */
    private Bus mBus = WearBatteryMeterApplication.getBus();
    private boolean mIsFirstRun = true;
    SharedPreferences mSharedPreferences;
    FragmentManager mFragmentManager;
    private int mMode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        //Delete old events on startup
        BatterySnapshotDataSource snapshotDataSource = new BatterySnapshotDataSource(this);
        // Pruning runs on every creation, including recreation. A SQLException is only logged, and
        // startup continues.
        try {
            snapshotDataSource.open();
            snapshotDataSource.deleteEventsOlderThanAWeek();
            snapshotDataSource.close();
        } catch (SQLException e) {
            Log.e(TAG, "", e);
        }
        mSharedPreferences = this.getSharedPreferences(Constants.APP_PREFERENCES, MODE_PRIVATE);
        mIsFirstRun = mSharedPreferences.getBoolean(Constants.FIRST_RUN_PREFERENCE, true);
        mMode = mSharedPreferences.getInt(Constants.MODE_PREFERENCE, SIMPLE_MODE);

        mFragmentManager = getFragmentManager();



        // The first-run flag is cleared in the same step that shows setup. A recreation or
        // relaunch therefore takes the else branch even if no mode was picked, and the stored
        // mode, defaulting to simple, then decides.
        if (mIsFirstRun) {
            getActionBar().hide();

            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.fullContainer, new SetupFragment(), Constants.SETUP_FRAGMENT_TAG);
            fragmentTransaction.commit();
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean(Constants.FIRST_RUN_PREFERENCE, false);
            editor.commit();
        } else {
            // Fragments are only added on a fresh start. When savedInstanceState exists, the
            // fragment manager restores the previous fragments, and adding again would stack
            // duplicates under the same tags.
            if (mMode == SIMPLE_MODE && savedInstanceState == null) {
                FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.fullContainer, new SimpleGraphFragment(), Constants.SIMPLE_GRAPH_FRAGMENT_TAG);
                fragmentTransaction.commit();
            }
            if (mMode == ADVANCED_MODE && savedInstanceState == null) {
                FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.graphContainer, new AdvancedGraphFragment().setOnEventSelectedListener(mEventSelectedListener), Constants.ADVANCE_GRAPH_FRAGMENT_TAG);
                fragmentTransaction.add(R.id.detailsContainer, new DetailsFragment(), Constants.DETAILS_GRAPH_FRAGMENT_TAG);
                fragmentTransaction.commit();
            }

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.landing, menu);
        return true;
    }

    @Override
    public synchronized boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();
        // SetupFragment stores the mode chosen at first launch.
        mMode = mSharedPreferences.getInt(Constants.MODE_PREFERENCE, SIMPLE_MODE);
        if (id == R.id.action_settings) {
            // The sync request goes out on the bus, while the toast and the syncing flag on the
            // visible graph are local feedback. Both graph fragments are cast to Syncable, so both
            // graph types must implement it. A null lookup, such as while setup is still showing,
            // is skipped.
            mBus.post(new RequestSyncMessage());
            Toast.makeText(this, "Syncing...", Toast.LENGTH_LONG).show();
            if (mMode == SIMPLE_MODE) {
                Syncable fragment = (Syncable) mFragmentManager.findFragmentByTag(Constants.SIMPLE_GRAPH_FRAGMENT_TAG);
                if (fragment != null) {
                    fragment.setSyncing(true);
                }
            }
            if (mMode == ADVANCED_MODE) {
                Syncable fragment = (Syncable) mFragmentManager.findFragmentByTag(Constants.ADVANCE_GRAPH_FRAGMENT_TAG);
                if (fragment != null) {
                    fragment.setSyncing(true);
                }
            }

        } else {
            if (id == R.id.action_about) {
                // The action bar is hidden while About shows; AboutFragment shows it again when
                // Back pops it.
                FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                getActionBar().hide();
                //First we remove the graph and details fragment based on the current mode
                if (mMode == SIMPLE_MODE) {
                    fragmentTransaction.remove(mFragmentManager.findFragmentByTag(Constants.SIMPLE_GRAPH_FRAGMENT_TAG));
                }
                if (mMode == ADVANCED_MODE) {
                    fragmentTransaction.remove(mFragmentManager.findFragmentByTag(Constants.ADVANCE_GRAPH_FRAGMENT_TAG));
                    fragmentTransaction.remove(mFragmentManager.findFragmentByTag(Constants.DETAILS_GRAPH_FRAGMENT_TAG));
                }
                //Then the about fragment
                fragmentTransaction.add(R.id.fullContainer, new AboutFragment(), Constants.ABOUT_FRAGMENT_TAG);
                //Just add a back stack so when the user hits back, he will be back in the graph
                fragmentTransaction.addToBackStack("goingToAbout");


                fragmentTransaction.commit();
            }
            if (id == R.id.action_switch_mode) {
                FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                // Removes the current mode's fragments and adds the other mode's in the matching
                // containers. It then updates both mMode and the stored preference, so later menu
                // actions and the next launch agree.
                if (mMode == SIMPLE_MODE) {
                    Log.d(TAG, "Switching from simple mode");
                    fragmentTransaction.remove(mFragmentManager.findFragmentByTag(Constants.SIMPLE_GRAPH_FRAGMENT_TAG));
                    fragmentTransaction.add(R.id.graphContainer, new AdvancedGraphFragment().setOnEventSelectedListener(mEventSelectedListener), Constants.ADVANCE_GRAPH_FRAGMENT_TAG);
                    fragmentTransaction.add(R.id.detailsContainer, new DetailsFragment(), Constants.DETAILS_GRAPH_FRAGMENT_TAG);
                    mMode = ADVANCED_MODE;
                    editor.putInt(Constants.MODE_PREFERENCE, ADVANCED_MODE);
                    editor.commit();
                } else if (mMode == ADVANCED_MODE) {
                    fragmentTransaction.remove(mFragmentManager.findFragmentByTag(Constants.ADVANCE_GRAPH_FRAGMENT_TAG));
                    fragmentTransaction.remove(mFragmentManager.findFragmentByTag(Constants.DETAILS_GRAPH_FRAGMENT_TAG));
                    fragmentTransaction.add(R.id.fullContainer, new SimpleGraphFragment(), Constants.SIMPLE_GRAPH_FRAGMENT_TAG);
                    mMode = SIMPLE_MODE;
                    editor.putInt(Constants.MODE_PREFERENCE, SIMPLE_MODE);
                    editor.commit();

                }
                fragmentTransaction.commit();
            }
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mBus.register(this);
        // A status other than SUCCESS shows the Play services error dialog for that status, using
        // PLAY_REQUEST as its request code. Availability is queried a second time to get that
        // status.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
            Dialog googlePlayServicesErrorDialog = GooglePlayServicesUtil.getErrorDialog(GooglePlayServicesUtil.isGooglePlayServicesAvailable(this), this, PLAY_REQUEST, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    //If we cant get google play services finish the activity
                    finish();
                }
            });
            googlePlayServicesErrorDialog.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors the register call in onResume, so a paused activity receives no bus events.
        mBus.unregister(this);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Also reaches the graphs that SetupFragment adds and those restored after recreation.
        if (fragment instanceof AdvancedGraphFragment) {
            ((AdvancedGraphFragment) fragment).setOnEventSelectedListener(mEventSelectedListener);
        }
    }

    /**
     * Field initializers run during construction, before any fragment can attach, so this listener
     * is set by the time onCreate or onAttachFragment hands it out. It looks up the details pane
     * by tag on each selection, so it follows whichever DetailsFragment is currently added.
     */
    private AdvancedGraphFragment.OnEventSelectedListener mEventSelectedListener = new AdvancedGraphFragment.OnEventSelectedListener() {
        @Override
        public void onEventSelected(BatterySnapshotEvent event) {
            ((DetailsFragment)mFragmentManager.findFragmentByTag(Constants.DETAILS_GRAPH_FRAGMENT_TAG)).showBatteryEvent(event);
        }
    };
}
