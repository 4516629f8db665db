/*
 * Checks rules apart from the message flow: how the gateway address is chosen, how texts fall back
 * from template to string resource to default, and how a message bundle becomes JSON.
 */
package common.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Bundle;

import common.push.v3.util.BundleUtils;
import common.push.v3.util.PushGatewayAPI;
import common.push.v3.util.PushUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The gateway address, message texts and the message as JSON. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
  private final Application app = Host.app();

  @Test
  public void apiPrefixIsTheSavedOneElseMadeFromThePackageName() {
    assertNull(PushNotification.getApiPrefix(app));
    // With no prefix saved, the address is built from the package name, which is common.push here.
    assertEquals("https://push.common", PushGatewayAPI.getApiPrefix(app));
    PushNotification.setApiPrefix(app, "http://127.0.0.1:8080");
    assertEquals("http://127.0.0.1:8080", PushGatewayAPI.getApiPrefix(app));
  }

  @Test
  public void textsComeFromTextTemplateOrDefaultWithArgsFilled() {
    String[] args = {"A", "B"};
    // %@ takes the next argument in turn and %n$@ takes the nth, so with A, B this gives A, then
    // B, then A.
    assertEquals("Hi A, B and A", PushUtil.createText(app, "Hi %@, %2$@ and %1$@", null, args, null));
    // An empty template counts as none, so the named string resource is used.
    assertEquals("New message received",
        PushUtil.createText(app, "", "push_message_received", null, "ane_push_default_title"));
    // An unknown resource name falls back to the default resource, and with no default either the
    // result is empty.
    assertEquals("Notice", PushUtil.createText(app, null, "missing", null, "ane_push_default_title"));
    assertEquals("", PushUtil.createText(app, null, "missing", args, null));

    Bundle message = new Bundle();
    message.putString("cancel", "No %@");
    message.putStringArray("cancelTemplateArgs", new String[] {"thanks"});
    assertEquals("No thanks", PushUtil.createCancel(app, message));
    assertEquals("OK", PushUtil.createOK(app, message));
    assertEquals("You have a new message.", PushUtil.createBody(app, message));
  }

  @Test
  public void messageBecomesJsonWithoutItsNullFields() throws Exception {
    Bundle message = new Bundle();
    message.putString("title", "Sale");
    message.putString("display_type", "7");
    message.putString("link_url", null);
    JSONObject json = BundleUtils.bundleToJSONObject(message);
    assertEquals(2, json.length());
    assertEquals("Sale", json.getString("title"));
    assertEquals("7", json.getString("display_type"));
  }
}
