// Stand-in for the shop server: the member's outside-account bindings (LINE, Facebook, Hami Point,
// with the Hami Point binding page) and the shop's own member-zone layout. The outside sign-in services are not reached:
// the LINE code and the Facebook access token stand for the account they sign in.
package com.torlanix.stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

fun ShopServer.memberRoutes() {
    fun shop(call: Call): JsonObject = store.getAsJsonObject("shops").getAsJsonObject(call.param("shopId") ?: "")
        ?: throw IllegalArgumentException("unknown shop ${call.param("shopId")}")
    fun settings(call: Call): JsonObject = shop(call).getAsJsonObject("accountBinding") ?: JsonObject()
    fun withMember(handler: (Call, JsonObject) -> Reply): (Call) -> Reply =
        { call -> sessionMember(call)?.let { handler(call, it) } ?: fail("API0003", "not logged in") }

    /** The member's status of each of [types] the shop knows: bound (with the account's name) and offered. */
    fun statusList(call: Call, member: JsonObject, types: List<String>): JsonArray {
        val enabled = settings(call).getAsJsonArray("enabled")?.map { it.asString }.orEmpty()
        return JsonArray().apply {
            types.forEach { type ->
                val bound = accountBindings(member).getAsJsonObject(type)
                add(JsonObject().apply {
                    addProperty("Type", type)
                    addProperty("DisplayName", bound?.get("name")?.asString ?: "")
                    addProperty("IsBound", bound != null)
                    addProperty("IsEnabled", type in enabled)
                })
            }
        }
    }

    /** Binds the outside account [account] of [type] to the member, unless another member has it. */
    fun bind(member: JsonObject, type: String, account: String?, name: String): Reply {
        if (account.isNullOrBlank()) return fail("API0003", "no $type account")
        val taken = store.getAsJsonObject("members").entrySet().any { (id, other) ->
            id != member.get("memberId").asString &&
                other.asJsonObject.getAsJsonObject("accountBindings")?.getAsJsonObject(type)?.get("account")?.asString == account
        }
        if (taken) return fail("API0002", "This $type account is bound to another member.")
        accountBindings(member).add(type, JsonObject().apply { addProperty("account", account); addProperty("name", name) })
        return ok(null)
    }

    route("GET /webapi/AccountBinding/StatusList", withMember { call, member -> ok(statusList(call, member, listOf("Line", "Facebook"))) })
    route("GET /webapi/AccountBinding/PaymentStatusList", withMember { call, member -> ok(statusList(call, member, listOf("HamiPoint"))) })
    route("GET /webapi/AccountBinding/LineOfficialAccount") { call ->
        ok(JsonObject().apply { add("HasLineOfficialAccount", settings(call).get("hasLineOfficialAccount")) })
    }
    route("GET /webapi/AccountBinding/LineChannelId") { call -> ok(JsonObject().apply { add("ChannelId", settings(call).get("lineChannelId")) }) }
    route("POST /webapi/AccountBinding/BindLine", withMember { call, member ->
        bind(member, "Line", call.param("code"), "LINE ${call.param("code")}")
    })
    route("POST /webapi/AccountBinding/BindFacebook", withMember { call, member ->
        bind(member, "Facebook", call.param("accessToken"), "Facebook")
    })
    // Hami Point belongs to the member's phone number: without one the member cannot bind it.
    route("GET /webapi/AccountBinding/HamiPoint/CheckValid", withMember { _, member ->
        val phone = member.get("cellPhone")?.asString.orEmpty()
        ok(JsonObject().apply {
            addProperty("IsValid", phone.isNotEmpty())
            if (phone.isEmpty()) { addProperty("ErrorCode", "H001"); addProperty("ErrorMessage", "A phone number is needed for Hami Point.") }
        })
    })
    route("GET /webapi/AccountBinding/HamiPoint/Policy") { call -> ok(settings(call).get("hamiPolicy")) }
    route("POST /webapi/AccountBinding/HamiPoint/Unbind", withMember { _, member ->
        if (accountBindings(member).remove("HamiPoint") != null) ok(null) else fail("API0002", "Hami Point is not bound.")
    })
    // The Hami Point binding page the app loads: the member confirms the phone number Hami Point belongs
    // to; the member's own number binds it and the page tells the app (JSI event hamiPointBindingSuccess).
    val hamiPage = "/V2/VipMemberBinding/HamiPointIndex"
    route("GET $hamiPage") { _ ->
        html(200, "<html><body><form method='post'><input name='cellPhone'><button>Bind Hami Point</button></form></body></html>")
    }
    route("POST $hamiPage") { call ->
        val member = sessionMember(call) ?: return@route html(401, "<html><body>Please log in again.</body></html>")
        val phone = member.get("cellPhone")?.asString.orEmpty()
        if (phone.isEmpty() || call.param("cellPhone") != phone) return@route html(200, "<html><body>This phone number is not yours.</body></html>")
        val bound = bind(member, "HamiPoint", phone, "Hami Point ${phone.take(4)}***${phone.takeLast(3)}")
        if (bound.body.asJsonObject.get("ReturnCode").asString != "API0001") return@route html(200, "<html><body>${bound.body.asJsonObject.get("Message").asString}</body></html>")
        html(200, """<html><body><script>android.triggerApp('{"eventType": "hamiPointBindingSuccess", "data": {}}')</script></body></html>""")
    }
    route("GET /webapi/MemberZone/CustomLayout") { call ->
        val layout = shop(call).getAsJsonObject("memberZoneLayout") ?: JsonObject()
        ok(JsonObject().apply { add("Blocks", layout.get("blocks") ?: JsonArray()); add("LineBindingReward", layout.get("lineBindingReward")) })
    }
    // The wallet: the member's wallet state; a member who never activated it must do so first.
    route("GET /webapi/Wallet/UserState", withMember { _, member ->
        val wallet = member.getAsJsonObject("wallet")
        ok(JsonObject().apply {
            addProperty("Status", wallet?.get("status")?.asString ?: "ActivationRequired")
            add("Config", JsonObject().apply { add("Theme", JsonObject().apply { add("BackgroundColor", wallet?.get("backgroundColor")) }) })
        })
    })
}

/** The member's outside-account bindings (type -> its account and shown name), made when first needed. */
internal fun accountBindings(member: JsonObject): JsonObject =
    member.getAsJsonObject("accountBindings") ?: JsonObject().also { member.add("accountBindings", it) }
