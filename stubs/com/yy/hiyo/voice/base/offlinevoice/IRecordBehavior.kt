// Working replacement of the host API's record behaviour, handed to a room's voice chat handler.
package com.yy.hiyo.voice.base.offlinevoice

interface IRecordBehavior
