// Stands in for the app's remote servers (rings, columns, videos, hot words, phone location,
// agreements, update and feedback): answers every ApiService call from data.json on 127.0.0.1.
package stub.server

import app.net.core.ApiClient
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.net.InetAddress
import java.util.Collections

/**
 * The replacement server, on the host and port of `server.1` in assets/server.properties.
 * Lists page by `px` (from 0) and `ps`; an empty page answers null data. `{base}` in data.json
 * becomes the server's own URL, so ring, image and video urls are served here as well.
 */
object StubServer {
    private var server: MockWebServer? = null
    private lateinit var data: JsonObject

    /** The bodies of the feedback posts received, oldest first. */
    val feedback: MutableList<String> = Collections.synchronizedList(ArrayList())

    /** Starts the server once; later calls do nothing. */
    @Synchronized
    fun start() {
        if (server != null) return
        val url = ApiClient.baseUrl(1).toHttpUrl()
        val text = resource("data.json").toString(Charsets.UTF_8).replace("{base}", url.toString())
        data = JsonParser.parseString(text).asJsonObject
        server = MockWebServer().apply {
            dispatcher = Answers
            start(InetAddress.getByName(url.host), url.port)
        }
    }

    private fun resource(name: String): ByteArray =
        StubServer::class.java.getResourceAsStream(name)!!.use { it.readBytes() }

    private object Answers : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse {
            val url = request.requestUrl!!
            val id = url.queryParameter("id")
            return when (url.pathSegments.first()) {
                "columns" -> json(JsonObject().apply { add("cols", data["columns"].asJsonObject[id] ?: JsonArray()) })
                "rings" -> json(page(url, items("rings") { it.inColumn(id) }))
                "search" -> {
                    val word = url.queryParameter("w").orEmpty()
                    json(page(url, items("rings") { ring ->
                        word.isNotEmpty() && listOf("title", "singer").any { ring[it].asString.contains(word, true) }
                    }))
                }
                "videos" -> json(page(url, items("videos") { it.inColumn(id) }))
                "hotwords" -> json(data["hotWords"])
                "location" -> json(location(url.queryParameter("number").orEmpty()))
                "agreements" -> json(data["agreements"])
                "update" -> json(update(Gson().fromJson(request.body.readUtf8(), JsonObject::class.java)))
                "feedback" -> feedback(request.body.readUtf8())
                "media" -> media(url.pathSegments.last())
                "agreement" -> agreement(url.pathSegments.last().substringBefore('.'))
                else -> MockResponse().setResponseCode(404)
            }
        }

        private fun json(body: JsonElement?, code: Int = 200, message: String = "success") =
            MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(
                Gson().toJson(JsonObject().apply {
                    addProperty("code", code)
                    addProperty("message", message)
                    add("data", body)
                })
            )

        private fun JsonObject.inColumn(id: String?) = getAsJsonArray("cols").any { it.asString == id }

        /** The entries of [key] that [keep] accepts, without their column list. */
        private fun items(key: String, keep: (JsonObject) -> Boolean): List<JsonObject> =
            data[key].asJsonArray.map { it.asJsonObject }.filter(keep)
                .map { item -> item.deepCopy().apply { remove("cols") } }

        private fun page(url: HttpUrl, items: List<JsonObject>): JsonArray? {
            val size = url.queryParameter("ps")?.toIntOrNull() ?: 20
            val from = (url.queryParameter("px")?.toIntOrNull() ?: 0) * size
            if (size <= 0 || from < 0 || from >= items.size) return null
            return JsonArray().apply { items.subList(from, minOf(from + size, items.size)).forEach(::add) }
        }

        /** The place of the longest known prefix of the number (a leading 86 left out). */
        private fun location(number: String): JsonElement? {
            val digits = number.filter { it.isDigit() }.let { if (it.length == 13 && it.startsWith("86")) it.drop(2) else it }
            val places = data["locations"].asJsonObject
            return places.keySet().filter { digits.startsWith(it) }.maxByOrNull { it.length }?.let { places[it] }
        }

        /** Status 1 when the shipped version is newer than the asking app's `appVersion`. */
        private fun update(body: JsonObject?): JsonObject {
            val latest = data["update"].asJsonObject.deepCopy()
            val asked = body?.get("appVersion")?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
            latest.addProperty("status", if (compareVersions(latest["versionName"].asString, asked) > 0) 1 else 0)
            return latest
        }

        private fun compareVersions(a: String, b: String): Int {
            val x = a.split('.').map { it.toIntOrNull() ?: 0 }
            val y = b.split('.').map { it.toIntOrNull() ?: 0 }
            for (i in 0 until maxOf(x.size, y.size)) {
                val c = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
                if (c != 0) return c
            }
            return 0
        }

        /** Keeps a feedback that has content and a contact; refuses it with code 400 otherwise. */
        private fun feedback(body: String): MockResponse {
            val bean = Gson().fromJson(body, JsonObject::class.java)
            val filled = listOf("content", "contactInformation").all {
                bean?.get(it)?.takeIf { v -> v.isJsonPrimitive }?.asString.orEmpty().isNotBlank()
            }
            if (!filled) return json(null, 400, "content and contact are required")
            feedback.add(body)
            return json(JsonPrimitive("ok"))
        }

        /** Tiny files: a plain image for pictures, a short tone for the rest (the host shadows playback). */
        private fun media(name: String): MockResponse {
            val image = name.endsWith(".png")
            return MockResponse()
                .setHeader("Content-Type", if (image) "image/png" else if (name.endsWith(".mp4")) "video/mp4" else "audio/wav")
                .setBody(Buffer().write(resource(if (image) "cover.png" else "tone.wav")))
        }

        private fun agreement(type: String): MockResponse {
            val item = data["agreements"].asJsonArray.map { it.asJsonObject }
                .firstOrNull { it["protocolType"].asString == type } ?: return MockResponse().setResponseCode(404)
            return MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<html><body><h3>${item["title"].asString}</h3></body></html>")
        }
    }
}
