package com.evrinor.wearbatterymeter.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrinor.wearbatterymeter.R;

/**
 * Shows the app's name and what it does; MainActivity hides the action bar for it.
 */
public class AboutFragment extends Fragment {

    /**
     * Fragments need a public no-argument constructor so the system can recreate them after a
     * configuration change or process death.
     */
    public AboutFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself; attaching here would add it twice.
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onDestroyView() {
        // Back pops this screen: the graph comes back with the action bar and its menu.
        getActivity().getActionBar().show();
        super.onDestroyView();
    }
}
