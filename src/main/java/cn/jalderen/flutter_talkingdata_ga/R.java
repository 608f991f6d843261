package cn.jalderen.flutter_talkingdata_ga;

public final class R {
  private R() {}
}
