// Stand-in for the app's backend (not available here): the in-memory store behind BackendStandIn.
// It is loaded from a JSON data file (see stubs/backend/data.json) whose sections hold the
// entities in the JSON form the app reads (field names of the app's Gson models), plus the
// server's own tables: accounts (passwords, Facebook tokens), inviteCodes, creepLinks, teams,
// tripReports (the per-trip part of a TripReport), pushRegistrations, invites, passwordResets.
// Every operation runs under the caller's lock on the store.
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.UUID

/** An answer the server refuses with; [code] is the HTTP status. */
class Refused(val code: Int, message: String) : Exception(message)

fun refuse(code: Int, message: String): Nothing = throw Refused(code, message)

/** Trip reports per page of GET tripReports; the app pages with skip until meta.total. */
const val TRIP_REPORT_PAGE = 2

class Store(private val data: JsonObject, private val hub: Hub) {
    private fun table(name: String): MutableList<JsonObject> =
        (data.getAsJsonArray(name) ?: JsonArray()).map { it.asJsonObject }.toMutableList()

    val users = table("users")
    val accounts = table("accounts")
    val inviteCodes = table("inviteCodes")
    val creepLinks = table("creepLinks")
    val teams = table("teams")
    val trips = table("trips")
    val tripReports = table("tripReports")
    val tripDays = table("tripDays")
    val tripEvents = table("tripEvents")
    val tripIdeas = table("tripIdeas")
    val ideaDetails = table("ideaDetails")
    val reviewCollections = table("reviewCollections")
    val comments = table("comments")
    val activityFeedEvents = table("activityFeedEvents")
    val pushRegistrations = table("pushRegistrations")
    val invites = table("invites")
    val passwordResets = table("passwordResets")

    /** X-AUTH token to user id, filled by the logins. */
    val sessions = HashMap<String, Long>()

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").apply { timeZone = TimeZone.getTimeZone("UTC") }

    fun now(): String = dateFormat.format(Date())

    // --- users and logins

    fun user(id: Long?): JsonObject? = users.find { it.long("id") == id }

    fun userByEmail(email: String?): JsonObject? = users.find { it.str("username").equals(email, ignoreCase = true) }

    private fun account(userId: Long): JsonObject =
        accounts.find { it.long("userId") == userId } ?: obj("userId" to userId).also { accounts.add(it) }

    private fun session(userId: Long, tripId: Long? = null): JsonObject {
        val token = UUID.randomUUID().toString()
        sessions[token] = userId
        return obj("token" to token, "userId" to userId, "tripId" to tripId)
    }

    fun login(email: String?, password: String?): JsonObject {
        val userId = userByEmail(email)?.long("id") ?: refuse(404, "No user with that e-mail")
        if (password == null || account(userId).str("password") != password) refuse(400, "Wrong password")
        return session(userId)
    }

    fun loginFacebook(accessToken: String?): JsonObject {
        val account = accounts.find { accessToken != null && it.str("facebookAccessToken") == accessToken }
            ?: refuse(404, "No user with that Facebook account")
        return session(account.long("userId")!!)
    }

    fun loginCreep(invitationCode: String?, hashKey: String?): JsonObject {
        val link = creepLinks.find { it.str("invitationCode").equals(invitationCode, ignoreCase = true) }
            ?: refuse(404, "Unknown invitation code")
        if (link.str("hashKey") != hashKey) refuse(400, "Wrong hash key")
        return session(link.long("userId")!!)
    }

    fun loginInviteCode(inviteCode: String?): JsonObject {
        val invite = inviteCodes.find { it.str("inviteCode").equals(inviteCode, ignoreCase = true) }
            ?: refuse(404, "Unknown invite code")
        return session(invite.long("userId")!!, invite.long("tripId"))
    }

    fun resetPassword(email: String?) {
        val user = userByEmail(email) ?: refuse(404, "No user with that e-mail")
        passwordResets.add(obj("userId" to user.long("id"), "email" to user.str("username"),
            "resetKey" to UUID.randomUUID().toString(), "requestedOn" to now()))
    }

    fun addPassword(userId: Long, newPassword: String?) {
        if (newPassword.isNullOrEmpty()) refuse(400, "newPassword is required")
        account(userId).addProperty("password", newPassword)
        user(userId)!!.addProperty("hasPassword", true)
    }

    fun updateUser(userId: Long, pathUserId: Long, body: JsonObject): JsonObject {
        if (pathUserId != userId) refuse(403, "A user can only update himself")
        val params = (body.get("updateUserParams") ?: body.get("user"))?.asJsonObject ?: refuse(400, "updateUserParams is required")
        val user = user(userId)!!
        for (key in listOf("fullName", "username", "imageUrl")) {
            params.get(key)?.let { user.add(key, it) }
        }
        return user
    }

    fun setUserImage(userId: Long, imageUrl: String) = user(userId)!!.addProperty("imageUrl", imageUrl)

    // --- trips and trip reports

    fun trip(tripId: Long?): JsonObject? = trips.find { it.long("id") == tripId }

    fun tripUsers(tripId: Long?): List<JsonObject> =
        trip(tripId)?.getAsJsonArray("tripUsers")?.map { it.asJsonObject } ?: emptyList()

    fun tripUser(tripId: Long?, userId: Long?): JsonObject? = tripUsers(tripId).find { it.long("userId") == userId }

    fun tripUserById(tripUserId: Long?): JsonObject? =
        trips.flatMap { tripUsers(it.long("id")) }.find { it.long("id") == tripUserId }

    private fun feedEvents(tripId: Long): List<JsonObject> =
        activityFeedEvents.filter { it.long("tripId") == tripId }.sortedByDescending { it.long("id") }

    private fun days(tripId: Long) = tripDays.filter { it.long("tripId") == tripId }

    private fun events(dayId: Long?) = tripEvents.filter { it.long("tripDayId") == dayId }.sortedBy { it.double("ordinal") }

    /** The TripReport of [tripId] as [userId] sees it: the stored part plus what follows from the trip. */
    fun tripReport(tripId: Long, userId: Long): JsonObject {
        val trip = trip(tripId)!!
        val tripUser = tripUser(tripId, userId)
        val feed = feedEvents(tripId)
        val role = tripUser?.long("inviteRole")
        val report = tripReports.find { it.long("id") == tripId }?.deepCopy() ?: JsonObject()
        report.put("id" to tripId, "verificationKey" to trip.long("verificationKey"), "hostId" to trip.long("hostId"),
            "name" to trip.str("name"), "dateStart" to trip.str("dateStart"), "dateEnd" to trip.str("dateEnd"),
            "isCanceled" to (trip.bool("canceled") == true),
            "isItineraryLocked" to ((trip.long("tripFeatures") ?: 0L) and 2L != 0L),
            "isOrganizer" to (trip.long("hostId") == userId),
            "eventCount" to days(tripId).sumOf { day -> events(day.long("id")).count { it.bool("isActive") != false } },
            "lastEventAt" to (feed.mapNotNull { it.str("createdDate") }.maxOrNull() ?: trip.str("createdOn")),
            "lastActivityFeedEventId" to feed.firstOrNull()?.long("id"),
            "hasUnseenEvents" to feed.any { it.long("id")!! > (tripUser?.long("activityFeedEventId") ?: 0L) },
            "userIds" to tripUsers(tripId).map { it.long("userId") },
            "currentTripUserId" to tripUser?.long("id"),
            "hasAgentWithMobileApps" to (user(trip.long("hostId"))?.getAsJsonObjectOrNull("subscriptionProfile")?.bool("hasNativeApps") == true),
            // inviteRole: 0 traveller, 1 collaborator, 2 travel advisor
            "currentTripUserIsCollaborator" to (role == 1L),
            "currentTripUserIsTravelAdvisor" to (role == 2L))
        return report
    }

    /** The trips of [userId] (and with [includeTeams] those hosted by his team mates), one page from [skip]. */
    fun tripReports(userId: Long, skip: Int, includeTeams: Boolean, isArchived: Boolean): JsonObject {
        val teamMates = if (includeTeams) {
            teams.filter { team -> team.longs("userIds").contains(userId) }.flatMap { it.longs("userIds") }
        } else emptyList()
        val reports = trips
            .filter { tripUser(it.long("id"), userId) != null || it.long("hostId") in teamMates }
            .map { tripReport(it.long("id")!!, userId) }
            .filter { (it.bool("isArchived") == true) == isArchived }
            .sortedBy { it.long("id") }
        return obj("tripReports" to reports.drop(skip).take(TRIP_REPORT_PAGE), "meta" to obj("total" to reports.size))
    }

    /** TripResponse: the trip with its trip users, and the users of those trip users plus the host. */
    fun tripData(tripId: Long): JsonObject {
        val trip = trip(tripId)!!
        val userIds = (tripUsers(tripId).map { it.long("userId") } + trip.long("hostId")).distinct()
        return obj("trip" to trip, "users" to userIds.mapNotNull { user(it) })
    }

    /** The trip's days, with the ids and types of their active events, sorted by ordinal. */
    fun tripDays(tripId: Long): List<JsonObject> = days(tripId).sortedBy { it.double("ordinal") }.map { day ->
        val active = events(day.long("id")).filter { it.bool("isActive") != false }
        day.deepCopy().put("tripEventIds" to active.map { it.long("id") },
            "tripEventTypeIds" to active.map { it.long("eventType") ?: 100L })
    }

    fun tripEvents(tripId: Long, tripDayId: Long, includeEventIdeas: Boolean): List<JsonObject> {
        if (days(tripId).none { it.long("id") == tripDayId }) refuse(404, "No such day on this trip")
        return events(tripDayId).map { event ->
            val copy = event.deepCopy()
            val links = (copy.getAsJsonArrayOrNull("tripEventTripIdeas") ?: JsonArray()).map { it.asJsonObject }
            copy.put("tripEventTripIdeas" to if (includeEventIdeas) links.map { link ->
                link.put("tripEventId" to event.long("id"), "tripIdeaEmbedded" to tripIdea(tripId, link.long("tripIdeaId")))
            } else emptyList<JsonObject>())
            if (copy.get("images") == null) copy.add("images", JsonArray())
            copy
        }
    }

    fun tripIdea(tripId: Long, tripIdeaId: Long?): JsonObject =
        tripIdeas.find { it.long("id") == tripIdeaId && it.long("tripId") == tripId } ?: refuse(404, "No such idea on this trip")

    fun ideaDetails(tripId: Long): List<JsonObject> {
        val ids = tripIdeas.filter { it.long("tripId") == tripId }.mapNotNull { it.long("ideaDetailId") }
        return ideaDetails.filter { it.long("id") in ids }
    }

    fun ideaDetail(tripId: Long, ideaDetailId: Long): JsonObject =
        ideaDetails(tripId).find { it.long("id") == ideaDetailId } ?: refuse(404, "No such idea detail on this trip")

    fun ideaReviews(tripId: Long, ideaDetailId: Long): JsonObject {
        val collectionId = ideaDetail(tripId, ideaDetailId).long("reviewCollectionId")
        return reviewCollections.find { collectionId != null && it.long("id") == collectionId } ?: refuse(404, "No reviews")
    }

    fun inviteToApp(userId: Long, tripId: Long, body: JsonObject): JsonObject {
        val invite = body.getAsJsonObjectOrNull("invite") ?: refuse(400, "invite is required")
        val email = invite.str("email") ?: refuse(400, "invite.email is required")
        val user = userByEmail(email) ?: obj("id" to nextId(users), "username" to email,
            "fullName" to listOfNotNull(invite.str("firstName"), invite.str("lastName")).joinToString(" "),
            "isRegistered" to false, "isGuest" to true, "hasPassword" to false).also { users.add(it) }
        val tripUser = tripUser(tripId, user.long("id")) ?: obj("id" to nextId(trips.flatMap { tripUsers(it.long("id")) }),
            "userId" to user.long("id"), "userIdRef" to user.long("id"), "tripId" to tripId, "inviteRole" to 0,
            "inviteStatus" to 0, "invitedOn" to now(), "confirmed" to false, "responded" to false,
            "isUndecided" to true, "isDeclined" to false).also {
            trip(tripId)!!.getAsJsonArray("tripUsers").add(it)
            hub.send(tripId, "TripUser", it, it.long("id")!!)
        }
        invites.add(obj("tripId" to tripId, "invitedByUserId" to userId, "email" to email,
            "firstName" to invite.str("firstName"), "lastName" to invite.str("lastName"),
            "ccOnInvite" to body.bool("ccOnInvite"), "customMessage" to body.str("customMessage"), "invitedOn" to now()))
        return obj("tripUsers" to listOf(tripUser), "users" to listOf(user))
    }

    // --- comments

    fun comments(tripId: Long): List<JsonObject> {
        val tripUserIds = tripUsers(tripId).map { it.long("id") }
        return comments.filter { it.long("createdByTripUserId") in tripUserIds }.sortedBy { it.long("ordinal") }
    }

    private fun comment(tripId: Long, commentId: Long) =
        comments(tripId).find { it.long("id") == commentId } ?: refuse(404, "No such comment on this trip")

    fun createComment(userId: Long, tripId: Long, body: JsonObject): JsonObject {
        val params = body.getAsJsonObjectOrNull("comment") ?: refuse(400, "comment is required")
        val tripUserId = tripUser(tripId, userId)!!.long("id")
        if (params.long("createdByTripUserId") != tripUserId) refuse(403, "createdByTripUserId is not the caller's")
        val comment = obj("id" to nextId(comments), "createdByTripUserId" to tripUserId,
            "createdOn" to (params.str("createdOn") ?: now()), "updatedOn" to now(), "isActive" to true,
            "ordinal" to (comments(tripId).mapNotNull { it.long("ordinal") }.maxOrNull() ?: 0L) + 1,
            "parentItemId" to (params.long("parentItemId") ?: tripId), "parentItemType" to (params.str("parentItemType") ?: "trip"),
            "text" to params.str("text"), "mentions" to emptyList<JsonObject>())
        comments.add(comment)
        hub.send(tripId, "Comment", comment, tripUserId!!)
        return comment
    }

    /** Deleting keeps the comment, inactive. */
    fun deleteComment(userId: Long, tripId: Long, commentId: Long): JsonObject {
        val comment = comment(tripId, commentId)
        val tripUserId = tripUser(tripId, userId)!!.long("id")!!
        if (comment.long("createdByTripUserId") != tripUserId) refuse(403, "Only its author can delete a comment")
        comment.put("isActive" to false, "updatedOn" to now())
        hub.send(tripId, "Comment", comment, tripUserId)
        return comment
    }

    fun commentSeen(userId: Long, tripId: Long, commentId: Long): JsonObject {
        comment(tripId, commentId)
        val tripUser = tripUser(tripId, userId)!!.put("lastSeenCommentId" to commentId)
        hub.send(tripId, "TripUser", tripUser, tripUser.long("id")!!)
        return tripUser
    }

    // --- activity feed

    fun activityFeed(userId: Long, tripId: Long, skip: Int, take: Int, isNew: Boolean): List<JsonObject> {
        val seen = tripUser(tripId, userId)!!.long("activityFeedEventId") ?: 0L
        return feedEvents(tripId).filter { !isNew || it.long("id")!! > seen }.drop(skip).take(take)
    }

    fun activityFeedSeen(userId: Long, tripId: Long) {
        val tripUser = tripUser(tripId, userId)!!
        val newest = feedEvents(tripId).firstOrNull()?.long("id") ?: return
        tripUser.put("activityFeedEventId" to newest)
        hub.send(tripId, "TripUser", tripUser, tripUser.long("id")!!)
    }

    /** The trip screen's startup request: as the server does, it records the trip as the user's last viewed one first. */
    fun appStartup(userId: Long, tripId: Long, query: Map<String, String>): JsonObject {
        fun wanted(flag: String) = query[flag] == "true"
        user(userId)?.addProperty("recentlyViewedTripId", tripId)
        return obj("comments" to if (wanted("includeComments")) comments(tripId) else null,
            "activityFeedEvents" to if (wanted("includeActivityFeedEvents")) feedEvents(tripId) else null,
            "tripDays" to if (wanted("includeTripDays")) tripDays(tripId) else null,
            "tripData" to if (wanted("includeTripData")) tripData(tripId) else null,
            "tripReport" to if (wanted("includeTripReport")) tripReport(tripId, userId) else null,
            "user" to if (wanted("includeUser")) user(userId) else null)
    }

    // --- push registrations

    fun registerPush(userId: Long, deviceToken: String?, tripId: Long?): JsonObject {
        if (deviceToken.isNullOrEmpty()) refuse(400, "deviceToken is required")
        pushRegistrations.removeAll { it.str("deviceToken") == deviceToken }
        val registration = obj("userId" to userId, "deviceToken" to deviceToken, "tripId" to tripId,
            "endpointArn" to "arn:backend-stand-in:endpoint/${UUID.randomUUID()}", "registeredOn" to now())
        pushRegistrations.add(registration)
        return obj("endpointArn" to registration.str("endpointArn"))
    }

    fun unregisterPush(userId: Long, deviceToken: String?): JsonObject {
        val registration = pushRegistrations.find { it.long("userId") == userId && it.str("deviceToken") == deviceToken }
            ?: refuse(404, "No such registration")
        pushRegistrations.remove(registration)
        return obj("endpointArn" to registration.str("endpointArn"))
    }

    private fun nextId(rows: List<JsonObject>): Long = (rows.mapNotNull { it.long("id") }.maxOrNull() ?: 0L) + 1
}

// --- JSON helpers

private fun JsonObject.value(key: String): JsonElement? = get(key)?.takeUnless { it.isJsonNull }

fun JsonObject.long(key: String): Long? = value(key)?.asLong
fun JsonObject.double(key: String): Double? = value(key)?.asDouble
fun JsonObject.str(key: String): String? = value(key)?.asString
fun JsonObject.bool(key: String): Boolean? = value(key)?.asBoolean
fun JsonObject.longs(key: String): List<Long> = value(key)?.asJsonArray?.map { it.asLong } ?: emptyList()
fun JsonObject.getAsJsonObjectOrNull(key: String): JsonObject? = value(key)?.asJsonObject
fun JsonObject.getAsJsonArrayOrNull(key: String): JsonArray? = value(key)?.asJsonArray

fun toJson(value: Any?): JsonElement = when (value) {
    null -> com.google.gson.JsonNull.INSTANCE
    is JsonElement -> value
    is String -> com.google.gson.JsonPrimitive(value)
    is Number -> com.google.gson.JsonPrimitive(value)
    is Boolean -> com.google.gson.JsonPrimitive(value)
    is Iterable<*> -> JsonArray().apply { value.forEach { add(toJson(it)) } }
    else -> error("Can't put ${value.javaClass} in JSON")
}

/** Sets the pairs on this object (a null value removes the key) and returns it. */
fun JsonObject.put(vararg pairs: Pair<String, Any?>): JsonObject {
    for ((key, value) in pairs) if (value == null) remove(key) else add(key, toJson(value))
    return this
}

fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().put(*pairs)
