@file:JvmName("SubscriptionProfileKt")

package com.renbevia.repositoriesimpl.models

import com.renbevia.repositoriesimpl.PrimaryKeyGenerator
import io.realm.Realm

fun SubscriptionProfile.mergeWithNetwork(networkSubscriptionProfile: SubscriptionProfile, realm: Realm) {
    // Only a key of exactly 0 is replaced from PrimaryKeyGenerator. Any other value, null
    // included, is kept.
    _realmId = if (_realmId != 0L) {
        _realmId
    } else {
        PrimaryKeyGenerator.getId(SubscriptionProfile::class, realm)
    }
    // Network values overwrite each field, nulls included. The user link is left untouched.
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
 * Deletes only this profile. The linked User remains.
 */
fun SubscriptionProfile.delete() {
    this.deleteFromRealm()
}
