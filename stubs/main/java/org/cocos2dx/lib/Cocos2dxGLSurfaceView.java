// Stand-in for the Cocos2d-x game engine's GL view (native engine): a GLSurfaceView given no
// renderer, so no GL thread ever starts.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }
}
