/*
 * Runs incoming pushes end to end. receive() broadcasts a GCM-style RECEIVE intent, and
 * Host.settle() carries it through the receiver and the intent service. Each test then reads the
 * posted notification, the started activities, the sent broadcasts or the vibrator. Dialog tests
 * take the PushDialogActivity start intent, build that activity and click the latest AlertDialog's
 * buttons. The launcher declared before every test is the activity the messages are expected to
 * open.
 */
package common.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Vibrator;

import common.push.gateway.PushGatewayStandIn;
import common.push.v3.Consts;
import common.push.v3.activity.PushDialogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

/** App and ad messages from GCM, and the push dialog with its Block button. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
  private final Application app = Host.app();
  /**
   * declareLauncherActivity registers this under a MAIN/LAUNCHER filter, and tests compare started
   * intents against it.
   */
  private final ComponentName launcher = new ComponentName(app, "common.push.MainActivity");
  /**
   * Holds activities drained from the shadow application but not yet matched by started(), so a
   * lookup for one class does not lose the others.
   */
  private final List<Intent> startedActivities = new ArrayList<>();

  @Before
  public void declareLauncherActivity() {
    ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
    packageManager.addActivityIfNotPresent(launcher);
    IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
    filter.addCategory(Intent.CATEGORY_LAUNCHER);
    // A query for the package's MAIN/LAUNCHER activity resolves to launcher only through this
    // filter.
    packageManager.addIntentFilterForActivity(launcher, filter);
  }

  /** Delivers a message as the GCM service does, its fields as string extras. */
  private void receive(String... fields) throws Exception {
    Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
    message.setPackage(app.getPackageName());
    message.addCategory(app.getPackageName());
    // fields holds key, value pairs, and an odd count throws at fields[i + 1]. For example,
    // receive("title", "Sale", "body", "Today only") sets the extras title=Sale and body=Today
    // only.
    for (int i = 0; i < fields.length; i += 2) {
      message.putExtra(fields[i], fields[i + 1]);
    }
    app.sendBroadcast(message);
    // Runs the receiver and the intent service it starts, so the message has been handled when
    // receive returns.
    Host.settle();
  }

  private Notification notification(int id) {
    NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    // Returns null when nothing is posted under id; in these tests app messages post id 2 and ad
    // messages post id 1.
    return shadowOf(manager).getNotification(id);
  }

  /** Takes the first activity started with the given class and not yet taken, or null. */
  private Intent started(String className) {
    // getNextStartedActivity consumes each intent, so all new ones are moved into the buffer
    // before searching.
    for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
      startedActivities.add(intent);
    }
    for (Intent intent : startedActivities) {
      if (className.equals(intent.getComponent().getClassName())) {
        startedActivities.remove(intent);
        return intent;
      }
    }
    return null;
  }

  private static void click(AlertDialog dialog, int button) {
    dialog.getButton(button).performClick();
    // Runs what the click posted, such as finishing the activity or starting another, before the
    // test checks.
    ShadowLooper.idleMainLooper();
  }

  /** Builds the push dialog's activity from the intent that started it; it shows the latest dialog. */
  private PushDialogActivity openDialog() {
    Intent intent = started(PushDialogActivity.class.getName());
    assertNotNull("no dialog started", intent);
    // setup() takes the activity through create, start and resume, so the dialog it shows exists
    // before the test fetches it.
    return Robolectric.buildActivity(PushDialogActivity.class, intent).setup().get();
  }

  @Test
  public void appMessageShowsNotificationAndDialogWhoseOkOpensTheLauncher() throws Exception {
    // With no display_type this is an app message, which posts notification 2 and starts the
    // dialog.
    receive("title", "Sale", "body", "Today only");

    Notification notification = notification(2);
    assertEquals("Sale", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    assertEquals("Today only", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    assertEquals("New notice", notification.tickerText.toString());

    PushDialogActivity activity = openDialog();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    ShadowAlertDialog shadow = shadowOf(dialog);
    assertEquals("Sale", shadow.getTitle().toString());
    assertEquals("Today only", shadow.getMessage().toString());

    click(dialog, AlertDialog.BUTTON_POSITIVE);
    Intent started = started(launcher.getClassName());
    assertEquals(launcher, started.getComponent());
    assertEquals(Consts.PUSH_URI, started.getDataString());
    Bundle message = started.getBundleExtra(Consts.EXTRA_KEY_PUSH_MESSAGE);
    assertEquals("Today only", message.getString("body"));
    assertTrue(activity.isFinishing());
  }

  @Test
  public void invokeStyleOpensTheLauncherAtOnce() throws Exception {
    PushNotification.setPushStyle(app, Consts.PUSH_STYLE_INVOKE);
    receive("body", "Today only");
    assertNotNull(notification(2));
    // This is read straight from the shadow, so the launcher has to be the first activity started.
    // The null check after it shows that no dialog activity followed.
    Intent started = shadowOf(app).getNextStartedActivity();
    assertEquals(launcher, started.getComponent());
    assertEquals(Consts.PUSH_URI, started.getDataString());
    assertNull(shadowOf(app).getNextStartedActivity());
  }

  @Test
  public void appReceiverTakesTheWholeMessage() throws Exception {
    // Declared as receivers usually are, without the default category.
    ComponentName receiver = new ComponentName(app, "common.push.AppReceiver");
    ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
    packageManager.addReceiverIfNotPresent(receiver);
    packageManager.addIntentFilterForReceiver(receiver, new IntentFilter(Consts.ACTION_BROADCAST_RECEIVE));

    receive("display_type", "16", "body", "Today only");
    // get(0) throws if the message was not forwarded, which fails the test before the field
    // checks.
    Bundle message = Host.broadcasts(Consts.ACTION_BROADCAST_RECEIVE).get(0)
        .getBundleExtra(Consts.EXTRA_KEY_PUSH_MESSAGE);
    assertEquals("16", message.getString("display_type"));
    assertEquals("Today only", message.getString("body"));
    assertNull(notification(2));
    assertNull(shadowOf(app).getNextStartedActivity());
  }

  @Test
  public void adMessageShowsNotificationDialogLauncherAndVibrates() throws Exception {
    receive("display_type", "7", "title", "Ad", "body", "Buy now", "link_url", "https://example.com/ad",
        "show_block_button", "true", "message_id", "m-1", "vibrate", "true", "vibrate_pattern", "100,200,300",
        "play_sound", "true");

    Notification notification = notification(1);
    // The icon is looked up by resource name, so it is compared with the id that name resolves to
    // in this package.
    assertEquals(app.getResources().getIdentifier("superpush_icon", "drawable", app.getPackageName()),
        notification.icon);
    assertEquals("New message received", notification.tickerText.toString());
    assertEquals("Ad", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    assertEquals("https://example.com/ad",
        shadowOf(notification.contentIntent).getSavedIntent().getDataString());

    assertNotNull(started(launcher.getClassName()));
    openDialog();
    assertEquals("Block", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

    Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
    // vibrate_pattern "100,200,300" is split at the commas into the long array the vibrator is
    // given.
    assertArrayEquals(new long[] {100, 200, 300}, shadowOf(vibrator).getPattern());
  }

  @Test
  public void adMessageRules() throws Exception {
    // display_app_name_flag "1" titles the notification with the app's label.
    receive("display_type", "1", "title", "Ad", "display_app_name_flag", "1");
    // The label of this test application is Push. display_type 1 posts notification 1 and starts
    // no activity.
    assertEquals("Push", notification(1).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    assertNull(shadowOf(app).getNextStartedActivity());

    // An unparsable display_type is ignored.
    ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    // The cancelAll above clears notification 1 from the previous case, so the null checks below
    // see only this message.
    receive("display_type", "abc", "title", "Ad");
    assertNull(notification(1));
    assertNull(notification(2));
    assertNull(shadowOf(app).getNextStartedActivity());

    // A dialog without a title still opens.
    receive("display_type", "2", "body", "Buy now");
    openDialog();
    assertEquals("Buy now", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

    // A repeat index outside the pattern plays the pattern once.
    receive("display_type", "1", "vibrate", "true", "vibrate_repeat", "4");
    Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
    // With no vibrate_pattern, the default is four steps of 1000 each. Only indices 0 to 3 exist
    // in it, so vibrate_repeat 4 becomes -1, which plays the pattern once.
    assertArrayEquals(new long[] {1000, 1000, 1000, 1000}, shadowOf(vibrator).getPattern());
    assertEquals(-1, shadowOf(vibrator).getRepeat());
  }

  @Test
  public void blockReachesTheGatewayWithTheSavedToken() throws Exception {
    // Each test starts its own server on a free port; the finally block stops it even when an
    // assertion fails.
    PushGatewayStandIn gateway = new PushGatewayStandIn();
    try {
      PushNotification.setApiPrefix(app, gateway.address());
      // initialize registers with GCMRegistrar and then with the gateway. settle lets both finish,
      // so the token is saved before it is read.
      PushNotification.initialize(app, "sender-1");
      Host.settle();
      String token = PushNotification.getPreferences(app).getString(Consts.PREF_KEY_PUSH_API_TOKEN, null);

      // show_block_button puts Block on the negative button, and message_id is the id that
      // block.php receives.
      receive("display_type", "2", "title", "Ad", "show_block_button", "true", "message_id", "m-1");
      openDialog();
      click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
      // settle runs whatever the click started, so the block.php request has finished before the
      // checks.
      Host.settle();
      assertEquals(1, gateway.blocks.size());
      // The token must be the one saved at registration, because PushGatewayStandIn accepts only
      // tokens it issued.
      assertArrayEquals(new String[] {token, "m-1"}, gateway.blocks.get(0));
    } finally {
      gateway.stop();
    }
  }

  @Test
  public void cancelOrBackClosesTheDialogAndSendsNothing() throws Exception {
    receive("display_type", "2", "title", "Ad");
    PushDialogActivity activity = openDialog();
    // With no show_block_button in the message, the negative button only closes the dialog.
    click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
    assertTrue(activity.isFinishing());

    receive("display_type", "2", "title", "Ad");
    activity = openDialog();
    // Idling after the back press lets the activity's finish run before the check.
    ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
    ShadowLooper.idleMainLooper();
    assertTrue(activity.isFinishing());
    // Nothing settles after the back press, so a service it started would still be queued here.
    assertNull(shadowOf(app).getNextStartedService());
  }
}
