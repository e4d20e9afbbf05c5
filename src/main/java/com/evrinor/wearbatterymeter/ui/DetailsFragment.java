/*
 * Shows the details of one battery snapshot chosen on the advanced graph. onCreateView inflates
 * the layout, keeps the five text views and hides them all, so the pane starts empty on a white
 * background. showBatteryEvent later fills the views and reveals them. It writes through the view
 * fields, so it only works after onCreateView has run. The activity finds this fragment by tag and
 * calls it when a graph event is selected.
 */
package com.evrinor.wearbatterymeter.ui;

import android.app.Fragment;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrinor.wearbatterymeter.R;
import com.evrinor.wearbatterymeter.common.battery.BatterySnapshotEvent;
import com.evrinor.wearbatterymeter.common.battery.BatteryState;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 *
 * Fragment which shows detail view of selected tapped event in the {@link com.evrinor.wearbatterymeter.ui.AdvancedGraphFragment}
 *
 */
public class DetailsFragment extends Fragment{
    public static final String TAG = DetailsFragment.class.getSimpleName();




    TextView mTimeView;
    TextView mPercentageView;
    TextView mTemperatureView;
    TextView mChargingView;
    TextView mChargingTypeView;


    public DetailsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "Creating: " + this.hashCode());
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_event_details, container, false);
        mTimeView = (TextView) rootView.findViewById(R.id.details_timeTextView);
        mPercentageView = (TextView) rootView.findViewById(R.id.details_percentageTextView);
        mTemperatureView = (TextView) rootView.findViewById(R.id.details_temperatureTextView);
        mChargingView = (TextView) rootView.findViewById(R.id.details_chargingTextView);
        mChargingTypeView = (TextView) rootView.findViewById(R.id.details_chargingTypeTextView);

        mTimeView.setVisibility(View.GONE);
        mPercentageView.setVisibility(View.GONE);
        mTemperatureView.setVisibility(View.GONE);
        mChargingView.setVisibility(View.GONE);
        mChargingTypeView.setVisibility(View.GONE);
        rootView.setBackgroundColor(Color.WHITE);
        return rootView;
    }

    public void showBatteryEvent(BatterySnapshotEvent event) {
        Log.d(TAG, "Showing battery event on fragment " + this.hashCode());
        Log.d(TAG, "For event: " + event.getTimestamp());
        Log.d(TAG, "For percentage: " + event.getBatteryState().getPercentage());
        mTimeView.setVisibility(View.VISIBLE);
        mPercentageView.setVisibility(View.VISIBLE);
        mTemperatureView.setVisibility(View.VISIBLE);
        mChargingView.setVisibility(View.VISIBLE);
        mChargingTypeView.setVisibility(View.VISIBLE);

        Resources resources = getResources();

        BatteryState batteryState = event.getBatteryState();
        // The timestamp goes through Joda DateTime, is converted to a local date-time in the
        // default zone and is formatted as day, abbreviated month, year, then 24-hour time.
        // Locale.US keeps the month name in English whatever the device language is.
        mTimeView.setText(String.format(resources.getString(R.string.details_time_label),
                new DateTime(event.getTimestamp()).toLocalDateTime().
                        toString(DateTimeFormat.forPattern("dd. MMM yyyy    HH:mm").withLocale(Locale.US))
        )
        );
        mPercentageView.setText(String.format(resources.getString(R.string.details_percentage_label), event.getBatteryState().getPercentage()));
        // Dividing by the double 10d keeps the fraction, so a stored temperature of 253 is shown
        // as "25.3 C".
        mTemperatureView.setText(String.format(resources.getString(R.string.details_temperature_label), event.getBatteryState().getTemperature()/10d + " C"));
        mChargingView.setText(String.format(resources.getString(R.string.details_charging_label), event.getBatteryState().isCharging()));
        // Only the first matching source is used, checked in the order AC, USB, wireless. If none
        // is set, the string stays empty and the charging-type line is hidden below.
        String charginType = "";
        if (batteryState.isAc()) {
            charginType += "AC";
        } else if (batteryState.isUsb()) {
            charginType += "USB";
        } else if (batteryState.isWireless()) {
            charginType += "Wireless";
        }
        if (charginType.equals("")) {
            mChargingTypeView.setVisibility(View.GONE);
        } else {
            mChargingTypeView.setVisibility(View.VISIBLE);
        }

        // The charging line was made visible above. It is hidden again only when the device is
        // neither plugged in nor charging, so a plugged-in device that is not charging still shows
        // the line with false.
        if (!batteryState.isPluggedIn() && !batteryState.isCharging()) {
            mChargingView.setVisibility(View.GONE);
        } else {
            mChargingView.setVisibility(View.VISIBLE);
        }
        // The text is set after the visibility choice and regardless of it, so a hidden line still
        // receives the label formatted with an empty type.
        mChargingTypeView.setText(String.format(resources.getString(R.string.details_chargingType_label), charginType));
    }
}
