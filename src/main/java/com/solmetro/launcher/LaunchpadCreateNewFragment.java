package com.solmetro.launcher;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solmetro.launcher.sections.LauncherController;
import com.solmetro.launcher.util.UiUtils;
import com.solmetro.launcher.view.AppsAdapter;

/**
 * Display all apps in the "Create New" section in a list.
 */
public class LaunchpadCreateNewFragment extends Fragment {
    /**
     * Phones always get a vertical list; only tablets switch direction with orientation.
     */
    private RecyclerView.LayoutManager createLayoutManager() {
        final boolean isTablet = UiUtils.isTablet(getContext());
        if (isTablet) {
            // in portrait mode, display elements in columns, in landscape mode: in rows
            int orientation = !UiUtils.isPortrait(getContext())
                    ? LinearLayoutManager.VERTICAL
                    : LinearLayoutManager.HORIZONTAL;
            return new LinearLayoutManager(getContext(), orientation, false);
        } else {
            // The default LinearLayoutManager is vertical.
            return new LinearLayoutManager(getContext());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.launchpad_createnew_fragment, container, false);
        final RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.create_new_recycler_view);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);
        // Orientation is read only when the view is created, so a rotation takes effect only when
        // the view is recreated.
        recyclerView.setLayoutManager(createLayoutManager());

        // A new adapter is built for each view over the shared section store from
        // LauncherController.
        AppsAdapter adapter = new AppsAdapter(getActivity(), LauncherController.getInstance().getSectionStore());
        recyclerView.setAdapter(adapter);
        return rootView;
    }
}
