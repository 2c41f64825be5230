package com.renbevia.repositoriesimpl.models

import com.renbevia.repositoriesimpl.PrimaryKeyGenerator
import io.realm.Realm

fun AgentDisplayProfile.mergeWithNetwork(networkAgentDisplayProfile: AgentDisplayProfile, realm: Realm) {
    // Only a key of exactly 0 gets a new one; a null key stays null.
    _realmId =
        if (_realmId == 0L)
            PrimaryKeyGenerator.getId(AgentDisplayProfile::class, realm)
        else
            _realmId
    // Every field takes the network value even when null; trip is left untouched.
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
