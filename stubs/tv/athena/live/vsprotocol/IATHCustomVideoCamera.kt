// Plain stand-in for the live SDK's custom camera protocol: the type the SDK takes a custom camera
// as.
package tv.athena.live.vsprotocol

interface IATHCustomVideoCamera
