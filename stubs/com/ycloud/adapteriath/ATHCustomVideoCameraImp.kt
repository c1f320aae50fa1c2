// Plain stand-in for the video SDK's custom camera: keeps the activity it was made for; it captures
// nothing.
package com.ycloud.adapteriath

import android.app.Activity
import tv.athena.live.vsprotocol.IATHCustomVideoCamera

class ATHCustomVideoCameraImp(val activity: Activity) : IATHCustomVideoCamera
