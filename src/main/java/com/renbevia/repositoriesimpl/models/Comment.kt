package com.renbevia.repositoriesimpl.models

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

open class Comment : RealmObject(), BaseModel {
    @PrimaryKey
    public override var _realmId: Long? = null

    public var id: Long? = null
    public var createdByTripUserId: Long? = null
    public var createdOn: Date? = null
    public var isActive: Boolean? = null
    public var ordinal: Long? = null
    public var parentItemId: Long? = null
    public var parentItemType: String? = null
    public var text: String? = null
    public var updatedOn: Date? = null
    /**
     * Local-only state: mergeWithNetwork keeps it and never copies the network value.
     */
    public var isRead : Boolean? = null

    public var tripUser: TripUser? = null
    /**
     * Owned by this comment; delete removes every mention in the list.
     */
    public var mentions: RealmList<Mention>? = null
}
