package com.privaza.ld.pink.m;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
