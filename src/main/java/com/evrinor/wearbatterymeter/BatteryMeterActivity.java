/*
 * Shows a line graph of battery percentage over the last day. onCreate opens the snapshot data
 * source, loads the last day's events, prunes those older than a week, and then waits for the
 * WatchViewStub to inflate its square or round layout before building a LineGraphView inside it.
 * onResume reopens the source, reloads the list and swaps the series on the existing graph, and
 * onPause closes the source again. mGraphView stays null until the inflation listener runs, so a
 * resume that comes before inflation only refreshes mBatterySnapshotEventList, which the listener
 * then reads.
 */
package com.evrinor.wearbatterymeter;

import android.app.Activity;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.util.Log;
import android.view.ViewGroup;

import com.evrinor.wearbatterymeter.common.battery.BatterySnapshotEvent;
import com.evrinor.wearbatterymeter.common.battery.db.BatterySnapshotDataSource;
import com.jjoe64.graphview.CustomLabelFormatter;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.LineGraphView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class BatteryMeterActivity extends Activity {

    public static final String TAG = BatteryMeterActivity.class.getSimpleName();
    /**
     * Whichever graph container the inflated layout holds, the square one or the round one.
     */
    private ViewGroup mGraphLayout;

    /**
     * Stays null until the stub's inflation listener has added the graph, and onResume checks for
     * that before swapping series.
     */
    private GraphView mGraphView;
    private BatterySnapshotDataSource mSnapshotDataSource;
    /**
     * Replaced on every onResume, so the inflation listener plots whatever list is current when
     * the layout finishes inflating.
     */
    private List<BatterySnapshotEvent> mBatterySnapshotEventList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_meter);
        mSnapshotDataSource = new BatterySnapshotDataSource(this);
        try {
            // If open() throws, neither the query nor the prune runs, and the exception is only
            // logged.
            mSnapshotDataSource.open();
            mBatterySnapshotEventList = mSnapshotDataSource.getAllBaterySnapshotEventsInLastDay();

            mSnapshotDataSource.deleteEventsOlderThanAWeek();

        } catch (SQLException e) {
            Log.e(TAG, "", e);

        }

        final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub watchViewStub) {
                // Square and round screens inflate different layouts, try the square one first
                mGraphLayout = (ViewGroup) stub.findViewById(R.id.graphLayout);
                if (mGraphLayout == null) {
                    Log.d(TAG, "Square layout null!");
                    mGraphLayout = (ViewGroup) stub.findViewById(R.id.graphLayoutRound);
                    if (mGraphLayout != null) {
                        Log.d(TAG, "Found round layout");
                    } else {
                        Log.d(TAG, "No layout found!");

                    }
                }

                ArrayList<GraphView.GraphViewData> graphViewDataPoints = new ArrayList<GraphView.GraphViewData>();
                // Starts at 0.0, so the first event with a non-negative timestamp is always
                // accepted. Equal timestamps pass, because only a strictly smaller one is
                // rejected: for 1000, 900, 1200 the points kept are 1000 and 1200.
                double lastTimestamp = 0.0;
                for (int i = 0; i < mBatterySnapshotEventList.size(); i++) {
                    BatterySnapshotEvent event = mBatterySnapshotEventList.get(i);
                    // events older than the previous one are skipped
                    if (!(lastTimestamp > event.getTimestamp())) {
                        graphViewDataPoints.add(new GraphView
                                .GraphViewData(event.getTimestamp(),
                                               event.getBatteryState().getPercentage()));
                        lastTimestamp = event.getTimestamp();
                    }
                }
                GraphViewSeries batteryPercentageSeries = new GraphViewSeries(
                        graphViewDataPoints.toArray(new GraphView.GraphViewData[]{}));
                GraphView graphView = new LineGraphView(BatteryMeterActivity.this, "");
                graphView.addSeries(batteryPercentageSeries);
                graphView.setShowHorizontalLabels(true);
                graphView.getGraphViewStyle().setTextSize(15.0f);
                // Three x-axis labels, which the formatter below renders as times.
                graphView.getGraphViewStyle().setNumHorizontalLabels(3);
                graphView.setManualYAxis(true);
                // Fixes the y axis to the full 0 to 100 range (max first, then min), so the scale
                // does not shift with the data.
                graphView.setManualYAxisBounds(100, 0);
                // Listed top to bottom to match the fixed bounds above.
                graphView.setVerticalLabels(new String[]{"100%", "50%", "0%"});
                graphView.setCustomLabelFormatter(new CustomLabelFormatter() {
                    @Override
                    public String formatLabel(double value, boolean isValueX) {
                        if (isValueX) {
                            // Each x value is an event timestamp in epoch milliseconds. It is cast
                            // to long and printed as hours and minutes in the default time zone,
                            // so a point taken at 14:05 local time is labelled "14:05".
                            DateTime dateTime = new DateTime(((long) value));
                            return dateTime.toString("HH:mm");
                        } else {
                            // For y values it returns null, leaving them to the graph's own
                            // handling; the vertical labels are already fixed above.
                            return null;
                        }

                    }
                });
                graphView.setTitle("");
                mGraphLayout.addView(graphView);
                // Assigned only after the graph is in the layout, so onResume never updates a
                // graph that is not yet shown.
                mGraphView = graphView;
            }
        });
    }

    @Override
    protected void onResume() {
        try {
            mSnapshotDataSource.open();
        } catch (SQLException e) {
            Log.e(TAG, "", e);

        }
        // Runs even if open() threw just above.
        mBatterySnapshotEventList = mSnapshotDataSource.getAllBaterySnapshotEventsInLastDay();
        // Only accepted points go into the series, as in onCreate's listener.
        ArrayList<GraphView.GraphViewData> graphViewDataPoints = new ArrayList<GraphView.GraphViewData>();
        double lastTimestamp = 0.0;

        for (int i = 0; i < mBatterySnapshotEventList.size(); i++) {
            BatterySnapshotEvent event = mBatterySnapshotEventList.get(i);
            // Same acceptance rule as the inflation listener, except that a rejected event is
            // logged as an error here.
            if (lastTimestamp > event.getTimestamp()) {
                //timestamps out of order
                Log.e(TAG, "Ordering of events is wrong!");
            } else {
                graphViewDataPoints.add(new GraphView
                        .GraphViewData(event.getTimestamp(),
                                       event.getBatteryState().getPercentage()));
                lastTimestamp = event.getTimestamp();
            }
        }

        GraphViewSeries batteryPercentageSeries = new GraphViewSeries(
                graphViewDataPoints.toArray(new GraphView.GraphViewData[]{}));
        if (mGraphView != null) {
            // Old series are removed first so each resume shows one series instead of stacking a
            // copy.
            mGraphView.removeAllSeries();
            mGraphView.addSeries(batteryPercentageSeries);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Closed on every pause, and onResume opens it again before querying.
        mSnapshotDataSource.close();
        super.onPause();
    }
}
