package com.kj2100.xhkjkt.view;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Parcelable creator that rebuilds PasswordEditText.SavedState from a parcel and allocates
 * arrays of it, as the Parcelable framework requires when state is restored.
 */
final class SavedStateCreator implements Parcelable.Creator<PasswordEditText.SavedState> {

    @Override
    public PasswordEditText.SavedState createFromParcel(Parcel source) {
        return new PasswordEditText.SavedState(source);
    }

    @Override
    public PasswordEditText.SavedState[] newArray(int size) {
        return new PasswordEditText.SavedState[size];
    }
}
