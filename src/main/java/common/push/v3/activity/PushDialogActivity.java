/*
 * Shows a push message as an AlertDialog built entirely from the launching intent: title, body, an
 * optional intent to start, an optional "uri", a flag for the block button and a message id.
 * onCreate sets a layout found by name, and onResume calls showDialog, which runs onCreateDialog
 * once for the DIALOG id and shows the cached dialog again on later resumes. OK starts either the
 * given intent or the app's main activity, Block asks PushApiIntentService to send ACTION_BLOCK,
 * and every button and cancel path finishes the activity.
 */
package common.push.v3.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import common.push.v3.Consts;
import common.push.v3.service.PushApiIntentService;
import common.push.v3.util.PushUtil;

/**
 * プッシュを表示するアクティビティ.
 */
public class PushDialogActivity extends Activity {
  private static final String TAG = PushDialogActivity.class.getSimpleName();

  /**
   * ダイアログ表示のタグID.
   */
  private static final int DIALOG = 1;
  /**
   * 押下時に呼び出されるインテント.
   */
  public static final String EXTRA_KEY_ONCLICK_INTENT = "onClickIntent";
  /**
   * プッシュメッセージのタイトル.
   */
  public static final String EXTRA_KEY_TITLE = "title";
  /**
   * プッシュメッセージの本文.
   */
  public static final String EXTRA_KEY_BODY = "body";
  /**
   * ブロックボタンを表示するかどうか.
   *
   * @see Consts#ACTION_BLOCK
   */
  public static final String EXTRA_SHOW_BLOCK_BUTTON = "show_block_button";

  /**
   * ブロックのメッセージIDキー.
   *
   * @see Consts#ACTION_BLOCK
   */
  public static final String EXTRA_MESSAGE_ID = "message_id";

  /*
   * (non-Javadoc)
   * @see android.app.Activity#onCreate(android.os.Bundle)
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout is resolved by name, so the host app must ship a layout called
    // activity_push_dialog; getIdentifier returns 0 when no such resource exists.
    int resId = getResources().getIdentifier(Consts.RES_LAYOUT_ACTIVITY_PUSH_DIALOG, "layout", getPackageName());
    setContentView(resId);
  }

  /*
   * (non-Javadoc)
   * @see android.app.Activity#onResume()
   */
  @Override
  protected void onResume() {
    super.onResume();
    // With managed dialogs this does not rebuild the dialog on each resume; onCreateDialog runs
    // only the first time for this id.
    showDialog(DIALOG);
  }

  /*
   * (non-Javadoc)
   * @see android.app.Activity#onCreateDialog(int)
   */
  @SuppressWarnings("deprecation")
  @Override
  @Deprecated
  protected Dialog onCreateDialog(int id) {
    if (id == DIALOG) {
      final Intent intent = getIntent();
      AlertDialog.Builder builder = new AlertDialog.Builder(PushDialogActivity.this);
      builder.setTitle(intent.getStringExtra(EXTRA_KEY_TITLE)).
      setMessage(intent.getStringExtra(EXTRA_KEY_BODY)).
      setPositiveButton("OK", new DialogInterface.OnClickListener()  {
        @Override
        @SuppressWarnings("synthetic-access")
        public void onClick(DialogInterface dialog, int which) {
          // An explicit onClickIntent takes precedence; in that case the "uri" extra is ignored.
          Intent startIntent = intent.getParcelableExtra(EXTRA_KEY_ONCLICK_INTENT);
          if (startIntent == null) {
            ComponentName componentName =
                PushUtil.findMainActivityComponent(getApplicationContext());
            if (componentName != null) {
              startIntent = new Intent();
              startIntent.setComponent(componentName);
              // The "uri" extra becomes the intent data only when it is non-empty, so the main
              // activity can read it with getData.
              if (!TextUtils.isEmpty(intent.getStringExtra("uri"))) {
                startIntent.setData(Uri.parse(intent.getStringExtra("uri")));
              }
            }
          }
          if (startIntent != null) {
            try {
              // ActivityNotFoundException is caught so that finish below still runs when the
              // target cannot be started.
              startActivity(startIntent);
            } catch (ActivityNotFoundException e) {
              /*
               * DO NOTHING
               */
            }
          }

          finish();
        }
      }).
      setOnCancelListener(new DialogInterface.OnCancelListener() {
        @SuppressWarnings("synthetic-access")
        @Override
        public void onCancel(DialogInterface dialog) {
          // Cancelling with back or an outside tap would otherwise leave the activity open with no
          // dialog.
          finish();
        }
      });

      // The negative button is Block when the flag is true and Cancel otherwise, so at most one of
      // them is ever shown.
      if (intent.getBooleanExtra(EXTRA_SHOW_BLOCK_BUTTON, false)) {
        builder.setNegativeButton("Block", new DialogInterface.OnClickListener() {

          @SuppressWarnings("synthetic-access")
          @Override
          public void onClick(DialogInterface dialog, int which) {
            Intent blockIntent = new Intent(PushDialogActivity.this,
                PushApiIntentService.class);
            blockIntent.setAction(Consts.ACTION_BLOCK);
            // The value goes under "message_id", the same string as Consts.MSG_KEY_MESSAGE_ID,
            // which is the key PushApiIntentService.handleBlockAction reads.
            blockIntent.putExtra(EXTRA_MESSAGE_ID,
                intent.getStringExtra(EXTRA_MESSAGE_ID));
            startService(blockIntent);
            finish();
          }
        });
      } else {
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
          @SuppressWarnings("synthetic-access")
          @Override
          public void onClick(DialogInterface dialog, int which) {
            finish();
          }
        });
      }
      return builder.create();
    } else {
      return super.onCreateDialog(id);
    }
  }
}
