package common.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gcm.GCMRegistrar;

import common.push.v3.Consts;
import common.push.v3.service.PushApiIntentService;

public class PushNotification {
  private static final String TAG = PushNotification.class.getSimpleName();

  /**
   * Every setting in this package lives in this one private file, including the sender id,
   * registration id and token the v3 services write.
   */
  public static SharedPreferences getPreferences(Context context) {
    return context.getSharedPreferences(Consts.PREF_NAME, Context.MODE_PRIVATE);
  }

  /**
   * プッシュ通知API用のURLプレフィックスを返す.
   *
   * @param context コンテキスト
   * @return URLプレフィックス
   */
  public static String getApiPrefix(Context context) {
    // Returns null until setApiPrefix has stored a value.
    return getPreferences(context).getString(Consts.PREF_KEY_API_PREFIX, null);
  }

  /**
   * プッシュ通知API用のURLプレフィックスを設定する.
   *
   * @param context コンテキスト
   * @param prefix URLプレフィックス
   */
  public static void setApiPrefix(Context context, String prefix) {
    // commit() writes synchronously, so a read right after this call sees the new prefix.
    getPreferences(context).edit().putString(Consts.PREF_KEY_API_PREFIX, prefix).commit();
  }

  /**
   * プッシュ通知のスタイルを取得する.
   * <ul>
   * <li>{@link Consts#PUSH_STYLE_DIALOG}: プッシュを受信したらダイアログを表示する. デフォルト値.
   * <li>{@link Consts#PUSH_STYLE_INVOKE}: プッシュを受信したらタップされたものとみなしアクティビティを即座に起動する.
   * </ul>
   *
   * @param context コンテキスト
   * @return プッシュ通知のスタイル
   */
  public static int getPushStyle(Context context) {
    // Falls back to PUSH_STYLE_DIALOG when unset. A stored value other than the two styles makes
    // incoming app messages show only the notification.
    return getPreferences(context).getInt(Consts.PREF_KEY_PUSH_STYLE, Consts.PUSH_STYLE_DIALOG);
  }

  /**
   * プッシュ通知機能の初期化をします.
   * <p>appCode は利用されません.</p>
   *
   * @param context コンテキスト
   * @param appCode アプリコード
   * @param senderId GCMのSenderID.
   */
  public static void initialize(Context context, String appCode, String senderId) {
    initialize(context, senderId);
  }

  /**
   * プッシュ通知機能の初期化をします.
   * <p>SenderIDを指定して登録処理をサービスに依頼します.</p>
   *
   * @param context コンテキスト
   * @param senderId GCMのSenderID.
   */
  public static void initialize(Context context, String senderId) {
    // Registration runs on the service's worker thread. The outcome comes back as
    // ACTION_BROADCAST_REGISTERED or ACTION_BROADCAST_REGISTER_ERROR.
    Intent intent = new Intent(context, PushApiIntentService.class);
    intent.setAction(Consts.ACTION_REGISTER);
    intent.putExtra(Consts.EXTRA_KEY_SENDER_ID, senderId);
    context.startService(intent);
  }

  /**
   * GCMへの登録を行う.
   * <p>登録済みの場合は登録IDを返し、未登録の場合は登録を開始する.
   * 登録結果は非同期で通知される.</p>
   *
   * @param context コンテキスト
   * @param senderId GCMのSenderID.
   * @return GCMへの登録状態
   */
  public static GCMRegisterResult registerToGCM(Context context, String senderId) {
    // Both checks throw a RuntimeException when the device or manifest cannot use GCM.
    // PushApiIntentService swallows it, so no broadcast follows.
    GCMRegistrar.checkDevice(context);
    GCMRegistrar.checkManifest(context);

    GCMRegisterResult result = new GCMRegisterResult();
    if (GCMRegistrar.isRegistered(context)) {
      result.result = GCMRegisterResult.RESULT_ALREADY_REGISTERED;
      result.registrationId = GCMRegistrar.getRegistrationId(context);
    } else {
      // registrationId stays null here; the id arrives later in
      // CustomPushIntentService.onRegistered.
      GCMRegistrar.register(context, senderId);
      result.result = GCMRegisterResult.RESULT_REGISTERING;
    }
    return result;
  }

  /**
   * プッシュ通知のスタイルを設定する.
   *
   * @see #getPushStyle(Context)
   * @param context コンテキスト
   * @param style プッシュ通知のスタイル
   */
  public static void setPushStyle(Context context, int style) {
    getPreferences(context).edit().putInt(Consts.PREF_KEY_PUSH_STYLE, style).commit();
  }

  /**
   * プッシュ通知機能の終了処理を行う.
   * <p>GCMへの登録を解除する.</p>
   *
   * @param context コンテキスト
   */
  public static void unregister(Context context) {
    GCMRegistrar.unregister(context);
  }

  /**
   * GCMへの登録状態.
   * @see PushNotification#registerToGCM(Context, String)
   */
  public static class GCMRegisterResult {
    /**
     * A fresh instance has result 0, for which both checks return false.
     */
    public static final int RESULT_REGISTERING = 1;
    public static final int RESULT_ALREADY_REGISTERED = 2;
    public int result;
    public String registrationId;

    /**
     * 登録処理を開始したか.
     */
    public boolean isResultRegistering() {
      if (result == RESULT_REGISTERING) {
        return true;
      } else {
        return false;
      }
    }

    /**
     * すでに登録済みか.
     */
    public boolean isResultAlreadyRegistered() {
      if (result == RESULT_ALREADY_REGISTERED) {
        return true;
      } else {
        return false;
      }
    }
  }
}
