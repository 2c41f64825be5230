/*
 * Upgrades a stored Realm database one schema version at a time, from whatever version it holds up
 * to version 17. The single entry point, migrate, works through a chain of guarded steps, each
 * calling one private method that changes the RealmSchema. The steps depend on each other's order:
 * later ones get, rename or remove classes and fields that earlier ones created. Most steps only
 * add nullable or defaulted fields, and a few restructure keys or move classes.
 */
package com.renbevia.repositoriesimpl

import io.realm.RealmMigration
import io.realm.RealmSchema
import io.realm.DynamicRealm
import io.realm.DynamicRealmObject
import io.realm.FieldAttribute
import java.util.Date

internal class Migration : RealmMigration {

    /**
     * A stored database at version N runs every step from N+1 to 17, in order. For example,
     * oldVersion 14 runs steps 15, 16 and 17 and ends at 17. Each guard compares against the value
     * the previous block just incremented, so one call can fall through many blocks.
     */
    override fun migrate(realm: DynamicRealm?, oldVersion: Long, newVersion: Long) {
        if (realm == null) return
        // Shadows the parameter with a var so each finished step can move the tracked version
        // forward.
        var oldVersion = oldVersion
        val schema = realm.schema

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

        // Fires when the requested version is higher than the version the steps reached. For
        // example, newVersion 18 with oldVersion 17 runs no step and throws. With both at 17 it
        // simply returns.
        if (newVersion > oldVersion) {
            throw IllegalStateException("======== Current version is greater than the newest supported version!! ========")
        }
    }

    /**
     * Expects TripUser, RealmIntArray and Trip to exist already, because schema.get fetches them
     * here rather than creating them. Long::class.java and Boolean::class.java are primitive types
     * and add required fields, so setNullable is needed to make them optional. The later steps use
     * javaObjectType to get nullable fields directly.
     */
    private fun migrateToVersion1(schema: RealmSchema) {
        schema.create("Comment")
                .addField("id", Long::class.java, FieldAttribute.PRIMARY_KEY)
                .addField("createdByTripUserId", Long::class.java)
                .setNullable("createdByTripUserId", true)
                .addField("createdOn", Date::class.java)
                .addField("isActive", Boolean::class.java)
                .setNullable("isActive", true)
                .addField("ordinal", Long::class.java)
                .setNullable("ordinal", true)
                .addField("parentItemId", Long::class.java)
                .setNullable("parentItemId", true)
                .addField("parentItemType", String::class.java)
                .addField("text", String::class.java)
                .addField("updatedOn", Date::class.java)
                .addRealmObjectField("tripUser", schema.get("TripUser"))

        // Mention has no primary key. Its misspelled "indicies" field is renamed to "indices" in
        // version 4.
        schema.create("Mention")
                .addField("linkId", String::class.java)
                .addField("text", String::class.java)
                .addField("type", String::class.java)
                .addRealmObjectField("indicies", schema.get("RealmIntArray"))

        // Adds the list only after Mention exists, because a list field needs its target class in
        // the schema.
        schema.get("Comment")
                .addRealmListField("mentions", schema.get("Mention"))

        // Gives TripUser a list of Comment, alongside the single tripUser link that Comment holds.
        schema.get("TripUser")
                .addRealmListField("comments", schema.get("Comment"))

        schema.get("Trip")
                .addField("hasOfflineAccess", Boolean::class.javaObjectType)
    }

    private fun migrateToVersion2(schema: RealmSchema) {
        schema.getAll().forEach {
            // every class with an "id" field gets a "_realmId" primary key copied from "id"
            if (it.hasPrimaryKey() && it.hasField("id")) {
                // The old primary key has to be removed first, because a class holds only one
                // primary key. The transform copies each row's id into _realmId before _realmId
                // becomes the key, so a row with id 42 gets _realmId 42.
                it.removePrimaryKey()
                        .addField("_realmId", Long::class.java)
                        .transform { ro: DynamicRealmObject -> ro.setLong("_realmId", ro.getLong("id")) }
                        .addIndex("_realmId").addPrimaryKey("_realmId")
            }
        }
        // Re-keys GlobalIdea separately from the loop. It makes globalIdeaId nullable and adds an
        // indexed id and a _realmId primary key, without a transform to fill them.
        schema.get("GlobalIdea").removePrimaryKey().setNullable("globalIdeaId", true)
                .addField("id", Long::class.java, FieldAttribute.INDEXED)
                .addField("_realmId", Long::class.java, FieldAttribute.PRIMARY_KEY)
    }

    private fun migrateToVersion3(schema: RealmSchema) {
        // A boxed Boolean, so the new field is nullable and existing rows start as null.
        schema.get("TripReport").addField("isCanceled", Boolean::class.javaObjectType)
    }

    private fun migrateToVersion4(schema: RealmSchema) {
        schema.get("IdeaDetailReviewCollection").addField("reviewsSource", Int::class.javaObjectType)
        schema.get("PhotoWithAttribution").addRealmObjectField("htmlAttributions", schema.get("RealmStringArray"))
        // Renaming the field keeps its stored values, where a remove followed by an add would lose
        // them.
        schema.get("Mention").renameField("indicies", "indices")
        schema.get("User").addField("isSysAdmin", Boolean::class.javaObjectType)
    }

    private fun migrateToVersion5(schema: RealmSchema) {
        schema.get("Comment").addField("isRead", Boolean::class.javaObjectType)
    }

    private fun migrateToVersion6(schema: RealmSchema) {
        // Both are primitive ints, so they are required fields and existing Trip rows get 0.
        schema.get("Trip")
                .addField("publishingStatus", Int::class.java)
                .addField("tripFeatures", Int::class.java)
    }

    private fun migrateToVersion7(schema: RealmSchema) {
        // A required primitive Boolean, so existing reports start as false.
        schema.get("TripReport").addField("hasUnseenEvents", Boolean::class.java)

        // Follows the key pattern from version 2: _realmId is the primary key and the server-side
        // id is only indexed. tripId is indexed as well, and the trip link is paired with Trip's
        // activityFeedEvents list below.
        schema.create("ActivityFeedEvent")
                .addField("_realmId", Long::class.java, FieldAttribute.PRIMARY_KEY)
                .addField("id", Long::class.java, FieldAttribute.INDEXED)
                .addField("tripId", Long::class.javaObjectType).addIndex("tripId")
                .addField("createdDate", Date::class.java)
                .addField("displayType", Long::class.javaObjectType)
                .addField("text", String::class.java)
                .addField("eventTypeId", Int::class.javaObjectType)
                .addField("tripUserId", Long::class.javaObjectType)
                .addField("itemId", Long::class.javaObjectType)
                .addRealmObjectField("trip", schema.get("Trip"))

        schema.get("Trip").addRealmListField("activityFeedEvents", schema.get("ActivityFeedEvent"))

        // A nullable Long, so existing TripUser rows start as null.
        schema.get("TripUser").addField("activityFeedEventId", Long::class.javaObjectType)
    }

    private fun migrateToVersion8(schema: RealmSchema) {
        schema.get("TripReport").addField("currentTripUserId", Long::class.javaObjectType)
        schema.get("Trip").addField("inviteMessage", String::class.java)
    }

    private fun migrateToVersion9(schema: RealmSchema) {
        schema.get("TripUser").addField("lastSeenCommentId", Long::class.javaObjectType)
    }

    private fun migrateToVersion10(schema: RealmSchema) {
        schema.get("TripReport").addField("currentTripUserIsCollaborator", Boolean::class.java)
                .addField("currentTripUserIsTravelAdvisor", Boolean::class.java)
                .addField("hostId", Long::class.javaObjectType)
        // Drops the GlobalIdea class together with all of its stored rows.
        schema.remove("GlobalIdea")
    }

    private fun migrateToVersion11(schema: RealmSchema) {
        schema.get("TripIdea").addField("attachmentUrl", String::class.java)
    }

    private fun migrateToVersion12(schema: RealmSchema) {
        // These two fields are removed again in version 16, once AgentProfile has been renamed to
        // SubscriptionProfile.
        schema.get("AgentProfile").addField("displayEmail", String::class.java).addField("companyName", String::class.java)
    }

    private fun migrateToVersion13(schema: RealmSchema) {
        schema.get("Authentication").addField("authenticatedWithInviteCodeOnly", Boolean::class.java)

        schema.get("User").addField("hasPassword", Boolean::class.javaObjectType)

        schema.get("TripReport").addField("hasAgentWithMobileApps", Boolean::class.java)

        // CachedImageUrl holds only a url and has no primary key, so duplicate urls are not
        // rejected at the schema level.
        schema.create("CachedImageUrl").addField("url", String::class.javaObjectType)
    }

    private fun migrateToVersion14(schema: RealmSchema) {
        // Moves phone from IdeaDetail to TripIdea without copying any values. Existing IdeaDetail
        // phones are dropped, and TripIdea.phone starts as null.
        schema.get("IdeaDetail").removeField("phone")

        schema.get("TripIdea").addField("phone", String::class.javaObjectType)

        // imageUrl is forced non-nullable while imageThumbnailUrl stays optional. The tripEvent
        // link is paired with the images list on TripEvent added below.
        schema.create("TripEventImage")
                .addField("imageUrl", String::class.java)
                .setNullable("imageUrl", false)
                .addField("imageThumbnailUrl", String::class.javaObjectType)
                .addRealmObjectField("tripEvent", schema.get("TripEvent"))

        schema.get("TripEvent").addRealmListField("images", schema.get("TripEventImage"))
    }

    private fun migrateToVersion15(schema: RealmSchema) {
        // A required int, so images stored before this step have order 0.
        schema.get("TripEventImage").addField("order", Int::class.java)
    }

    private fun migrateToVersion16(schema: RealmSchema) {
        // Creates the class that takes over the display fields that the renamed profile class
        // loses further down.
        schema.create("AgentDisplayProfile")
                .addField("_realmId", Long::class.java, FieldAttribute.PRIMARY_KEY)
                .addField("id", Long::class.java, FieldAttribute.INDEXED)
                .addField("title", String::class.java)
                .addField("phone", String::class.java)
                .addField("url", String::class.java)
                .addField("companyLogo", String::class.java)
                .addField("companyName", String::class.java)
                .addField("displayEmail", String::class.java)
                .addField("photoUrl", String::class.java)
                .addRealmObjectField("trip", schema.get("Trip"))

        // The new agentDisplayProfile link is added in the same chain as the unrelated
        // secondaryLogoUrl string field.
        schema.get("Trip").addRealmObjectField("agentDisplayProfile", schema.get("AgentDisplayProfile")).addField("secondaryLogoUrl", String::class.java)

        // Renaming the class keeps its rows and the links that point to it. The fields are then
        // trimmed on the renamed class, which is why the later get uses the new name.
        schema.rename("AgentProfile", "SubscriptionProfile")

        schema.get("SubscriptionProfile")
                .addRealmObjectField("user", schema.get("User"))
                .removeField("title")
                .removeField("phone")
                .removeField("url")
                .removeField("companyLogo")
                .removeField("companyName")
                .removeField("displayEmail")

        // Renames the User field so that its name matches the renamed target class. The stored
        // links are kept.
        schema.get("User").renameField("agentProfile", "subscriptionProfile")
    }

    private fun migrateToVersion17(schema: RealmSchema) {
        // A required int, so existing TripDay rows get type 0.
        schema.get("TripDay").addField("type", Int::class.java)
    }

}
