package com.belrovia

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/** Starts the server stand-in (stubs/server) once per test run and points the app at it. */
object StandIn {
    val log = CopyOnWriteArrayList<String>()
    private var process: Process? = null
    var port = 0

    /** Starts the stand-in seeded from [data] (the shipped seed when null); replaces a running one. */
    fun start(data: File? = null) {
        process?.destroy()
        log.clear()
        val cmd = mutableListOf("python3", "stubs/server/server.py", "--port", "0")
        if (data != null) cmd += listOf("--data", data.path)
        val p = ProcessBuilder(cmd).redirectErrorStream(true).start()
        process = p
        val out = p.inputStream.bufferedReader()
        port = out.readLine().removePrefix("listening on ").trim().toInt()
        Thread { out.lineSequence().forEach { log.add(it) } }.apply { isDaemon = true }.start()
        System.setProperty("belrovia.api_url", "http://127.0.0.1:$port/api/")
        System.setProperty("belrovia.instagram_url", "http://127.0.0.1:$port/")
        Runtime.getRuntime().addShutdownHook(Thread { p.destroy() })
    }

    fun ensure() { if (process?.isAlive != true) start() }

    /** The last PIN the stand-in wrote to its log for [email]. */
    fun pin(email: String): String = waitFor { log.lastOrNull { it.startsWith("PIN $email ") } }.substringAfterLast(' ')
}

/** Runs the main looper until [value] gives non-null (network calls answer on other threads). */
fun <T> waitFor(seconds: Int = 20, value: () -> T?): T {
    val end = System.currentTimeMillis() + seconds * 1000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        value()?.let { return it }
        if (System.currentTimeMillis() > end) throw AssertionError("timed out")
        Thread.sleep(50)
    }
}

inline fun <reified T : Activity> start(intent: Intent): T = Robolectric.buildActivity(T::class.java, intent).setup().get()

/** The next activity [from] started, checked to be [screen]. */
fun next(from: Activity, screen: Class<*>): Intent {
    val intent = waitFor { shadowOf(from).nextStartedActivity }
    assertEquals(screen.name, intent.component!!.className)
    return intent
}

fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** The row at [position] of a laid-out list. */
fun row(list: RecyclerView, position: Int): View {
    idle(100)
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}
