/* Small replacement for the install referrer client library: binds the store's referrer service, reads it over the binder. */
package com.android.installreferrer.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class InstallReferrerClient {
  public static final String SERVICE_ACTION = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE";
  public static final String STORE_PACKAGE = "com.android.vending";

  public static final class InstallReferrerResponse {
    public static final int OK = 0;
    public static final int SERVICE_UNAVAILABLE = 1;
  }

  public static final class Builder {
    private final Context context;

    private Builder(Context context) {
      this.context = context;
    }

    public InstallReferrerClient build() {
      return new InstallReferrerClient(context);
    }
  }

  public static Builder newBuilder(Context context) {
    return new Builder(context);
  }

  private final Context context;
  private ServiceConnection connection;
  private IBinder service;

  private InstallReferrerClient(Context context) {
    this.context = context;
  }

  public void startConnection(final InstallReferrerStateListener listener) {
    connection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName name, IBinder binder) {
        service = binder;
        listener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK);
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
        service = null;
        listener.onInstallReferrerServiceDisconnected();
      }
    };
    Intent intent = new Intent(SERVICE_ACTION).setPackage(STORE_PACKAGE);
    if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
      listener.onInstallReferrerSetupFinished(InstallReferrerResponse.SERVICE_UNAVAILABLE);
    }
  }

  /**
   * With no bound service this stub fails on a null service, while the library's client throws
   * IllegalStateException when it is not connected.
   */
  public ReferrerDetails getInstallReferrer() throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      service.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
      reply.readException();
      return new ReferrerDetails(reply.readBundle(getClass().getClassLoader()));
    } finally {
      data.recycle();
      reply.recycle();
    }
  }

  public void endConnection() {
    if (connection != null) {
      context.unbindService(connection);
    }
    connection = null;
    service = null;
  }
}
