/*
 * First-run screen offering the simple or the advanced display. Each button stores its mode as 0
 * or 1, the same numbers MainActivity reads. In one transaction it then replaces this fragment
 * with the matching graph fragments and shows the action bar that MainActivity hid for setup.
 */
package com.evrinor.wearbatterymeter.ui;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evrinor.wearbatterymeter.Constants;
import com.evrinor.wearbatterymeter.R;

public class SetupFragment extends Fragment {
    Button simpleButton;
    Button advancedButton;

    public SetupFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setup, container, false);
        simpleButton = (Button) rootView.findViewById(R.id.simpleMode);
        advancedButton = (Button) rootView.findViewById(R.id.advancedButton);
        advancedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MainActivity hands its selection listener to the advanced graph when it attaches.
                storeMode(1);
                // The advanced layout uses separate graph and details containers, while simple
                // mode uses the full container, mirroring MainActivity's own mode setup. This
                // fragment is found by the tag MainActivity gave it when adding it.
                getActivity().getFragmentManager().beginTransaction()
                        .remove(getFragmentManager().findFragmentByTag(Constants.SETUP_FRAGMENT_TAG))
                        .add(R.id.graphContainer, new AdvancedGraphFragment(), Constants.ADVANCE_GRAPH_FRAGMENT_TAG)
                        .add(R.id.detailsContainer, new DetailsFragment(), Constants.DETAILS_GRAPH_FRAGMENT_TAG).commit();
                getActivity().getActionBar().show();
            }
        });
        simpleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storeMode(0);
                getActivity().getFragmentManager().beginTransaction()
                        .remove(getFragmentManager().findFragmentByTag(Constants.SETUP_FRAGMENT_TAG))
                        .add(R.id.fullContainer, new SimpleGraphFragment(), Constants.SIMPLE_GRAPH_FRAGMENT_TAG).commit();
                getActivity().getActionBar().show();
            }
        });
        return rootView;
    }

    /**
     * commit() writes synchronously, so MainActivity sees the new mode the next time it reads the
     * preference, such as on the next menu action.
     */
    private void storeMode(int mode) {
        getActivity().getSharedPreferences(Constants.APP_PREFERENCES, Context.MODE_PRIVATE).edit().putInt(Constants.MODE_PREFERENCE, mode).commit();
    }
}
