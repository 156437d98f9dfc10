package com.valvira.panqq;

import android.os.Bundle;

/** Holder of a Bundle read back from a Parcel by BundleParcelCreator. */
public class BundleWrapper {
	private Bundle bundle;

	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}
}
