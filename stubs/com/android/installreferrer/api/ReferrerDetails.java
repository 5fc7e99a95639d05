/* Part of the small replacement for the install referrer client library: the store's answer. */
package com.android.installreferrer.api;

import android.os.Bundle;

public class ReferrerDetails {
  public static final String INSTALL_REFERRER = "install_referrer";
  public static final String INSTALL_VERSION = "install_version";
  public static final String GOOGLE_PLAY_INSTANT = "google_play_instant";
  public static final String INSTALL_BEGIN_SECONDS = "install_begin_timestamp_seconds";
  public static final String INSTALL_BEGIN_SERVER_SECONDS = "install_begin_timestamp_server_seconds";
  public static final String REFERRER_CLICK_SECONDS = "referrer_click_timestamp_seconds";
  public static final String REFERRER_CLICK_SERVER_SECONDS = "referrer_click_timestamp_server_seconds";

  private final Bundle details;

  public ReferrerDetails(Bundle details) {
    this.details = details;
  }

  public String getInstallReferrer() {
    return details.getString(INSTALL_REFERRER);
  }

  public String getInstallVersion() {
    return details.getString(INSTALL_VERSION);
  }

  public boolean getGooglePlayInstantParam() {
    return details.getBoolean(GOOGLE_PLAY_INSTANT);
  }

  public long getInstallBeginTimestampSeconds() {
    return details.getLong(INSTALL_BEGIN_SECONDS);
  }

  public long getInstallBeginTimestampServerSeconds() {
    return details.getLong(INSTALL_BEGIN_SERVER_SECONDS);
  }

  public long getReferrerClickTimestampSeconds() {
    return details.getLong(REFERRER_CLICK_SECONDS);
  }

  public long getReferrerClickTimestampServerSeconds() {
    return details.getLong(REFERRER_CLICK_SERVER_SECONDS);
  }
}
