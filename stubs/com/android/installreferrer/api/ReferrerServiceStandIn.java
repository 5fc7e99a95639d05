/* Stand-in for the store's install referrer service: answers the details (ReferrerDetails keys) it was given. */
package com.android.installreferrer.api;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

public class ReferrerServiceStandIn extends Binder {
  private final Bundle details;

  public ReferrerServiceStandIn(Bundle details) {
    this.details = details;
  }

  @Override
  protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
    reply.writeNoException();
    reply.writeBundle(details);
    return true;
  }
}
