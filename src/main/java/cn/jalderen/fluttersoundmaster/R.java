package cn.jalderen.fluttersoundmaster;

/**
 * Wrapper class for application resources.
 */
public final class R {
  private R() {
    // empty
  }
}
