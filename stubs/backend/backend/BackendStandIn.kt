// Stand-in for the app's backend (not available here): the REST API of
// com.renbevia.repositoriesimpl.routes and the SignalR hub RenbeviaSignalRHub, on the JDK's HTTP
// server, working on the in-memory Store loaded from a JSON data file (stubs/backend/data.json).
//
// Start from a shell (README):  BackendStandIn.main(port, dataFile[, filesDir]) prints its address.
// Start in-process:             val backend = BackendStandIn.start(File(dataFile)); backend.url; backend.stop()
// The app reaches the REST API through its HostOverride preference (beta builds) = backend.url,
// and the hub through the system property "signalr.server" = backend.url, which the SignalR
// client stand-in (stubs/signalr) reads in place of the app's fixed hub host. It prints a line
// for each request that it answers: method, path and status.
package backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.file.Files
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

class BackendStandIn private constructor(dataFile: File, port: Int, val filesDir: File) {

    /** One request: its path parameters, query, body and, once authorised, its user and trip. */
    class Call(val exchange: HttpExchange, val path: List<String>, val query: Map<String, String>, val body: ByteArray) {
        var userId: Long? = null
        var tripId: Long? = null
        val user get() = userId!!
        val trip get() = tripId!!
        fun pathLong(i: Int) = path[i].toLongOrNull() ?: refuse(404, "Not a number: ${path[i]}")
        fun form() = parseQuery(String(body, Charsets.UTF_8))
        fun json(): JsonObject = try {
            JsonParser.parseString(String(body, Charsets.UTF_8)).asJsonObject
        } catch (e: Exception) {
            refuse(400, "A JSON object body is required")
        }
    }

    /** NONE: open; USER: X-AUTH; TRIP: X-AUTH and X-TRIP-TOKEN of a trip the user is on; ANY_USER: X-AUTH if given. */
    enum class Scope { NONE, USER, TRIP, ANY_USER }

    private class Route(val method: String, val path: String, val scope: Scope, val handle: (Call) -> Any?) {
        val regex = Regex(path.replace(Regex("\\{\\w+}"), "([^/]+)"))
    }

    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val hub = Hub()
    private val executor: ExecutorService = Executors.newCachedThreadPool()
    private val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val uploads = AtomicInteger()

    /** The base URL, ending with "/", e.g. http://127.0.0.1:8080/. */
    val url = "http://127.0.0.1:${server.address.port}/"

    /** The data, where "{backend}" stands for [url]: the sample's images are served from [samples]. */
    val store = Store(JsonParser.parseString(dataFile.readText().replace("{backend}", url)).asJsonObject, hub)
    private val samples = File(dataFile.absoluteFile.parentFile, "images")

    private val routes = listOf(
        // users (UserRoutes)
        Route("GET", "/mobile-api/v1/users/{id}", Scope.USER) { store.user(it.pathLong(0)) ?: refuse(404, "No such user") },
        Route("POST", "/mobile-api/v1/users/login", Scope.NONE) { it.form().let { f -> store.login(f["username"], f["password"]) } },
        Route("POST", "/mobile-api/v1/users/login/creep-link", Scope.NONE) {
            it.form().let { f -> store.loginCreep(f["invitationCode"], f["hashKey"]) }
        },
        Route("POST", "/mobile-api/v1/users/login/facebook", Scope.NONE) { store.loginFacebook(it.form()["accessToken"]) },
        Route("POST", "/mobile-api/v1/users/login/inviteCode", Scope.NONE) { store.loginInviteCode(it.form()["inviteCode"]) },
        Route("PUT", "/mobile-api/v1/users/{userId}", Scope.USER) { store.updateUser(it.user, it.pathLong(0), it.json()) },
        Route("POST", "/mobile-api/v1/users/profile-image", Scope.USER) { call ->
            val url = saveUpload(call, "images", "user-${call.user}", "png")
            store.setUserImage(call.user, url)
            obj("result" to url)
        },
        Route("POST", "/mobile-api/v1/users/reset-password", Scope.NONE) { store.resetPassword(it.query["email"]) },
        Route("POST", "/mobile-api/v1/users/add-password", Scope.USER) { store.addPassword(it.user, it.form()["newPassword"]) },
        // trips and trip reports (TripRoutes, TripDayRoutes, TripEventRoutes, TripIdeaRoutes)
        Route("GET", "/mobile-api/v1/tripReports", Scope.USER) {
            store.tripReports(it.user, it.query["skip"]?.toIntOrNull() ?: 0, it.query["includeTeams"] == "true",
                it.query["isArchived"] == "true")
        },
        Route("GET", "/mobile-api/v1/tripReports/{tripId}", Scope.TRIP) { store.tripReport(samePath(it), it.user) },
        Route("GET", "/mobile-api/v1/trips/{tripId}", Scope.TRIP) { store.tripData(samePath(it)) },
        Route("POST", "/mobile-api/v1/trips/inviteToApp", Scope.TRIP) { store.inviteToApp(it.user, it.trip, it.json()) },
        Route("POST", "/mobile-api/v1/trips/exportToPdf", Scope.TRIP) {
            obj("pdfPath" to "${url}trips/${it.trip}/${store.trip(it.trip)!!.long("verificationKey")}/export.pdf")
        },
        Route("GET", "/mobile-api/v2/tripDays", Scope.TRIP) { store.tripDays(it.trip) },
        Route("GET", "/mobile-api/v1/tripEvents", Scope.TRIP) {
            store.tripEvents(it.trip, it.query["tripDayId"]?.toLongOrNull() ?: refuse(400, "tripDayId is required"),
                it.query["includeEventIdeas"] == "true")
        },
        Route("GET", "/mobile-api/v1/ideaDetails", Scope.TRIP) { store.ideaDetails(it.trip) },
        Route("GET", "/mobile-api/v1/ideaDetails/reviews/{ideaDetailId}", Scope.TRIP) { store.ideaReviews(it.trip, it.pathLong(0)) },
        Route("GET", "/mobile-api/v1/ideaDetails/{ideaDetailId}", Scope.TRIP) { store.ideaDetail(it.trip, it.pathLong(0)) },
        Route("GET", "/mobile-api/v1/tripIdeas/{tripIdeaId}", Scope.TRIP) { store.tripIdea(it.trip, it.pathLong(0)) },
        // comments (CommentRoutes)
        Route("GET", "/mobile-api/v1/comments", Scope.TRIP) { store.comments(it.trip) },
        Route("POST", "/mobile-api/v1/comments", Scope.TRIP) { store.createComment(it.user, it.trip, it.json()) },
        Route("POST", "/mobile-api/v1/comments/{commentId}/seen", Scope.TRIP) { store.commentSeen(it.user, it.trip, it.pathLong(0)) },
        Route("DELETE", "/mobile-api/v1/comments/{commentId}", Scope.TRIP) { store.deleteComment(it.user, it.trip, it.pathLong(0)) },
        // activity feed (ActivityFeedRoutes) and aggregate (AggregateRoutes)
        Route("GET", "/mobile-api/v1/notifications", Scope.TRIP) {
            store.activityFeed(it.user, it.trip, it.query["skip"]?.toIntOrNull() ?: 0,
                it.query["take"]?.toIntOrNull() ?: Int.MAX_VALUE, it.query["isNew"] == "true")
        },
        Route("PUT", "/mobile-api/v1/notifications/seen", Scope.TRIP) { store.activityFeedSeen(it.user, it.trip) },
        Route("GET", "/mobile-api/v2/aggregate/startup", Scope.TRIP) { store.appStartup(it.user, it.trip, it.query) },
        // push registrations (PushRoutes) and logs (LogRoutes)
        Route("POST", "/mobile-api/v1/push-notifications/registration", Scope.USER) {
            it.form().let { f -> store.registerPush(it.user, f["deviceToken"], f["tripId"]?.toLongOrNull()) }
        },
        Route("DELETE", "/mobile-api/v1/push-notifications/registration", Scope.USER) {
            store.unregisterPush(it.user, it.query["deviceToken"])
        },
        Route("POST", "/rest-api/log/multiline", Scope.ANY_USER) { saveUpload(it, "logs", "user-${it.userId ?: "none"}", "log"); Unit },
        // uploaded files, e.g. the profile images, and the sample's images
        Route("GET", "/files/images/{name}", Scope.NONE) {
            val name = File(it.path[0]).name
            listOf(File(filesDir, "images/$name"), File(samples, name)).firstOrNull { f -> f.isFile }?.readBytes() ?: refuse(404, "No such file")
        },
        // the hub (Hub), which the SignalR client stand-in speaks to
        Route("GET", "/signalr/signalr/negotiate", Scope.NONE) {
            val tripId = it.query["tripId"]?.toLongOrNull()
            if (tripId == null || store.tripUserById(it.query["tripUserId"]?.toLongOrNull())?.long("tripId") != tripId) {
                refuse(403, "tripUserId is not on trip tripId")
            }
            hub.negotiate(tripId)
        },
        Route("GET", "/signalr/signalr/connect", Scope.NONE) { hub.connect(it.query["connectionToken"]) },
        Route("GET", "/signalr/signalr/poll", Scope.NONE) { hub.poll(it.query["connectionToken"], it.query["messageId"]) },
        Route("POST", "/signalr/signalr/abort", Scope.NONE) { hub.abort(it.query["connectionToken"]) }
    )

    init {
        filesDir.mkdirs()
        server.executor = executor
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
        server.start()
    }

    fun stop() {
        hub.close()
        server.stop(0)
        executor.shutdownNow()
    }

    /** Calls one of this server's routes as a client would; answers the body, or throws Refused. */
    fun request(method: String, path: String, token: String? = null, tripId: Long? = null,
                form: Map<String, String>? = null, json: String? = null): String {
        val connection = URL(url + path.removePrefix("/")).openConnection() as HttpURLConnection
        connection.requestMethod = method
        token?.let { connection.setRequestProperty("X-AUTH", it) }
        tripId?.let { connection.setRequestProperty("X-TRIP-TOKEN", it.toString()) }
        val body = form?.entries?.joinToString("&") { (k, v) -> "$k=${URLEncoder.encode(v, "UTF-8")}" } ?: json
        if (body != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type",
                if (form != null) "application/x-www-form-urlencoded" else "application/json; charset=UTF-8")
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        val code = connection.responseCode
        val stream = if (code < 400) connection.inputStream else connection.errorStream
        val answer = stream?.use { String(it.readBytes(), Charsets.UTF_8) } ?: ""
        if (code >= 400) throw Refused(code, answer)
        return answer
    }

    /** Signs in as another user through the login route; answers his X-AUTH token. */
    fun login(email: String, password: String): String =
        JsonParser.parseString(request("POST", "mobile-api/v1/users/login", form = mapOf("username" to email, "password" to password)))
            .asJsonObject.str("token")!!

    /** Posts a trip comment as the user of [token] through the comment route, as the app does. */
    fun createComment(token: String, tripId: Long, text: String): JsonObject {
        val userId = synchronized(store) { store.sessions[token] }
        val tripUserId = synchronized(store) { store.tripUser(tripId, userId) }?.long("id") ?: refuse(403, "Not on this trip")
        val params = obj("comment" to obj("createdByTripUserId" to tripUserId, "parentItemId" to tripId,
            "parentItemType" to "trip", "text" to text, "createdOn" to synchronized(store) { store.now() }, "isActive" to true))
        return JsonParser.parseString(request("POST", "mobile-api/v1/comments", token, tripId, json = params.toString())).asJsonObject
    }

    private fun handle(exchange: HttpExchange) {
        var code = 200
        val answer: Any? = try {
            val path = exchange.requestURI.rawPath
            val matching = routes.filter { it.regex.matches(path) }
            val route = matching.find { it.method == exchange.requestMethod }
                ?: if (matching.isEmpty()) refuse(404, "No route $path") else refuse(405, "${exchange.requestMethod} not allowed on $path")
            val params = route.regex.matchEntire(path)!!.groupValues.drop(1).map { URLDecoder.decode(it, "UTF-8") }
            val call = Call(exchange, params, parseQuery(exchange.requestURI.rawQuery), exchange.requestBody.readBytes())
            if (route.path.startsWith("/signalr/") && !route.path.endsWith("negotiate")) {
                route.handle(call)
            } else synchronized(store) {
                authorise(call, route.scope)
                route.handle(call)
            }
        } catch (e: Refused) {
            code = e.code
            obj("message" to e.message)
        } catch (e: Exception) {
            code = 500
            obj("message" to e.toString())
        }
        val bytes = when (answer) {
            null, is Unit -> ByteArray(0)
            is ByteArray -> answer
            else -> gson.toJson(toJson(answer)).toByteArray(Charsets.UTF_8)
        }
        exchange.responseHeaders.add("Content-Type", if (answer is ByteArray) "application/octet-stream" else "application/json; charset=utf-8")
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        println("== backend: ${exchange.requestMethod} ${exchange.requestURI.rawPath} $code")
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
    }

    private fun authorise(call: Call, scope: Scope) {
        if (scope == Scope.NONE) return
        val token = call.exchange.requestHeaders.getFirst("X-AUTH")
        call.userId = store.sessions[token]
        if (scope == Scope.ANY_USER) return
        if (call.userId == null) refuse(401, "A valid X-AUTH token is required")
        if (scope == Scope.USER) return
        val tripId = call.exchange.requestHeaders.getFirst("X-TRIP-TOKEN")?.toLongOrNull() ?: refuse(400, "X-TRIP-TOKEN is required")
        if (store.tripUser(tripId, call.userId) == null) refuse(403, "The user is not on trip $tripId")
        call.tripId = tripId
    }

    /** The trip of a path {tripId}, which must be the trip of X-TRIP-TOKEN. */
    private fun samePath(call: Call): Long =
        call.pathLong(0).also { if (it != call.trip) refuse(403, "The path trip is not the X-TRIP-TOKEN trip") }

    /** Saves the file part of a multipart body into filesDir/[folder]; answers its URL. */
    private fun saveUpload(call: Call, folder: String, prefix: String, defaultExtension: String): String {
        val type = call.exchange.requestHeaders.getFirst("Content-Type") ?: ""
        val boundary = Regex("boundary=\"?([^\";]+)").find(type)?.groupValues?.get(1) ?: refuse(400, "A multipart body is required")
        val part = multipartParts(call.body, boundary).firstOrNull { it.filename != null } ?: refuse(400, "No file part")
        val stamp = SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(Date())
        val extension = part.filename!!.substringAfterLast('.', "").takeIf { it.isNotEmpty() && it.all(Char::isLetterOrDigit) }
        val name = "$prefix-$stamp-${uploads.incrementAndGet()}.${extension ?: defaultExtension}"
        val file = File(filesDir, "$folder/$name")
        file.parentFile.mkdirs()
        file.writeBytes(part.content)
        return "${url}files/$folder/$name"
    }

    private class Part(val name: String?, val filename: String?, val content: ByteArray)

    private fun multipartParts(body: ByteArray, boundary: String): List<Part> {
        val text = String(body, Charsets.ISO_8859_1) // one char per byte, so indices are byte offsets
        return text.split("--$boundary").drop(1).filter { !it.startsWith("--") }.mapNotNull { chunk ->
            val headerEnd = chunk.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: return@mapNotNull null
            val headers = chunk.substring(0, headerEnd)
            val content = chunk.substring(headerEnd + 4).removeSuffix("\r\n")
            Part(Regex("name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1),
                Regex("filename=\"([^\"]*)\"").find(headers)?.groupValues?.get(1),
                content.toByteArray(Charsets.ISO_8859_1))
        }
    }

    companion object {
        /** Starts the server on [port] (0: a free one) with the data of [dataFile]; uploads go to [filesDir]. */
        fun start(dataFile: File, port: Int = 0, filesDir: File = Files.createTempDirectory("backend-stand-in").toFile()) =
            BackendStandIn(dataFile, port, filesDir)

        /** Arguments: port, data file, and optionally the folder for uploaded files. */
        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.getOrNull(0)?.toInt() ?: 8080
            val dataFile = File(args.getOrNull(1) ?: "stubs/backend/data.json")
            val backend = args.getOrNull(2)?.let { start(dataFile, port, File(it)) } ?: start(dataFile, port)
            println("Backend stand-in listening on ${backend.url}")
            println("Data: ${dataFile.absolutePath}; uploaded files: ${backend.filesDir.absolutePath}")
            Thread.currentThread().join()
        }
    }
}

/** key=value&... with URL-decoding; empty pieces (as in "&&tripId=1") are skipped. */
fun parseQuery(raw: String?): Map<String, String> =
    raw.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
    }
