/*
 * Inflates the first screen and maps its two buttons to codes 1 and 2 for the host activity. The
 * host must implement OnSelectedButtonListener. The fragment holds no state of its own.
 */
package com.garlerio.apocalypsesurvivaleditor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * First screen. Start (1) opens the camera screen and the web button (2) the garlerio address,
 * both through OnSelectedButtonListener.onStartFragmentSelected.
 */
public class StartFragment extends Fragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_start, container, false);
        v.findViewById(R.id.buttonStart).setOnClickListener(this);
        v.findViewById(R.id.buttonWeb).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View view) {
        // Cast on each click; a host without OnSelectedButtonListener makes this throw
        // ClassCastException.
        OnSelectedButtonListener onSelectedButtonListener = (OnSelectedButtonListener) getActivity();
        // Any other view id passes through with no call.
        switch (view.getId()) {
            case R.id.buttonStart:
                onSelectedButtonListener.onStartFragmentSelected(1);
                break;
            case R.id.buttonWeb:
                onSelectedButtonListener.onStartFragmentSelected(2);
                break;
        }
    }
}
