/*
 * Stand-in for the GCM client library's GCMRegistrar and for the GCM service behind it, which no
 * registry serves. register and unregister play the service: they answer at once with the
 * REGISTRATION broadcast that the service would send.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {
  static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
  static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
  static final String EXTRA_REGISTRATION_ID = "registration_id";
  static final String EXTRA_UNREGISTERED = "unregistered";
  static final String EXTRA_ERROR = "error";
  private static final String PREFERENCES = "com.google.android.gcm";
  private static final String PROPERTY_REG_ID = "regId";

  private GCMRegistrar() {
  }

  public static void checkDevice(Context context) {
    // Only the API level is checked; the library also throws when the Google Services Framework
    // package is not installed.
    if (Build.VERSION.SDK_INT < 8) {
      throw new UnsupportedOperationException("Device must be at least API Level 8");
    }
  }

  public static void checkManifest(Context context) {
    // Only a receiver for REGISTRATION is looked for; the library also checks the C2D_MESSAGE
    // permission and receivers for RECEIVE.
    if (context.getPackageManager().queryBroadcastReceivers(registrationIntent(context), 0).isEmpty()) {
      throw new IllegalStateException("No receiver allowed to receive " + ACTION_REGISTRATION);
    }
  }

  public static boolean isRegistered(Context context) {
    return getRegistrationId(context).length() > 0;
  }

  public static String getRegistrationId(Context context) {
    return getPreferences(context).getString(PROPERTY_REG_ID, "");
  }

  public static void register(Context context, String... senderIds) {
    Intent intent = registrationIntent(context);
    boolean validSenders = senderIds != null && senderIds.length > 0;
    for (int i = 0; validSenders && i < senderIds.length; i++) {
      validSenders = senderIds[i] != null && senderIds[i].length() > 0;
    }
    if (validSenders) {
      intent.putExtra(EXTRA_REGISTRATION_ID, "gcm-" + UUID.randomUUID());
    } else {
      intent.putExtra(EXTRA_ERROR, "INVALID_SENDER");
    }
    context.sendBroadcast(intent);
  }

  public static void unregister(Context context) {
    Intent intent = registrationIntent(context);
    intent.putExtra(EXTRA_UNREGISTERED, context.getPackageName());
    context.sendBroadcast(intent);
  }

  static void setRegistrationId(Context context, String registrationId) {
    getPreferences(context).edit().putString(PROPERTY_REG_ID, registrationId).commit();
  }

  private static Intent registrationIntent(Context context) {
    Intent intent = new Intent(ACTION_REGISTRATION);
    intent.setPackage(context.getPackageName());
    intent.addCategory(context.getPackageName());
    return intent;
  }

  private static SharedPreferences getPreferences(Context context) {
    return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
  }
}
