/*
 * Five callbacks, each taking a button index; MainActivity implements them and switches on that
 * index.
 */
package com.garlerio.apocalypsesurvivaleditor;

public interface OnSelectedButtonListener {

    void onStartFragmentSelected(int buttonIndex);
    void onCameraFragment(int buttonIndex);
    void onGameFragment(int buttonIndex);
    void onEndClickButton(int buttonIndex);
    void onDialogSelected(int buttonIndex);


}
