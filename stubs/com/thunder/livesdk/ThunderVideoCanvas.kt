// Plain stand-in for the media engine's video canvas: keeps what it is told (the view, render mode
// and uid) in fields a test can read.
package com.thunder.livesdk

import android.view.View

class ThunderVideoCanvas(val view: View?, val renderMode: Int, val uid: String?)
