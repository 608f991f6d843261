/*
 * Connects one native player's video output to a Flutter texture. The constructor takes the
 * registry's SurfaceTexture, wraps it in a Surface and makes that Surface the target of a virtual
 * display. A MyPresentation then shows the player's renderer SurfaceView on that display, so
 * whatever the renderer draws ends up in the texture Flutter shows by its id. All setup happens in
 * the constructor, and dispose releases the virtual display.
 */
package cn.jalderen.smartplayerplugin;

import android.annotation.TargetApi;
import android.app.Presentation;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.view.Surface;
import android.view.SurfaceView;

import com.daniulive.smartplayer.SmartPlayerJniV2;
import com.videoengine.NTRenderer;

import io.flutter.view.TextureRegistry;

@TargetApi(20)
class VirtualDisplayController {
    private final Context mContext;
    private final long mHandle;
    private final TextureRegistry.SurfaceTextureEntry mSurfaceTextureEntry;
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;
    private VirtualDisplay mDisplay;
    private final SmartPlayerJniV2 mPlayer;
    private Presentation myPresentation;

    VirtualDisplayController(Context context, SmartPlayerJniV2 libPlayer, long handle, int width, int height, TextureRegistry.SurfaceTextureEntry textureEntry) {
        mPlayer = libPlayer;
        mHandle = handle;
        mSurfaceTextureEntry = textureEntry;
        mContext = context;


        // init surface texture
        mSurfaceTexture = mSurfaceTextureEntry.surfaceTexture();
        // The texture buffers get the same width and height as the virtual display created below.
        mSurfaceTexture.setDefaultBufferSize(width, height);

        mSurface = new Surface(mSurfaceTexture);

        // init virtual display
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);

        mDisplay = displayManager.createVirtualDisplay(
                "smartplayer-vd",
                width,
                height,
                context.getResources().getDisplayMetrics().densityDpi,
                mSurface, 0);

        // bind player handle display view
        SurfaceView surface = NTRenderer.CreateRenderer(context, false);
        surface.getHolder().addCallback(new SmartplayerSurfaceHolderCallback(mHandle, mPlayer));
        // The player is bound to this SurfaceView, which the presentation then hosts on the
        // virtual display rather than in the app's own layout.
        mPlayer.SmartPlayerSetSurface(mHandle, surface);


        // The presentation targets the virtual display's Display, so it must be created after
        // createVirtualDisplay.
        myPresentation = new MyPresentation(mContext, mDisplay.getDisplay(), surface);
        myPresentation.show();
    }

    public void dispose() {
        mDisplay.release();
    }
}
