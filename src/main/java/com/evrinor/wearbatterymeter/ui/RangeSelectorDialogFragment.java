/*
 * Dialog that lets the user pick a graph time range from a fixed list of labels. The stored
 * selection index, default 2, sets the picker's starting position. Each change converts the index
 * to a range with TimeUtil. The positive button saves the index and reports both the range and the
 * index to the listener set through the chaining setter.
 */
package com.evrinor.wearbatterymeter.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.NumberPicker;

import com.evrinor.wearbatterymeter.Constants;
import com.evrinor.wearbatterymeter.R;
import com.evrinor.wearbatterymeter.util.TimeUtil;

public class RangeSelectorDialogFragment  extends DialogFragment{

    public static final String TAG = RangeSelectorDialogFragment.class.getSimpleName();

    NumberPicker mGraphRangePicker;
    OnRangeChangedListener mListener;
    SharedPreferences mSharedPreferences;
    /**
     * Index into graphRangeStringArray. It is always assigned together with mRangeValue, which
     * holds its TimeUtil conversion.
     */
    private int selectedValue;
    private long mRangeValue;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(R.string.range_dialog_title);

        mSharedPreferences = getActivity().getSharedPreferences(Constants.APP_PREFERENCES, Context.MODE_PRIVATE);
        selectedValue = mSharedPreferences.getInt(Constants.RANGE_PREFERENCE, 2);
        mRangeValue = TimeUtil.getRangeFromSelection(selectedValue);
        mGraphRangePicker = new NumberPicker(getActivity());
        mGraphRangePicker.setWrapSelectorWheel(false);
        // Picker values are array indices from 0 to length minus 1, and the array's strings are
        // shown in place of the numbers. A stored index therefore maps directly to a label.
        mGraphRangePicker.setMinValue(0);
        mGraphRangePicker.setMaxValue(getResources().getStringArray(
                R.array.graphRangeStringArray).length - 1);
        mGraphRangePicker.setDisplayedValues(getResources().getStringArray(R.array.graphRangeStringArray));
        mGraphRangePicker.setValue(selectedValue);


        mGraphRangePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Log.d(TAG, "New range val: " + newVal);
                selectedValue = newVal;
                mRangeValue = TimeUtil.getRangeFromSelection(selectedValue);

            }
        });
        //This is needed because by default NumberPicker show "keypad" when it gets focus
        mGraphRangePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        alertDialogBuilder.setView(mGraphRangePicker);
        alertDialogBuilder.setPositiveButton(R.string.range_dialog_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Without a listener the click saves nothing and the dialog just closes. The
                // stored range changes only when a listener is set.
                if(mListener != null){
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putInt(Constants.RANGE_PREFERENCE, selectedValue);
                    editor.commit();
                    mListener.onRangeChanged(mRangeValue, selectedValue);

                }

            }
        });
        alertDialogBuilder.setNegativeButton(R.string.range_dialog_negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling leaves both the stored preference and the listener untouched.
                dialog.dismiss();
            }
        });
        return alertDialogBuilder.create();
    }

    /**
     * Returns this, so creating the dialog and setting its listener can be chained.
     */
    public RangeSelectorDialogFragment setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.mListener = listener;
        return this;
    }

    /**
     * Receives the range computed by TimeUtil and the picker index it came from.
     */
    public interface OnRangeChangedListener{
        void onRangeChanged(long rangeValue, int selection);
    }



}
