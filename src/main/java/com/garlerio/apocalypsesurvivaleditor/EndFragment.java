/*
 * Builds the result screen. It loads the image file at GameFragment.BASE_PATH into the view once,
 * when the view is created, and turns each of its five buttons into a fixed code for the host
 * activity. The host must implement OnSelectedButtonListener. The fragment keeps no state, so what
 * each code does is decided by the activity alone.
 */
package com.garlerio.apocalypsesurvivaleditor;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Shows the result that the game saved at GameFragment.BASE_PATH. Its buttons report through
 * OnSelectedButtonListener.onEndClickButton: 0 back, 1 Instagram, 2 VK, 3 save a copy, 4 share.
 */
public class EndFragment extends Fragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_end, container, false);
        ImageView imageViewResult = (ImageView) v.findViewById(R.id.imageViewResult);
        // A bare path parsed as a Uri has no scheme, so ImageView.setImageURI falls through to
        // loading it as a file path. The view shows whatever was last written there, read at this
        // moment only.
        imageViewResult.setImageURI(Uri.parse(GameFragment.BASE_PATH));
        v.findViewById(R.id.buttonBack).setOnClickListener(this);
        v.findViewById(R.id.buttonInstagram).setOnClickListener(this);
        v.findViewById(R.id.buttonVK).setOnClickListener(this);
        v.findViewById(R.id.buttonSave).setOnClickListener(this);
        v.findViewById(R.id.buttonShare).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View view) {
        // The cast is redone on every click and throws ClassCastException if the host activity
        // does not implement OnSelectedButtonListener.
        OnSelectedButtonListener onSelectedButtonListener = (OnSelectedButtonListener) getActivity();
        // Only these five ids are registered on this fragment; any other id falls through without
        // a call.
        switch (view.getId()) {
            case R.id.buttonBack:
                onSelectedButtonListener.onEndClickButton(0);
                break;
            case R.id.buttonInstagram:
                onSelectedButtonListener.onEndClickButton(1);
                break;
            case R.id.buttonVK:
                onSelectedButtonListener.onEndClickButton(2);
                break;
            case R.id.buttonSave:
                onSelectedButtonListener.onEndClickButton(3);
                break;
            case R.id.buttonShare:
                onSelectedButtonListener.onEndClickButton(4);
                break;
        }
    }
}
