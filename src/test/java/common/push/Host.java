/*
 * Shared plumbing for the push tests: settle() delivers what waits on the main looper, then runs
 * each recorded service start to the end, and broadcasts() filters by action all intents the app
 * has broadcast. Tests call settle() after every step that broadcasts or starts a service.
 */
package common.push;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the system's part that Robolectric leaves out: delivers pending broadcasts and runs each
 * recorded service intent on its own worker until none is left.
 */
final class Host {
  private Host() {
  }

  static Application app() {
    return RuntimeEnvironment.getApplication();
  }

  @SuppressWarnings("unchecked")
  static void settle() throws Exception {
    ShadowLooper.idleMainLooper();
    Intent intent;
    while ((intent = shadowOf(app()).getNextStartedService()) != null) {
      Class<? extends IntentService> cls =
          (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
      IntentService service = Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
      // onHandleIntent runs on this looper, read from the service's private field, so idling it is
      // what processes the intent.
      Looper looper = ReflectionHelpers.getField(service, "mServiceLooper");
      shadowOf(looper).idle();
      // Delivers what the service broadcast; any service started from there is run by the next
      // pass of the loop.
      ShadowLooper.idleMainLooper();
    }
  }

  /** The broadcasts sent so far with the given action. */
  static List<Intent> broadcasts(String action) {
    List<Intent> found = new ArrayList<>();
    for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
      if (action.equals(intent.getAction())) {
        found.add(intent);
      }
    }
    return found;
  }
}
