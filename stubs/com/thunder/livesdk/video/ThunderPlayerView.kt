// Plain stand-in for the media engine's remote video view: a plain FrameLayout that the engine
// would fill with its render surface (SurfaceView children).
package com.thunder.livesdk.video

import android.content.Context
import android.widget.FrameLayout

class ThunderPlayerView(context: Context) : FrameLayout(context)
