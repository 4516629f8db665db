/*
 * Renders a push message Bundle as a notification, a dialog or a direct launch. Each of these
 * targets the app's launcher activity, with the whole Bundle attached under EXTRA_KEY_PUSH_MESSAGE
 * and Consts.PUSH_URI as the data URI. createText resolves all display text: a literal value from
 * the message wins, then a string resource named by the message's template id, then a named
 * default resource. %@ and %n$@ placeholders in the result are then filled from an argument array.
 * getDisplayType parses the message's display type, and findMainActivityComponent resolves the
 * launcher activity that AdPushUtil also relies on.
 */
package common.push.v3.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import common.push.v3.Consts;
import common.push.v3.activity.PushDialogActivity;

import java.util.Iterator;
import java.util.List;

public class PushUtil
{
    private static final String TAG = PushUtil.class.getSimpleName();
    
    public static void showNotification(Context context, Bundle bundle)
    {
        // Null when no launcher activity resolves; the notification is then posted with no tap
        // action.
        Intent appStartIntent = createIntent(context, bundle);
        PendingIntent pendingIntent = null;
        if (appStartIntent != null)
        {
            pendingIntent =
                    PendingIntent.getActivity(context, 0, appStartIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
        }
        
        // Fixed id, so a new notification replaces the previous one from this method. AdPushUtil
        // uses 1, so the two coexist.
        int notifyId = 2;
        
        // タイトルを生成する
        String tickerText = createTicker(context, bundle);
        String contentTitle = createTitle(context, bundle);
        String contentText = createBody(context, bundle);
        
        // アイコンを決定する
        int icon = context.getApplicationInfo().icon;
        
        Notification notification = new Notification();
        notification.icon = icon;
        notification.tickerText = tickerText;
        notification.when = System.currentTimeMillis();
        // Auto-cancel removes the notification when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.setLatestEventInfo(context, contentTitle, contentText, pendingIntent);
        
        // 通知を行う
        NotificationManager notifMgr =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifMgr.notify(notifyId, notification);
    }
    
    /**
     * Unlike AdPushUtil.showDialog, this sets only NEW_TASK and passes no message id or
     * block-button flag. The click intent may be null.
     */
    public static void showDialog(Context context, Bundle bundle)
    {
        String contentTitle = createTitle(context, bundle);
        String contentText = createBody(context, bundle);
        Intent appStartIntent = createIntent(context, bundle);
        
        Intent i = new Intent(context, PushDialogActivity.class);
        i.putExtra(PushDialogActivity.EXTRA_KEY_TITLE, contentTitle);
        i.putExtra(PushDialogActivity.EXTRA_KEY_BODY, contentText);
        i.putExtra(PushDialogActivity.EXTRA_KEY_ONCLICK_INTENT, appStartIntent);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
    
    public static void invokeActivity(Context context, Bundle bundle)
    {
        Intent appStartIntent = createIntent(context, bundle);
        // Does nothing when the package has no launcher activity.
        if (appStartIntent != null)
        {
            appStartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(appStartIntent);
        }
    }
    
    /**
     * Returns null when no launcher activity resolves. Otherwise returns an explicit intent
     * carrying the push URI as data and the message Bundle as an extra.
     */
    public static Intent createIntent(Context context, Bundle bundle)
    {
        ComponentName c = findMainActivityComponent(context);
        if (c == null)
        {
            return null;
        }
        
        Intent intent = new Intent();
        intent.setComponent(c);
        intent.setData(Uri.parse(Consts.PUSH_URI));
        intent.putExtra(Consts.EXTRA_KEY_PUSH_MESSAGE, bundle);
        return intent;
    }
    
    /**
     * Each create* method reads the literal, template id and argument keys for its own role, plus
     * its default resource name, and leaves all resolution to createText.
     */
    public static String createTitle(Context context, Bundle bundle)
    {
        String text = bundle.getString(Consts.MSG_KEY_TITLE);
        String templateId = bundle.getString(Consts.MSG_KEY_TITLE_TEMPLATE);
        String[] templateArgs = bundle.getStringArray(Consts.MSG_KEY_TITLE_TEMPLATE_ARGS);
        String defaultId = Consts.RES_DEFAULT_TITLE;
        return createText(context, text, templateId, templateArgs, defaultId);
    }
    
    public static String createBody(Context context, Bundle bundle)
    {
        String text = bundle.getString(Consts.MSG_KEY_BODY);
        String templateId = bundle.getString(Consts.MSG_KEY_BODY_TEMPLATE);
        String[] templateArgs = bundle.getStringArray(Consts.MSG_KEY_BODY_TEMPLATE_ARGS);
        String defaultId = Consts.RES_DEFAULT_BODY;
        return createText(context, text, templateId, templateArgs, defaultId);
    }
    
    public static String createTicker(Context context, Bundle bundle)
    {
        String text = bundle.getString(Consts.MSG_KEY_TICKER);
        String templateId = bundle.getString(Consts.MSG_KEY_TICKER_TEMPLATE);
        String[] templateArgs = bundle.getStringArray(Consts.MSG_KEY_TICKER_TEMPLATE_ARGS);
        String defaultId = Consts.RES_DEFAULT_TICKER;
        return createText(context, text, templateId, templateArgs, defaultId);
    }
    
    public static String createOK(Context context, Bundle bundle)
    {
        String text = bundle.getString(Consts.MSG_KEY_OK);
        String templateId = bundle.getString(Consts.MSG_KEY_OK_TEMPLATE);
        String[] templateArgs = bundle.getStringArray(Consts.MSG_KEY_OK_TEMPLATE_ARGS);
        String defaultId = Consts.RES_DEFAULT_OK;
        return createText(context, text, templateId, templateArgs, defaultId);
    }
    
    public static String createCancel(Context context, Bundle bundle)
    {
        String text = bundle.getString(Consts.MSG_KEY_CANCEL);
        String templateId = bundle.getString(Consts.MSG_KEY_CANCEL_TEMPLATE);
        String[] templateArgs = bundle.getStringArray(Consts.MSG_KEY_CANCEL_TEMPLATE_ARGS);
        String defaultId = Consts.RES_DEFAULT_CANCEL;
        return createText(context, text, templateId, templateArgs, defaultId);
    }
    
    /**
     * A literal value that is not empty is used as-is. Otherwise the template resource is used,
     * then the default resource, then "". For example, a template "Color %@, count %2$@" with args
     * ["red", "3"] becomes "Color red, count 3".
     */
    public static String createText(Context context, String text, String templateId,
            String[] templateArgs, String defaultId)
    {
        if (TextUtils.isEmpty(text))
        {
            // テキストが指定されていない場合のみ処理する
            
            String packageName = context.getPackageName();
            int resId = 0;
            
            // A template id that names no string in this package resolves to 0, so the default is
            // tried next.
            if (templateId != null)
            {
                // リソースよりテキストを生成する
                resId = context.getResources().getIdentifier(templateId, "string", packageName);
            }
            
            if (resId == 0 && defaultId != null)
            {
                // リソースよりテキストを生成する
                resId = context.getResources().getIdentifier(defaultId, "string", packageName);
            }
            
            if (resId != 0)
            {
                // リソースよりテキストを生成する
                text = context.getString(resId);
            }
            else
            {
                text = "";
            }
        }
        
        if (TextUtils.isEmpty(text))
        {
            // テキストが生成できなかった場合は処理しない
            return "";
        }
        
        if (templateArgs == null || templateArgs.length == 0)
        {
            return text;
        }
        
        // Argument i fills only the first remaining bare %@, but fills every occurrence of its
        // numbered form %(i+1)$@. A null argument is inserted as the text "null".
        for (int i = 0; i < templateArgs.length; i++)
        {
            String search = "%@";
            String replace = templateArgs[i];
            
            // 構文: %@
            int pos = text.indexOf(search);
            if (pos >= 0)
            {
                // %@はパラメータ一覧の前から順に割り当てる
                text =
                        text.substring(0, pos) + replace + text.substring(pos + search.length());
            }
            // 構文: %(n)$@
            // iOSの"%2$@"みたいな書式を使う
            search = "%" + (i + 1) + "$@";
            pos = text.indexOf(search);
            while (pos >= 0)
            {
                text =
                        text.substring(0, pos) + replace + text.substring(pos + search.length());
                pos = text.indexOf(search);
            }
        }
        
        return text;
    }
    
    /**
     * Returns 0 when the key is absent, -1 when the value is not an integer (" 1" fails, "07"
     * gives 7), otherwise the parsed value.
     */
    public static int getDisplayType(Bundle message)
    {
        int displayType = 0;
        
        String value = message.getString(Consts.MSG_KEY_DISPLAY_TYPE);
        if (value != null)
        {
            try
            {
                displayType = Integer.parseInt(value);
            }
            catch (RuntimeException e)
            {
                return -1;
            }
        }
        
        return displayType;
    }
    
    /**
     * Queries MAIN/LAUNCHER activities restricted to this package and takes the first entry
     * PackageManager returns. Returns null when none match.
     */
    public static ComponentName findMainActivityComponent(Context context)
    {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(context.getPackageName());
        
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        
        ComponentName c = null;
        Iterator<ResolveInfo> i = list.iterator();
        if (i.hasNext())
        {
            ResolveInfo info = i.next();
            // Built from the context, so the package is the context's own package, the same one
            // the query was limited to.
            c = new ComponentName(context, info.activityInfo.name);
        }
        
        return c;
    }
}
