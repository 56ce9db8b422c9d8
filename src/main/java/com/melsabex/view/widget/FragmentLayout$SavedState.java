/*
 * Carries a fragment tag through view state save and restore by appending it to the base saved
 * state in a Parcel. CREATOR rebuilds instances through the private Parcel constructor, which
 * reads fields in the same order writeToParcel wrote them.
 */
package com.melsabex.view.widget;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class FragmentLayout$SavedState extends View.BaseSavedState
{

    public static final Parcelable.Creator<FragmentLayout$SavedState> CREATOR = new Parcelable.Creator() {

        @Override
        public FragmentLayout$SavedState createFromParcel(Parcel in)
        {
            return new FragmentLayout$SavedState(in);
        }

        @Override
        public FragmentLayout$SavedState[] newArray(int size)
        {
            return new FragmentLayout$SavedState[size];
        }

    };
    String curFragmentTag;

    @Override
    public String toString()
    {
        // Includes the identity hash in hex so separate instances can be told apart in logs.
        return (new StringBuilder("FragmentLayout.SavedState{")).append(Integer.toHexString(System.identityHashCode(this))).append(" curFragmentTag=").append(curFragmentTag).append("}").toString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        super.writeToParcel(out, flags);
        // Must stay after the super call and match the read order in the Parcel constructor.
        out.writeString(curFragmentTag);
    }

    private FragmentLayout$SavedState(Parcel in)
    {
        super(in);
        curFragmentTag = in.readString();
    }
}
