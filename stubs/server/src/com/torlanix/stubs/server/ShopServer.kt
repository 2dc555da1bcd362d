// Stand-in for the shop's own servers (API, web, design cloud), which can't be had here. It
// answers only the endpoints the app's API clients call, from an in-memory store seeded by
// stubs/server/data/seed.json, on the address the app's one setting names
// (src/main/assets/shop_config.json, "server").
package com.torlanix.stubs.server

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder

/** One request as a handler sees it: method, path, query, form or JSON body and cookies. */
class Call(val method: String, val path: String, val query: Map<String, String>, val body: String, val cookies: Map<String, String>) {
    val json: JsonObject? get() = runCatching { JsonParser.parseString(body).asJsonObject }.getOrNull()
    val form: Map<String, String> get() = parseQuery(body)
    fun param(name: String): String? = query[name] ?: form[name] ?: json?.get(name)?.takeIf { it.isJsonPrimitive }?.asString
}

/** A handler's answer: status, JSON body and the cookies to set (an empty value expires one). */
class Reply(val status: Int = 200, val body: JsonElement, val setCookies: Map<String, String> = emptyMap(), val headers: Map<String, String> = emptyMap())

class ShopServer(private val port: Int) {
    /** The store, seeded from the data file; handlers read and change it. */
    val store: JsonObject = JsonParser.parseString(seedFile().readText()).asJsonObject
    private val routes = LinkedHashMap<String, (Call) -> Reply>()
    private var server: HttpServer? = null
    val gson = Gson()

    fun route(methodAndPath: String, handler: (Call) -> Reply) {
        routes[methodAndPath] = handler
    }

    fun start(): ShopServer {
        welcomeRoutes()
        designCloudRoutes()
        sessionRoutes()
        homeRoutes()
        popupRoutes()
        mainRoutes()
        promotionRoutes()
        infoModuleRoutes()
        hotSaleRoutes()
        webRoutes()
        notifyRoutes()
        loyaltyRoutes()
        cartRoutes()
        loginRoutes()
        categoryRoutes()
        searchRoutes()
        couponRoutes()
        stockRoutes()
        memberRoutes()
        productRoutes()
        val http = HttpServer.create(InetSocketAddress(configuredServer().host, port), 0)
        http.createContext("/") { exchange -> handle(exchange) }
        http.start()
        server = http
        return this
    }

    fun stop() {
        server?.stop(0)
    }

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        val uri: URI = exchange.requestURI
        val cookies = exchange.requestHeaders["Cookie"].orEmpty()
            .flatMap { it.split(";") }
            .mapNotNull { part -> part.trim().split("=", limit = 2).takeIf { it.size == 2 }?.let { it[0] to it[1] } }
            .toMap()
        val call = Call(exchange.requestMethod, uri.path, parseQuery(uri.rawQuery ?: ""), exchange.requestBody.readBytes().decodeToString(), cookies)
        // A path not routed as it is may be served by its parent's "/*" route (a web page by id).
        val handler = routes["${call.method} ${call.path}"] ?: routes["${call.method} ${call.path.substringBeforeLast('/')}/*"]
        val reply = try {
            handler?.invoke(call) ?: Reply(404, JsonObject().apply { addProperty("ReturnCode", "API0404"); addProperty("Message", "no such endpoint: ${call.path}") })
        } catch (e: Exception) {
            Reply(500, JsonObject().apply { addProperty("ReturnCode", "API0500"); addProperty("Message", e.toString()) })
        }
        reply.setCookies.forEach { (name, value) ->
            exchange.responseHeaders.add("Set-Cookie", if (value.isEmpty()) "$name=; Max-Age=0; Path=/" else "$name=$value; Path=/")
        }
        // A reply with its own Content-Type (a web page) sends its text as it is.
        val bytes = (if ("Content-Type" in reply.headers) reply.body.asString else reply.body.toString()).toByteArray()
        reply.headers.forEach { (name, value) -> exchange.responseHeaders.add(name, value) }
        if ("Content-Type" !in reply.headers) exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(reply.status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        /** Finds the seed data from the project root, wherever the JVM was started in it. */
        fun seedFile(): File =
            generateSequence(File("").absoluteFile) { it.parentFile }
                .map { File(it, "stubs/server/data/seed.json") }
                .first { it.isFile }

        /** The server of the app's one setting (src/main/assets/shop_config.json, "server"). */
        fun configuredServer(): URI {
            val config = generateSequence(File("").absoluteFile) { it.parentFile }
                .map { File(it, "src/main/assets/shop_config.json") }
                .first { it.isFile }
            return URI(JsonParser.parseString(config.readText()).asJsonObject["server"].asString)
        }

        fun configuredPort(): Int = configuredServer().port

        /** The setting's host and port ("host:port"). */
        fun configuredAuthority(): String = configuredServer().authority

        private var running: ShopServer? = null

        /** Starts the stand-in once per JVM on the configured port. */
        @JvmStatic
        @Synchronized
        fun startOnce(): ShopServer = running ?: ShopServer(configuredPort()).start().also { running = it }
    }
}

fun parseQuery(raw: String): Map<String, String> =
    raw.split("&").filter { it.contains("=") }.associate {
        val (k, v) = it.split("=", limit = 2)
        URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
    }

/** The usual envelope of the shop's API: ReturnCode API0001 with Data. */
fun ok(data: JsonElement?): Reply = Reply(200, JsonObject().apply {
    addProperty("ReturnCode", "API0001")
    add("Data", data)
})

fun fail(code: String, message: String, status: Int = 200): Reply = Reply(status, JsonObject().apply {
    addProperty("ReturnCode", code)
    addProperty("Message", message)
})
