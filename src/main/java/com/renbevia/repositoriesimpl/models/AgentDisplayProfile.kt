/*
 * Realm-stored display profile, updated from a network copy by mergeWithNetwork and removed by
 * delete. The merge keeps an existing local _realmId and requests one from PrimaryKeyGenerator
 * only while it is still the default 0. It then overwrites id and every title, contact, logo,
 * company and photo field.
 */
package com.renbevia.repositoriesimpl.models

import com.renbevia.repositoriesimpl.PrimaryKeyGenerator
import io.realm.Realm
import io.realm.RealmObject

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

/**
 * Network nulls overwrite stored values, because each field is assigned unconditionally, and the
 * trip link is left as it is.
 */
fun AgentDisplayProfile.mergeWithNetwork(networkAgentDisplayProfile: AgentDisplayProfile, realm: Realm) {
    _realmId =
        if (_realmId == 0L)
            PrimaryKeyGenerator.getId(AgentDisplayProfile::class, realm)
        else
            _realmId
    id = networkAgentDisplayProfile.id
    title = networkAgentDisplayProfile.title
    phone = networkAgentDisplayProfile.phone
    url = networkAgentDisplayProfile.url
    companyLogo = networkAgentDisplayProfile.companyLogo
    companyName = networkAgentDisplayProfile.companyName
    displayEmail = networkAgentDisplayProfile.displayEmail
    photoUrl = networkAgentDisplayProfile.photoUrl
}
fun AgentDisplayProfile.delete() {
    deleteFromRealm()
}
