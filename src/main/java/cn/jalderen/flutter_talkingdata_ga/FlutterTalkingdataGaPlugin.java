/*
 * Connects a Flutter method channel to TalkingData's game analytics classes and its AppCpa class
 * on Android. registerWith creates the channel and attaches one handler instance. onMethodCall
 * matches each incoming call by name, reads its arguments by string key, forwards them to the SDK
 * and replies with a null success. The only state is the account object returned by setAccount,
 * which the account setter branches reuse, so setAccount must run before any of them. Method names
 * with no matching branch are answered as not implemented.
 */
package cn.jalderen.flutter_talkingdata_ga;

import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.Map;

public class FlutterTalkingdataGaPlugin implements MethodChannel.MethodCallHandler {
  /**
   * Kept so the two init branches can pass the registrar's context to the SDK.
   */
  private final PluginRegistry.Registrar registrar;

  /** Plugin registration. */
  public static void registerWith(PluginRegistry.Registrar registrar) {
    // Messages on the messenger are routed by channel name, so calls sent from Flutter under this
    // name reach the handler installed below.
    final MethodChannel channel = new MethodChannel(registrar.messenger(), "flutter_talkingdata_ga");
    channel.setMethodCallHandler(new FlutterTalkingdataGaPlugin(registrar));
  }

  private FlutterTalkingdataGaPlugin(PluginRegistry.Registrar registrar) {
    this.registrar = registrar;
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    // Names are compared in order and the first equal constant picks the branch; every handled
    // branch replies with success(null), so callers get no data back.
    if (call.method.equals(METHOD_INIT)) {
      final String appId = call.argument(ARGUMENT_KEY_APPID);
      final String channelId = call.argument(ARGUMENT_KEY_CHANNELID);
      // The same appId and channelId keys are read again by cpa.init, which starts a separate SDK
      // entry point.
      TalkingDataGA.init(registrar.context(), appId, channelId);
      result.success(null);
    } else if (call.method.equals(METHOD_SET_ACCOUNT)) {
      final String accountId = call.argument(ARGUMENT_KEY_ACCOUNTID);
      // Replaces any account stored by an earlier call; the setter branches below always act on
      // the most recent one.
      tdgaAccount = TDGAAccount.setAccount(accountId);
      result.success(null);
    } else if (call.method.equals(METHOD_SET_ACCOUNT_TYPE)) {
      // call.argument is generic, so assigning to int unboxes an Integer: a missing key gives null
      // and throws, and a value that arrives as another boxed type fails the cast.
      final int accountType = call.argument(ARGUMENT_KEY_ACCOUNTTYPE);
      // Precondition: setAccount has already run on this handler, because tdgaAccount starts null
      // and only that branch assigns it.
      tdgaAccount.setAccountType(convertToAccountType(accountType));
      result.success(null);
    } else if (call.method.equals(METHOD_SET_ACCOUNT_NAME)) {
      final String accountName = call.argument(ARGUMENT_KEY_ACCOUNTNAME);
      tdgaAccount.setAccountName(accountName);
      result.success(null);
    } else if (call.method.equals(METHOD_SET_ACCOUNT_LEVEL)) {
      final int level = call.argument(ARGUMENT_KEY_ACCOUNTLEVEL);
      tdgaAccount.setLevel(level);
      result.success(null);
    } else if (call.method.equals(METHOD_SET_ACCOUNT_GENDER)) {
      final int gender = call.argument(ARGUMENT_KEY_ACCOUNTGENDER);
      // The gender arrives as an int index and is mapped to the SDK enum by convertToGender.
      tdgaAccount.setGender(convertToGender(gender));
      result.success(null);
    } else if (call.method.equals(METHOD_SET_ACCOUNT_AGE)) {
      final int age = call.argument(ARGUMENT_KEY_ACCOUNTAGE);
      tdgaAccount.setAge(age);
      result.success(null);
    } else if (call.method.equals(METHOD_SET_ACCOUNT_GAMESERVER)) {
      final String gameServer = call.argument(ARGUMENT_KEY_ACCOUNTGAMESERVER);
      tdgaAccount.setGameServer(gameServer);
      result.success(null);
    } else if (call.method.equals(METHOD_ONCHARGEREQUEST)) {
      final String orderId = call.argument(ARGUMENT_KEY_ORDERID);
      final String iapId = call.argument(ARGUMENT_KEY_IAPID);
      // Read as double, so Flutter must send a floating value here; an integer sent as 10 instead
      // of 10.0 arrives as an Integer and cannot be cast to Double.
      final double currencyAmount = call.argument(ARGUMENT_KEY_CURRENCYAMOUNT);
      final String currencyType = call.argument(ARGUMENT_KEY_CURRENCYTYPE);
      // Same unboxing rule as currencyAmount: this value must also arrive as a Double.
      final double virtualCurrencyAmount = call.argument(ARGUMENT_KEY_VIRTUALCURRENCYAMOUNT);
      final String paymentType = call.argument(ARGUMENT_KEY_PAYMENTTYPE);
      TDGAVirtualCurrency.onChargeRequest(orderId, iapId, currencyAmount, currencyType,
              virtualCurrencyAmount, paymentType);
      result.success(null);
    } else if (call.method.equals(METHOD_ONCHARGESUCCESS)) {
      final String orderId = call.argument(ARGUMENT_KEY_ORDERID);
      TDGAVirtualCurrency.onChargeSuccess(orderId);
      result.success(null);
    } else if (call.method.equals(METHOD_ONREWARD)) {
      final double currencyAmount = call.argument(ARGUMENT_KEY_CURRENCYAMOUNT);
      final String reason = call.argument(ARGUMENT_KEY_REASON);
      TDGAVirtualCurrency.onReward(currencyAmount, reason);
      result.success(null);
    } else if (call.method.equals(METHOD_ONPURCHASE)) {
      final String item = call.argument(ARGUMENT_KEY_ITEM);
      // itemNumber unboxes to int while priceInVirtualCurrency unboxes to double, so the two keys
      // need different numeric kinds from the caller.
      final int itemNumber = call.argument(ARGUMENT_KEY_ITEMNUMBER);
      final double priceInVirtualCurrency = call.argument(ARGUMENT_KEY_PRICEINVIRTUALCURRENCY);
      TDGAItem.onPurchase(item, itemNumber, priceInVirtualCurrency);
      result.success(null);
    } else if (call.method.equals(METHOD_ONUSE)) {
      final String item = call.argument(ARGUMENT_KEY_ITEM);
      final int itemNumber = call.argument(ARGUMENT_KEY_ITEMNUMBER);
      TDGAItem.onUse(item, itemNumber);
      result.success(null);
    } else if (call.method.equals(METHOD_ONBEGIN)) {
      final String missionId = call.argument(ARGUMENT_KEY_MISSIONID);
      TDGAMission.onBegin(missionId);
      result.success(null);
    } else if (call.method.equals(METHOD_ONCOMPLETED)) {
      final String missionId = call.argument(ARGUMENT_KEY_MISSIONID);
      TDGAMission.onCompleted(missionId);
      result.success(null);
    } else if (call.method.equals(METHOD_ONFAILED)) {
      final String missionId = call.argument(ARGUMENT_KEY_MISSIONID);
      final String cause = call.argument(ARGUMENT_KEY_CAUSE);
      TDGAMission.onFailed(missionId, cause);
      result.success(null);
    } else if (call.method.equals(METHOD_ONEVENT)) {
      final String eventId = call.argument(ARGUMENT_KEY_EVENTID);
      // The event map is passed to the SDK as decoded by the channel, with no copy or conversion
      // of its values.
      final Map<String, Object> eventData = call.argument(ARGUMENT_KEY_EVENTDATA);
      TalkingDataGA.onEvent(eventId, eventData);
      result.success(null);
    } else if (call.method.equals(METHOD_CPA_INIT)) {
      final String appId = call.argument(ARGUMENT_KEY_APPID);
      final String channelId = call.argument(ARGUMENT_KEY_CHANNELID);
      TalkingDataAppCpa.init(registrar.context(), appId, channelId);
      result.success(null);
    } else if (call.method.equals(METHOD_CPA_ONREGISTER)) {
      // AppCpa user ids reuse the accountId key, so the same argument name serves both SDKs.
      final String userId = call.argument(ARGUMENT_KEY_ACCOUNTID);
      TalkingDataAppCpa.onRegister(userId);
      result.success(null);
    } else if (call.method.equals(METHOD_CPA_ONLOGIN)) {
      final String userId = call.argument(ARGUMENT_KEY_ACCOUNTID);
      TalkingDataAppCpa.onLogin(userId);
      result.success(null);
    } else if (call.method.equals(METHOD_CPA_ONRECEIVEDEEPLINK)) {
      final String link = call.argument(ARGUMENT_KEY_LINK);
      TalkingDataAppCpa.onReceiveDeepLink(link);
      result.success(null);
    } else if (call.method.equals(METHOD_CPA_ONCREATEROLE)) {
      final String role = call.argument(ARGUMENT_KEY_ROLE);
      TalkingDataAppCpa.onCreateRole(role);
      result.success(null);
    } else if (call.method.equals(METHOD_CPA_ONPAY)) {
      final String userId = call.argument(ARGUMENT_KEY_ACCOUNTID);
      final String orderId = call.argument(ARGUMENT_KEY_ORDERID);
      // Unlike onChargeRequest and onReward, which read currencyAmount as double, this branch
      // unboxes the same key to int, so the caller must send a whole number here.
      final int currencyAmount = call.argument(ARGUMENT_KEY_CURRENCYAMOUNT);
      final String currencyType = call.argument(ARGUMENT_KEY_CURRENCYTYPE);
      final String paymentType = call.argument(ARGUMENT_KEY_PAYMENTTYPE);
      TalkingDataAppCpa.onPay(userId, orderId, currencyAmount, currencyType, paymentType);
      result.success(null);
    } else if (call.method.equals(METHOD_CPA_ONCUSTEVENT1)) {
      // The ten custom event branches take no arguments and differ only in which numbered SDK
      // method they call.
      TalkingDataAppCpa.onCustEvent1();
      result.success(null);
    } else if (call.method.equals(METHOD_CPA_ONCUSTEVENT2)) {
      TalkingDataAppCpa.onCustEvent2();
      result.success(null);
    } else if (call.method.equals(METHOD_CPA_ONCUSTEVENT3)) {
      TalkingDataAppCpa.onCustEvent3();
      result.success(null);
    } else if (call.method.equals(METHOD_CPA_ONCUSTEVENT4)) {
      TalkingDataAppCpa.onCustEvent4();
      result.success(null);
    } else if (call.method.equals(METHOD_CPA_ONCUSTEVENT5)) {
      TalkingDataAppCpa.onCustEvent5();
      result.success(null);
    } else if (call.method.equals(METHOD_CPA_ONCUSTEVENT6)) {
      TalkingDataAppCpa.onCustEvent6();
      result.success(null);
    } else if (call.method.equals(METHOD_CPA_ONCUSTEVENT7)) {
      TalkingDataAppCpa.onCustEvent7();
      result.success(null);
    } else if (call.method.equals(METHOD_CPA_ONCUSTEVENT8)) {
      TalkingDataAppCpa.onCustEvent8();
      result.success(null);
    } else if (call.method.equals(METHOD_CPA_ONCUSTEVENT9)) {
      TalkingDataAppCpa.onCustEvent9();
      result.success(null);
    } else if (call.method.equals(METHOD_CPA_ONCUSTEVENT10)) {
      TalkingDataAppCpa.onCustEvent10();
      result.success(null);
    } else {
      // Tells the Flutter side that no branch matched the method name.
      result.notImplemented();
    }
  }

  /**
   * Set only by the setAccount branch and read by every account setter branch; it stays null until
   * setAccount runs and lives as long as this handler instance.
   */
  private TDGAAccount tdgaAccount;

  // --- App Keys ---
  private static final String ARGUMENT_KEY_APPID = "appId";
  /**
   * Argument keys are the map keys the Flutter side must use; several, such as orderId,
   * currencyAmount and accountId, are read by more than one branch.
   */
  private static final String ARGUMENT_KEY_CHANNELID = "channelId";

  // --- Account Keys ---
  private static final String ARGUMENT_KEY_ACCOUNTID = "accountId";
  private static final String ARGUMENT_KEY_ACCOUNTNAME = "accountName";
  /**
   * The account setter keys use short names such as age and level that differ from their constant
   * names, so callers must send these exact strings.
   */
  private static final String ARGUMENT_KEY_ACCOUNTAGE = "age";
  private static final String ARGUMENT_KEY_ACCOUNTGENDER = "gender";
  private static final String ARGUMENT_KEY_ACCOUNTLEVEL = "level";
  private static final String ARGUMENT_KEY_ACCOUNTTYPE = "accountType";
  private static final String ARGUMENT_KEY_ACCOUNTGAMESERVER = "gameServer";

  // --- Virtual Currency Keys ---
  private static final String ARGUMENT_KEY_ORDERID = "orderId";
  private static final String ARGUMENT_KEY_IAPID = "iapId";
  /**
   * Shared by onChargeRequest, onReward and cpa.onPay, each of which unboxes it to its own numeric
   * type.
   */
  private static final String ARGUMENT_KEY_CURRENCYAMOUNT = "currencyAmount";
  private static final String ARGUMENT_KEY_CURRENCYTYPE = "currencyType";
  private static final String ARGUMENT_KEY_PAYMENTTYPE = "paymentType";
  private static final String ARGUMENT_KEY_VIRTUALCURRENCYAMOUNT = "virtualCurrencyAmount";
  private static final String ARGUMENT_KEY_REASON = "reason";

  // --- Item Keys ---
  private static final String ARGUMENT_KEY_ITEM = "item";
  private static final String ARGUMENT_KEY_ITEMNUMBER = "itemNumber";
  private static final String ARGUMENT_KEY_PRICEINVIRTUALCURRENCY = "priceInVirtualCurrency";

  // --- Mission Keys ---
  private static final String ARGUMENT_KEY_MISSIONID = "missionId";
  private static final String ARGUMENT_KEY_CAUSE = "cause";

  // --- Event Keys ---
  private static final String ARGUMENT_KEY_EVENTID = "eventId";
  private static final String ARGUMENT_KEY_EVENTDATA = "eventData";

  // --- AppCPA Keys ---
  private static final String ARGUMENT_KEY_LINK = "link";
  private static final String ARGUMENT_KEY_ROLE = "role";

  // --- Method Names ---
  // --- AppCPA Methods ---
  private static final String METHOD_CPA_INIT = "cpa.init";
  /**
   * AppCpa method names carry a cpa. prefix, which keeps them apart from the analytics names
   * below, such as init versus cpa.init.
   */
  private static final String METHOD_CPA_ONREGISTER = "cpa.onRegister";
  private static final String METHOD_CPA_ONLOGIN = "cpa.onLogin";
  private static final String METHOD_CPA_ONRECEIVEDEEPLINK = "cpa.onReceiveDeepLink";
  private static final String METHOD_CPA_ONCREATEROLE = "cpa.onCreateRole";
  private static final String METHOD_CPA_ONPAY = "cpa.onPay";
  /**
   * Each custom event name maps to exactly one numbered onCustEvent call.
   */
  private static final String METHOD_CPA_ONCUSTEVENT1 = "cpa.onCustEvent1";
  private static final String METHOD_CPA_ONCUSTEVENT2 = "cpa.onCustEvent2";
  private static final String METHOD_CPA_ONCUSTEVENT3 = "cpa.onCustEvent3";
  private static final String METHOD_CPA_ONCUSTEVENT4 = "cpa.onCustEvent4";
  private static final String METHOD_CPA_ONCUSTEVENT5 = "cpa.onCustEvent5";
  private static final String METHOD_CPA_ONCUSTEVENT6 = "cpa.onCustEvent6";
  private static final String METHOD_CPA_ONCUSTEVENT7 = "cpa.onCustEvent7";
  private static final String METHOD_CPA_ONCUSTEVENT8 = "cpa.onCustEvent8";
  private static final String METHOD_CPA_ONCUSTEVENT9 = "cpa.onCustEvent9";
  private static final String METHOD_CPA_ONCUSTEVENT10 = "cpa.onCustEvent10";

  // --- App Methods ---
  private static final String METHOD_INIT = "init";
  /**
   * These names are matched exactly, case included, against call.method in onMethodCall.
   */
  private static final String METHOD_SET_ACCOUNT = "setAccount";
  private static final String METHOD_SET_ACCOUNT_TYPE = "setAccountType";
  private static final String METHOD_SET_ACCOUNT_NAME = "setAccountName";
  /**
   * The Flutter method name is setLevel even though the constant says account level, so callers
   * use the short form.
   */
  private static final String METHOD_SET_ACCOUNT_LEVEL = "setLevel";
  private static final String METHOD_SET_ACCOUNT_GENDER = "setGender";
  private static final String METHOD_SET_ACCOUNT_AGE = "setAge";
  private static final String METHOD_SET_ACCOUNT_GAMESERVER = "setGameServer";
  private static final String METHOD_ONCHARGEREQUEST = "onChargeRequest";
  private static final String METHOD_ONCHARGESUCCESS = "onChargeSuccess";
  private static final String METHOD_ONREWARD = "onReward";
  private static final String METHOD_ONPURCHASE = "onPurchase";
  private static final String METHOD_ONUSE = "onUse";
  private static final String METHOD_ONBEGIN = "onBegin";
  private static final String METHOD_ONCOMPLETED = "onCompleted";
  private static final String METHOD_ONFAILED = "onFailed";
  private static final String METHOD_ONEVENT = "onEvent";

  /**
   * Scans every Gender value and returns the first whose index() equals the argument; when none
   * matches, for example on an index outside the enum's range, it falls back to UNKNOW instead of
   * failing.
   */
  private TDGAAccount.Gender convertToGender(int indexOfGender) {
    final TDGAAccount.Gender[] allGenders = TDGAAccount.Gender.values();
    for (final TDGAAccount.Gender gender : allGenders) {
      if (gender.index() == indexOfGender) {
        return gender;
      }
    }
    return TDGAAccount.Gender.UNKNOW;
  }

  /**
   * Same linear scan over AccountType by index(); an index with no matching value yields
   * ANONYMOUS, so a setAccountType call never fails on an unknown number.
   */
  private TDGAAccount.AccountType convertToAccountType(int indexOfAccountType) {
    final TDGAAccount.AccountType[] allAccountTypes = TDGAAccount.AccountType.values();
    for (final TDGAAccount.AccountType accountType : allAccountTypes) {
      if (accountType.index() == indexOfAccountType) {
        return accountType;
      }
    }
    return TDGAAccount.AccountType.ANONYMOUS;
  }
}
