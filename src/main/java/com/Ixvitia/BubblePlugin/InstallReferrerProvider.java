/*
 * Fetches install referrer details from the Play install referrer service and passes them to Unity
 * as JSON through BubblePluginBridge. GetInstallReferrerData builds a client on the Unity
 * activity's application context and starts an asynchronous connection. On an OK setup, the
 * listener hands the client to OnInstallReferrerResponseOk, which reads the details, serializes
 * them with Gson, reports them and ends the connection. Other setup codes and a RemoteException
 * each send error JSON through the same error callback, while a service disconnect sends a
 * separate connection-closed callback.
 */
package com.Ixvitia.BubblePlugin;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

public class InstallReferrerProvider
{
    public void GetInstallReferrerData()
    {
        Log.d("Unity", "InstallReferrerProvider: GetInstallReferrerData");
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        Log.d("Unity", "InstallReferrerProvider: InstallReferrerClient.newBuilder.build");
        // Declared final so the anonymous listener below can capture it, both to read the referrer
        // details and to end the connection.
        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
        Log.d("Unity", "InstallReferrerProvider: referrerClient.startConnection");
        // startConnection returns at once and the outcome arrives later on this listener, so this
        // method itself reports nothing to Unity.
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                Log.d("Unity", "InstallReferrerProvider: GetInstallReferrerData: onInstallReferrerSetupFinished: responseCode: " + responseCode);
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established.
                        OnInstallReferrerResponseOk(referrerClient);
                        break;
                    // Every response code other than OK lands here and is passed through unchanged
                    // in the JSON.
                    default:
                        String errorMessage = "InstallReferrerProvider: GetInstallReferrerData: onInstallReferrerSetupFinished: Bad response";
                        Log.d("Unity", errorMessage);
                        // The local class only gives Gson a shape, and its field names become the
                        // JSON keys. For example, a responseCode of 2 produces
                        // {"ErrorMessage":"...","ResponseCode":2}.
                        class InstallReferrerSetupFinishedError
                        {
                            String ErrorMessage = errorMessage;
                            int ResponseCode = responseCode;
                        }
                        Log.d("Unity", "InstallReferrerProvider: GetInstallReferrerData: onInstallReferrerSetupFinished: toJson");
                        Gson gson = new Gson();
                        InstallReferrerSetupFinishedError obj = new InstallReferrerSetupFinishedError();
                        String json = gson.toJson(FieldsOf(obj));
                        Log.d("Unity", "InstallReferrerProvider: GetInstallReferrerData: onInstallReferrerSetupFinished: Callback to Unity");
                        BubblePluginBridge.InstallReferrer_OnInstallReferrerDataError(json);
                        Log.d("Unity", "InstallReferrerProvider: OnInstallReferrerResponseOk: endConnection");
                        // Closes the connection once the error has been reported, since no details
                        // will be read.
                        referrerClient.endConnection();
                        break;
                }
            }
    
            @Override
            public void onInstallReferrerServiceDisconnected() {
                Log.d("Unity", "InstallReferrerProvider: onInstallReferrerServiceDisconnected");
                // Only informs Unity; no reconnect is attempted here.
                BubblePluginBridge.InstallReferrer_OnInstallReferrerDataConnectionClosed();
            }
        });
    }
    /**
     * Reached only from the OK branch, so the client is connected when getInstallReferrer is
     * called.
     */
    private void OnInstallReferrerResponseOk(InstallReferrerClient referrerClient)
    {
        Log.d("Unity", "InstallReferrerProvider: OnInstallReferrerResponseOk");
        try {
            Log.d("Unity", "InstallReferrerProvider: OnInstallReferrerResponseOk: getInstallReferrer");
            final ReferrerDetails response = referrerClient.getInstallReferrer();
            // The field initializers run when the object is built below and read from the response
            // at that point. Gson uses these field names as JSON keys, so renaming a field changes
            // what Unity receives.
            class InstallReferrerData {
                String Referrer = response.getInstallReferrer();
                String InstallVersion = response.getInstallVersion();
                boolean GooglePlayInstantParam = response.getGooglePlayInstantParam();
                long InstallBeginTimestampSeconds = response.getInstallBeginTimestampSeconds();
                long InstallBeginTimestampServerSeconds = response.getInstallBeginTimestampServerSeconds();
                long ReferrerClickTimestampSeconds = response.getReferrerClickTimestampSeconds();
                long ReferrerClickTimestampServerSeconds = response.getReferrerClickTimestampServerSeconds();
            }
            Log.d("Unity", "InstallReferrerProvider: OnInstallReferrerResponseOk: response.getInstallReferrer(): " + response.getInstallReferrer());
            Log.d("Unity", "InstallReferrerProvider: OnInstallReferrerResponseOk: toJson");
            Gson gson = new Gson();
            InstallReferrerData obj = new InstallReferrerData();
            String json = gson.toJson(FieldsOf(obj));
            Log.d("Unity", "InstallReferrerProvider: OnInstallReferrerResponseOk: json: " + json);
            Log.d("Unity", "InstallReferrerProvider: OnInstallReferrerResponseOk: Callback to Unity");
            BubblePluginBridge.InstallReferrer_OnInstallReferrerDataRetrieved(json);
            Log.d("Unity", "InstallReferrerProvider: OnInstallReferrerResponseOk: endConnection");
            // Runs only after the Unity callback has returned.
            referrerClient.endConnection();
        } catch (final RemoteException e) {
            Log.d("Unity", "InstallReferrerProvider: OnInstallReferrerResponseOk: RemoteException");
            String errorMessage = "RemoteException in InstallReferrerProvider: OnInstallReferrerResponseOk";
            // The exception object is a field, so Gson's reflective serialization includes it
            // alongside the message.
            class InstallReferrerRemoteError
            {
                String ErrorMessage = errorMessage;
                RemoteException RemoteException = e;
            }
            // String.valueOf turns a null message into the text "null" before logging.
            Log.e("Unity", String.valueOf(e.getMessage()));
            Gson gson = new Gson();
            InstallReferrerRemoteError obj = new InstallReferrerRemoteError();
            String json = gson.toJson(FieldsOf(obj));
            BubblePluginBridge.InstallReferrer_OnInstallReferrerDataError(json);
            referrerClient.endConnection();
        }
    }
    // Gson writes a local class as null, so its own declared fields go to Gson as a map.
    private static Map<String, Object> FieldsOf(Object obj)
    {
        Map<String, Object> fields = new LinkedHashMap<>();
        try {
            for (Field field : obj.getClass().getDeclaredFields()) {
                if (!field.isSynthetic()) {
                    fields.put(field.getName(), field.get(obj));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return fields;
    }
}
