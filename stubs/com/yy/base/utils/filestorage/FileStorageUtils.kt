// Working replacement of the app's file storage: named folders under the application context's
// files and cache dirs.
package com.yy.base.utils.filestorage

import com.yy.base.env.RuntimeContext
import java.io.File

class FileStorageUtils private constructor() {

    /**
     * The folder name under the internal (or external) files (or cache) dir, made when create is
     * true. mode is not used here.
     */
    fun getDir(name: String, internal: Boolean, create: Boolean, cache: Boolean, mode: Int): File {
        val context = RuntimeContext.sApplicationContext
        val base = if (cache) {
            if (internal) context.cacheDir else context.externalCacheDir
        } else {
            if (internal) context.filesDir else context.getExternalFilesDir(null)
        }
        val dir = File(base ?: context.filesDir, name)
        if (create) dir.mkdirs()
        return dir
    }

    /** The folder name under the external cache dir, made if missing; null without external storage. */
    fun getExternalCacheDir(name: String): File? =
        RuntimeContext.sApplicationContext.externalCacheDir?.let { File(it, name).apply { mkdirs() } }

    companion object {
        private val instance = FileStorageUtils()

        fun getInstance(): FileStorageUtils = instance
    }
}
