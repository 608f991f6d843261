// Stand-in for the SmartPlayer SDK's renderer (the SDK is a native video player and renderer):
// the view that the player draws into is a plain SurfaceView here.
package com.videoengine;

import android.content.Context;
import android.view.SurfaceView;

public class NTRenderer {
  public static SurfaceView CreateRenderer(Context context, boolean openGl) {
    return new SurfaceView(context);
  }
}
