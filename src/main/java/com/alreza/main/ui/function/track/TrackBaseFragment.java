package com.alreza.main.ui.function.track;

import androidx.fragment.app.Fragment;

/** A part of the track screen ({@link TrackActivity}), told when the day's positions, the day, the date panel or the selected position change. */
public abstract class TrackBaseFragment extends Fragment {

    protected TrackActivity getTrackActivity() {
        return (TrackActivity) getActivity();
    }

    /** Shows the screen's current day again. */
    public void refresh() {
    }

    public void onDateChanged() {
    }

    public void onExpandChanged(boolean doAnim) {
    }

    /** The selection moved from oldIndex to the screen's selected index. */
    public void onSelectedIndexChanged(boolean isMove, int oldIndex) {
    }
}
