/*
 * Receives GCM callbacks and turns them into app behaviour. onMessage reads a display type from
 * the payload: 1 to 15 are ad messages treated as bit flags, and anything else except -1 is an app
 * message. An app message is broadcast to the app when a receiver exists; otherwise it is shown
 * through PushUtil according to the stored push style. The registration callbacks pass the new id
 * to PushApiIntentService or broadcast the result. getSenderIds depends on PushApiIntentService
 * having saved the sender id first.
 */
package common.push.v3.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.google.android.gcm.GCMBaseIntentService;

import common.push.PushNotification;
import common.push.v3.Consts;
import common.push.v3.util.AdPushUtil;
import common.push.v3.util.PushUtil;

import java.util.List;

/**
 * GCMからプッシュメッセージを受け取る.
 *
 * @see common.push.v3.receiver.CustomPushBroadcastReceiver
 */
public class CustomPushIntentService extends GCMBaseIntentService {
  private static final String TAG = CustomPushIntentService.class.getSimpleName();

  @Override
  protected void onMessage(Context context, Intent intent) {
    int displayType = PushUtil.getDisplayType(intent.getExtras());
    // サポートしていないタイプは処理しない
    if (displayType == -1) {
      return;
    }

    // 1〜15 は広告メッセージ、それ以外はアプリのメッセージとして扱う
    if ( displayType > 0 && displayType < 16 ) {
      handleAdMessage(context, intent.getExtras());
    } else {
      handleAppMessage(context, intent.getExtras());
    }
  }

  protected void handleAdMessage(Context context, Bundle extras) {
    int displayType = PushUtil.getDisplayType(extras);
    // 1: 通知, 2: ダイアログ, 4: メインアクティビティ
    if ((displayType & 1) > 0) {
      AdPushUtil.showNotification(context, extras);
    }
    if ((displayType & 2) > 0) {
      AdPushUtil.showDialog(context, extras);
    }
    if ((displayType & 4) > 0) {
      AdPushUtil.showMainActivity(context, extras);
    }
    // Only the exact string "true" enables sound, so "TRUE", "1" or a missing key leave it off;
    // vibrate below uses the same rule.
    boolean playSound = "true".equals(extras.getString(Consts.MSG_KEY_PLAY_SOUND));
    if (playSound) {
      AdPushUtil.playSound(context, extras);
    }
    boolean vibrate = "true".equals(extras.getString(Consts.MSG_KEY_VIBRATE));
    if (vibrate) {
      AdPushUtil.vibrate(context, extras);
    }
  }

  protected void handleAppMessage(Context context, Bundle extras) {
    Intent broadcastIntent = new Intent(Consts.ACTION_BROADCAST_RECEIVE);
    broadcastIntent.setPackage(context.getPackageName());
    broadcastIntent.putExtra(Consts.EXTRA_KEY_PUSH_MESSAGE, extras);

    // queryBroadcastReceivers sees only receivers declared in the manifest. When one exists, the
    // app takes full charge of display and nothing is shown here.
    if (hasBroadcastReceiver(context, broadcastIntent)) {
      context.sendBroadcast(broadcastIntent);
      return;
    }
    int pushStyle = PushNotification.getPushStyle(context);
    try {
      // A notification is always posted first; the style then adds a dialog or an immediate
      // launch. Any style other than the two constants shows only the notification.
      PushUtil.showNotification(context, extras);

      if (pushStyle == Consts.PUSH_STYLE_DIALOG) {
        /* プッシュ受信時にダイアログを表示する */
        PushUtil.showDialog(context, extras);
      } else if (pushStyle == Consts.PUSH_STYLE_INVOKE) {
        /* 押下されたものとしてすぐに対応するActivityを呼び出す */
        PushUtil.invokeActivity(context, extras);
      }
    } catch (RuntimeException e) {
      // 表示に失敗しても無視する
    }
  }

  protected boolean hasBroadcastReceiver(Context context, Intent broadcastIntent) {
    PackageManager pm = context.getPackageManager();
    List<ResolveInfo> resolveInfos = pm.queryBroadcastReceivers(broadcastIntent, 0);
    return resolveInfos != null && resolveInfos.size() > 0;
  }

  @Override
  protected void onError(Context context, String errorId) {
    Intent intent = new Intent(Consts.ACTION_BROADCAST_REGISTER_ERROR);
    intent.setPackage(context.getPackageName());
    intent.putExtra(Consts.EXTRA_KEY_ERROR_ID, errorId);
    context.sendBroadcast(intent);
  }

  @Override
  protected void onRegistered(Context context, String registrationId) {
    // The GCM id is not broadcast here; it first goes through the gateway registration in
    // PushApiIntentService, which sends the REGISTERED broadcast.
    Intent intent = new Intent(context, PushApiIntentService.class);
    intent.setAction(Consts.ACTION_REGISTER2);
    intent.putExtra(Consts.EXTRA_KEY_REGISTRATION_ID, registrationId);
    context.startService(intent);

  }

  @Override
  protected void onUnregistered(Context context, String registrationId) {
    Intent intent = new Intent(Consts.ACTION_BROADCAST_UNREGISTERED);
    intent.setPackage(context.getPackageName());
    intent.putExtra(Consts.EXTRA_KEY_REGISTRATION_ID, registrationId);
    context.sendBroadcast(intent);
  }

  @Override
  protected String[] getSenderIds(Context context) {
    SharedPreferences pref = PushNotification.getPreferences(context);
    String senderId = pref.getString(Consts.PREF_KEY_SENDER_ID, null);
    // This happens when GCM calls back before handleRegisterAction has stored the sender id, so
    // registration must always start through PushNotification.initialize.
    if (senderId == null) {
      throw new IllegalStateException("senderId is not set in the SharedPreferences");
    }

    return new String[] { senderId };
  }

}
