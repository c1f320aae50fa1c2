// Plain stand-in for the video SDK's camera surface: a plain SurfaceView.
package com.ycloud.api.videorecord

import android.content.Context
import android.view.SurfaceView

class VideoSurfaceView(context: Context) : SurfaceView(context)
