/*
 * Caches one user's subscription as a Realm object, with a link to a User, behind plain getter and
 * setter pairs. mergeWithNetwork fills the fields from a network copy and assigns a local key from
 * PrimaryKeyGenerator only while _realmId is 0, so later merges update the same row. The user link
 * is not part of the merge and is set only through setUser. delete removes just this profile. On a
 * managed object, these writes need an open write transaction on the Realm.
 */
package com.renbevia.repositoriesimpl.models

import com.renbevia.repositoriesimpl.PrimaryKeyGenerator
import io.realm.Realm
import io.realm.RealmObject
import java.util.Date

/**
 * Locally cached subscription details for a user. Every field is nullable and starts as null, but
 * the local key, which starts as 0 until mergeWithNetwork gives it one.
 */
open class SubscriptionProfile : RealmObject(), BaseModel {
    /**
     * Zero marks a profile with no local key yet; a null is not equal to 0L, so mergeWithNetwork
     * keeps null instead of generating one.
     */
    override var _realmId: Long? = 0

    private var id: Long? = null

    private var subscriptionId: String? = null

    private var subscriptionPeriodEnd: Date? = null

    private var subscriptionType: String? = null

    private var planName: String? = null

    private var cancellationPending: Boolean? = null

    private var subscriptionStatus: Int? = null

    private var hasNativeApps: Boolean? = null

    /**
     * mergeWithNetwork never touches this link, so a merge keeps whatever user was set before, and
     * a new profile has none until setUser is called.
     */
    private var user: User? = null

    fun getId(): Long? = id

    fun setId(value: Long?) {
        id = value
    }

    fun getSubscriptionId(): String? = subscriptionId

    fun setSubscriptionId(value: String?) {
        subscriptionId = value
    }

    fun getSubscriptionPeriodEnd(): Date? = subscriptionPeriodEnd

    fun setSubscriptionPeriodEnd(value: Date?) {
        subscriptionPeriodEnd = value
    }

    fun getSubscriptionType(): String? = subscriptionType

    fun setSubscriptionType(value: String?) {
        subscriptionType = value
    }

    fun getPlanName(): String? = planName

    fun setPlanName(name: String?) {
        planName = name
    }

    fun getCancellationPending(): Boolean? = cancellationPending

    fun setCancellationPending(value: Boolean?) {
        cancellationPending = value
    }

    fun getSubscriptionStatus(): Int? = subscriptionStatus

    fun setSubscriptionStatus(value: Int?) {
        subscriptionStatus = value
    }

    fun getHasNativeApps(): Boolean? = hasNativeApps

    fun setHasNativeApps(value: Boolean?) {
        hasNativeApps = value
    }

    fun getUser(): User? = user

    fun setUser(value: User?) {
        user = value
    }
}

fun SubscriptionProfile.mergeWithNetwork(networkSubscriptionProfile: SubscriptionProfile, realm: Realm) {
    // For example, a new profile at 0 receives the next generated key for this class, while one
    // already at 7 keeps 7.
    _realmId = if (_realmId != 0L) {
        _realmId
    } else {
        PrimaryKeyGenerator.getId(SubscriptionProfile::class, realm)
    }
    // The eight data fields are copied as is, nulls included, so missing server values clear local
    // ones; user is not copied.
    setId(networkSubscriptionProfile.getId())
    setSubscriptionId(networkSubscriptionProfile.getSubscriptionId())
    setSubscriptionPeriodEnd(networkSubscriptionProfile.getSubscriptionPeriodEnd())
    setSubscriptionType(networkSubscriptionProfile.getSubscriptionType())
    setPlanName(networkSubscriptionProfile.getPlanName())
    setCancellationPending(networkSubscriptionProfile.getCancellationPending())
    setSubscriptionStatus(networkSubscriptionProfile.getSubscriptionStatus())
    setHasNativeApps(networkSubscriptionProfile.getHasNativeApps())
}

/**
 * Removes only this profile; the linked User stays in the Realm.
 */
fun SubscriptionProfile.delete() {
    this.deleteFromRealm()
}
