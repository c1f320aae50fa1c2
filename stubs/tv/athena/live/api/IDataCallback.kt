// Plain stand-in for the live SDK's result callback: the SDK (or the caller standing in for it)
// answers through onDataLoaded or onDataNotAvailable.
package tv.athena.live.api

abstract class IDataCallback<T> {
    abstract fun onDataLoaded(data: T)
    abstract fun onDataNotAvailable(errorCode: Int, desc: String)
}
