package com.evrinor.wearbatterymeter.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evrinor.wearbatterymeter.R;

/**
 * First-run screen letting the user pick simple or advanced mode.
 */
public class SetupFragment extends Fragment {
    Button okButton;
    Button advancedButton;

    public SetupFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setup, container, false);
        okButton = (Button) rootView.findViewById(R.id.simpleMode);
        advancedButton = (Button) rootView.findViewById(R.id.advancedButton);
        advancedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MainActivity hands its selection listener to the advanced graph when it attaches.
                storeMode(1);
                getActivity().getFragmentManager().beginTransaction()
                        .remove(getFragmentManager().findFragmentByTag("SetupFragment"))
                        .add(R.id.graphContainer, new AdvancedGraphFragment(), "AdvancedGraph")
                        .add(R.id.detailsContainer, new DetailsFragment(), "DetailsFragment").commit();
                // The activity hid the action bar for setup, so it is shown again once a mode is
                // chosen.
                getActivity().getActionBar().show();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storeMode(0);
                getActivity().getFragmentManager().beginTransaction()
                        .remove(getFragmentManager().findFragmentByTag("SetupFragment"))
                        .add(R.id.fullContainer, new SimpleGraphFragment(), "SimpleGraph").commit();
                getActivity().getActionBar().show();
            }
        });
        return rootView;
    }

    private void storeMode(int mode) {
        getActivity().getSharedPreferences("AppPreferences", 0).edit().putInt("Mode", mode).commit();
    }
}
