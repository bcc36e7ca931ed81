package com.garlerio.apocalypsesurvivaleditor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shown over the game in R.id.dialogLayout when a locked item is tapped. It asks whether to watch
 * a video to unlock it: No reports 1 and Yes 2 through OnSelectedButtonListener.onDialogSelected.
 */
public class DialogFragment extends Fragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dialog, container, false);
        v.findViewById(R.id.buttonNo).setOnClickListener(this);
        v.findViewById(R.id.buttonYes).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View view) {
        OnSelectedButtonListener onSelectedButtonListener = (OnSelectedButtonListener) getActivity();
        switch (view.getId()) {
            case R.id.buttonNo:
                onSelectedButtonListener.onDialogSelected(1);
                break;
            case R.id.buttonYes:
                onSelectedButtonListener.onDialogSelected(2);
                break;
        }
    }
}
