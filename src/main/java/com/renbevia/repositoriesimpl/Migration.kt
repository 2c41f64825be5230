package com.renbevia.repositoriesimpl

import io.realm.bd
import io.realm.bj
import io.realm.m
import io.realm.n
import io.realm.o
import java.util.Date

/**
 * Each step assumes the layout left by the steps before it, so a new step goes at the end and
 * never in between.
 */
internal class Migration : bd {

    /**
     * The ifs are not chained with else, so a database at version 3 runs steps 4 through 17 in
     * turn in one call.
     */
    override fun migrate(realm: m?, oldVersion: Long, newVersion: Long) {
        // A null realm leaves the schema untouched and skips the version check below.
        if (realm == null) return
        // A local copy advances after each step, so each later if sees the version the previous
        // step reached.
        var oldVersion = oldVersion
        val schema = realm.m()

        // Migrate to version 1:
        if (oldVersion == 0L) {
            migrateToVersion1(schema)
            oldVersion++
        }

        // Migrate to version 2:
        if (oldVersion == 1L) {
            migrateToVersion2(schema)
            oldVersion++
        }

        // Migrate to version 3:
        if (oldVersion == 2L) {
            migrateToVersion3(schema)
            oldVersion++
        }

        // Migrate to version 4:
        if (oldVersion == 3L) {
            migrateToVersion4(schema)
            oldVersion++
        }

        // Migrate to version 5:
        if (oldVersion == 4L) {
            migrateToVersion5(schema)
            oldVersion++
        }

        // Migrate to version 6:
        if (oldVersion == 5L) {
            migrateToVersion6(schema)
            oldVersion++
        }

        // Migrate to version 7:
        if (oldVersion == 6L) {
            migrateToVersion7(schema)
            oldVersion++
        }

        // Migrate to version 8:
        if (oldVersion == 7L) {
            migrateToVersion8(schema)
            oldVersion++
        }

        // Migrate to version 9:
        if (oldVersion == 8L) {
            migrateToVersion9(schema)
            oldVersion++
        }

        // Migrate to version 10:
        if (oldVersion == 9L) {
            migrateToVersion10(schema)
            oldVersion++
        }

        // Migrate to version 11:
        if (oldVersion == 10L) {
            migrateToVersion11(schema)
            oldVersion++
        }

        // Migrate to version 12:
        if (oldVersion == 11L) {
            migrateToVersion12(schema)
            oldVersion++
        }

        // Migrate to version 13:
        if (oldVersion == 12L) {
            migrateToVersion13(schema)
            oldVersion++
        }

        // Migrate to version 14:
        if (oldVersion == 13L) {
            migrateToVersion14(schema)
            oldVersion++
        }

        // Migrate to version 15:
        if (oldVersion == 14L) {
            migrateToVersion15(schema)
            oldVersion++
        }

        // Migrate to version 16:
        if (oldVersion == 15L) {
            migrateToVersion16(schema)
            oldVersion++
        }

        // Migrate to version 17:
        if (oldVersion == 16L) {
            migrateToVersion17(schema)
            oldVersion++
        }

        // This is reached when the caller asks for a version past the last step; asking for 18
        // ends at 17 and throws.
        if (newVersion > oldVersion) {
            throw IllegalStateException("======== Current version is greater than the newest supported version!! ========")
        }
    }

    private fun migrateToVersion1(schema: bj) {
        schema.b("Comment")
                .a("id", Long::class.java!!, o.PRIMARY_KEY)
                .a("createdByTripUserId", Long::class.java!!)
                .b("createdByTripUserId", true)
                .a("createdOn", Date::class.java)
                .a("isActive", Boolean::class.java!!)
                .b("isActive", true)
                .a("ordinal", Long::class.java!!)
                .b("ordinal", true)
                .a("parentItemId", Long::class.java!!)
                .b("parentItemId", true)
                .a("parentItemType", String::class.java)
                .a("text", String::class.java)
                .a("updatedOn", Date::class.java)
                .a("tripUser", schema.a("TripUser"))

        schema.b("Mention")
                .a("linkId", String::class.java)
                .a("text", String::class.java)
                .a("type", String::class.java)
                .a("indicies", schema.a("RealmIntArray"))

        // This follows the Mention block because it names Mention, which must already be declared.
        schema.a("Comment")
                .b("mentions", schema.a("Mention"))

        // This refers to Comment, which is declared at the start of this step.
        schema.a("TripUser")
                .b("comments", schema.a("Comment"))

        // A boxed type is used here, unlike the primitive fields declared on Comment above.
        schema.a("Trip")
                .a("hasOfflineAccess", Boolean::class.javaObjectType)
    }

    private fun migrateToVersion2(schema: bj) {
        schema.a().forEach {
            // every class with an "id" field gets a "_realmId" primary key copied from "id"
            if (it.c() && it.b("id")) {
                it.b()
                        .a("_realmId", Long::class.java)
                        .a { ro: n -> ro.a("_realmId", ro.a("id")) }
                        .c("_realmId").d("_realmId")
            }
        }
        // This runs after the loop, so it sees GlobalIdea as the loop left it.
        schema.a("GlobalIdea").b().b("globalIdeaId", true)
                .a("id", Long::class.java, o.INDEXED)
                .a("_realmId", Long::class.java, o.PRIMARY_KEY)
    }

    private fun migrateToVersion3(schema: bj) {
        schema.a("TripReport").a("isCanceled", Boolean::class.javaObjectType)
    }

    private fun migrateToVersion4(schema: bj) {
        schema.a("IdeaDetailReviewCollection").a("reviewsSource", Int::class.javaObjectType)
        schema.a("PhotoWithAttribution").a("htmlAttributions", schema.a("RealmStringArray"))
        // The first name is the spelling given to this Mention field in version 1.
        schema.a("Mention").a("indicies", "indices")
        schema.a("User").a("isSysAdmin", Boolean::class.javaObjectType)
    }

    private fun migrateToVersion5(schema: bj) {
        schema.a("Comment").a("isRead", Boolean::class.javaObjectType)
    }

    private fun migrateToVersion6(schema: bj) {
        schema.a("Trip")
                .a("publishingStatus", Int::class.java)
                .a("tripFeatures", Int::class.java)
    }

    private fun migrateToVersion7(schema: bj) {
        // This uses the primitive Boolean type, unlike the boxed flags added to TripReport in
        // earlier steps.
        schema.a("TripReport").a("hasUnseenEvents", Boolean::class.java!!)

        schema.b("ActivityFeedEvent")
                .a("_realmId", Long::class.java, o.PRIMARY_KEY)
                .a("id", Long::class.java, o.INDEXED)
                .a("tripId", Long::class.javaObjectType).c("tripId")
                .a("createdDate", Date::class.java)
                .a("displayType", Long::class.javaObjectType)
                .a("text", String::class.java)
                .a("eventTypeId", Int::class.javaObjectType)
                .a("tripUserId", Long::class.javaObjectType)
                .a("itemId", Long::class.javaObjectType)
                .a("trip", schema.a("Trip"))

        // This follows the ActivityFeedEvent block because it names that class.
        schema.a("Trip").b("activityFeedEvents", schema.a("ActivityFeedEvent"))

        schema.a("TripUser").a("activityFeedEventId", Long::class.javaObjectType)
    }

    private fun migrateToVersion8(schema: bj) {
        schema.a("TripReport").a("currentTripUserId", Long::class.javaObjectType)
        schema.a("Trip").a("inviteMessage", String::class.java)
    }

    private fun migrateToVersion9(schema: bj) {
        schema.a("TripUser").a("lastSeenCommentId", Long::class.javaObjectType)
    }

    private fun migrateToVersion10(schema: bj) {
        schema.a("TripReport").a("currentTripUserIsCollaborator", Boolean::class.java)
                .a("currentTripUserIsTravelAdvisor", Boolean::class.java)
                .a("hostId", Long::class.javaObjectType)
        // GlobalIdea's last mention is here; no later step refers to it.
        schema.c("GlobalIdea")
    }

    private fun migrateToVersion11(schema: bj) {
        schema.a("TripIdea").a("attachmentUrl", String::class.java)
    }

    private fun migrateToVersion12(schema: bj) {
        schema.a("AgentProfile").a("displayEmail", String::class.java).a("companyName", String::class.java)
    }

    private fun migrateToVersion13(schema: bj) {
        schema.a("Authentication").a("authenticatedWithInviteCodeOnly", Boolean::class.java)

        schema.a("User").a("hasPassword", Boolean::class.javaObjectType)

        schema.a("TripReport").a("hasAgentWithMobileApps", Boolean::class.java)

        // CachedImageUrl is new in this step and has only the url field.
        schema.b("CachedImageUrl").a("url", String::class.javaObjectType)
    }

    private fun migrateToVersion14(schema: bj) {
        schema.a("IdeaDetail").a("phone")

        schema.a("TripIdea").a("phone", String::class.javaObjectType)

        schema.b("TripEventImage")
                .a("imageUrl", String::class.java)
                .b("imageUrl", false)
                .a("imageThumbnailUrl", String::class.javaObjectType)
                .a("tripEvent", schema.a("TripEvent"))

        // This follows the TripEventImage block, which it names.
        schema.a("TripEvent").b("images", schema.a("TripEventImage"))
    }

    private fun migrateToVersion15(schema: bj) {
        // This builds on TripEventImage from version 14, so it must stay after that step.
        schema.a("TripEventImage").a("order", Int::class.java)
    }

    private fun migrateToVersion16(schema: bj) {
        schema.b("AgentDisplayProfile")
                .a("_realmId", Long::class.java, o.PRIMARY_KEY)
                .a("id", Long::class.java, o.INDEXED)
                .a("title", String::class.java)
                .a("phone", String::class.java)
                .a("url", String::class.java)
                .a("companyLogo", String::class.java)
                .a("companyName", String::class.java)
                .a("displayEmail", String::class.java)
                .a("photoUrl", String::class.java)
                .a("trip", schema.a("Trip"))

        // This names AgentDisplayProfile, which is declared just above in this step.
        schema.a("Trip").a("agentDisplayProfile", schema.a("AgentDisplayProfile")).a("secondaryLogoUrl", String::class.java)

        // The lines below use only the SubscriptionProfile name, so this line must stay first
        // among them.
        schema.a("AgentProfile", "SubscriptionProfile")

        // Field names here match those AgentProfile carried in versions 12 and earlier, such as
        // displayEmail and companyName.
        schema.a("SubscriptionProfile")
                .a("user", schema.a("User"))
                .a("title")
                .a("phone")
                .a("url")
                .a("companyLogo")
                .a("companyName")
                .a("displayEmail")

        // This User pair mirrors the class name pair used above.
        schema.a("User").a("agentProfile", "subscriptionProfile")
    }

    private fun migrateToVersion17(schema: bj) {
        schema.a("TripDay").a("type", Int::class.java)
    }

}
