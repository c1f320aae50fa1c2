/*
 * Checks that VoiceChatService keeps one handler per room id until destroyHandler, and that it
 * rejects an empty room id. In a debuggable build it also throws on a second create for the same
 * room, unless the pageautovoiceswitch flag is set. The debuggable flag is a static on
 * RuntimeContext, so tearDown resets it after each test.
 */
package com.yy.voice.chat

import com.yy.base.env.RuntimeContext
import com.yy.base.utils.SettingFlags
import com.yy.hiyo.voice.base.offlinevoice.IRecordBehavior
import com.yy.voice.TestHost
import org.junit.After
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VoiceChatServiceTest {
    private val host = TestHost()
    private val chat = VoiceChatService()
    private val behavior = object : IRecordBehavior {}

    @After
    fun tearDown() {
        RuntimeContext.sIsDebuggable = false
    }

    @Test
    fun oneHandlerPerRoomUntilDestroyed() {
        val h = chat.createHandler("r1", behavior)
        // A different IRecordBehavior still gets the cached handler.
        assertSame(h, chat.createHandler("r1", object : IRecordBehavior {}))
        assertNotSame(h, chat.createHandler("r2", behavior))
        chat.destroyHandler("r1")
        chat.destroyHandler("r1") // unknown now: only logged
        assertNotSame(h, chat.createHandler("r1", behavior))
    }

    @Test
    fun emptyRoomAndDebugDuplicateAreRefused() {
        assertThrows(IllegalArgumentException::class.java) { chat.createHandler("", behavior) }
        RuntimeContext.sIsDebuggable = true
        val h = chat.createHandler("r1", behavior)
        assertThrows(IllegalArgumentException::class.java) { chat.createHandler("r1", behavior) }
        // With this flag set, the debug duplicate check gives way and the cached handler is
        // returned.
        SettingFlags.setBoolean("pageautovoiceswitch", true)
        assertSame(h, chat.createHandler("r1", behavior))
    }
}
