package com.renmetix.app.settools.keycloak

import android.net.Uri
import android.os.Looper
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

fun idleUntil(done: () -> Boolean) {
    repeat(100) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(50)
    }
    fail("no answer in time")
}

@RunWith(RobolectricTestRunner::class)
class KeycloakViewModelTest {
    private val server = MockWebServer()
    private val viewModel = KeycloakViewModel()

    @Before
    fun start() {
        server.start()
        BaseApiService.keycloakUrl = server.url("/").toString()
    }

    @After
    fun stop() = server.shutdown()

    private fun inspect(uri: String): String? {
        viewModel.inspectInfoToLogin(Uri.parse("settools://keycloak$uri"))
        return viewModel.inspectResponse.value
    }

    @Test
    fun redirectIsClassified() {
        assertEquals(viewModel.HAS_FROM_ACTION, inspect("?from_action=x&error=y"))
        assertEquals(viewModel.HAS_ERROR, inspect("?error=y"))
        assertEquals(viewModel.HAS_NOTHING_IN_INTENT, inspect(""))
        assertEquals(viewModel.HAS_NOTHING_IN_INTENT, inspect("?code="))
        assertEquals(viewModel.HAS_CODE, inspect("?code=abc&from_action=x"))
    }

    @Test
    fun failuresAreReported() {
        server.enqueue(MockResponse().setResponseCode(400))
        inspect("?code=abc")
        idleUntil { viewModel.errorMessage.value != null }
        assertNull(viewModel.tokenData.value)

        viewModel.errorMessage.value = null
        server.enqueue(MockResponse().setBody("""{"access_token":"a","refresh_token":"r"}"""))
        server.enqueue(MockResponse().setResponseCode(401))
        inspect("?code=abc")
        idleUntil { viewModel.errorMessage.value != null }
        assertEquals("a", viewModel.tokenData.value!!.access_token)

        viewModel.errorMessage.value = null
        server.enqueue(MockResponse().setResponseCode(500))
        viewModel.logout(KeycloakTokenModel())
        idleUntil { ShadowLog.getLogsForTag("KeycloakViewModel").any { it.msg.contains("500") } }
        assertNull(viewModel.errorMessage.value)
    }
}
