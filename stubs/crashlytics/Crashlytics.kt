// Stand-in for Crashlytics (Fabric's crash-reporting service, not served by any registry here):
// only the members the app calls. It reports nothing to any service: it keeps the user id, the keys
// and the logged lines in memory and prints exceptions to standard error.
package com.crashlytics.android

object Crashlytics {
    val keys = HashMap<String, Any?>()
    val logs = ArrayList<String>()

    @JvmStatic
    fun setUserIdentifier(identifier: String?) {
        keys["userIdentifier"] = identifier
    }

    @JvmStatic
    fun setLong(key: String, value: Long) {
        keys[key] = value
    }

    @JvmStatic
    fun log(msg: String) {
        synchronized(logs) { logs.add(msg) }
    }

    @JvmStatic
    fun logException(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
