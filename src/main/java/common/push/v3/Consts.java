/*
 * Shared constants for the push code: the private preference file and its keys, intent actions and
 * extra keys, keys read from the push payload bundle, resource names looked up by name at runtime,
 * the two push styles, and the API timeout. PushNotification and both services read and write the
 * same preference file under PREF_NAME, so a key here must stay stable for stored values to be
 * found again. Several strings repeat on purpose: "registrationId", "pushApiToken" and "senderId"
 * each name both a preference and an intent extra. "message_id" and "show_block_button" also equal
 * the extra keys in PushDialogActivity, so a value put under one constant is read back under the
 * other.
 */
package common.push.v3;

/**
 * Pushプラグイン内で利用する変数を定義する.
 */
public class Consts {
  //プリファレンスID ---------------------------------------------------

  /**
   * プリファレンスID. PushNotificationと共通のキー・プリファレンスを使う.
   */
  public static final String PREF_NAME                          = "common.push.preferences";
  /**
   * プッシュ通知のスタイルプリファレンスキー.
   * @see PushNotification#setPushStyle(Context, int)
   * @see #PUSH_STYLE_DIALOG
   * @see #PUSH_STYLE_INVOKE
   */
  public static final String PREF_KEY_PUSH_STYLE                = "pushStyle";
  /**
   * SMS拡張有効化フラグプリファレンスキー.
   */
  public static final String PREF_KEY_SMS_PLUS                  = "smsPlus";
  /**
   * Further keys in the same preference file as the SMS flag above. Only the string value matters
   * to stored data: renaming the constant is harmless, but changing the value means an entry
   * already saved under the old key is no longer read.
   */
  public static final String PREF_KEY_SMS_PACKAGE_NAME          = "smsPackageName";
  /**
   * Pairs with the package-name key above, so a stored package and class can together name one
   * component. Like every key in this file, its value is case-sensitive.
   */
  public static final String PREF_KEY_SMS_CLASS_NAME            = "smsClassName";
  /**
   * プッシュ通知API用のURLプレフィックスのプリファレンスキー.
   * @see PushNotification#getApiPrefix(Context)
   * @see PushNotification#setApiPrefix(Context, String)
   */
  public static final String PREF_KEY_API_PREFIX                = "apiPrefix";
  /**
   * プッシュ通知API用のタイムアウト設定のプリファレンスキー.
   */
  public static final String PREF_KEY_TIMEOUT                   = "timeout";
  /**
   * 送信者ID(SenderID)を保持する.
   * @see com.google.android.gcm.GCMBaseIntentService#getSenderIds(Context)
   */
  public static final String PREF_KEY_SENDER_ID                 = "senderId";
  /**
   * プッシュ通知の登録ID(RegisterationID)を保持する.
   * @see #PREF_KEY_PUSH_API_TOKEN
   */
  public static final String PREF_KEY_REGISTERATION_ID          = "registrationId";
  /**
   * プッシュゲートウェイへの登録日時のプリファレンスキー.
   * @see #PREF_KEY_REGISTERATION_ID
   */
  public static final String PREF_KEY_PUSH_GATEWAY_REGISTRATION_DATE = "pushGatewayRegistrationDate";

  /**
   * プッシュ通知の登録トークン(トークン)を保持するキー.
   * @see #EXTRA_KEY_PUSH_API_TOKEN
   * @see PushGatewayAPI.Result#token
   */
  public static final String PREF_KEY_PUSH_API_TOKEN            = "pushApiToken";

  /**
   * インストールリファラのプリファレンスキー.
   * @see PushGatewayAPI.RegisterParam#referrer
   */
  public static final String PREF_KEY_REFERRER                  = "referrer";

  /**
   * プッシュ受信時にダイアログを表示するスタイル.
   */
  public static final int PUSH_STYLE_DIALOG                     = 1;
  /**
   * プッシュ受信時にアクティビティを起動するスタイル.
   */
  public static final int PUSH_STYLE_INVOKE                     = 2;
  /**
   * プッシュ通知から起動するためのURI.
   */
  public static final String PUSH_URI                          = "common.push://invoke";

  /**
   * メッセージのブロックを要求するアクション名.
   */
  public static final String ACTION_BLOCK                      = "common.push.v3.action.BLOCK";
  /**
   * プッシュ登録のアクション名.
   * GCMへの登録を行う.
   * 登録状態は {@link #ACTION_BROADCAST_REGISTERED} または {@link #ACTION_BROADCAST_REGISTER_ERROR} によって返される.
   */
  public static final String ACTION_REGISTER                   = "common.push.v3.action.REGISTER";
  /**
   * プッシュ登録のアクション名(GCM Service).
   * GCMの登録IDをもとにプッシュ通知APIへの登録を行う.
   * @see CustomPushIntentService#onRegistered(android.content.Context, String)
   */
  public static final String ACTION_REGISTER2                  = "common.push.v3.action.REGISTER2";
  /**
   * Sent by CustomPushIntentService.handleAppMessage, limited to the app's own package, with the
   * whole GCM extras bundle under EXTRA_KEY_PUSH_MESSAGE. If no receiver in the package resolves
   * this action, the service falls back to showing the message itself, so declaring a receiver for
   * it turns off the built-in display.
   */
  public static final String ACTION_BROADCAST_RECEIVE          = "common.push.v3.action.BROADCAST_RECEIVE";
  /**
   * Broadcast by PushApiIntentService with both EXTRA_KEY_REGISTRATION_ID and
   * EXTRA_KEY_PUSH_API_TOKEN. It is sent both after a fresh gateway registration and when the
   * stored values already match, so receivers get it on every successful register call.
   */
  public static final String ACTION_BROADCAST_REGISTERED       = "common.push.v3.action.BROADCAST_REGISTERED";
  /**
   * Broadcast from CustomPushIntentService.onUnregistered with the GCM registration id under
   * EXTRA_KEY_REGISTRATION_ID.
   */
  public static final String ACTION_BROADCAST_UNREGISTERED     = "common.push.v3.action.BROADCAST_UNREGISTERED";
  /**
   * Sent from two places, each with EXTRA_KEY_ERROR_ID. GCM's onError passes a GCM error code,
   * while a failed gateway registration passes the gateway's Result.message. A receiver therefore
   * cannot assume the value is one of the GCM error constants.
   */
  public static final String ACTION_BROADCAST_REGISTER_ERROR   = "common.push.v3.action.BROADCAST_REGISTER_ERROR";

  /**
   * プッシュメッセージを保持するキー.
   */
  public static final String EXTRA_KEY_PUSH_MESSAGE             = "pushMessage";
  /**
   * プッシュ通知の登録IDを保持するキー.
   * GCMにより発行されるものを保持する.
   * @see PushNotification#registerToGCM(Context, String)
   * @see CustomPushIntentService#onRegistered(Context, String)
   */
  public static final String EXTRA_KEY_REGISTRATION_ID          = "registrationId";

  /**
   * プッシュ通知の登録トークンを保持するキー.
   * {@link #EXTRA_KEY_REGISTRATION_ID}をもとにPushGatewayAPIへの登録処理を行うことで発行される.
   * @see #PREF_KEY_PUSH_API_TOKEN
   * @see PushGatewayAPI
   */
  public static final String EXTRA_KEY_PUSH_API_TOKEN           = "pushApiToken";
  /**
   * 登録エラーのIDを保持するキー.
   * @see com.google.android.gcm.GCMConstants#ERROR_ACCOUNT_MISSING
   * @see com.google.android.gcm.GCMConstants#ERROR_AUTHENTICATION_FAILED
   * @see com.google.android.gcm.GCMConstants#ERROR_INVALID_PARAMETERS
   * @see com.google.android.gcm.GCMConstants#ERROR_INVALID_SENDER
   * @see com.google.android.gcm.GCMConstants#ERROR_PHONE_REGISTRATION_ERROR
   * @see com.google.android.gcm.GCMConstants#ERROR_SERVICE_NOT_AVAILABLE
   */
  public static final String EXTRA_KEY_ERROR_ID                 = "errorId";
  /**
   * GCMの送信者IDを保持する.
   * @see com.google.android.gcm.GCMRegistrar#register(Context, String...)
   */
  public static final String EXTRA_KEY_SENDER_ID                = "senderId";

  //メッセージのキー ---------------------------------------------------------------
  /**
   * メッセージのタイトルのキー.
   * @see #MSG_KEY_BODY
   * @see #MSG_KEY_OK
   * @see #MSG_KEY_CANCEL
   */
  public static final String MSG_KEY_TITLE                      = "title";
  /**
   * Template form of the title key. The same three forms (plain, Template, TemplateArgs) repeat
   * for body, ticker, OK and cancel below, and each set stays distinct only by its suffix.
   */
  public static final String MSG_KEY_TITLE_TEMPLATE             = "titleTemplate";
  /**
   * Argument key paired with the title template above; the two are named apart only by the Args
   * suffix.
   */
  public static final String MSG_KEY_TITLE_TEMPLATE_ARGS        = "titleTemplateArgs";
  /**
   * メッセージの本文のキー.
   * @see #MSG_KEY_TITLE
   * @see #MSG_KEY_OK
   * @see #MSG_KEY_CANCEL
   */
  public static final String MSG_KEY_BODY                       = "body";
  /**
   * Template form of the body key, following the same suffix pattern as the title.
   */
  public static final String MSG_KEY_BODY_TEMPLATE              = "bodyTemplate";
  /**
   * Argument key for the body template.
   */
  public static final String MSG_KEY_BODY_TEMPLATE_ARGS         = "bodyTemplateArgs";
  /**
   * ティッカーのキー.
   */
  public static final String MSG_KEY_TICKER                     = "ticker";
  /**
   * Template form of the ticker key.
   */
  public static final String MSG_KEY_TICKER_TEMPLATE            = "tickerTemplate";
  /**
   * Argument key for the ticker template.
   */
  public static final String MSG_KEY_TICKER_TEMPLATE_ARGS       = "tickerTemplateArgs";
  /**
   * OKボタンのキー.
   */
  public static final String MSG_KEY_OK                         = "ok";
  /**
   * Template form of the OK button key.
   */
  public static final String MSG_KEY_OK_TEMPLATE                = "okTemplate";
  /**
   * Argument key for the OK button template.
   */
  public static final String MSG_KEY_OK_TEMPLATE_ARGS           = "okTemplateArgs";
  /**
   * キャンセルボタンのキー.
   */
  public static final String MSG_KEY_CANCEL                     = "cancel";
  /**
   * Template form of the cancel button key.
   */
  public static final String MSG_KEY_CANCEL_TEMPLATE            = "cancelTemplate";
  /**
   * Argument key for the cancel button template. Like every MSG_KEY_ constant, its value must
   * match the key the sender puts in the message data, or the entry is not found in the extras
   * bundle.
   */
  public static final String MSG_KEY_CANCEL_TEMPLATE_ARGS       = "cancelTemplateArgs";
  /**
   * 広告プッシュで利用. 表示方法のキー.
   */
  public static final String MSG_KEY_DISPLAY_TYPE               = "display_type";
  /**
   * 広告プッシュで利用. 広告の画像データのキー.
   */
  public static final String MSG_KEY_ICON_DATA                  = "icon_data";
  /**
   * 広告プッシュで利用. 広告の遷移先URLのキー.
   */
  public static final String MSG_KEY_LINK_URL                   = "link_url";
  /**
   * 広告プッシュで利用. 広告表示時にアプリ名を表示するかを表すフラグ.
   */
  public static final String MSG_KEY_DISPLAY_APP_NAME_FLAG      = "display_app_name_flag";
  /**
   * 広告プッシュで利用. 広告をブロックするボタンの表示有無.
   */
  public static final String MSG_KEY_SHOW_BLOCK_BUTTON          = "show_block_button";
  /**
   * 広告プッシュで利用. メッセージID.
   */
  public static final String MSG_KEY_MESSAGE_ID                 = "message_id";
  /**
   * 広告プッシュで利用. 音声を再生するかのフラグ.
   */
  public static final String MSG_KEY_PLAY_SOUND                 = "play_sound";
  /**
   * 広告プッシュで利用. 再生する音声のデータ.
   */
  public static final String MSG_KEY_AUDIO_DATA                 = "audio_data";
  /**
   * 広告プッシュで利用. バイブレーションするかのフラグ.
   */
  public static final String MSG_KEY_VIBRATE                    = "vibrate";
  /**
   * 広告プッシュで利用. バイブレーションのパターン.
   */
  public static final String MSG_KEY_VIBRATE_PATTERN            = "vibrate_pattern";
  /**
   * 広告プッシュで利用. バイブレーションの繰り返し.
   */
  public static final String MSG_KEY_VIBRATE_REPEAT             = "vibrate_repeat";
  /**
   * 広告プッシュで利用. SMS送信
   */
  public static final String MSG_KEY_SMS_SENDER                 = "sms_sender";

  //R.string.* ------------------------------------------------------------
  /**
   * Androidリソース名（string）. プッシュメッセージ受信時の文字列.
   */
  public static final String RES_STRING_PUSH_MESSAGE_RECEIVED   = "push_message_received";
  /**
   * Androidリソース名（string）. プッシュダイアログのOKボタンの文字列.
   */
  public static final String RES_STRING_PUSH_DIALOG_OK           = "push_dialog_ok";
  /**
   * Androidリソース名（string）. プッシュダイアログのキャンセルボタンの文字列.
   */
  public static final String RES_STRING_PUSH_DIALOG_CANCEL       = "push_dialog_cancel";
  /**
   * Androidリソース名（string）. プッシュダイアログのブロックボタンの文字列.
   */
  public static final String RES_STRING_PUSH_DIALOG_BLOCK       = "push_dialog_block";

  /**
   * Androidリソース名（string）. デフォルトのタイトルを含む文字列.
   */
  public static final String RES_DEFAULT_TITLE                   = "ane_push_default_title";
  /**
   * Androidリソース名（string）. デフォルトのメッセージを含む文字列
   */
  public static final String RES_DEFAULT_BODY                    = "ane_push_default_body";
  /**
   * Androidリソース名（string）. デフォルトのティッカーメッセージを含む文字列
   */
  public static final String RES_DEFAULT_TICKER                  = "ane_push_default_ticker";
  /**
   * Androidリソース名（string）. デフォルトのOKボタン表示の文字列
   */
  public static final String RES_DEFAULT_OK                      = "ane_push_defalt_ok";
  /**
   * Androidリソース名（string）. デフォルトのキャンセルボタン表示の文字列
   */
  public static final String RES_DEFAULT_CANCEL                  = "ane_push_defalt_cancel";


  //R.drawable.* ----------------------------------------------------------
  /**
   * Androidリソース名（drawable）. プッシュのアイコン画像
   */
  public static final String RES_DRAWABLE_SUPERPUSH_ICON         = "superpush_icon";

  //R.layout.* ------------------------------------------------------------
  /**
   * Androidリソース名（layout）. プッシュダイアログ表示に利用するアクティビティのレイアウト.
   */
  public static final String RES_LAYOUT_ACTIVITY_PUSH_DIALOG     = "activity_push_dialog";

  /**
   * Androidリソース名（string）. プッシュ通知APIのURLプレフィックス.
   */
  public static final String RES_STRING_PUSH__API_PREFIX = "push__api_prefix";

  /**
   * デバッグログ出力フラグ.
   */
  public static final boolean DEBUG = false;

  /**
   * プッシュ通知API用のタイムアウト時間(ミリ秒).
   * @see #PREF_KEY_TIMEOUT
   */
  public static final int TIMEOUT_MS = 10 * 1000;
}
