/*
 * Registration runs through GCMRegistrar and a local PushGatewayStandIn started before each test.
 * initialize and settle end in a REGISTERED or REGISTER_ERROR broadcast, and the tests check those
 * broadcasts against what the gateway kept and what the preferences hold.
 */
package common.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import common.push.gateway.PushGatewayStandIn;
import common.push.v3.Consts;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.List;

/** Registering for pushes and unregistering. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
  private final Application app = Host.app();
  private PushGatewayStandIn gateway;

  @Before
  public void startGateway() throws Exception {
    gateway = new PushGatewayStandIn();
    // The prefix is saved before any registration, so every gateway request in the test goes to
    // this server.
    PushNotification.setApiPrefix(app, gateway.address());
  }

  @After
  public void stopGateway() {
    gateway.stop();
  }

  /**
   * Returns the latest broadcast with the action, because broadcasts() counts all those sent since
   * the test began; a missing one fails at the assert.
   */
  private Intent register(String senderId, String action) throws Exception {
    PushNotification.initialize(app, senderId);
    Host.settle();
    List<Intent> sent = Host.broadcasts(action);
    assertTrue(action + " not sent", sent.size() > 0);
    return sent.get(sent.size() - 1);
  }

  @Test
  public void registersWithGcmAndGatewayAndSavesThePair() throws Exception {
    Intent registered = register("sender-1", Consts.ACTION_BROADCAST_REGISTERED);
    String registrationId = registered.getStringExtra(Consts.EXTRA_KEY_REGISTRATION_ID);
    String token = registered.getStringExtra(Consts.EXTRA_KEY_PUSH_API_TOKEN);

    // The gateway files each request under the token it issued, so the token from the broadcast
    // finds the fields posted for it.
    JSONObject kept = gateway.registrations.get(token);
    assertEquals("common.push", kept.getString("package_id"));
    assertEquals(registrationId, kept.getString("gcm_token"));
    assertTrue(kept.has("locale") && kept.has("tz"));
    SharedPreferences prefs = PushNotification.getPreferences(app);
    assertEquals(registrationId, prefs.getString(Consts.PREF_KEY_REGISTERATION_ID, null));
    assertEquals(token, prefs.getString(Consts.PREF_KEY_PUSH_API_TOKEN, null));

    // Already registered with a saved token: the same pair again, no new register.php request.
    Intent again = register("sender-1", Consts.ACTION_BROADCAST_REGISTERED);
    // There are two in total, because the list also holds the first call's broadcast.
    assertEquals(2, Host.broadcasts(Consts.ACTION_BROADCAST_REGISTERED).size());
    assertEquals(registrationId, again.getStringExtra(Consts.EXTRA_KEY_REGISTRATION_ID));
    assertEquals(token, again.getStringExtra(Consts.EXTRA_KEY_PUSH_API_TOKEN));
    assertEquals(1, gateway.registrations.size());
  }

  @Test
  public void gatewayDownReportsAnErrorAndKeepsNoPair() throws Exception {
    // Binding port 0 takes a free port, and closing the socket leaves nothing listening there, so
    // the gateway request fails to connect.
    try (ServerSocket free = new ServerSocket(0)) {
      PushNotification.setApiPrefix(app, "http://127.0.0.1:" + free.getLocalPort());
    }
    register("sender-1", Consts.ACTION_BROADCAST_REGISTER_ERROR);
    assertEquals(0, Host.broadcasts(Consts.ACTION_BROADCAST_REGISTERED).size());
    assertEquals(null, PushNotification.getPreferences(app).getString(Consts.PREF_KEY_PUSH_API_TOKEN, null));
  }

  @Test
  public void emptySenderIdIsAGcmError() throws Exception {
    // GCMRegistrar answers an empty or null sender id with INVALID_SENDER in place of a
    // registration id.
    Intent error = register("", Consts.ACTION_BROADCAST_REGISTER_ERROR);
    assertEquals("INVALID_SENDER", error.getStringExtra(Consts.EXTRA_KEY_ERROR_ID));
  }

  @Test
  public void unregisterReportsTheRegistrationId() throws Exception {
    Intent registered = register("sender-1", Consts.ACTION_BROADCAST_REGISTERED);
    PushNotification.unregister(app);
    // unregister broadcasts at once, and settle runs the service that reports it.
    Host.settle();
    List<Intent> unregistered = Host.broadcasts(Consts.ACTION_BROADCAST_UNREGISTERED);
    assertEquals(1, unregistered.size());
    assertEquals(registered.getStringExtra(Consts.EXTRA_KEY_REGISTRATION_ID),
        unregistered.get(0).getStringExtra(Consts.EXTRA_KEY_REGISTRATION_ID));
  }
}
