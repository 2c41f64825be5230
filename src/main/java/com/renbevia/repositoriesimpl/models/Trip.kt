package com.renbevia.repositoriesimpl.models

import com.google.gson.annotations.SerializedName

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import java.util.Date

/**
 * Realm model of a trip; Realm needs the class open and all fields mutable.
 */
open class Trip : RealmObject(), BaseModel {
    @PrimaryKey override var _realmId: Long? = null
    var id: Long? = null
    var name: String? = null
    var active: Boolean? = null
    var canceled: Boolean? = null
    var createdOn: Date? = null
    var dateEnd: Date? = null
    var dateStart: Date? = null
    var hostId: Long? = null
    var logoUrl: String? = null
    var brandLogoUrl: String? = null
    var secondaryLogoUrl: String? = null
    var agentDisplayProfile: AgentDisplayProfile? = null
    /**
     * The JSON key is inviteMessageHtml, so this field holds HTML text.
     */
    @SerializedName("inviteMessageHtml")
    var inviteMessage: String? = null
    var brandStyleSheetUrl: String? = null
    var pro: Boolean? = null
    /**
     * A trip whose data carries no status counts as published.
     */
    var publishingStatus: Int = PublishingStatus.PUBLISHED.value
    var openInviteCode: String? = null

    var tripDays: RealmList<TripDay>? = null
    var tripUsers: RealmList<TripUser>? = null
    var activityFeedEvents: RealmList<ActivityFeedEvent>? = null

    var guest: Boolean? = null
    var selectedOn: Date? = null
    var tripConfigurationId: String? = null
    var tripReport: TripReport? = null
    var hasOfflineAccess: Boolean? = null
    var tripFeatures: Int = 0
    var verificationKey: Long? = null
    var openInvite: Boolean? = null
}
