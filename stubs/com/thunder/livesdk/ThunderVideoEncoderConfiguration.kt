// Plain stand-in for the media engine's video encoder configuration: keeps what it is told (a mode
// and the code rate / quality level) in fields a test can read.
package com.thunder.livesdk

class ThunderVideoEncoderConfiguration(val mode: Int, val level: Int)
