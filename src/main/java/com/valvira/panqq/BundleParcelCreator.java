/*
 * Rebuilds BundleWrapper objects from a Parcel by reading one Bundle into a new wrapper. The
 * untyped Creator methods delegate to the typed helpers fromParcel and newArrayOf.
 */
package com.valvira.panqq;

import android.os.Parcel;
import android.os.Parcelable;

final class BundleParcelCreator implements Parcelable.Creator {
    public BundleWrapper fromParcel(Parcel parcel) {
        BundleWrapper bundleWrapper = new BundleWrapper();
        bundleWrapper.setBundle(parcel.readBundle());
        return bundleWrapper;
    }

    public BundleWrapper[] newArrayOf(int i) {
        return new BundleWrapper[i];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return fromParcel(parcel);
    }

    @Override
    public Object[] newArray(int i) {
        return newArrayOf(i);
    }
}
