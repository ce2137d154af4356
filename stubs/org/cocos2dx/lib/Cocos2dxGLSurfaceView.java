/*
 * Stand-in for the cocos2d-x engine view (Cocos2dxGLSurfaceView): no renderer, it only keeps
 * whether the engine is paused.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.view.SurfaceView;

public class Cocos2dxGLSurfaceView extends SurfaceView {
    private boolean mPaused;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setFocusableInTouchMode(true);
    }

    public void onPause() {
        // Only records the flag, unlike the engine's view, which also pauses its GL rendering.
        mPaused = true;
    }

    public void onResume() {
        mPaused = false;
    }

    public boolean isPaused() {
        return mPaused;
    }
}
