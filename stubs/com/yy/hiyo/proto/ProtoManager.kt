// Plain stand-in for ProtoManager, the client of the app's RPC server: keeps what it is told. There
// is no server and no canned data: every request is kept in `requests`, and the `responder` the
// caller sets answers it (response, result code, message); with no responder, or a null answer, the
// request stays unanswered. 0 is the success code.
package com.yy.hiyo.proto

import com.squareup.wire.Message
import com.yy.hiyo.proto.callback.SimpleProtoCallback
import java.util.concurrent.CopyOnWriteArrayList

class ProtoManager private constructor() {

    /** Answers one request in the server's place, or returns null to leave it unanswered. */
    fun interface Responder {
        fun respond(req: Message<*, *>): Response?
    }

    class Response(val res: Message<*, *>, val code: Long, val msg: String?)

    @Volatile
    var responder: Responder? = null

    val requests: MutableList<Message<*, *>> = CopyOnWriteArrayList()

    /** The answer reaches the callback on the caller's thread, before this returns. */
    fun <RES : Message<*, *>> sendRpc(req: Message<*, *>, callback: SimpleProtoCallback<RES>) {
        requests.add(req)
        val response = responder?.respond(req) ?: return
        @Suppress("UNCHECKED_CAST")
        callback.onResponse(response.res as RES, response.code, response.msg)
    }

    companion object {
        private val instance = ProtoManager()

        @JvmStatic
        fun getInstance(): ProtoManager = instance

        @JvmStatic
        fun isSuccessCode(code: Long): Boolean = code == 0L
    }
}
