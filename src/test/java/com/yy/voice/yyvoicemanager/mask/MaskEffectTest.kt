/*
 * Robolectric tests drive VoiceServiceImpl's mask, AR gift and video effect calls and check what
 * reaches the VideoEffectService taken from Axis. Each test instance clears the recorded
 * consumedEffects, arGiftEffects, config and beauty6Param. Masks and gifts given as zip files are
 * unpacked off the main thread, so tests poll with awaitUntil while idling the main looper. They
 * then check the unpacked folder, the sticker path applied, and that Rec heard each result on the
 * main thread. A lower-level mask is refused, with the higher mask's tips toasted, until that mask
 * is removed or effects are deinitialised.
 */
package com.yy.voice.yyvoicemanager.mask

import android.os.Looper
import com.yy.appbase.callback.ICommonCallback
import com.yy.hiyo.voice.base.bean.MaskInfo
import com.yy.hiyo.voice.base.bean.VideoEffect
import com.yy.hiyo.voice.base.bean.VideoEffectConfig
import com.yy.voice.TestHost
import com.yy.voice.yyvoicemanager.VoiceServiceImpl
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import tv.athena.core.axis.Axis
import tv.athena.live.component.videoeffect.IVideoEffectService
import tv.athena.live.component.videoeffect.VideoEffectService

@RunWith(RobolectricTestRunner::class)
class MaskEffectTest {
    private val host = TestHost()
    private val voice = VoiceServiceImpl(host.env)
    /**
     * The service is fetched from Axis rather than built here, so its recorded state is cleared
     * before tests rely on exact counts and indexes such as consumedEffects[4].
     */
    private val fx = (Axis.getService(IVideoEffectService::class.java) as VideoEffectService).apply {
        config = null; consumedEffects.clear(); beauty6Param = null; arGiftEffects.clear()
    }

    /** Hears results as "ok:data" / "fail:code", and whether they came on the main thread. */
    private class Rec<T> : ICommonCallback<T> {
        val got = ArrayList<String>()
        var onMain = true
        override fun onSuccess(data: T?, vararg ext: Any?) { got += "ok:$data"; main() }
        override fun onFail(errCode: Int, msg: String?, vararg ext: Any?) { got += "fail:$errCode"; main() }
        /**
         * onMain starts true and is only ever ANDed, so one callback off the main looper leaves it
         * false for the rest of the test.
         */
        private fun main() { onMain = onMain && Looper.myLooper() == Looper.getMainLooper() }
    }

    /**
     * Writes a real zip holding one entry, a.json with "{}", into the activity cache dir, so an
     * unpack can be verified by reading that file back; returns the absolute path.
     */
    private fun zip(name: String) = File(host.activity.cacheDir, name).also { f ->
        ZipOutputStream(f.outputStream()).use { it.putNextEntry(ZipEntry("a.json")); it.write("{}".toByteArray()) }
    }.absolutePath

    /** Idles the main looper until the background unzip has come back. */
    private fun awaitUntil(done: () -> Boolean) {
        // Gives up quietly after 200 rounds of idling plus about 10 ms of sleep, so a timeout
        // shows up as the next assertion failing, not here.
        repeat(200) { host.idle(); if (done()) return; Thread.sleep(10) }
    }

    /**
     * The sticker of the most recently applied effect; throws if nothing has been applied yet.
     */
    private fun sticker() = fx.consumedEffects.last().sticker

    @Test
    fun maskStickerFromZipUnzippedPathOrNothing() {
        val cb = Rec<Boolean>()
        val zip = zip("m.zip")
        voice.useMask(MaskInfo(id = 1, level = 1, zipPath = zip), cb)
        awaitUntil { fx.consumedEffects.isNotEmpty() }
        val dir = File(sticker()!!)
        assertEquals("maskPath", dir.parentFile!!.name)
        assertEquals("{}", File(dir, "a.json").readText())
        assertEquals(listOf("ok:true"), cb.got)
        assertTrue(cb.onMain)

        voice.useMask(MaskInfo(id = 2, level = 1, zipPath = zip), cb) // same zip: folder reused at once
        voice.useMask(MaskInfo(id = 3, level = 1, mUnzipPath = "/u"), cb)
        voice.useMask(MaskInfo(id = 4, level = 1), cb)
        host.idle()
        // Effects 2 to 4 are the reused folder, the given unzip path, and an empty string when
        // neither zipPath nor mUnzipPath is set.
        assertEquals(listOf(dir.path, "/u", ""), fx.consumedEffects.drop(1).map { it.sticker })
        voice.useMask(MaskInfo(id = 5, level = 1, zipPath = "/no/such.zip"), cb)
        awaitUntil { fx.consumedEffects.size == 5 }
        // A zip that does not exist still applies an effect, with an empty sticker.
        assertEquals("", sticker())
        val notZip = File(host.activity.cacheDir, "n.zip").apply { writeText("<html>404</html>") }.path
        voice.useMask(MaskInfo(id = 6, level = 1, zipPath = notZip), cb) // no zip entry: a failed unzip
        awaitUntil { fx.consumedEffects.size == 6 }
        assertEquals("", sticker())
        // The failed unpacks leave no extra folder: maskPath still holds only the first one.
        assertEquals(listOf(dir.name), dir.parentFile!!.list()!!.toList())
        // All six calls report ok:true to the callback, even those whose sticker ended up empty.
        assertEquals(6, cb.got.count { it == "ok:true" })
    }

    @Test
    fun lowerLevelRefusedUntilRemovedOrCleared() {
        val cb = Rec<Boolean>()
        // The level-5 mask is applied with no callback; its tips are the text a refused lower mask
        // toasts.
        voice.useMask(MaskInfo(id = 1, level = 5, tips = "mask on"), null)
        voice.useMask(MaskInfo(id = 2, level = 1), cb)
        host.idle()
        assertEquals("mask on", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("fail:-1"), cb.got)
        assertTrue(cb.onMain)
        // The refused mask applies nothing, so only the level-5 effect is recorded.
        assertEquals(1, fx.consumedEffects.size)

        voice.useMask(MaskInfo(id = 1, level = 5, isRemove = true), null)
        voice.useMask(MaskInfo(id = 2, level = 1), cb)
        voice.useMask(MaskInfo(id = 3, level = 5), null)
        voice.deInitVideoEffect()
        voice.useMask(MaskInfo(id = 4, level = 1), cb)
        host.idle()
        // The removal, id 2 and id 3 each add one effect (indexes 1 to 3), so index 4 is the one
        // deInit applied; id 4 succeeds only because deInit cleared the level-5 mask set by id 3.
        assertEquals(listOf("fail:-1", "ok:true", "ok:true"), cb.got)
        assertNull(fx.consumedEffects[4].sticker) // deInit applies an empty effect
        // a refusal still posted when the mask is cleared reports its failure
        voice.useMask(MaskInfo(id = 5, level = 0), cb)
        voice.deInitVideoEffect()
        host.idle()
        assertEquals("fail:-1", cb.got.last())
    }

    @Test
    fun arGiftPlaysUnzippedEffectAndReportsCompletion() {
        val cb = Rec<String>()
        // An empty path fails at once with -1, delivered after idling.
        voice.userArGift("", cb)
        host.idle()
        assertEquals(listOf("fail:-1"), cb.got)

        voice.userArGift(zip("g.zip"), cb)
        awaitUntil { fx.arGiftEffects.isNotEmpty() }
        val played = fx.arGiftEffects.single()
        assertEquals("{}", File(played, "a.json").readText())
        assertEquals("myeffect", File(played).parentFile!!.name)
        fx.fireARGiftEffectComplete("x")
        // Only the earlier failure so far: the completion is posted, not delivered on the spot.
        assertEquals(1, cb.got.size)
        host.idle()
        // The success carries the unpacked folder that was played, not the id passed to the
        // completion.
        assertEquals(listOf("fail:-1", "ok:$played"), cb.got)
        assertTrue(cb.onMain)
    }

    @Test
    fun videoEffectUpdateAndConfig() {
        voice.updateVideoEffect(VideoEffect(stickerDirPath = "s", lookupTablePath = "lut", thinFaceParam = 0.3f))
        host.idle()
        assertEquals("s", sticker())
        assertEquals("lut", fx.consumedEffects.last().lookUpTable)
        // A VideoEffect without beautyParam leaves beauty6Param untouched.
        assertNull(fx.beauty6Param)
        voice.updateVideoEffect(VideoEffect(beautyParam = 0f))
        voice.updateVideoEffect(null)
        host.idle()
        assertEquals(0f, fx.beauty6Param)
        // The beauty-only update and the null update add just one effect between them.
        assertEquals(2, fx.consumedEffects.size)

        voice.initVideoEffectConfig(null)
        host.idle()
        assertNull(fx.config)
        // A null config leaves the service config null and is only logged, with exactly this
        // message.
        assertTrue(ShadowLog.getLogs().any { it.msg == "initVideoEffectConfig config is null" })
        voice.initVideoEffectConfig(VideoEffectConfig())
        host.idle()
        assertNotNull(fx.config)
    }
}
