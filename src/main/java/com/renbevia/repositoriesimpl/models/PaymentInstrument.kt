/*
 * Caches one payment instrument as a Realm object whose private, nullable fields are reached only
 * through plain getter and setter pairs that store any value, null included, without checks.
 * mergeWithNetwork copies every server field from a network copy onto this object and gives it a
 * local key from PrimaryKeyGenerator only while _realmId is still 0, so a record keeps its key
 * across repeated merges. delete removes just this object. On a managed object, the setters, the
 * merge and delete all write to the Realm, so they need an open write transaction on it.
 */
package com.renbevia.repositoriesimpl.models

import com.renbevia.repositoriesimpl.PrimaryKeyGenerator
import io.realm.Realm
import io.realm.RealmObject

open class PaymentInstrument : RealmObject(), BaseModel {
    /**
     * A value of 0 marks a record with no local key yet; a null is not equal to 0L, so
     * mergeWithNetwork keeps null instead of generating a key.
     */
    override var _realmId: Long? = 0

    /**
     * Server ID of this payment instrument
     */
    private var id: Long? = null

    /**
     * ID of user who owns this payment instrument
     */
    private var userId: Long? = null

    /**
     * Type of payment instrument
     */
    private var paymentInstrumentType: String? = null

    /**
     * Preview of the account identifier
     */
    private var accountPreview: String? = null

    /**
     * Name of bank, when applicable
     */
    private var bankName: String? = null

    /**
     * Type of bank account, when applicable
     */
    private var accountType: String? = null

    /**
     * True if this account can be charged
     */
    private var canPayInFrom: Boolean? = null

    /**
     * True if this account can be paid out to
     */
    private var canPayOutTo: Boolean? = null

    /**
     * True if this account needs additional verification
     */
    private var needsAdditionalVerification: Boolean? = null

    fun getId(): Long? = id
    fun setId(value: Long?) {
        id = value
    }

    fun getUserId(): Long? = userId
    fun setUserId(value: Long?) {
        userId = value
    }

    fun getPaymentInstrumentType(): String? = paymentInstrumentType
    fun setPaymentInstrumentType(value: String?) {
        paymentInstrumentType = value
    }

    fun getAccountPreview(): String? = accountPreview
    fun setAccountPreview(value: String?) {
        accountPreview = value
    }

    fun getBankName(): String? = bankName
    fun setBankName(value: String?) {
        bankName = value
    }

    fun getAccountType(): String? = accountType
    fun setAccountType(value: String?) {
        accountType = value
    }

    fun getCanPayInFrom(): Boolean? = canPayInFrom
    fun setCanPayInFrom(value: Boolean?) {
        canPayInFrom = value
    }

    fun getCanPayOutTo(): Boolean? = canPayOutTo
    fun setCanPayOutTo(value: Boolean?) {
        canPayOutTo = value
    }

    fun getNeedsAdditionalVerification(): Boolean? = needsAdditionalVerification
    fun setNeedsAdditionalVerification(value: Boolean?) {
        needsAdditionalVerification = value
    }
}

fun PaymentInstrument.mergeWithNetwork(networkPaymentInstrument: PaymentInstrument, realm: Realm) {
    // For example, a fresh object at 0 gets the next key from PrimaryKeyGenerator for this class,
    // while one already at 42 stays at 42, so existing rows are updated in place rather than
    // duplicated.
    _realmId = if (_realmId != 0L) { _realmId } else { PrimaryKeyGenerator.getId(PaymentInstrument::class, realm) }
    // Each of the nine server fields is copied as is, nulls included, so a field missing from the
    // network copy clears the local value instead of keeping it.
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
 * Only this object is deleted; there are no linked objects to remove.
 */
fun PaymentInstrument.delete() {
    this.deleteFromRealm()
}
