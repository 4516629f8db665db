/*
 * Runs push gateway work on an IntentService worker thread, one intent at a time, and ignores any
 * RuntimeException. ACTION_REGISTER saves the sender id and starts GCM registration. If GCM
 * already has an id, it goes straight to the REGISTER2 logic; otherwise
 * CustomPushIntentService.onRegistered later sends ACTION_REGISTER2. REGISTER2 calls the gateway
 * only when the stored id or token is missing or stale, saves the new id and token together, and
 * always ends with a REGISTERED or REGISTER_ERROR broadcast. ACTION_BLOCK forwards a message id to
 * the gateway.
 */
package common.push.v3.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import common.push.PushNotification;
import common.push.v3.Consts;
import common.push.v3.util.PushGatewayAPI;
import common.push.v3.util.PushGatewayAPI.RegisterParam;
import common.push.v3.util.PushGatewayAPI.Result;

import java.util.TimeZone;

/**
 * PushGatewayAPIの呼び出しを行うIntentService.
 * Consts.ACTION_REGISTER でGCMへの登録を行い，
 * プッシュ通知に必要な{@link PushGatewayAPI.Result#token トークン}を発行した後、
 * Consts.ACTION_BROADCAST_REGISTERED をブロードキャストします。
 * 受信したトークンはプリファレンスに保存されます。
 * Consts.ACTION_BLOCK でメッセージのブロックを送信します。
 */
public class PushApiIntentService extends IntentService {
  private static final String TAG = PushApiIntentService.class.getSimpleName();

  /**
   * コンストラクタ.
   * ワーカースレッド名 "PushResponseIntentService" を指定する.
   */
  @SuppressWarnings("nls")
  public PushApiIntentService() {
    super("PushResponseIntentService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    String action = intent.getAction();
    try {
      // Unknown actions fall through and do nothing.
      if (Consts.ACTION_REGISTER.equals(action)) {
        handleRegisterAction(intent);
      } else if (Consts.ACTION_REGISTER2.equals(action)) {
        handleRegister2Action(intent);
      } else if (Consts.ACTION_BLOCK.equals(action)) {
        handleBlockAction(intent);
      }

    } catch (RuntimeException e) {
      // 処理に失敗しても無視する
    }
  }

  private void handleRegisterAction(Intent intent) {
    String senderId = intent.getStringExtra(Consts.EXTRA_KEY_SENDER_ID);
    // GCMのSenderIdを保存
    SharedPreferences pref = PushNotification.getPreferences(PushApiIntentService.this);
    // Stored before registerToGCM because CustomPushIntentService.getSenderIds reads it back.
    pref.edit().putString(Consts.PREF_KEY_SENDER_ID, senderId).commit();
    PushNotification.GCMRegisterResult result = PushNotification.registerToGCM(this, senderId);
    if (result.isResultAlreadyRegistered()) {
      // A bare intent carrying only the id lets the already-registered case share the REGISTER2
      // path.
      Intent registerIntent = new Intent();
      registerIntent.putExtra(Consts.EXTRA_KEY_REGISTRATION_ID, result.registrationId);
      handleRegister2Action(registerIntent);
    }
  }

  private void handleRegister2Action(Intent intent) {
    String registrationId = intent.getStringExtra(Consts.EXTRA_KEY_REGISTRATION_ID);
    // 保存済みのプッシュ通知APIのトークン
    SharedPreferences pref = PushNotification.getPreferences(PushApiIntentService.this);
    String token = pref.getString(Consts.PREF_KEY_PUSH_API_TOKEN, null);

    // 前回登録したGCMのID
    String registeredRegistrationId = pref.getString(Consts.PREF_KEY_REGISTERATION_ID, null);

    // 未登録の場合、トークンが無い場合、またはGCMのIDが一致しない場合に登録処理を行う
    boolean doExecuteRegistration =
        TextUtils.isEmpty(registeredRegistrationId)
        || TextUtils.isEmpty(token)
        || !registeredRegistrationId.equals(registrationId);

    Intent broadcast;
    // Example: stored id "A", token "T", incoming "A" skips the gateway and rebroadcasts "T";
    // incoming "B", or a missing token, registers again. A null incoming id with a stored id also
    // counts as a mismatch.
    if (doExecuteRegistration) {
      // 登録情報を更新または新規登録する
      RegisterParam params = new RegisterParam();
      params.packageId = getPackageName();
      params.registrationId = registrationId;
      params.locale = getResources().getConfiguration().locale;
      params.tz = TimeZone.getDefault();
      params.referrer = pref.getString(Consts.PREF_KEY_REFERRER, null);
      Result registerResult = PushGatewayAPI
          .register(getApplicationContext(), params);
      // On failure nothing is stored, so the next register call tries the gateway again.
      if (registerResult.isStatusOk()) {
        token = registerResult.token;
        // The id and token are written in one commit so they stay paired; the skip test above
        // relies on both being present.
        pref.edit().putString(Consts.PREF_KEY_REGISTERATION_ID, registrationId)
        .putString(Consts.PREF_KEY_PUSH_API_TOKEN, token).commit();
        broadcast = new Intent(Consts.ACTION_BROADCAST_REGISTERED);
        broadcast.setPackage(getPackageName());
        broadcast.putExtra(Consts.EXTRA_KEY_REGISTRATION_ID, registrationId);
        broadcast.putExtra(Consts.EXTRA_KEY_PUSH_API_TOKEN, token);
      } else {
        broadcast = new Intent(Consts.ACTION_BROADCAST_REGISTER_ERROR);
        broadcast.setPackage(getPackageName());
        broadcast.putExtra(Consts.EXTRA_KEY_ERROR_ID, registerResult.message);
      }
    } else {
      broadcast = new Intent(Consts.ACTION_BROADCAST_REGISTERED);
      broadcast.setPackage(getPackageName());
      broadcast.putExtra(Consts.EXTRA_KEY_REGISTRATION_ID, registrationId);
      broadcast.putExtra(Consts.EXTRA_KEY_PUSH_API_TOKEN, token);
    }
    sendBroadcast(broadcast);
  }

  private void handleBlockAction(Intent intent) {
    // Reads "message_id", the same string PushDialogActivity puts under EXTRA_MESSAGE_ID.
    String messageId = intent.getStringExtra(Consts.MSG_KEY_MESSAGE_ID);
    PushGatewayAPI.sendBlock(PushApiIntentService.this, messageId);
  }
}
