/*
 * Stand-in for the GCM client library's GCMBaseIntentService, which no registry serves: it keeps
 * the registration id and turns the GCM service's intents into the app's callbacks.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

  protected GCMBaseIntentService() {
    super("GCMIntentService");
  }

  @Override
  protected final void onHandleIntent(Intent intent) {
    Context context = getApplicationContext();
    if (GCMRegistrar.ACTION_REGISTRATION.equals(intent.getAction())) {
      String registrationId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
      String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
      if (registrationId != null) {
        GCMRegistrar.setRegistrationId(context, registrationId);
        onRegistered(context, registrationId);
      } else if (intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED) != null) {
        String oldRegistrationId = GCMRegistrar.getRegistrationId(context);
        GCMRegistrar.setRegistrationId(context, "");
        onUnregistered(context, oldRegistrationId);
      } else if (error != null) {
        // Every error goes to onError here; the GCM library instead retries SERVICE_NOT_AVAILABLE
        // with backoff when onRecoverableError returns true.
        onError(context, error);
      }
    } else if (GCMRegistrar.ACTION_RECEIVE.equals(intent.getAction())) {
      onMessage(context, intent);
    }
  }

  protected abstract String[] getSenderIds(Context context);

  protected abstract void onRegistered(Context context, String registrationId);

  protected abstract void onUnregistered(Context context, String registrationId);

  protected abstract void onError(Context context, String errorId);

  protected abstract void onMessage(Context context, Intent intent);
}
