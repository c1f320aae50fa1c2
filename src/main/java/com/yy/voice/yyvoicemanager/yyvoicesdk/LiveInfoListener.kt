package com.yy.voice.yyvoicemanager.yyvoicesdk

/**
 * Statistics sink handed to the live watchers (上报HIIDO).
 */
interface LiveInfoListener
