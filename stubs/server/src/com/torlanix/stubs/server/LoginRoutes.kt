// Stand-in for the shop server: password login against the members of the store; a good
// password opens a session (sessions: token -> memberId) and sets its AUTH cookie. SMS codes (OTP):
// a send makes a random 4-digit code for the phone and purpose (store "otps", key "phone|project"),
// at most MAX_SENDS a phone and purpose by SMS and as many by voice; a check compares it and, when it matches, marks the phone
// verified for that purpose (store "verifiedPhones"); a good SMS-login code (project OTPLogin) opens
// the phone's member a session. A member marked mustResetPassword sets a new password first (ForceResetPassword).
package com.torlanix.stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.UUID
import kotlin.random.Random

private const val MAX_SENDS = 5

fun ShopServer.loginRoutes() {
    route("POST /webapi/Login/LoginWithPassword") { call ->
        if (call.param("recaptchaToken").isNullOrEmpty()) return@route fail("API0002", "reCAPTCHA token is required")
        val phone = call.param("cellPhone").orEmpty()
        val member = store.getAsJsonObject("members").entrySet().map { it.value.asJsonObject }
            .firstOrNull { it.get("cellPhone")?.asString == phone }
            ?: return@route fail("API3001", "This phone number is not registered")
        if (member.get("password")?.asString != call.param("password")) return@route fail("API3002", "Wrong password, please try again")
        // A member who must change the password gets no session yet, only a one-time token for the reset (store "resetTokens").
        if (member.get("mustResetPassword")?.asBoolean == true) {
            val resetToken = UUID.randomUUID().toString()
            (store.getAsJsonObject("resetTokens") ?: JsonObject().also { store.add("resetTokens", it) }).add(resetToken, member.get("memberId"))
            return@route Reply(200, JsonObject().apply {
                addProperty("ReturnCode", "API3005"); addProperty("Message", "Your password must be changed")
                add("Data", JsonObject().apply { add("MemberId", member.get("memberId")); addProperty("ResetToken", resetToken) })
            })
        }
        val token = UUID.randomUUID().toString()
        store.getAsJsonObject("sessions").addProperty(token, member.get("memberId").asString)
        Reply(200, ok(JsonObject().apply {
            addProperty("MemberId", member.get("memberId").asString)
            addProperty("MemberCode", member.get("memberCode")?.asString)
        }).body, mapOf("AUTH" to token))
    }

    fun bucket(name: String): JsonObject = store.getAsJsonObject(name) ?: JsonObject().also { store.add(name, it) }
    fun key(call: Call) = "${call.param("cellPhone").orEmpty()}|${call.param("project").orEmpty()}"
    // A new code for the phone and purpose; refused past MAX_SENDS sends, counted per channel (SMS in "otpSends", voice in "voiceSends").
    fun send(call: Call, needsRecaptcha: Boolean, counter: String): Reply {
        if (needsRecaptcha && call.param("recaptchaToken").isNullOrEmpty()) return fail("API0002", "reCAPTCHA token is required")
        if (call.param("cellPhone").isNullOrEmpty()) return fail("API3101", "The phone number is missing")
        val sends = bucket(counter)
        val count = (sends.get(key(call))?.asInt ?: 0) + 1
        if (count > MAX_SENDS) return fail("API3104", "Too many codes were sent to this phone, please try later")
        sends.addProperty(key(call), count)
        bucket("otps").addProperty(key(call), "%04d".format(Random.nextInt(10000)))
        return ok(null)
    }
    listOf("ResendVerifyCode", "ResendExpressVerifyCode").forEach { path -> route("POST /webapi/Login/$path") { send(it, true, "otpSends") } }
    listOf("ResendVoice", "ExpressResendVoice").forEach { path -> route("POST /webapi/Login/$path") { send(it, false, "voiceSends") } }
    route("POST /webapi/Login/VerifyCode") { call ->
        if (call.param("recaptchaToken").isNullOrEmpty()) return@route fail("API0002", "reCAPTCHA token is required")
        val code = bucket("otps").get(key(call))?.asString ?: return@route fail("API3102", "Please ask for a verification code first")
        if (code != call.param("verifyCode")) return@route fail("API3103", "Wrong verification code, please try again")
        bucket("otps").remove(key(call))
        bucket("verifiedPhones").addProperty(key(call), true)
        // The check's answer carries the message the store holds for the phone and purpose (store "otpMessages"), if any.
        fun checked(data: JsonObject?) = ok(data).body.asJsonObject.apply { bucket("otpMessages").get(key(call))?.let { add("Message", it) } }
        if (call.param("project") != "OTPLogin") return@route Reply(200, checked(null))
        // An SMS login (OTP): the phone's member gets a session, as with a password.
        val member = store.getAsJsonObject("members").entrySet().map { it.value.asJsonObject }
            .firstOrNull { it.get("cellPhone")?.asString == call.param("cellPhone") }
            ?: return@route fail("API3001", "This phone number is not registered")
        val token = UUID.randomUUID().toString()
        store.getAsJsonObject("sessions").addProperty(token, member.get("memberId").asString)
        Reply(200, checked(JsonObject().apply {
            addProperty("MemberId", member.get("memberId").asString)
            addProperty("MemberCode", member.get("memberCode")?.asString)
        }), mapOf("AUTH" to token))
    }
    // The member's profile, whether the member holds a card of the shop's stores (location VIP), and the
    // profile fields still empty.
    route("GET /webapi/Member/VipMemberData") { call ->
        val member = sessionMember(call) ?: return@route fail("API0003", "not logged in")
        val profile = mapOf("FirstName" to "firstName", "LastName" to "lastName", "Email" to "email")
        ok(JsonObject().apply {
            addProperty("CellPhone", member.get("cellPhone")?.asString)
            profile.forEach { (name, key) -> addProperty(name, member.get(key)?.asString) }
            addProperty("IsEmailVerified", member.get("isEmailVerified")?.asBoolean == true)
            // A phone the member logged in or registered with was verified by its SMS code.
            addProperty("IsCellPhoneVerified", member.get("isCellPhoneVerified")?.asBoolean != false)
            addProperty("IsLocationVip", (member.getAsJsonObject("loyaltyPoint")?.getAsJsonArray("cards")?.size() ?: 0) > 0)
            add("RequiredFields", com.google.gson.JsonArray().apply {
                profile.filterValues { member.get(it)?.asString.isNullOrEmpty() }.keys.forEach { add(it) }
            })
        })
    }

    // Passwords: the shop's rules (config "password"); a registration or reset needs the phone verified
    // for it (an SMS code of project Register or ResetPassword), and opens the member's session.
    fun passwordRule(call: Call) = store.getAsJsonObject("shops").getAsJsonObject(call.param("shopId") ?: "1")
        ?.getAsJsonObject("config")?.getAsJsonObject("password")
    route("GET /webapi/Login/PasswordSetting") { call -> passwordRule(call)?.let { ok(it) } ?: fail("API3190", "No password rules") }
    fun badPassword(call: Call): Boolean {
        val rule = passwordRule(call) ?: return false
        val password = call.param("password").orEmpty()
        return password.length !in rule.get("MinLength").asInt..rule.get("MaxLength").asInt ||
            rule.getAsJsonArray("Patterns")?.any { !Regex(it.asString).matches(password) } == true
    }
    fun memberOf(phone: String?) = store.getAsJsonObject("members").entrySet().map { it.value.asJsonObject }
        .firstOrNull { it.get("cellPhone")?.asString == phone }
    fun session(member: JsonObject, code: String): Reply {
        val token = UUID.randomUUID().toString()
        store.getAsJsonObject("sessions").addProperty(token, member.get("memberId").asString)
        return Reply(200, JsonObject().apply {
            addProperty("ReturnCode", code)
            add("Data", JsonObject().apply { add("MemberId", member.get("memberId")); add("MemberCode", member.get("memberCode")) })
        }, mapOf("AUTH" to token))
    }
    route("POST /webapi/Login/Register") { call ->
        val phone = call.param("cellPhone").orEmpty()
        if (bucket("verifiedPhones").get("$phone|Register") == null) return@route fail("API3084", "Please verify your phone number first")
        if (memberOf(phone) != null) return@route fail("API3084", "This phone number is already registered")
        if (badPassword(call)) return@route fail("API3082", "The password does not meet the shop's rules")
        val members = store.getAsJsonObject("members")
        val id = ((members.keySet().mapNotNull { it.toIntOrNull() }.maxOrNull() ?: 1000) + 1).toString()
        val member = JsonObject().apply {
            addProperty("memberId", id); addProperty("memberCode", "M%07d".format(id.toInt())); addProperty("cellPhone", phone)
            addProperty("password", call.param("password")); addProperty("isAllNotifyAgree", call.param("isAllNotifyAgree") == "true")
        }
        bucket("verifiedPhones").remove("$phone|Register")
        members.add(id, member)
        session(member, "API3081")
    }
    // A reset's extra check (multi-factor): the shop names the member's fields to confirm first (config
    // "resetPasswordMultiFactorAuth", e.g. Email); each value given must equal the member's own.
    fun multiFactorFields(call: Call) = store.getAsJsonObject("shops").getAsJsonObject(call.param("shopId") ?: "1")
        ?.getAsJsonObject("config")?.getAsJsonArray("resetPasswordMultiFactorAuth")?.map { it.asString }.orEmpty()
    route("GET /webapi/Login/ResetPasswordMultiFactorAuth") { call ->
        ok(JsonArray().apply { if (memberOf(call.param("cellPhone")) != null) multiFactorFields(call).forEach { add(it) } })
    }
    route("POST /webapi/Login/VerifyResetPasswordMultiFactorAuth") { call ->
        val member = memberOf(call.param("cellPhone")) ?: return@route fail("API3163", "This phone number is not registered")
        val wrong = multiFactorFields(call).any { field -> member.get(field.replaceFirstChar { it.lowercase() })?.asString != call.param(field) }
        if (wrong) fail("API3165", "These details do not match your account") else ok(null)
    }
    route("POST /webapi/Login/ResetPassword") { call ->
        val phone = call.param("cellPhone").orEmpty()
        val member = memberOf(phone) ?: return@route fail("API3163", "This phone number is not registered")
        if (bucket("verifiedPhones").get("$phone|ResetPassword") == null) return@route fail("API3163", "Please verify your phone number first")
        if (badPassword(call)) return@route fail("API3162", "The password does not meet the shop's rules")
        bucket("verifiedPhones").remove("$phone|ResetPassword")
        member.addProperty("password", call.param("password"))
        session(member, "API3161")
    }
    // The forced reset: the token the password login gave, for that member, once; the new password must meet the rules.
    route("POST /webapi/Login/ForceResetPassword") { call ->
        val memberId = bucket("resetTokens").get(call.param("token").orEmpty())?.asString
        if (memberId == null || memberId != call.param("mainMemberNo")) return@route fail("API3006", "Your login has expired, please log in again")
        if (badPassword(call)) return@route fail("API3162", "The password does not meet the shop's rules")
        val member = store.getAsJsonObject("members").getAsJsonObject(memberId)
        bucket("resetTokens").remove(call.param("token"))
        member.addProperty("password", call.param("password"))
        member.addProperty("mustResetPassword", false)
        session(member, "API0001")
    }

    // Third-party (OAuth) login: the auth info names the sign-in page; a member signing in there with phone and
    // password is sent to the success URL with a one-time access token (store "thirdPartyTokens"), which the app
    // trades for the member's session. A shop account that is no member yet (store "shopAccounts", by account
    // name) gets a token too (store "thirdPartyAccounts"); the app must verify a phone for it (API3007), and the
    // phone's SMS code (project Register) then binds the account to that phone's member, a new one if none.
    val signInPath = "/v2/Login/ThirdPartyAuthorize"
    route("GET /webapi/Login/GetThirdPartyAuthInfo") { call ->
        ok(JsonObject().apply { addProperty("ThirdPartyAuthUrl", "${ShopServer.configuredServer().scheme}://${ShopServer.configuredAuthority()}$signInPath?scheme=${call.param("scheme").orEmpty()}") })
    }
    route("GET $signInPath") { _ ->
        html(200, "<html><body><form method='post'><input name='cellPhone'><input name='password' type='password'><button>Sign in</button></form></body></html>")
    }
    route("POST $signInPath") { call ->
        val member = memberOf(call.param("cellPhone"))?.takeIf { it.get("password")?.asString == call.param("password") }
        val account = call.param("cellPhone").takeIf { store.getAsJsonObject("shopAccounts")?.getAsJsonObject(it)?.get("password")?.asString == call.param("password") }
        if (member == null && account == null) return@route html(401, "<html><body>Wrong phone number or password</body></html>")
        val token = UUID.randomUUID().toString()
        if (member != null) bucket("thirdPartyTokens").add(token, member.get("memberId")) else bucket("thirdPartyAccounts").addProperty(token, account)
        // Opened in a Custom Tab (the auth info's scheme given): back to the app by its scheme, else to the page's success URL.
        val back = call.param("scheme").orEmpty().let { if (it.isEmpty()) "" else "$it//${ShopServer.configuredAuthority()}" }
        html(302, "", mapOf("Location" to "$back/v2/Login/ThirdpartyBasedOAuthSuccess?access_token=$token"))
    }
    route("POST /webapi/Login/LoginWithAccessToken") { call ->
        if (bucket("thirdPartyAccounts").has(call.param("accessToken").orEmpty())) return@route fail("API3007", "Please verify your phone number")
        val memberId = bucket("thirdPartyTokens").remove(call.param("accessToken").orEmpty())?.asString
            ?: return@route fail("API3201", "Your sign-in has expired, please sign in again")
        session(store.getAsJsonObject("members").getAsJsonObject(memberId), "API0001")
    }
    // The phone's SMS code (project Register, sent as [code]) binds a sign-in ([account], taken only once the code is
    // right) to the phone's member, a new one if none, and opens its session.
    fun bindPhone(call: Call, code: String?, account: () -> String?, bind: (JsonObject, String) -> Unit): Reply {
        val phone = call.param("cellPhone").orEmpty()
        val sent = bucket("otps").get("$phone|Register")?.asString ?: return fail("API3102", "Please ask for a verification code first")
        if (sent != code) return fail("API3103", "Wrong verification code, please try again")
        val signedIn = account() ?: return fail("API3201", "Your sign-in has expired, please sign in again")
        bucket("otps").remove("$phone|Register")
        val members = store.getAsJsonObject("members")
        val member = memberOf(phone) ?: JsonObject().apply {
            val id = ((members.keySet().mapNotNull { it.toIntOrNull() }.maxOrNull() ?: 1000) + 1).toString()
            addProperty("memberId", id); addProperty("memberCode", "M%07d".format(id.toInt())); addProperty("cellPhone", phone)
            members.add(id, this)
        }
        bind(member, signedIn)
        return session(member, "API0001")
    }
    route("POST /webapi/Login/ThirdPartyVerifyCode") { call ->
        bindPhone(call, call.param("verifyCode"), { bucket("thirdPartyAccounts").remove(call.param("thirdPartyToken").orEmpty())?.asString }) { member, account ->
            member.addProperty("shopAccount", account)
        }
    }

    // LINE and Facebook login: the LINE code and the Facebook access token stand for the account they sign in (as in
    // the account binding). A bound account logs its member in; one that is no member's yet must verify a phone
    // (API3007), whose code (sent as hash) binds it. Facebook's check sends the token again; LINE's check sends none,
    // so the sign-in waits in the visitor's session (uAUTH cookie, store "lineSignIns").
    fun boundMember(type: String, account: String?) = store.getAsJsonObject("members").entrySet().map { it.value.asJsonObject }
        .firstOrNull { !account.isNullOrEmpty() && it.getAsJsonObject("accountBindings")?.getAsJsonObject(type)?.get("account")?.asString == account }
    fun bindTo(type: String): (JsonObject, String) -> Unit = { member, account ->
        accountBindings(member).add(type, JsonObject().apply { addProperty("account", account); addProperty("name", if (type == "Line") "LINE $account" else type) })
    }
    route("POST /webapi/Login/LineLogin") { call ->
        boundMember("Line", call.param("code"))?.let { return@route session(it, "API0001") }
        val visitor = UUID.randomUUID().toString()
        bucket("lineSignIns").addProperty(visitor, call.param("code").orEmpty())
        Reply(200, fail("API3007", "Please verify your phone number").body, mapOf("uAUTH" to visitor))
    }
    route("POST /webapi/Login/LineVerifyCode") { call ->
        val reply = bindPhone(call, call.param("hash"), { bucket("lineSignIns").remove(call.cookies["uAUTH"].orEmpty())?.asString }, bindTo("Line"))
        // The sign-in is used once the member's session opens; a wrong code keeps it for another try.
        if ("AUTH" in reply.setCookies) Reply(reply.status, reply.body, reply.setCookies + ("uAUTH" to "")) else reply
    }
    route("POST /webapi/Login/FacebookLogin") { call ->
        boundMember("Facebook", call.param("accessToken"))?.let { session(it, "API0001") } ?: fail("API3007", "Please verify your phone number")
    }
    route("POST /webapi/Login/FacebookVerifyCode") { call ->
        bindPhone(call, call.param("hash"), { call.param("thirdPartyToken")?.takeIf { it.isNotEmpty() } }, bindTo("Facebook"))
    }
}

/** A web page of the stand-in (the third-party sign-in page, the Hami Point binding page), with extra headers such as a redirect's Location. */
internal fun html(status: Int, page: String, headers: Map<String, String> = emptyMap()) =
    Reply(status, com.google.gson.JsonPrimitive(page), headers = headers + ("Content-Type" to "text/html; charset=utf-8"))
