/*
 * Tests the analytics channel through ExampleHost. Each test sends method calls with map arguments
 * and compares the lines logged under the "TalkingData" tag, one line per call, with the expected
 * values. Account calls are the one stateful part: each profile setter writes to the account that
 * was set last. Each test gets a new instance and so a new host, and the account starts unset.
 */
package cn.jalderen.flutter_talkingdata_ga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cn.jalderen.example.ExampleHost;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlutterTalkingdataGaPluginTest {
  private static final String CHANNEL = "flutter_talkingdata_ga";
  private final ExampleHost host = new ExampleHost();

  /** Sends a call, which replies success(null). */
  private void send(String method, Map<String, Object> arguments) {
    // assertNull passes only when the handler answered success(null); notImplemented and no answer
    // come back as ExampleHost's marker objects, which are not null and fail here.
    assertNull(host.call(CHANNEL, method, arguments));
  }

  /** What reached the SDK, a line a call. */
  private static List<String> sdkLog() {
    return ExampleHost.log("TalkingData");
  }

  @Test
  public void initAndCpaInitPassTheRegistrarsContext() {
    send("init", Map.of("appId", "APP-1", "channelId", "play"));
    send("cpa.init", Map.of("appId", "APP-2", "channelId", "web"));
    // The registrar's context() is the application, not the activity, so the expected lines embed
    // the application's toString.
    String context = RuntimeEnvironment.getApplication().toString();
    assertEquals(List.of("init " + context + " APP-1 play", "cpa.init " + context + " APP-2 web"), sdkLog());
  }

  @Test
  public void accountProfileGoesToTheAccountSetLast() {
    // Before any setAccount there is no account to update, so setLevel throws NullPointerException
    // out of call, and it logs nothing: the expected list below starts with setAccount.
    assertThrows(NullPointerException.class, () -> host.call(CHANNEL, "setLevel", Map.of("level", 3)));
    send("setAccount", Map.of("accountId", "first"));
    send("setAccount", Map.of("accountId", "p7"));
    // Numeric codes become enum names: accountType 1 gives REGISTERED and 9 gives ANONYMOUS;
    // gender 2 gives FEMALE and -1 gives UNKNOW.
    send("setAccountType", Map.of("accountType", 1));
    send("setAccountType", Map.of("accountType", 9));
    send("setGender", Map.of("gender", 2));
    send("setGender", Map.of("gender", -1));
    send("setAccountName", Map.of("accountName", "Ann"));
    send("setLevel", Map.of("level", 12));
    send("setAge", Map.of("age", 30));
    send("setGameServer", Map.of("gameServer", "east-1"));
    // Each profile line names p7, the account set last, not first.
    assertEquals(List.of("setAccount first", "setAccount p7", "setAccountType p7 REGISTERED",
        "setAccountType p7 ANONYMOUS", "setGender p7 FEMALE", "setGender p7 UNKNOW",
        "setAccountName p7 Ann", "setLevel p7 12", "setAge p7 30", "setGameServer p7 east-1"), sdkLog());
  }

  @Test
  public void virtualCurrencyTakesDoublesForItsAmounts() {
    // Both currency amounts are sent as doubles, so the log prints them with a point, 5.0 and
    // 50.0.
    send("onChargeRequest", Map.of("orderId", "o-1", "iapId", "gems", "currencyAmount", 5.0,
        "currencyType", "CNY", "virtualCurrencyAmount", 50.0, "paymentType", "card"));
    send("onChargeSuccess", Map.of("orderId", "o-1"));
    send("onReward", Map.of("currencyAmount", 2.5, "reason", "quest"));
    assertEquals(List.of("onChargeRequest o-1 gems 5.0 CNY 50.0 card", "onChargeSuccess o-1",
        "onReward 2.5 quest"), sdkLog());
    // A whole number such as 5 arrives as an Integer, and the handler gives no conversion for it:
    // onReward throws ClassCastException instead of logging.
    assertThrows(ClassCastException.class, () -> host.call(CHANNEL, "onReward",
        Map.of("currencyAmount", 5, "reason", "quest")));
  }

  @Test
  public void itemsMissionsAndEventsReachTheSdk() {
    // itemNumber stays an int while priceInVirtualCurrency is a double, and both are logged as
    // sent.
    send("onPurchase", Map.of("item", "sword", "itemNumber", 2, "priceInVirtualCurrency", 9.5));
    send("onUse", Map.of("item", "sword", "itemNumber", 1));
    send("onBegin", Map.of("missionId", "m1"));
    send("onCompleted", Map.of("missionId", "m1"));
    send("onFailed", Map.of("missionId", "m2", "cause", "timeout"));
    // Nested maps and lists pass through unchanged, so the event data is logged in Map.toString
    // form.
    send("onEvent", Map.of("eventId", "loot", "eventData", Map.of("drops", Map.of("gems", List.of(1, 2)))));
    assertEquals(List.of("onPurchase sword 2 9.5", "onUse sword 1", "onBegin m1", "onCompleted m1",
        "onFailed m2 timeout", "onEvent loot {drops={gems=[1, 2]}}"), sdkLog());
  }

  @Test
  public void appCpaCallsReachTheirOwnMethods() {
    send("cpa.onRegister", Map.of("accountId", "p7"));
    send("cpa.onLogin", Map.of("accountId", "p7"));
    send("cpa.onReceiveDeepLink", Map.of("link", "game://invite/42"));
    send("cpa.onCreateRole", Map.of("role", "mage"));
    // cpa.onPay takes its amount as the integer 6, unlike onReward, which needs a double.
    send("cpa.onPay", Map.of("accountId", "p7", "orderId", "o-1", "currencyAmount", 6,
        "currencyType", "CNY", "paymentType", "card"));
    List<String> expected = new ArrayList<>(List.of("cpa.onRegister p7", "cpa.onLogin p7",
        "cpa.onReceiveDeepLink game://invite/42", "cpa.onCreateRole mage", "cpa.onPay p7 o-1 6 CNY card"));
    // Custom events 1 to 10 each have their own method name and take no arguments; number 11 is
    // not handled (see the last test).
    for (int i = 1; i <= 10; i++) {
      send("cpa.onCustEvent" + i, null);
      expected.add("cpa.onCustEvent" + i);
    }
    assertEquals(expected, sdkLog());
  }

  @Test
  public void anUnknownOrMisspeltMethodIsNotImplemented() {
    // A misspelt name gets notImplemented rather than an error, and the log stays empty.
    assertSame(ExampleHost.NOT_IMPLEMENTED, host.call(CHANNEL, "onEvnt", Map.of("eventId", "x")));
    assertSame(ExampleHost.NOT_IMPLEMENTED, host.call(CHANNEL, "cpa.onCustEvent11", null));
    assertTrue(sdkLog().isEmpty());
  }
}
