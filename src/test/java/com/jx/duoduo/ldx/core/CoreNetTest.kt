/*
 * Calls the app's repositories and RemoteDataSource against the StubServer. The first test
 * resolves them from Koin, which the app's start set up, and expects ResultData.Success. The
 * second points the host property at a route that answers code 503 and at a path with no route,
 * and expects ResultData.Error both times.
 */
package com.jx.duoduo.ldx.core

import app.data.repository.FeedbackRepository
import app.data.repository.MainRepository
import com.google.gson.Gson
import com.jx.duoduo.ldx.bean.FeedbackBean
import com.jx.duoduo.ldx.bean.UpdateInfoBean
import com.jx.duoduo.ldx.bean.UpdateRequest
import com.jx.duoduo.ldx.bean.base.ResultData
import com.jx.duoduo.ldx.repository.datasource.RemoteDataSource
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

/** The app's data layer (its Koin modules -> repositories -> RemoteDataSource -> Retrofit) against the stub server. */
@RunWith(RobolectricTestRunner::class)
class CoreNetTest {
    companion object {
        /**
         * Kept so the second test can add a route to the running server.
         */
        private lateinit var server: StubServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = StubServer.start()
        }
    }

    private fun updateRequest() = UpdateRequest().apply {
        appSource = "xcldx"
        channelName = "official"
        configKey = "version_message_info"
    }

    @Test
    fun repositoriesFromTheModulesGetSuccessFromTheBackend() = runBlocking {
        val koin = GlobalContext.get()
        val update = koin.get<MainRepository>().getUpdate(updateRequest())
        assertTrue(update.toString(), update is ResultData.Success)
        val bean = (update as ResultData.Success).data
        assertEquals(1, bean.status)
        // configValue holds JSON as a string, which is parsed again into UpdateInfoBean to reach
        // versionId.
        assertEquals("1.0.1", Gson().fromJson(bean.configValue, UpdateInfoBean::class.java).versionId)

        val feedback = koin.get<FeedbackRepository>().feedback(FeedbackBean().apply { content = "卡顿"; contact = "qq 123" })
        assertTrue(feedback.toString(), feedback is ResultData.Success)
        // MineRoutes.FEEDBACK records request bodies; the last one is this request, with its
        // content.
        assertTrue(stubserver.MineRoutes.FEEDBACK.last().contains("卡顿"))
    }

    @Test
    fun non200BodyAndHttpFailureBecomeError() = runBlocking {
        // a backend under maintenance, reached under its own path prefix so the real routes stay as they are
        server.route("maintenance/") { StubServer.Response.json("""{"code":503,"message":"maintenance","data":null}""") }
        // The host property is saved and then restored in finally, so later tests reach the normal
        // routes again even if an assertion fails.
        val host = System.getProperty(StubServer.HOST_PROPERTY)
        try {
            System.setProperty(StubServer.HOST_PROPERTY, server.baseUrl + "maintenance/")
            // A new RemoteDataSource is made after each property change. The HTTP call succeeds,
            // but code 503 in the body must turn into an Error that carries the message.
            val update = RemoteDataSource().getUpdateStatus(updateRequest())
            assertTrue(update.toString(), update is ResultData.Error)
            assertTrue((update as ResultData.Error).exception.message!!.contains("maintenance"))

            System.setProperty(StubServer.HOST_PROPERTY, server.baseUrl + "no-such-backend/")
            val feedback = RemoteDataSource().feedback(FeedbackBean())
            assertTrue(feedback.toString(), feedback is ResultData.Error)
        } finally {
            System.setProperty(StubServer.HOST_PROPERTY, host)
        }
    }
}
