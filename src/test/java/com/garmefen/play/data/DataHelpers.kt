package com.garmefen.play.data

import com.garmefen.play.TestServer
import com.garmefen.play.data.realm.RealmManager
import io.realm.kotlin.Realm
import com.garmefen.play.sdks.SdkHelpers
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/** What the API stand-in kept of what it received: GET /_stub/state or /_stub/statistics. */
fun stubJson(page: String) = JSONObject(SdkHelpers.stub(page))

/** The chat's sign-in at the stand-in (what the sign-in screen does): an access token for a user of data.json. */
fun chatSignIn(username: String, password: String): String {
    val c = URL(TestServer.server.baseUrl() + "auth/token").openConnection() as HttpURLConnection
    c.requestMethod = "POST"
    c.doOutput = true
    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
    c.outputStream.use { it.write("grant_type=password&username=$username&password=$password".toByteArray()) }
    return JSONObject(c.inputStream.use { String(it.readBytes()) }).getString("access_token")
}

/** A Realm of the app's database, read after the app's own threads wrote. */
fun realm(): Realm = RealmManager.instance.newRealmInstance()
