/*
 * Builds one Retrofit client whose service interfaces for each route group are created on demand.
 * They all share a lazily built OkHttpClient and a lazily built Gson. The OkHttpClient's
 * interceptor gives every request a sequence id, adds platform headers and the auth token when one
 * is set, logs the timing and reports non-success status codes. The Gson turns JSON arrays into
 * the Realm array wrappers as joined strings and reads and writes dates in one fixed pattern.
 * Building the first RestHttpClient forces both shared objects, because its init block reads them.
 */
package com.renbevia.repositoriesimpl

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.renbevia.repositoriesimpl.models.RealmIntArray
import com.renbevia.repositoriesimpl.models.RealmLongArray
import com.renbevia.repositoriesimpl.models.RealmStringArray
import com.renbevia.repositoriesimpl.routes.ActivityFeedRoutes
import com.renbevia.repositoriesimpl.routes.AggregateRoutes
import com.renbevia.repositoriesimpl.routes.CommentRoutes
import com.renbevia.repositoriesimpl.routes.LogRoutes
import com.renbevia.repositoriesimpl.routes.PushRoutes
import com.renbevia.repositoriesimpl.routes.TripDayRoutes
import com.renbevia.repositoriesimpl.routes.TripEventRoutes
import com.renbevia.repositoriesimpl.routes.TripIdeaRoutes
import com.renbevia.repositoriesimpl.routes.TripRoutes
import com.renbevia.repositoriesimpl.routes.UserRoutes
import com.renbevia.travefycommon.RenbeviaLog
import com.renbevia.travefycommon.appIdentifier
import com.renbevia.travefycommon.appVersionCode
import com.renbevia.travefycommon.baseUrl
import com.renbevia.travefycommon.extensions.UTC
import com.renbevia.travefycommon.isBeta
import io.realm.RealmObject
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.atomic.AtomicLong
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import rx.schedulers.Schedulers

class RestHttpClient: HttpClient() {

    /**
     * Set once in init, so it is already non-null by the time any route property below is first
     * read.
     */
    private var retrofit: Retrofit? = null

    init {
        retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(realmGson)) // GSON Gives back a Java object
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io())) // runs on a background thread
                .client(okHttpClient) // specify http client
                .build()
    }

    /**
     * Each route property asks Retrofit for its proxy on first access and reuses that same proxy
     * afterwards.
     */
    internal val userRoutes: UserRoutes by lazy { retrofit!!.create(UserRoutes::class.java) }

    internal val tripRoutes: TripRoutes by lazy { retrofit!!.create(TripRoutes::class.java) }

    internal val tripDayRoutes: TripDayRoutes by lazy { retrofit!!.create(TripDayRoutes::class.java) }

    internal val tripEventRoutes: TripEventRoutes by lazy { retrofit!!.create(TripEventRoutes::class.java) }

    internal val tripIdeaRoutes: TripIdeaRoutes by lazy { retrofit!!.create(TripIdeaRoutes::class.java) }

    internal val logRoutes: LogRoutes by lazy { retrofit!!.create(LogRoutes::class.java) }

    internal val commentRoutes: CommentRoutes by lazy { retrofit!!.create(CommentRoutes::class.java) }

    internal val pushRoutes: PushRoutes by lazy { retrofit!!.create(PushRoutes::class.java) }

    internal val activityFeedRoutes: ActivityFeedRoutes by lazy { retrofit!!.create(ActivityFeedRoutes::class.java) }

    internal val aggregateRoutes: AggregateRoutes by lazy { retrofit!!.create(AggregateRoutes::class.java) }
}

/**
 * Built on the first read and cached, so every RestHttpClient shares one client. The isBeta branch
 * is chosen once for the life of the process.
 */
internal val okHttpClient: OkHttpClient by lazy {
    val builder = addRenbeviaHeaders(OkHttpClient.Builder())
    if (!isBeta) {
        builder.build()
    } else {
        // Beta builds accept every certificate and host name for network debugging
        val trustAllCerts = arrayOf<TrustManager>(object : X509TrustManager {
            override fun checkClientTrusted(chain: Array<X509Certificate>?, authType: String?) {
            }

            override fun checkServerTrusted(chain: Array<X509Certificate>?, authType: String?) {
            }

            override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
        })
        // The context gets no key managers and only the trust manager above. Its socket factory
        // replaces the builder's default one below.
        val sslContext = SSLContext.getInstance("SSL")
        sslContext.init(null, trustAllCerts, SecureRandom())
        val sslSocketFactory = sslContext.socketFactory
        RenbeviaLog.v("======== Network Debugging. Accepting all SSL certs =========")
        builder
            .sslSocketFactory(sslSocketFactory)
            .hostnameVerifier(HostnameVerifier { _, _ -> true })
            .build()
    }
}

/**
 * Shared by all requests. incrementAndGet makes the first id 1, and the id pairs the start and
 * finish log lines of one request.
 */
internal val counter = AtomicLong()

/**
 * Registers an application-level interceptor and returns the same builder, so callers can keep
 * chaining or call build.
 */
internal fun addRenbeviaHeaders(builder: OkHttpClient.Builder): OkHttpClient.Builder =
    builder.addInterceptor { chain ->
        val id = counter.incrementAndGet()

        // Elapsed time is integer-divided by 1,000,000 below, so 2,900,000 ns logs as TimeMs=2.
        val startTime = System.nanoTime()
        RenbeviaLog.v(
            "Network - ID=$id,Token=${HttpClient.token != null},URL=${chain.request().method()}: ${chain.request().url().url().toExternalForm()}")

        // header() replaces any existing value with the same name rather than adding a second one.
        val requestBuilder = chain
            .request()
            .newBuilder()
            .header("RENBEVIA-CLIENT-PLATFORM-ID", "com.renbevia.android")
        requestBuilder.header("RENBEVIA-CLIENT-PLATFORM-BUILD-ID", appVersionCode.toString())
        requestBuilder.header("RENBEVIA-CLIENT-PLATFORM-APP-ID", appIdentifier)

        // The token is only sent when set. The start log line records whether it is present, never
        // its value.
        if (HttpClient.token != null) {
            requestBuilder.header("X-AUTH", HttpClient.token)
        }

        // Sends the rewritten request and waits for the response before the timing is logged.
        val response = chain.proceed(requestBuilder.build())
        RenbeviaLog.v("Network - ID=$id,TimeMs=${(System.nanoTime() - startTime) / 1000000},StatusCode=${response.code()}")

        // Failures with a positive code are reported, but the response is still returned
        // unchanged, so callers see the error status themselves.
        if (!response.isSuccessful && response.code() > 0) {
            RenbeviaLog.reportException(RenbeviaNetworkException(response.code()))
        }

        response
    }

/**
 * Public and lazy; the Retrofit converter above uses this same instance.
 */
val realmGson: Gson by lazy {
    val typeOfRealmIntArray = object : TypeToken<RealmIntArray>() {}.type
    val typeOfRealmLongArray = object : TypeToken<RealmLongArray>() {}.type
    val typeOfRealmStringArray = object : TypeToken<RealmStringArray>() {}.type
    val typeOfDate = object : TypeToken<Date>() {}.type
    val typeOfUnit = object : TypeToken<Unit>() {}.type
    // One format instance is shared by date writing and reading: year-month-day, a literal T, then
    // hours, minutes, seconds and milliseconds, with no zone designator.
    val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").UTC()

    GsonBuilder()
        .addSerializationExclusionStrategy(object : ExclusionStrategy {
            override fun shouldSkipField(f: FieldAttributes?): Boolean =
                f?.declaredClass == RealmObject::class.java

            override fun shouldSkipClass(clazz: Class<*>?): Boolean = false
        })
        .registerTypeAdapter(typeOfRealmIntArray, object : TypeAdapter<RealmIntArray>() {
            override fun write(out: JsonWriter?, array: RealmIntArray?) {
            }

            // Reads the whole JSON array into one comma-joined string, e.g. [1, null, 3] becomes
            // "1,3".
            override fun read(reader: JsonReader?): RealmIntArray? =
                reader?.let { RealmIntArray().apply { setJoinedInts(it.joinedArray { nextInt() }) } }

        })
        .registerTypeAdapter(typeOfRealmLongArray, object : TypeAdapter<RealmLongArray>() {
            override fun write(out: JsonWriter?, array: RealmLongArray?) {
            }

            override fun read(reader: JsonReader?): RealmLongArray? =
                reader?.let { RealmLongArray().apply { setJoinedLongs(it.joinedArray { nextLong() }) } }

        })
        .registerTypeAdapter(typeOfRealmStringArray, object : TypeAdapter<RealmStringArray>() {
            override fun write(out: JsonWriter?, array: RealmStringArray?) {
            }

            // Strings are joined with ",,,," so single commas inside values survive, e.g.
            // ["a","b,c"] becomes "a,,,,b,c". An empty array gives "".
            override fun read(reader: JsonReader?): RealmStringArray? =
                reader?.let {
                    val items = arrayListOf<String>()
                    it.beginArray()
                    while (it.hasNext()) {
                        items.add(it.nextString())
                    }
                    it.endArray()

                    RealmStringArray().apply {
                        setJoinedStrings(items.joinToString(",,,,"))
                    }
                }

        })
        .registerTypeAdapter(typeOfUnit, object : TypeAdapter<Unit>() {
            override fun write(out: JsonWriter?, value: Unit?) {
            }

            override fun read(reader: JsonReader?): Unit? {
                return Unit
            }
        })
        .registerTypeAdapter(typeOfDate, object : TypeAdapter<Date>() {
            // Non-null dates are written with the shared pattern.
            override fun write(out: JsonWriter?, date: Date?) {
                date?.let { out?.value(format.format(it)) }
            }

            // A JSON null is consumed and yields null. Any other token is read as a string, and a
            // string that does not match the pattern makes parse throw.
            override fun read(reader: JsonReader?): Date? =
                reader?.let { jsonReader ->
                    when (jsonReader.peek()) {
                        JsonToken.NULL -> jsonReader.nextNull().let {
                            null
                        }
                        else -> jsonReader.nextString().let {
                            format.parse(it)
                        }
                    }
                }
        })
        .create()
}

/** A JSON array's numbers read by [next], nulls skipped, joined with commas. */
private fun JsonReader.joinedArray(next: JsonReader.() -> Any): String {
    // Items are typed Any so the same helper serves both Int and Long readers; their toString
    // forms are what get joined.
    val items = arrayListOf<Any>()
    beginArray()
    while (hasNext()) {
        // Nulls must still be consumed with nextNull so the reader moves past them; otherwise
        // hasNext would keep seeing the same token.
        if (peek() == JsonToken.NULL) nextNull() else items.add(next())
    }
    endArray()
    // An empty array, or one holding only nulls, yields "".
    return items.joinToString(",")
}
