package cn.jalderen.smartplayerplugin;

public final class R {

    private R() {}
}
