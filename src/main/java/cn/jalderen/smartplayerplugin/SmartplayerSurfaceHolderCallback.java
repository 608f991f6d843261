/*
 * Reacts to the lifecycle of a player's renderer surface: once the surface is created, the native
 * player identified by handle gets an orientation setting, while size changes and destruction are
 * only logged.
 */
package cn.jalderen.smartplayerplugin;

import android.util.Log;
import android.view.SurfaceHolder;

import com.daniulive.smartplayer.SmartPlayerJniV2;

class SmartplayerSurfaceHolderCallback implements SurfaceHolder.Callback {
    private static final String TAG = "SmartPlayerPlugin";
    private final long handle;
    private final SmartPlayerJniV2 libPlayer;

    SmartplayerSurfaceHolderCallback(long handle, SmartPlayerJniV2 libPlayer) {
        this.handle = handle;
        this.libPlayer = libPlayer;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A zero handle means there is no native player, so the call is skipped.
        if (handle != 0) {
            //设置显示方向
            libPlayer.SmartPlayerSetOrientation(handle, 1);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i(TAG, "++++++++++++surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i(TAG, "++++++++++++surfaceDestroyed");
    }
}
