/*
 * Keeps one SignalR hub connection per trip and writes the records it pushes into the local Realm
 * database. establishConnection opens a connection for a trip and records it in hubMap, where
 * stopConnection later finds it to stop and remove it. Each "mobilerelay" message is parsed and
 * routed by its type to handleTripUser or handleComment. Those methods insert or merge the record
 * inside a Realm transaction started through an Observable.
 */
package com.renbevia.repositoriesimpl.repositories.implementations

import com.google.gson.JsonObject
import com.renbevia.repositoriesimpl.extensions.findById
import com.renbevia.repositoriesimpl.models.Comment
import com.renbevia.repositoriesimpl.models.Trip
import com.renbevia.repositoriesimpl.models.TripUser
import com.renbevia.repositoriesimpl.models.mergeWithNetwork
import com.renbevia.repositoriesimpl.realmGson
import com.renbevia.repositoriesimpl.repositories.RenbeviaHubRepository
import com.renbevia.travefycommon.StageUrl
import com.renbevia.travefycommon.RenbeviaLog
import com.renbevia.travefycommon.baseUrl
import com.renbevia.travefycommon.extensions.safeSubscribe
import com.renbevia.travefycommon.failOnMainThread
import com.renbevia.travefycommon.unwrap
import io.realm.Realm
import microsoft.aspnet.signalr.client.LogLevel
import microsoft.aspnet.signalr.client.Logger
import microsoft.aspnet.signalr.client.Platform
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent
import microsoft.aspnet.signalr.client.hubs.HubConnection
import rx.Observable
import rx.schedulers.Schedulers

public class RenbeviaHubRepositoryImpl : RenbeviaHubRepository {

    /**
     * Open connections keyed by trip id. An entry exists from the moment start is requested until
     * stopConnection removes it, and while it exists no second connection is opened for that trip.
     */
    private val hubMap = HashMap<Long, HubConnection>()

    /**
     * Registers the Android platform component used by SignalR
     */
    init {
        Platform.loadPlatformComponent(AndroidPlatformComponent())
    }

    override fun establishConnection(tripId: Long, tripUserId: Long): Observable<String> {
        return Observable.create { subscriber ->
            // A repeated subscription for a trip that already has a connection completes without
            // emitting and without opening a second one.
            if (hubMap.containsKey(tripId)) {
                subscriber.onCompleted()
                return@create
            }

            RenbeviaLog.v("SignalR[${tripId}] - Starting Connection")

            // Prefixes every SignalR log line with the trip id. Verbose-level messages go to
            // RenbeviaLog.silent and all other levels go to RenbeviaLog.v.
            val logger = object : Logger {
                override fun log(message: String, level: LogLevel) {
                    if (level == LogLevel.Verbose) {
                        RenbeviaLog.silent("SignalR[${tripId}] $level - $message")
                    } else {
                        RenbeviaLog.v("SignalR[${tripId}] $level - $message")
                    }
                }
            }

            var connection: HubConnection
            // The host depends on the global baseUrl: the staging endpoint is used only when
            // baseUrl equals StageUrl, and the live one otherwise. Both get the same query string,
            // so tripId 5 and tripUserId 9 give "&tripId=5&tripUserId=9".
            if (baseUrl == StageUrl) {
                connection = HubConnection(
                    "https://staging.tripsync.example:2222/signalr",
                    "&tripId=${tripId}&tripUserId=${tripUserId}",
                    true,
                    logger
                )
            } else {
                connection = HubConnection(
                    "https://live.tripsync.example:223/signalr",
                    "&tripId=${tripId}&tripUserId=${tripUserId}",
                    true,
                    logger
                )
            }

            val hub = connection.createHubProxy("RenbeviaSignalRHub")
            // The handler takes one String and two Long arguments, matching the three classes
            // passed after it, and only the JSON string is used. A payload that parses to null is
            // logged and dropped. Any type other than "TripUser" or "Comment" falls through the
            // when and has no effect.
            hub.on("mobilerelay", { json: String?, _: Long, _: Long ->
                val data = realmGson.fromJson(json, SignalRData::class.java)

                if (data == null) {
                    RenbeviaLog.w("[SignalR] Message=\"Failed to parse data\",JSON=$json")
                    return@on
                }

                when (data.type) {
                    "TripUser" -> {
                        handleTripUser(data.content)
                    }

                    "Comment" -> {
                        handleComment(data.content)
                    }
                }

            }, String::class.java, Long::class.java, Long::class.java)

            // The connection id once started, or the error of a start that failed; a started
            // connection stays open until it is unsubscribed.
            connection.start()
                .done { subscriber.onNext(connection.connectionId) }
                .onError { subscriber.onError(it) }
            // The connection is stored as soon as start is requested, not when start completes. A
            // repeat call for this trip therefore completes at once even while the first start is
            // pending, and stopConnection can stop a connection that has not finished starting.
            hubMap[tripId] = connection
        }
    }

    /**
     * Does nothing for a trip with no entry. An exception from stop is discarded, and in that case
     * the entry stays in hubMap.
     */
    override fun stopConnection(tripId: Long) {
        try {
            val connection = hubMap[tripId] ?: return
            connection.stop()
            hubMap.remove(tripId)
        } catch (e: Exception) {
        }
    }

    /**
     * Upserts a pushed comment. A stored comment with the same id is merged. Otherwise a new
     * comment is created only if its author trip user is already stored, and it is linked to that
     * user in both directions. If the author is missing, the transaction ends with nothing
     * written. A null id or createdByTripUserId throws inside the transaction, and the instance is
     * still closed in finally.
     */
    internal fun handleComment(json: JsonObject) {
        val comment = realmGson.fromJson(json, Comment::class.java)

        if (comment == null) {
            RenbeviaLog.w("[SignalR] Message=\"Failed to parse comment\",JSON=$json")
            return
        }

        // The block runs on the thread that safeSubscribe subscribes from, because observeOn only
        // moves the completion signal to the io scheduler.
        Observable.create<Unit> { subscriber ->
            failOnMainThread("All writes must be done on a background thread")
            val realm = Realm.getDefaultInstance()
            try {
                realm.executeTransaction { realm ->
                    val matchingComment = realm.findById(Comment::class, comment.id!!.toLong())

                    if (matchingComment != null) {
                        matchingComment.mergeWithNetwork(comment, realm)
                    } else {
                        val tripUser = realm.findById(TripUser::class, comment.createdByTripUserId!!.toLong())

                        if (tripUser == null) {
                            RenbeviaLog.w("[SignalR] Message=\"Failed to find matching trip user\",Comment=${comment.id},TripUser=${comment.createdByTripUserId}")
                            return@executeTransaction
                        }

                        val newComment = realm.createObject(Comment::class.java)
                        newComment.mergeWithNetwork(comment, realm)
                        newComment.tripUser = tripUser
                        tripUser.comments?.add(newComment)

                    }
                }
            } finally {
                realm.close()
            }
            subscriber.onCompleted()
        }
            .observeOn(Schedulers.io())
            .safeSubscribe()
    }

    /**
     * Follows the same upsert flow as handleComment, but for a trip user. It merges into the
     * stored row with the same id, or else creates a new row and appends it to the trip's
     * tripUsers when the trip with tripUser.tripId exists.
     */
    internal fun handleTripUser(json: JsonObject) {
        val tripUser = realmGson.fromJson(json, TripUser::class.java)

        if (tripUser == null) {
            RenbeviaLog.w("[SignalR] Message=\"Failed to parse TripUser\",JSON=$json")
            return
        }

        Observable.create<Unit> { subscriber ->
            failOnMainThread("All writes must be done on a background thread")
            val realm = Realm.getDefaultInstance()
            try {
                realm.executeTransaction {
                    val matchingTripUser = realm.findById(TripUser::class, tripUser.id!!.toLong())

                    if (matchingTripUser != null) {
                        matchingTripUser.mergeWithNetwork(tripUser, realm)
                    } else {
                        val trip = realm.findById(Trip::class, tripUser.tripId!!.toLong()).unwrap().unwrapped

                        if (trip == null) {
                            RenbeviaLog.w("[SignalR] Message=\"Failed to find matching trip\", TripUser=${tripUser.id}")
                            return@executeTransaction
                        }

                        val newTripUser = realm.createObject(TripUser::class.java)
                        newTripUser.mergeWithNetwork(tripUser, realm)
                        trip.tripUsers?.add(newTripUser)
                    }
                }
            } finally {
                realm.close()
            }
            subscriber.onCompleted()
        }
            .observeOn(Schedulers.io())
            .safeSubscribe()
    }
}
