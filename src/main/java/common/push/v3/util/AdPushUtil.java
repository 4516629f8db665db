/*
 * Turns a push message held in a Bundle into something the user sees, hears or feels: a status-bar
 * notification, a dialog activity, a launch of the app's launcher activity, a sound, or a
 * vibration. Each public entry point reads its own keys from the same Bundle. A single flag value
 * chooses both title and icon, where "1" selects the app's own label and icon. Binary payloads
 * such as a custom icon or audio clip arrive as raw bytes or Base64 text and all pass through
 * decodeBinary. Tap targets come from the message's link URL when there is one, otherwise from
 * PushUtil.findMainActivityComponent.
 */
package common.push.v3.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Base64;

import common.push.v3.Consts;
import common.push.v3.activity.PushDialogActivity;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class AdPushUtil
{
    private static final String TAG = AdPushUtil.class.getSimpleName();
    
    public static void showNotification(Context context, Bundle bundle)
    {
        // Fixed id, so each notification posted here replaces the previous one from this method
        // instead of stacking. PushUtil posts under 2, so the two never replace each other.
        int id = 1;
        
        // URLを生成する
        String linkUrl = bundle.getString(Consts.MSG_KEY_LINK_URL);
        
        // メッセージを生成する
        String body = bundle.getString(Consts.MSG_KEY_BODY);
        
        // タイトル・アイコンを生成する
        CharSequence contentTitle = getContentTitle(context, bundle);
        // Looked up by resource name in the app's own package; null when the app does not define
        // that string.
        String ticker = getString(context, Consts.RES_STRING_PUSH_MESSAGE_RECEIVED);
        
        // Null when the key is absent or its text is not valid Base64, in which case the layout's
        // default icon is kept.
        byte[] iconData = decodeBinary(bundle, Consts.MSG_KEY_ICON_DATA);
        
        // Intentを生成する
        Intent invokeApp = new Intent();
        // Without a link, a tap opens the launcher activity. If none resolves, the Intent is left
        // with neither component nor action.
        if (TextUtils.isEmpty(linkUrl))
        {
            ComponentName c = PushUtil.findMainActivityComponent(context);
            if (c != null)
            {
                invokeApp.setComponent(c);
            }
        }
        else
        {
            // With a link, a tap fires a VIEW intent for the URL, so whichever app handles that
            // URI opens it.
            invokeApp.setData(Uri.parse(linkUrl));
            invokeApp.setAction(Intent.ACTION_VIEW);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent and
        // refreshes its extras rather than creating a second one.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 0, invokeApp, PendingIntent.FLAG_UPDATE_CURRENT);
        
        // 通知を生成する
        Notification notification =
                new Notification(getIcon(context, bundle), ticker, System.currentTimeMillis());
        // setLatestEventInfo builds the standard contentView, which must exist before the icon
        // view inside it is replaced below.
        notification.setLatestEventInfo(context, contentTitle, body, pendingIntent);
        
        if (iconData != null)
        {
            // Resolves the platform's own layout id named "icon" at runtime. A result of 0 means
            // the id is unavailable, and the custom bitmap is then skipped.
            int resId =
                    context.getResources().getIdentifier("icon", "id", "com.android.internal");
            if (resId > 0)
            {
                Bitmap bmp = BitmapFactory.decodeByteArray(iconData, 0, iconData.length);
                notification.contentView.setImageViewBitmap(resId, bmp);
            }
        }
        
        // 通知を行う
        NotificationManager notifMgr =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifMgr.notify(id, notification);
    }
    
    /**
     * Starts PushDialogActivity in a new task, carrying title, body, message id, a block-button
     * flag and, when one could be built, the intent to fire on click.
     */
    public static void showDialog(Context context, Bundle bundle)
    {
        // URLを生成する
        String linkUrl = bundle.getString(Consts.MSG_KEY_LINK_URL);
        
        // メッセージを生成する
        String body = bundle.getString(Consts.MSG_KEY_BODY);
        
        // タイトルを生成する
        CharSequence contentTitle = getContentTitle(context, bundle);
        
        String messageId = bundle.getString(Consts.MSG_KEY_MESSAGE_ID);
        // Only the exact string "true" enables the button; a missing value, "TRUE" or "1" all give
        // false.
        boolean showBlockButton = "true".equals(bundle.getString(Consts.MSG_KEY_SHOW_BLOCK_BUTTON));
        
        // Intentを生成する
        Intent invokeApp = null;
        // Unlike showNotification, no click intent at all is attached when there is no link and no
        // launcher activity resolves.
        if (!TextUtils.isEmpty(linkUrl))
        {
            invokeApp = new Intent(Intent.ACTION_VIEW);
            invokeApp.setData(Uri.parse(linkUrl));
        }
        else
        {
            // メインActivityを呼び出す
            ComponentName c = PushUtil.findMainActivityComponent(context);
            if (c != null)
            {
                invokeApp = new Intent();
                invokeApp.setComponent(c);
            }
        }
        
        // ダイアログを表示する
        Intent i = new Intent(context, PushDialogActivity.class);
        // NEW_TASK is required because the context need not be an Activity. MULTIPLE_TASK
        // alongside it lets each dialog start in its own task instead of bringing an existing one
        // forward.
        i.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The extra carries a String; it is null when the flag is not "1" and the message has no
        // title.
        i.putExtra(PushDialogActivity.EXTRA_KEY_TITLE,
                contentTitle != null ? contentTitle.toString() : null);
        i.putExtra(PushDialogActivity.EXTRA_KEY_BODY, body);
        i.putExtra(PushDialogActivity.EXTRA_MESSAGE_ID, messageId);
        i.putExtra(PushDialogActivity.EXTRA_SHOW_BLOCK_BUTTON, showBlockButton);
        if (invokeApp != null)
        {
            i.putExtra(PushDialogActivity.EXTRA_KEY_ONCLICK_INTENT, invokeApp);
        }
        context.startActivity(i);
    }
    
    /**
     * Launches the app's launcher activity in a new task. Nothing happens if none resolves, or if
     * starting it throws ActivityNotFoundException.
     */
    public static void showMainActivity(Context context, Bundle bundle)
    {
        // Intentを生成する
        ComponentName c = PushUtil.findMainActivityComponent(context);
        if (c != null)
        {
            Intent invokeApp = new Intent();
            invokeApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            invokeApp.setComponent(c);
            
            try
            {
                context.startActivity(invokeApp);
            }
            catch (ActivityNotFoundException e)
            {
                // do nothing
            }
        }
    }
    
    /**
     * A flag of "1" gives the application's label from its label resource. Any other or missing
     * flag gives the message's title, which may be null.
     */
    public static CharSequence getContentTitle(Context context, Bundle bundle)
    {
        CharSequence contentTitle = null;
        
        if ("1".equals(bundle.getString(Consts.MSG_KEY_DISPLAY_APP_NAME_FLAG)))
        {
            int labelRes = context.getApplicationInfo().labelRes;
            contentTitle = context.getText(labelRes);
        }
        else
        {
            contentTitle = bundle.getString(Consts.MSG_KEY_TITLE);
        }
        
        return contentTitle;
    }
    
    /**
     * A flag of "1" gives the application's icon resource. Otherwise the drawable is looked up by
     * name, and the result is 0 if the app has no such drawable.
     */
    public static int getIcon(Context context, Bundle bundle)
    {
        int icon = 0;
        
        if ("1".equals(bundle.getString(Consts.MSG_KEY_DISPLAY_APP_NAME_FLAG)))
        {
            icon = context.getApplicationInfo().icon;
        }
        else
        {
            icon = getDrawableId(context, Consts.RES_DRAWABLE_SUPERPUSH_ICON);
        }
        
        return icon;
    }
    
    /**
     * Returns null instead of throwing when the app defines no string with this name.
     */
    public static String getString(Context context, String name)
    {
        int resId =
                context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (resId > 0)
        {
            return context.getString(resId);
        }
        return null;
    }
    
    public static int getDrawableId(Context context, String name)
    {
        // Returns 0 when no drawable with this name exists in the app's package.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
    
    /**
     * Plays the message's audio clip if it carries one, otherwise the default notification sound.
     * Inline audio is first written to a file so that RingtoneManager can open it through a file
     * URI.
     */
    public static void playSound(Context context, Bundle bundle)
    {
        byte[] audioData = decodeBinary(bundle, Consts.MSG_KEY_AUDIO_DATA);
        Uri notification = null;
        OutputStream fos = null;
        File tmpRingtone = null;
        
        try
        {
            if (audioData != null && audioData.length > 0)
            {
                // mp3データを一時ファイルに書き出す
                File filesDir = context.getFilesDir();
                // createTempFile picks a unique name under getFilesDir(), and openFileOutput
                // resolves that same name in the same directory, so both refer to one file.
                tmpRingtone = File.createTempFile("ringtone", ".mp3", filesDir);
                fos = context.openFileOutput(tmpRingtone.getName(), Context.MODE_WORLD_READABLE);
                fos.write(audioData);
                fos.close();
                notification = Uri.fromFile(tmpRingtone);
            }
            else
            {
                notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }
            
            System.gc();
            
            // getRingtone may return null when the URI cannot be played, and then nothing sounds.
            Ringtone r = RingtoneManager.getRingtone(context, notification);
            if (r != null)
            {
                // Ringtoneを再生する
                r.play();
            }
        }
        catch (IOException e)
        {
        }
        finally
        {
            // Runs on every path, so the stream is closed and the temporary file removed even when
            // writing fails partway.
            try
            {
                if (fos != null)
                {
                    fos.close();
                }
                if (tmpRingtone != null)
                {
                    tmpRingtone.delete();
                }
            }
            catch (IOException e)
            {
            }
        }
    }
    
    /**
     * The pattern is a comma-separated list of longs: "100,200,300" becomes [100, 200, 300]. Any
     * unparsable part, such as "100,x" or " 200" with a space, discards the whole list.
     */
    public static void vibrate(Context context, Bundle bundle)
    {
        long[] pattern = null;
        String patternStr = bundle.getString(Consts.MSG_KEY_VIBRATE_PATTERN);
        if (patternStr != null)
        {
            String[] patternParts = patternStr.split(",");
            pattern = new long[patternParts.length];
            for (int i = 0; i < patternParts.length; i++)
            {
                try
                {
                    pattern[i] = Long.parseLong(patternParts[i]);
                }
                catch (RuntimeException e)
                {
                    pattern = null;
                    break;
                }
            }
        }
        if (pattern == null)
        {
            // Default pattern: wait 1000 ms, vibrate 1000 ms, pause 1000 ms, vibrate 1000 ms.
            pattern = new long[] {1000, 1000, 1000, 1000};
        }
        
        // -1 plays the pattern once. Otherwise it is the index in the pattern where repetition
        // starts. An unparsable value, or an index outside the pattern, keeps -1.
        int repeat = -1;
        if (bundle.getString(Consts.MSG_KEY_VIBRATE_REPEAT) != null)
        {
            try
            {
                repeat = Integer.parseInt(bundle.getString(Consts.MSG_KEY_VIBRATE_REPEAT));
                if (repeat < -1 || repeat >= pattern.length)
                {
                    repeat = -1;
                }
            }
            catch (RuntimeException e)
            {
            }
        }
        
        Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        // A repeat of 0 or more keeps vibrating from that index until the vibration is cancelled.
        vibrator.vibrate(pattern, repeat);
    }
    
    /**
     * Returns null for a missing key.
     */
    public static byte[] decodeBinary(Bundle bundle, String name)
    {
        byte[] result = null;
        
        // byte[] またはbase64encodeされたバイナリデータを期待する
        Object obj = bundle.get(name);
        if (obj != null)
        {
            if (obj instanceof byte[])
            {
                result = (byte[])obj;
            }
            else if (obj instanceof String)
            {
                try
                {
                    // Malformed input yields null. Values of any type
                    // other than byte[] or String also yield null.
                    result = Base64.decode((String)obj, Base64.DEFAULT);
                }
                catch (RuntimeException e)
                {
                }
            }
        }
        
        return result;
    }
}
