// Stand-in for the Flutter engine's PluginRegistry: what a plugin's registerWith is handed.
package io.flutter.plugin.common;

import android.content.Context;

import io.flutter.view.TextureRegistry;

public interface PluginRegistry {
  interface Registrar {
    BinaryMessenger messenger();

    Context context();

    Context activeContext();

    TextureRegistry textures();
  }
}
