/*
 * Rebuilds AppMettle objects from a parcel through their Parcel constructor, and creates AppMettle
 * arrays of a given size for Parcelable.
 */
package com.drarivik.mguard.smarttv;

import android.os.Parcel;
import android.os.Parcelable;

final class AppMettleCreator implements Parcelable.Creator <AppMettle> 
{
	public final AppMettle createFromParcel(Parcel in) {
		return new AppMettle(in);
	}

	@Override
	public final AppMettle[] newArray(int size) {
		return new AppMettle[size];
	}
}
