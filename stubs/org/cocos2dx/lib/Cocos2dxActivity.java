// Stand-in for the activity of the Cocos2d-x engine, in the modified form this game uses (toBack, destory,
// getMFrameLayout). No engine runs here: it shows the game view in a frame and calls the engine's hooks.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    private FrameLayout mFrameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
        mFrameLayout = new FrameLayout(this);
        mFrameLayout.addView(onCreateView());
        setContentView(mFrameLayout);
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    public FrameLayout getMFrameLayout() {
        return mFrameLayout;
    }

    @Override
    protected void onStop() {
        super.onStop();
        toBack(true);
    }

    /** The engine's hook for the game going to the background; no engine here to pause. */
    protected void toBack(boolean isRun) {
    }

    /** The engine's teardown; no engine here to end. */
    public void destory() {
    }
}
