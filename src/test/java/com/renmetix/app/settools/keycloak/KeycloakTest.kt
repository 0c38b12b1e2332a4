/*
 * Robolectric tests that run KeycloakViewModel and KeycloakActivity against a MockWebServer, with
 * keycloakUrl pointed at that server before each test. Responses are queued in the order the code
 * makes its requests. idleUntil drains the main looper while io threads finish. KeycloakRun
 * launches the activity with a redirect taken from a system property, prints the screen and can
 * press Logout.
 */
package com.renmetix.app.settools.keycloak

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import com.renmetix.app.settools.api.BaseApiService
import com.renmetix.app.settools.keycloak.model.KeycloakTokenModel
import com.renmetix.app.settools.keycloak.viewmodel.KeycloakViewModel
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.TimeUnit

/**
 * Responses arrive on io threads and are posted to the main looper, so this drains the looper up
 * to 100 times with 50 ms sleeps, about 5 s in all. It returns false if done never holds.
 */
fun idleUntil(done: () -> Boolean): Boolean {
    repeat(100) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        Thread.sleep(50)
    }
    return false
}

/**
 * Child 0 of the returned layout is the TextView and child 1 is the Logout button.
 */
fun launch(redirect: String): ViewGroup {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(redirect))
    val activity = Robolectric.buildActivity(KeycloakActivity::class.java, intent).setup().get()
    return activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
}

@RunWith(RobolectricTestRunner::class)
class KeycloakTest {
    private val server = MockWebServer()
    private val viewModel = KeycloakViewModel()

    @Before
    fun start() {
        server.start()
        // The server URL ends in "/", which the relative API paths need.
        BaseApiService.keycloakUrl = server.url("/").toString()
    }

    @After
    fun stop() = server.shutdown()

    /**
     * MockWebServer answers requests first in, first out, one queued response per request.
     */
    private fun answer(code: Int, body: String = "") = server.enqueue(MockResponse().setResponseCode(code).setBody(body))

    /**
     * The classification is set synchronously, so its value can be read at once without idling.
     */
    private fun inspect(uri: String): String? {
        viewModel.inspectInfoToLogin(Uri.parse("settools://keycloak$uri"))
        return viewModel.inspectResponse.value
    }

    @Test
    fun redirectIsClassified() {
        // from_action wins over error and over code, and an empty code counts as nothing.
        assertEquals(viewModel.HAS_FROM_ACTION, inspect("?from_action=x&error=y"))
        assertEquals(viewModel.HAS_ERROR, inspect("?error=y"))
        assertEquals(viewModel.HAS_NOTHING_IN_INTENT, inspect(""))
        assertEquals(viewModel.HAS_NOTHING_IN_INTENT, inspect("?code="))
        assertEquals(viewModel.HAS_CODE, inspect("?code=abc&from_action=x"))
    }

    @Test
    fun failuresAreReported() {
        answer(400)
        inspect("?code=abc")
        assertTrue(idleUntil { viewModel.errorMessage.value != null })
        assertNull(viewModel.tokenData.value)

        viewModel.errorMessage.value = null
        // The token succeeds with an empty model but the profile call gets 401, so a token is
        // stored and an error is still reported.
        answer(200, "{}")
        answer(401)
        inspect("?code=abc")
        assertTrue(idleUntil { viewModel.errorMessage.value != null })
        assertNotNull(viewModel.tokenData.value)

        viewModel.errorMessage.value = null
        // A failed logout is only logged with its status under the KeycloakViewModel tag;
        // errorMessage stays null.
        answer(500)
        viewModel.logout(KeycloakTokenModel())
        assertTrue(idleUntil { ShadowLog.getLogsForTag("KeycloakViewModel").any { it.msg.contains("500") } })
        assertNull(viewModel.errorMessage.value)
    }

    @Test
    fun signInShowsProfileAndLogsOut() {
        // These three responses answer, in order, the token, profile and logout requests.
        answer(200, """{"access_token":"a","refresh_token":"r"}""")
        answer(200, """{"name":"Alice","email":"alice@example.com"}""")
        answer(200, "bye")
        val layout = launch("settools://keycloak?code=c1")
        val text = layout.getChildAt(0) as TextView
        assertTrue(idleUntil { text.text.isNotEmpty() })
        assertEquals("Alice\nalice@example.com", text.text.toString())
        // The token request is form-encoded, with redirect_uri percent-encoded.
        assertEquals("code=c1&client_id=settools&redirect_uri=settools%3A%2F%2Fkeycloak&grant_type=authorization_code",
                server.takeRequest().body.readUtf8())
        assertEquals("Bearer a", server.takeRequest().getHeader("Authorization"))

        layout.getChildAt(1).performClick()
        // The logout request starts after the click on an io thread, so this waits up to 5 s for
        // it.
        val logout = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("client_id=settools&refresh_token=r", logout.body.readUtf8())
        assertEquals("Bearer a", logout.getHeader("Authorization"))
    }
}

/** Plays the phone (README: Run); not a test, so mvn test leaves it out. */
@RunWith(RobolectricTestRunner::class)
class KeycloakRun {
    @Test
    fun run() {
        ShadowLog.stream = System.out
        val layout = launch(System.getProperty("redirect"))
        val text = layout.getChildAt(0) as TextView
        idleUntil { text.text.isNotEmpty() }
        println("Screen: ${text.text}")
        // With the logout property set, this presses Logout and waits for any new log line as its
        // sign of completion.
        if (System.getProperty("logout") != null) {
            val logs = ShadowLog.getLogs().size
            layout.getChildAt(1).performClick()
            idleUntil { ShadowLog.getLogs().size > logs }
        }
    }
}
