package com.renbevia.repositoriesimpl.models

import io.realm.RealmObject

/**
 * Open so Realm can build its proxy subclass; _realmId is the local key.
 */
open class AgentDisplayProfile : RealmObject(), BaseModel {
    public override var _realmId: Long? = 0

    var id: Long? = null

    var title: String? = null
    var phone: String? = null
    var url: String? = null
    var companyLogo: String? = null
    var companyName: String? = null
    var displayEmail: String? = null
    var photoUrl: String? = null

    var trip: Trip? = null
}
