/*
 * Makes the GCM library start CustomPushIntentService by returning that class's name from the hook
 * GCMBroadcastReceiver uses to choose its service.
 */
package common.push.v3.receiver;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

import common.push.v3.service.CustomPushIntentService;

/**
 * GCMからのプッシュを受け取り、CustomPushIntentServiceに処理を渡す.
 *
 * @see com.google.android.gcm.GCMBroadcastReceiver
 * @see CustomPushIntentService
 */
public class CustomPushBroadcastReceiver extends GCMBroadcastReceiver {

  @Override
  protected String getGCMIntentServiceClassName(Context context) {
    return CustomPushIntentService.class.getCanonicalName();
  }
}
