/*
 * A fragment that plots battery percentage over time for a selected range and keeps the plot in
 * step with syncs from the watch. onAttach registers on the event bus and opens the snapshot
 * store, so onCreateView can read the stored snapshots, build the line graph and wire the range
 * and reset buttons. onResume posts a sync request and starts a 60-second timeout through
 * setSyncing. Bus messages for a completed sync or for no new data clear the syncing flag and
 * cancel that timeout. A completed sync also reloads the list and redraws the graph via
 * updateGraph.
 */
package com.evrinor.wearbatterymeter.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evrinor.wearbatterymeter.Constants;
import com.evrinor.wearbatterymeter.R;
import com.evrinor.wearbatterymeter.WearBatteryMeterApplication;
import com.evrinor.wearbatterymeter.common.battery.BatterySnapshotEvent;
import com.evrinor.wearbatterymeter.common.battery.communication.messages.NoNewDataMessage;
import com.evrinor.wearbatterymeter.common.battery.communication.messages.RequestSyncMessage;
import com.evrinor.wearbatterymeter.common.battery.communication.messages.SyncCompleteMessage;
import com.evrinor.wearbatterymeter.common.battery.db.BatterySnapshotDataSource;
import com.evrinor.wearbatterymeter.util.TimeUtil;
import com.jjoe64.graphview.CustomLabelFormatter;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphView.GraphViewData;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.LineGraphView;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class SimpleGraphFragment extends Fragment implements Syncable {


    public static final String TAG = SimpleGraphFragment.class.getSimpleName();
    Bus mBus = WearBatteryMeterApplication.getBus();
    BatterySnapshotDataSource mSnapshotDataSource;
    List<BatterySnapshotEvent> mBatterySnapshotEventList;
    GraphView mGraphView;
    LinearLayout mGraphLayout;
    Button mRangeDialogButton;
    Button mResetGraphButton;
    /**
     * Holds the pending sync timeout; it is created in onCreateView, so setSyncing must not run
     * before the view exists.
     */
    private Handler mHandler;
    /**
     * Length of the displayed window in milliseconds; queries load events from now minus this
     * value.
     */
    private long mCurrentRange;
    /**
     * True while a sync request is waiting for a reply; the timeout runnable reads it to decide
     * whether to report failure.
     */
    private boolean mIsSyncing;


    @Override
    public void setSyncing(boolean isSyncing) {
        // A timeout is posted only on the change from idle to syncing, so a repeated
        // setSyncing(true) while already syncing does not extend the 60-second limit.
        if (!mIsSyncing) {
            //We are going from not syncing to syncing, post a timeout;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // The flag is read when the timeout fires, because a reply handler may already
                    // have cleared it in the meantime.
                    if (mIsSyncing) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "Sync failed! Check if watch is connected! If this is first run retry in a couple of minutes", Toast.LENGTH_LONG).show();
                        }
                        WearBatteryMeterApplication.setIsInSync(false);
                        mIsSyncing = false;
                    }
                }
            }, 60000);
        }
        mIsSyncing = isSyncing;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_graphview, container, false);
        mHandler = new Handler();
        mGraphLayout = (LinearLayout)rootView.findViewById(R.id.graphLayout);
        mRangeDialogButton = (Button)rootView.findViewById(R.id.rangeButton);
        // The saved selection index defaults to 2, which TimeUtil maps to 24 hours (86,400,000
        // ms); the same index also picks the button label from the string array.
        int selectedRange = getActivity().getSharedPreferences(Constants.APP_PREFERENCES, Context.MODE_PRIVATE).getInt(Constants.RANGE_PREFERENCE, 2);
        mCurrentRange = TimeUtil.getRangeFromSelection(selectedRange);
        // This relies on onAttach having already opened mSnapshotDataSource, since attach runs
        // before view creation.
        mBatterySnapshotEventList = mSnapshotDataSource.getAllBaterySnapshotEventsFrom(System.currentTimeMillis() - mCurrentRange);
        mRangeDialogButton.setText("Range: " + getResources().getStringArray(R.array.graphRangeStringArray)[selectedRange]);
        mRangeDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RangeSelectorDialogFragment rangeDialog = new RangeSelectorDialogFragment();
                rangeDialog.setOnRangeChangedListener(new RangeSelectorDialogFragment.OnRangeChangedListener() {
                    @Override
                    public void onRangeChanged(long newRange, int selectedValue) {
                        Log.d(TAG, "Getting events from: " + newRange);
                        mRangeDialogButton.setText("Range: " + getResources().getStringArray(R.array.graphRangeStringArray)[selectedValue]);
                        mCurrentRange = newRange;
                        // The list is reloaded from now minus the new range before updateGraph
                        // runs, so the redraw uses the new window.
                        mBatterySnapshotEventList = mSnapshotDataSource.getAllBaterySnapshotEventsFrom(System.currentTimeMillis() - newRange);
                        updateGraph();
                    }
                });
                rangeDialog.show(getFragmentManager(), "Range dialog");
            }
        });
        mResetGraphButton = (Button)rootView.findViewById(R.id.resetButton);
        mResetGraphButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateGraph();
            }
        });


        ArrayList<GraphViewData> graphViewDataArrayList = new ArrayList<GraphViewData>();
        // Points must rise in time, so previous starts at 0 and any event earlier than the last
        // kept one is skipped; for example, timestamps 100, 90, 110 keep 100 and 110.
        double previous = 0;
        for(int i = 0; i < mBatterySnapshotEventList.size(); i++) {
            BatterySnapshotEvent snapshotEvent = mBatterySnapshotEventList.get(i);
            //Drop out of order data;
            if (previous > snapshotEvent.getTimestamp()) {
                continue;
            }
            graphViewDataArrayList.add(new GraphViewData(snapshotEvent.getTimestamp(), snapshotEvent.getBatteryState().getPercentage()));
            previous = snapshotEvent.getTimestamp();
        }
        GraphViewSeries batteryPercentageSeries = new GraphViewSeries(graphViewDataArrayList.toArray(new GraphViewData[0]));
        batteryPercentageSeries.getStyle().color = Color.argb(255, 33, 177, 201);
        batteryPercentageSeries.getStyle().thickness = 6;


        GraphView graphView = new LineGraphView(
                getActivity() // context
                , "" // heading
        );

        graphView.addSeries(batteryPercentageSeries);
        graphView.setShowHorizontalLabels(true);
        graphView.getGraphViewStyle().setNumHorizontalLabels(3);
        graphView.setManualYAxis(true);
        // The Y axis is fixed to 0–100 so that the three manual labels line up with the percentage
        // scale.
        graphView.setManualYAxisBounds(100, 0);
        graphView.setVerticalLabels(new String[]{"100%", "50%", "0%"});
        graphView.getGraphViewStyle().setVerticalLabelsWidth(75);
        graphView.setCustomLabelFormatter(new CustomLabelFormatter() {
            @Override
            public String formatLabel(double value, boolean isValueX) {
                if (isValueX) {
                    // X values are epoch milliseconds, so they are cast back to long and formatted
                    // as a day, month and time.
                    return new DateTime((long)value).toString("dd/MMM HH:mm");
                } else {
                    return null;
                }

            }
        });

        // Zooming and scrolling move the viewport; the reset button calls updateGraph, which sets
        // the viewport back to the full span of the loaded events.
        graphView.setScalable(true);
        graphView.setTitle("");
        mGraphView = graphView;
        mGraphLayout.addView(graphView);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mBus.register(this);
        // The store is opened here, not in onCreateView, so the view code and bus handlers can
        // query it; it is closed again in onDetach.
        mSnapshotDataSource = new BatterySnapshotDataSource(getActivity());
        try {
            mSnapshotDataSource.open();
            mBatterySnapshotEventList = mSnapshotDataSource.getAllBaterySnapshotEventsFrom(System.currentTimeMillis() - mCurrentRange);
        } catch (SQLException e) {
            // If opening fails, the error is only logged and the list keeps its previous value.
            Log.e(TAG, "", e);
        }
        Tracker tracker = WearBatteryMeterApplication.getTracker();
        tracker.setScreenName(TAG);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mBus.unregister(this);
        mSnapshotDataSource.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume asks for a fresh sync and arms the timeout through setSyncing(true).
        mBus.post(new RequestSyncMessage());
        Toast.makeText(getActivity(), "Syncing...", Toast.LENGTH_SHORT).show();
        setSyncing(true);
    }



    /**
     * Toasts and graph changes are posted through runOnUiThread, so this handler can run on
     * whichever thread the bus delivers on.
     */
    @Subscribe
    public void onSyncCompleted(SyncCompleteMessage syncCompleteMessage) {
        // After a sync the list is reloaded for the selected range.
        mBatterySnapshotEventList = mSnapshotDataSource.getAllBaterySnapshotEventsFrom(System.currentTimeMillis() - mCurrentRange);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), "Sync completed", Toast.LENGTH_LONG).show();
            }
        });
        updateGraph();
        mIsSyncing = false;
        // Removing every callback with a null token cancels the pending timeout, so no failure
        // toast follows a successful sync.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void updateGraph() {
        // An empty list only shows a toast and leaves the current series on screen.
        if (mBatterySnapshotEventList != null && mBatterySnapshotEventList.size() == 0) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), "No data to show, try again later", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mGraphView.removeAllSeries();
                }
            });

            ArrayList<GraphViewData> graphViewDataArrayList = new ArrayList<GraphViewData>();
            double previous = 0;
            for(int i = 0; i < mBatterySnapshotEventList.size(); i++) {
                BatterySnapshotEvent snapshotEvent = mBatterySnapshotEventList.get(i);
                //Drop out of order data;
                if (previous > snapshotEvent.getTimestamp()) {
                  continue;
                }
                graphViewDataArrayList.add(new GraphViewData(snapshotEvent.getTimestamp(), snapshotEvent.getBatteryState().getPercentage()));
                previous = snapshotEvent.getTimestamp();
            }
            // The series is built on the calling thread, and only adding it to the view is posted
            // to the UI thread.
            final GraphViewSeries batteryPercentageSeries = new GraphViewSeries(graphViewDataArrayList.toArray(new GraphViewData[0]));
            batteryPercentageSeries.getStyle().color = Color.argb(255, 33, 177, 201);
            batteryPercentageSeries.getStyle().thickness = 6;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mGraphView.addSeries(batteryPercentageSeries);
                    // The viewport starts at the first loaded event, and its width is the span up
                    // to the last one; for example, timestamps 1,000 and 4,600 give a start of
                    // 1,000 and a size of 3,600.
                    mGraphView.setViewPort(mBatterySnapshotEventList.get(0).getTimestamp(),mBatterySnapshotEventList.get(mBatterySnapshotEventList.size() - 1).getTimestamp() - mBatterySnapshotEventList.get(0).getTimestamp());
                }
            });

        }

    }

    @Subscribe
    public void onNoNewDataToSync(NoNewDataMessage message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), "No new data to sync", Toast.LENGTH_LONG).show();
            }
        });
        // Clears the flag and removes the pending timeout, so no failure is shown.
        mIsSyncing = false;
        mHandler.removeCallbacksAndMessages(null);

    }
}
