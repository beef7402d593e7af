package com.cyrerel.shequ;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
