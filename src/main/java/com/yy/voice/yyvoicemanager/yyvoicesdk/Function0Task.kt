package com.yy.voice.yyvoicemanager.yyvoicesdk

/**
 * Adapts a Kotlin lambda to Runnable.
 */
class Function0Task constructor(val function: () -> Unit) : Runnable {
    override fun run() {
        function()
    }
}
