/*
 * Shows stored battery snapshot events as one zoomable, pannable chart: battery level as a line,
 * with charging samples and the last tapped point as scatter marks on top. Events come from a
 * BatterySnapshotDataSource opened in onAttach, over a window of mCurrentRange milliseconds before
 * now. That window is set from the saved preference in onCreateView or from the range dialog.
 * updateGraph rebuilds the whole chart on the UI thread from mBatterySnapshotEventList. Each
 * resume posts a sync request on the Otto bus and arms a 60 second timeout, which a completion or
 * no-new-data message cancels; completion also reloads and redraws.
 */
package com.evrinor.wearbatterymeter.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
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
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.CombinedXYChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.model.XYValueSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.PanListener;
import org.achartengine.tools.ZoomEvent;
import org.achartengine.tools.ZoomListener;
import org.joda.time.DateTime;

public class AdvancedGraphFragment extends Fragment implements Syncable {
    public static final String TAG = AdvancedGraphFragment.class.getSimpleName();
    /**
     * Maps each plotted timestamp to its event so a chart tap, which yields only an x value, can
     * be turned back into an event. It is rebuilt in every updateGraph; equal timestamps keep the
     * later event.
     */
    private HashMap<Long, BatterySnapshotEvent> mBatterySnapshotEventHashMap;
    private GraphicalView mGraphView;
    private LinearLayout mGraphLayout;
    private XYMultipleSeriesDataset mMultipleSeriesDataset;
    /**
     * The line series gets every event that passes the ordering check; the charging series gets
     * only the charging ones; the picked series holds at most the one point last tapped.
     */
    private XYSeries mBatteryEventSeries;
    private XYSeries mChargingSeries;
    private XYSeries mPickedSeries;
    private XYMultipleSeriesRenderer mMultipleSeriesRenderer;
    private List<BatterySnapshotEvent> mBatterySnapshotEventList;
    private BatterySnapshotDataSource mSnapshotDataSource;
    /**
     * Length of the loaded window in milliseconds before the current time. It keeps the field
     * default of 0 until onCreateView reads the preference.
     */
    private long mCurrentRange;
    private Button mRangeDialogButton;
    private Button mResetButton;
    /**
     * True from setSyncing(true) until a SyncCompleteMessage, a NoNewDataMessage or the 60 second
     * timeout clears it.
     */
    private boolean mIsSyncing;
    Bus mBus = WearBatteryMeterApplication.getBus();
    private OnEventSelectedListener mEventSelectedListener;
    /**
     * Created in onCreateView on the UI thread; setSyncing posts its timeout here, and the sync
     * handlers drop it with removeCallbacksAndMessages(null).
     */
    private Handler mHandler;

    /**
     * Posts the timeout only when no sync is already flagged, so repeated calls during one sync do
     * not stack timers; the flag is written after the check, so the check sees the earlier value.
     * A call with false while idle still posts a timer, which does nothing unless a later sync has
     * set the flag again.
     */
    public void setSyncing(boolean isSyncing) {
        if (!mIsSyncing) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 60 seconds after the sync started, unless onSyncCompleted or
                    // onNoNewDataToSync removed it, and acts only if the flag is still set.
                    if (mIsSyncing) {
                        // After 60 seconds the fragment may be detached and getActivity() null;
                        // the toast is then skipped, but both flags are still cleared.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "Sync failed! Check if watch is connected! If this is first run retry in a couple of minutes", Toast.LENGTH_LONG).show();
                        }
                        // Clears the application-wide sync flag as well as this fragment's own
                        // flag.
                        WearBatteryMeterApplication.setIsInSync(false);
                        mIsSyncing = false;
                    }
                }
            }, 60 * 1000);
        }
        mIsSyncing = isSyncing;

    }

    /**
     * Creates the map up front so it is never null before the first updateGraph.
     */
    public AdvancedGraphFragment() {
        mBatterySnapshotEventHashMap = new HashMap<Long, BatterySnapshotEvent>();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_graphview, container, false);

        // Must exist before onResume calls setSyncing, and it binds to the thread that runs
        // onCreateView.
        mHandler = new Handler();
        mGraphLayout = (LinearLayout) rootView.findViewById(R.id.graphLayout);
        mRangeDialogButton = (Button) rootView.findViewById(R.id.rangeButton);
        // The stored index defaults to 2. The same index picks the range from TimeUtil and the
        // label from graphRangeStringArray, so the two must stay in the same order.
        int selectedRange = getActivity().getSharedPreferences(Constants.APP_PREFERENCES, Context.MODE_PRIVATE).getInt(Constants.RANGE_PREFERENCE, 2);
        mCurrentRange = TimeUtil.getRangeFromSelection(selectedRange);
        mRangeDialogButton.setText("Range: " + getResources().getStringArray(R.array.graphRangeStringArray)[selectedRange]);
        mRangeDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog reports the new range in milliseconds and the index of the chosen
                // entry.
                RangeSelectorDialogFragment rangeSelectorDialogFragment = new RangeSelectorDialogFragment();
                rangeSelectorDialogFragment.setOnRangeChangedListener(new RangeSelectorDialogFragment.OnRangeChangedListener() {
                    @Override
                    public void onRangeChanged(long newRange, int selection) {
                        Log.d(TAG, "Getting events from: " + newRange);
                        mRangeDialogButton.setText("Range: " + getResources().getStringArray(R.array.graphRangeStringArray)[selection]);
                        // Fetches events from newRange milliseconds before now; a later sync
                        // reloads with the same range.
                        mCurrentRange = newRange;
                        // The reload happens in the dialog callback; updateGraph then posts the
                        // redraw to the UI thread.
                        mBatterySnapshotEventList = mSnapshotDataSource.getAllBaterySnapshotEventsFrom(System.currentTimeMillis() - newRange);
                        updateGraph();
                    }
                });
                rangeSelectorDialogFragment.show(getFragmentManager(), "Range dialog");
            }
        });
        mResetButton = (Button) rootView.findViewById(R.id.resetButton);
        // Reset only rebuilds the chart from the list already loaded, without querying again.
        // Because updateGraph builds new series, renderer and view, this drops any zoom, pan and
        // picked point.
        mResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateGraph();
            }
        });

        // Replaces the list loaded in onAttach, now using the range just read from preferences.
        mBatterySnapshotEventList = mSnapshotDataSource.getAllBaterySnapshotEventsFrom(System.currentTimeMillis() - mCurrentRange);

        updateGraph();
        return rootView;

    }

    /**
     * Must run before onCreateView, which reads from mSnapshotDataSource. A SQLException on open
     * is only logged, and the list keeps whatever value it had.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        mBus.register(this);
        mSnapshotDataSource = new BatterySnapshotDataSource(getActivity());
        try {
            mSnapshotDataSource.open();
            mBatterySnapshotEventList = mSnapshotDataSource.getAllBaterySnapshotEventsFrom(System.currentTimeMillis() - mCurrentRange);
        } catch (SQLException e) {
            Log.e(TAG, "", e);
        }
        //Analytics
        Tracker tracker = WearBatteryMeterApplication.getTracker();
        // Sends one screen view, named after this class, on each attach.
        tracker.setScreenName(TAG);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }


    /**
     * Receives the event behind a tapped chart point.
     */
    public interface OnEventSelectedListener {
        public void onEventSelected(BatterySnapshotEvent event);
    }

    /**
     * Posts a full rebuild to the UI thread. It needs an attached activity, the layout found in
     * onCreateView and a non-null event list. Each call replaces the series, renderers, dataset
     * and view.
     */
    public void updateGraph() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mGraphLayout.removeAllViews();
                mBatteryEventSeries = new XYSeries("Battery level");
                mChargingSeries = new XYValueSeries("Charging");
                mPickedSeries = new XYValueSeries("Picked");
                mBatterySnapshotEventHashMap = new HashMap<Long, BatterySnapshotEvent>();

                Log.d(TAG, "Adding events to series");
                double previousEventTimestamp = 0;
                for (BatterySnapshotEvent e : mBatterySnapshotEventList) {
                    // Keeps only events in non-decreasing timestamp order, measured against the
                    // last kept event. For example, timestamps 10, 30, 20, 40 give 10, 30, 40.
                    if (previousEventTimestamp > e.getTimestamp()) {
                        //Bad data, just skip it
                    } else {
                        // x is the timestamp in milliseconds and y is the battery percentage.
                        mBatteryEventSeries.add(e.getTimestamp(), e.getBatteryState().getPercentage());
                        mBatterySnapshotEventHashMap.put(e.getTimestamp(), e);
                        // Charging events appear twice: on the level line and again as a charging
                        // scatter point.
                        if (e.getBatteryState().isCharging()) {
                            mChargingSeries.add(e.getTimestamp(), e.getBatteryState().getPercentage());
                        }
                        previousEventTimestamp = e.getTimestamp();
                    }
                }

                // Renderers are added in the same order as the series at the dataset step: index 0
                // is level, 1 is charging, 2 is picked.
                XYSeriesRenderer renderer = new XYSeriesRenderer();
                renderer.setLineWidth(8);
                renderer.setColor(Color.argb(255, 33, 177, 201));
                renderer.setDisplayBoundingPoints(true);
                renderer.setChartValuesTextSize(40);
                renderer.setPointStyle(PointStyle.CIRCLE);
                renderer.setFillPoints(true);

                XYSeriesRenderer chargingRenderer = new XYSeriesRenderer();
                chargingRenderer.setColor(Color.argb(255, 201, 33, 64));
                chargingRenderer.setDisplayBoundingPoints(true);
                chargingRenderer.setChartValuesTextSize(40);
                chargingRenderer.setPointStyle(PointStyle.CIRCLE);
                chargingRenderer.setFillPoints(true);

                XYSeriesRenderer pickedRenderer = new XYSeriesRenderer();
                pickedRenderer.setColor(Color.argb(255, 19, 138, 158));
                pickedRenderer.setDisplayBoundingPoints(true);
                pickedRenderer.setChartValuesTextSize(40);
                pickedRenderer.setPointStyle(PointStyle.SQUARE);
                pickedRenderer.setFillPoints(true);
                // The picked point has no legend entry; its annotation shows the tapped time
                // centred in black.
                pickedRenderer.setShowLegendItem(false);
                pickedRenderer.setAnnotationsTextAlign(Paint.Align.CENTER);
                pickedRenderer.setAnnotationsTextSize(40);
                pickedRenderer.setAnnotationsColor(Color.BLACK);


                mMultipleSeriesRenderer = new XYMultipleSeriesRenderer();


                mMultipleSeriesRenderer.addSeriesRenderer(renderer);
                mMultipleSeriesRenderer.addSeriesRenderer(chargingRenderer);
                mMultipleSeriesRenderer.addSeriesRenderer(pickedRenderer);
                mMultipleSeriesRenderer.setPointSize(6);

                // Zero numeric x labels, so the only x labels are the date text labels added
                // below.
                mMultipleSeriesRenderer.setXLabels(0);
                mMultipleSeriesRenderer.setXLabelsColor(Color.BLACK);

                mMultipleSeriesDataset = new XYMultipleSeriesDataset();

                mMultipleSeriesDataset.addSeries(mBatteryEventSeries);
                mMultipleSeriesDataset.addSeries(mChargingSeries);
                mMultipleSeriesDataset.addSeries(mPickedSeries);

                TypedValue backgroundTypedValue = new TypedValue();
                int backgroundColor = Color.WHITE;
                // If windowBackground is a drawable rather than a color, the type check below
                // fails and the background stays white.
                getActivity().getTheme().resolveAttribute(android.R.attr.windowBackground, backgroundTypedValue, true);
                // Use the window background only when it resolves to a plain color
                if (backgroundTypedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT &&
                        backgroundTypedValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                    backgroundColor = backgroundTypedValue.data;
                }
                // Paints the area outside the plot in the window color so the chart blends with
                // the screen.
                mMultipleSeriesRenderer.setMarginsColor(backgroundColor);
                mMultipleSeriesRenderer.setPanEnabled(true, true);
                // The y axis is fixed to the 0 to 100 percent range.
                mMultipleSeriesRenderer.setYAxisMax(100);
                mMultipleSeriesRenderer.setYAxisMin(0.0);
                mMultipleSeriesRenderer.setAxisTitleTextSize(30);
                mMultipleSeriesRenderer.setYLabelsColor(0, Color.BLACK);
                mMultipleSeriesRenderer.setYLabelsAlign(Paint.Align.RIGHT);
                mMultipleSeriesRenderer.setAxesColor(Color.BLACK);
                mMultipleSeriesRenderer.setMargins(new int[]{50, 100, 50, 50});
                mMultipleSeriesRenderer.setGridColor(Color.DKGRAY);

                mMultipleSeriesRenderer.setLabelsColor(Color.BLACK);
                mMultipleSeriesRenderer.setLabelsTextSize(30);
                mMultipleSeriesRenderer.setYLabelsPadding(10.0f);
                mMultipleSeriesRenderer.setShowGrid(true);
                mMultipleSeriesRenderer.setLegendTextSize(30);

                mMultipleSeriesRenderer.setShowGrid(true);

                // Series 1 and 2 (charging and picked) are drawn as scatter and series 0 as a
                // line. These indices must match the dataset order.
                CombinedXYChart.XYCombinedChartDef[] types =
                        new CombinedXYChart.XYCombinedChartDef[]{new CombinedXYChart.XYCombinedChartDef("Scatter", 1, 2), new CombinedXYChart.XYCombinedChartDef("Line", 0)};

                GraphicalView graphView = ChartFactory.getCombinedXYChartView(getActivity(), mMultipleSeriesDataset, mMultipleSeriesRenderer, types);

                mGraphLayout.addView(graphView);
                mGraphView = graphView;

                // After a pan, the date labels are recomputed over the x range now visible.
                mGraphView.addPanListener(new PanListener() {
                    @Override
                    public void panApplied() {
                        // Uses the size of the full list, not the count of events kept after
                        // filtering.
                        if (mBatterySnapshotEventList.size() > 2) {
                            double xEventMin = mMultipleSeriesRenderer.getXAxisMin();
                            double xEventMax = mMultipleSeriesRenderer.getXAxisMax();
                            double edgesDistance = xEventMax - xEventMin;
                            double perEdge = edgesDistance / 3.0;
                            // All old text labels are removed first so labels from earlier ranges
                            // do not pile up.
                            Double[] labelLocations = mMultipleSeriesRenderer.getXTextLabelLocations();
                            for (Double eventLocation : labelLocations) {
                                mMultipleSeriesRenderer.removeXTextLabel(eventLocation);
                            }
                            // The visible span is split into thirds, giving four labels. For
                            // example, a span of 0 to 3 h gets labels at 0, 1 h, 2 h and 3 h.
                            for (double i = xEventMin; i <= xEventMax + perEdge / 2; i += perEdge) {
                                // Timestamps are formatted with Joda-Time in the default time zone
                                // as day, short month name, hours and minutes.
                                mMultipleSeriesRenderer.addXTextLabel(i, new DateTime((long) i).toString("dd/MMM HH:mm"));
                            }
                        }
                    }
                });
                mGraphView.addZoomListener(new ZoomListener() {
                    @Override
                    public void zoomApplied(ZoomEvent e) {
                        // Same relabelling as after a pan, for the range after a zoom.
                        if (mBatterySnapshotEventList.size() > 2) {
                            double xEventMin = mMultipleSeriesRenderer.getXAxisMin();
                            double xEventMax = mMultipleSeriesRenderer.getXAxisMax();
                            double edgesDistance = xEventMax - xEventMin;
                            double perEdge = edgesDistance / 3.0;
                            Double[] labelLocations = mMultipleSeriesRenderer.getXTextLabelLocations();
                            for (Double eventLocation : labelLocations) {
                                mMultipleSeriesRenderer.removeXTextLabel(eventLocation);
                            }
                            // The bound of max plus half a step absorbs floating-point drift, so
                            // the label at the maximum is not lost when repeated additions land
                            // slightly past it.
                            for (double i = xEventMin; i <= xEventMax + perEdge / 2; i += perEdge) {
                                mMultipleSeriesRenderer.addXTextLabel(i, new DateTime((long) i).toString("dd/MMM HH:mm"));
                            }
                        }
                    }

                    @Override
                    public void zoomReset() {
                        if (mBatterySnapshotEventList.size() > 2) {
                            double xEventMin = mMultipleSeriesRenderer.getXAxisMin();
                            double xEventMax = mMultipleSeriesRenderer.getXAxisMax();
                            double edgesDistance = xEventMax - xEventMin;
                            double perEdge = edgesDistance / 3.0;
                            Double[] labelLocations = mMultipleSeriesRenderer.getXTextLabelLocations();
                            for (Double eventLocation : labelLocations) {
                                mMultipleSeriesRenderer.removeXTextLabel(eventLocation);
                            }
                            for (double i = xEventMin; i <= xEventMax + perEdge / 2; i += perEdge) {
                                mMultipleSeriesRenderer.addXTextLabel(i, new DateTime((long) i).toString("dd/MMM HH:mm"));
                            }
                        }
                    }
                }, true, true);
                // The first labels use the first and last events of the list rather than the
                // renderer axis. For example, a first event at t and a last at t+6h give labels at
                // t, t+2h, t+4h and t+6h.
                if (mBatterySnapshotEventList.size() > 2) {
                    double xEventMin = mBatterySnapshotEventList.get(0).getTimestamp();
                    double xEventMax = mBatterySnapshotEventList.get(mBatterySnapshotEventList.size() - 1).getTimestamp();
                    double edgesDistance = xEventMax - xEventMin;
                    double perEdge = edgesDistance / 3.0;
                    Double[] labelLocations = mMultipleSeriesRenderer.getXTextLabelLocations();
                    for (Double eventLocation : labelLocations) {
                        mMultipleSeriesRenderer.removeXTextLabel(eventLocation);
                    }
                    for (double i = xEventMin; i <= xEventMax + perEdge / 2; i += perEdge) {
                        mMultipleSeriesRenderer.addXTextLabel(i, new DateTime((long) i).toString("dd/MMM HH:mm"));
                    }

                    // The limits are ordered as x min, x max, y min, y max; zoom is held to the
                    // recorded span and 0 to 100 percent. With two or fewer events no limits are
                    // set.
                    mMultipleSeriesRenderer.setZoomLimits(new double[]{mBatterySnapshotEventList.get(0).getTimestamp(), mBatterySnapshotEventList.get(mBatterySnapshotEventList.size() - 1).getTimestamp(), 0.0, 100.0});

                    // Panning allows y up to 110, slightly above the axis maximum.
                    mMultipleSeriesRenderer.setPanLimits(new double[]{mBatterySnapshotEventList.get(0).getTimestamp(), mBatterySnapshotEventList.get(mBatterySnapshotEventList.size() - 1).getTimestamp(), 0.0, 110.0});
                }


                mMultipleSeriesRenderer.setClickEnabled(true);
                // A tap counts as hitting a point if it lands within this buffer of pixels around
                // it.
                mMultipleSeriesRenderer.setSelectableBuffer(100);
                mGraphView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Returns the point near the last touch, or null when the tap hit no
                        // point.
                        SeriesSelection seriesSelection = mGraphView.getCurrentSeriesAndPoint();

                        if (seriesSelection != null) {
                            // The x value is cast back to long to key the map. Level, charging and
                            // picked points all share event timestamps, so a tap on any of them
                            // finds the same event.
                            BatterySnapshotEvent event = mBatterySnapshotEventHashMap.get((long) seriesSelection.getXValue());
                            // Clearing first keeps a single highlighted point with one annotation.
                            mPickedSeries.clear();
                            mPickedSeries.add(event.getTimestamp(), event.getBatteryState().getPercentage());
                            mPickedSeries.addAnnotation(new DateTime(event.getTimestamp()).toString("HH:mm"), event.getTimestamp(), event.getBatteryState().getPercentage());
                            // The listener is notified and the chart repainted only when a
                            // listener is set.
                            if (mEventSelectedListener != null) {
                                mEventSelectedListener.onEventSelected(event);
                                mGraphView.repaint();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public AdvancedGraphFragment setOnEventSelectedListener(OnEventSelectedListener listener) {
        mEventSelectedListener = listener;
        return this;
    }

    /**
     * Undoes onAttach: unregisters from the bus and closes the data source.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mBus.unregister(this);
        mSnapshotDataSource.close();
    }

    /**
     * Each resume requests a sync from the other side over the bus, shows a toast and arms the 60
     * second timeout through setSyncing.
     */
    @Override
    public void onResume() {
        super.onResume();
        mBus.post(new RequestSyncMessage());
        Toast.makeText(getActivity(), "Syncing...", Toast.LENGTH_SHORT).show();
        setSyncing(true);
    }

    /**
     * Otto calls subscribers on the thread that posted the message, so the toast is sent to the UI
     * thread and updateGraph posts its own redraw.
     */
    @Subscribe
    public void onSyncCompleted(SyncCompleteMessage message) {

        // Reloads with the current window, so newly synced events inside it appear.
        mBatterySnapshotEventList = mSnapshotDataSource.getAllBaterySnapshotEventsFrom(System.currentTimeMillis() - mCurrentRange);
        mBatterySnapshotEventHashMap = new HashMap<Long, BatterySnapshotEvent>();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), "Sync completed", Toast.LENGTH_LONG).show();
            }
        });
        updateGraph();
        // Clearing the flag and removing the pending timeout of setSyncing keeps it from reporting
        // a failure.
        mIsSyncing = false;
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Ends the sync without reloading; the chart is left as it was.
     */
    @Subscribe
    public void onNoNewDataToSync(NoNewDataMessage message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), "No new data to sync", Toast.LENGTH_LONG).show();
            }
        });
        // Having no new data also ends the sync, so the timeout is removed.
        mIsSyncing = false;
        mHandler.removeCallbacksAndMessages(null);
    }

}
