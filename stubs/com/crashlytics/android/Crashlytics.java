package com.crashlytics.android;

/** Stand-in for the Crashlytics kit that the app hands to Fabric; it reports nothing. */
public class Crashlytics {
}
