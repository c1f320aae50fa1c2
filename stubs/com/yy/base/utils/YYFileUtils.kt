// Working replacement of the app's file utilities: a real unzip and a real copy from a content uri.
package com.yy.base.utils

import android.net.Uri
import com.yy.base.env.RuntimeContext
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipInputStream

object YYFileUtils {
    /**
     * Unpacks every entry of the zip into targetDir. On failure, a file that holds no zip entry
     * included, the partly filled targetDir is deleted and false is returned.
     */
    fun unZip(zipPath: String?, targetDir: String): Boolean {
        if (zipPath == null) return false
        val target = File(targetDir)
        return try {
            val root = target.canonicalPath + File.separator
            ZipInputStream(FileInputStream(zipPath)).use { zip ->
                var entry = zip.nextEntry
                if (entry == null) throw IOException("no zip entry in $zipPath")
                while (entry != null) {
                    val out = File(target, entry.name)
                    if (!out.canonicalPath.startsWith(root)) throw IOException("bad entry ${entry.name}")
                    if (entry.isDirectory) {
                        out.mkdirs()
                    } else {
                        out.parentFile?.mkdirs()
                        FileOutputStream(out).use { zip.copyTo(it) }
                    }
                    entry = zip.nextEntry
                }
            }
            true
        } catch (e: IOException) {
            target.deleteRecursively()
            false
        }
    }

    /**
     * Copies the content behind uri into the file at targetPath.
     */
    fun copyFileFromUri(uri: Uri, targetPath: String): Boolean {
        return try {
            val input = RuntimeContext.sApplicationContext.contentResolver.openInputStream(uri) ?: return false
            val out = File(targetPath)
            out.parentFile?.mkdirs()
            input.use { i -> FileOutputStream(out).use { i.copyTo(it) } }
            true
        } catch (e: IOException) {
            false
        }
    }
}
