/*
 * Tests the log writer and two extensions, safeSubscribe and renbeviaTimeAgo, under the pro
 * manifest. Log lines land in LOG_ files in the app's private logs directory, possibly after the
 * call returns. waitForLogLines therefore polls those files, sorted by name and joined, for up to
 * 5 seconds. getFilesToUpload hands over the current file, and the next line starts a new one.
 */
package com.renbevia.travefycommon

import android.app.Application
import android.content.Context
import com.renbevia.testing.setGlobals
import com.renbevia.travefycommon.extensions.renbeviaTimeAgo
import com.renbevia.travefycommon.extensions.safeSubscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.renbevia.testing.FlavourTestRunner
import org.robolectric.annotation.Config
import rx.Observable
import java.io.File
import java.util.Date

@RunWith(FlavourTestRunner::class)
@Config(manifest = "manifests/com.renbevia.pro/AndroidManifest.xml", application = Application::class)
class RenbeviaLogTest {

    @Test
    fun infoWarningAndErrorLinesGoToTheLogFileAndAnUploadStartsANewFile() {
        val app = setGlobals(beta = true, debug = false)
        RenbeviaLog.userId = 7L
        // In a non-debug build debug lines are not written, so only the info and error lines count
        // toward the two awaited.
        RenbeviaLog.d("not kept")
        RenbeviaLog.i("first line")
        RenbeviaLog.e("second line")

        val lines = waitForLogLines(app, 2)
        // Each line begins with its level in brackets, carries fields such as the flavour and the
        // user id set above, and ends with the message.
        assertTrue(lines[0], lines[0].startsWith("[INFO],App=Android,"))
        assertTrue(lines[0], lines[0].contains(",Flavor=RENBEVIA_PRO,User=7,") && lines[0].endsWith("first line"))
        assertTrue(lines[1], lines[1].startsWith("[ERROR]") && lines[1].endsWith("second line"))

        val uploaded = RenbeviaLog.getFilesToUpload()
        assertEquals(1, uploaded.size)
        RenbeviaLog.w("third line")
        waitForLogLines(app, 3)
        // The file handed over for upload is still in the directory beside the new one, which
        // makes two.
        assertEquals(2, logFiles(app).size)
    }

    @Test
    fun safeSubscribeHandsErrorsToOnErrorAndTimeAgoIsRelative() {
        setGlobals(beta = true, debug = true)
        var error: Throwable? = null
        var reported = false
        Observable.error<Int>(IllegalStateException("boom"))
            .safeSubscribe(null, onError = { error = it }, shouldReportError = { reported = true; false })

        assertEquals("boom", error?.message)
        assertTrue(reported)
        assertEquals("5 minutes ago", Date(System.currentTimeMillis() - 5 * 60 * 1000).renbeviaTimeAgo().toString())
        // A null date gives an empty string, and the present moment still gives some text.
        assertEquals("", (null as Date?).renbeviaTimeAgo())
        assertFalse(Date().renbeviaTimeAgo().isEmpty())
    }

    private fun logFiles(app: Application): List<File> =
        app.getDir("logs", Context.MODE_PRIVATE).listFiles().filter { it.name.startsWith("LOG_") }

    private fun waitForLogLines(app: Application, count: Int): List<String> {
        val deadline = System.currentTimeMillis() + 5000
        while (true) {
            val lines = logFiles(app).sortedBy { it.name }.flatMap { it.readLines() }
            // At the deadline whatever lines exist are returned, so a missing line fails the
            // caller's checks instead of hanging.
            if (lines.size >= count || System.currentTimeMillis() > deadline) return lines
            Thread.sleep(20)
        }
    }
}
