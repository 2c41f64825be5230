/*
 * Carries a push message, its string key-value data and its recognized type, built either from a
 * Bundle or restored from a Parcel. The create function reads the message, a JSON-encoded data map
 * and a type string from the bundle. The Parcel constructor must read fields in the same order
 * that writeToParcel writes them: message, serialized map, then type ordinal.
 */
package com.renbevia.renbevia.core.models

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

data class PushNotification(var message: String, var data: HashMap<String, String>, var type: PushType = PushType.UNSUPPORTED) : Parcelable {

    companion object {
        @SuppressLint("ParcelCreator")
        @JvmField
        val CREATOR: Parcelable.Creator<PushNotification> = object : Parcelable.Creator<PushNotification> {
            override fun createFromParcel(source: Parcel): PushNotification = PushNotification(source)

            override fun newArray(size: Int): Array<PushNotification?> {
                return arrayOfNulls(size)
            }
        }

        private val EXTRA_MESSAGE = "message"
        private val EXTRA_DATA = "data"
        private val EXTRA_TYPE = "type"

        /**
         * Returns null when the bundle, its message, its data string or the parsed map is missing.
         * An absent or unmatched type becomes UNSUPPORTED; for example, type "Comment" matches
         * COMMENT.
         */
        fun create(bundle: Bundle?): PushNotification? {
            return bundle?.let {
                val message: String = it.getString(EXTRA_MESSAGE) ?: return null
                val data = it.getString(EXTRA_DATA) ?: return null
                val dataMap = Gson().fromJson<HashMap<String, String>>(data, object : TypeToken<HashMap<String, String>>() {}.type) ?: return null
                val type = it.getString(EXTRA_TYPE)

                var supportedType = PushType.UNSUPPORTED
                type?.let {
                    PushType.values().filter { it.value == type }.forEach { supportedType = it }
                }

                PushNotification(message, dataMap, supportedType)
            }
        }

    }

    constructor(source: Parcel) : this(
            source.readString(),
            source.readSerializable() as HashMap<String, String>,
            PushType.values()[source.readInt()]
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeString(message)
        dest?.writeSerializable(data)
        // The ordinal is read back by indexing values(), so reordering PushType entries changes
        // which type a parcel restores as.
        dest?.writeInt(type.ordinal)
    }


}
