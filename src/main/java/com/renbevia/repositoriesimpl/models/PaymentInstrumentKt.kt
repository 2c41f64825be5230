@file:JvmName("PaymentInstrumentKt")

package com.renbevia.repositoriesimpl.models

import com.renbevia.repositoriesimpl.PrimaryKeyGenerator
import io.realm.Realm

fun PaymentInstrument.mergeWithNetwork(networkPaymentInstrument: PaymentInstrument, realm: Realm) {
    // Only a key of exactly 0 is replaced with a fresh one from PrimaryKeyGenerator. Any other
    // value, null included, is kept.
    _realmId = if (_realmId != 0L) { _realmId } else { PrimaryKeyGenerator.getId(PaymentInstrument::class, realm) }
    // Every field is overwritten with the network value, so a null from the network clears the
    // local value.
    setId(networkPaymentInstrument.getId())
    setUserId(networkPaymentInstrument.getUserId())
    setPaymentInstrumentType(networkPaymentInstrument.getPaymentInstrumentType())
    setAccountPreview(networkPaymentInstrument.getAccountPreview())
    setBankName(networkPaymentInstrument.getBankName())
    setAccountType(networkPaymentInstrument.getAccountType())
    setCanPayInFrom(networkPaymentInstrument.getCanPayInFrom())
    setCanPayOutTo(networkPaymentInstrument.getCanPayOutTo())
    setNeedsAdditionalVerification(networkPaymentInstrument.getNeedsAdditionalVerification())
}

/**
 * Removes only this object from its Realm.
 */
fun PaymentInstrument.delete() {
    this.deleteFromRealm()
}
