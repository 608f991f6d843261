// Stand-in for the Flutter engine's BinaryMessenger (the engine is the host program and no registry
// serves it). It only holds each channel's handler under the channel's name, so that a call
// reaches a plugin through the name that its registerWith gives.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
  private final Map<String, Object> handlers = new HashMap<>();

  public void setMessageHandler(String channel, Object handler) {
    handlers.put(channel, handler);
  }

  /** The handler set on the channel, or null when none is. */
  public Object handler(String channel) {
    return handlers.get(channel);
  }
}
