/*
 * Saves two boolean flags and a long array on top of the base view state using a Parcel.
 * writeToParcel and the Parcel constructor must handle fields in the same order: super state,
 * flagOne, flagTwo, then longArray. CREATOR rebuilds instances from the parcel.
 */
package com.melsabex.view.widget.progress;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class DownloadProgressBar$SavedState extends View.BaseSavedState
{

    public static final Parcelable.Creator<DownloadProgressBar$SavedState> CREATOR = new Parcelable.Creator() {

        @Override
        public DownloadProgressBar$SavedState createFromParcel(Parcel parcel)
        {
            return new DownloadProgressBar$SavedState(parcel);
        }

        @Override
        public DownloadProgressBar$SavedState[] newArray(int i)
        {
            return new DownloadProgressBar$SavedState[i];
        }

    };
    private boolean flagOne;
    private boolean flagTwo;
    private long longArray[];

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        super.writeToParcel(out, flags);
        // Booleans are stored as ints 1 or 0; reading treats only 1 as true.
        out.writeInt(flagOne ? 1 : 0);
        out.writeInt(flagTwo ? 1 : 0);
        out.writeLongArray(longArray);
    }

    public DownloadProgressBar$SavedState(Parcel in)
    {
        super(in);
        flagOne = in.readInt() == 1;
        flagTwo = in.readInt() == 1;
        // Reads back the array written by writeLongArray, so its length and contents match what
        // was saved.
        longArray = in.createLongArray();
    }
}
