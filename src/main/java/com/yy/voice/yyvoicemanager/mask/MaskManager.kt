/*
 * Tracks the mask currently in force and turns a mask, or an AR gift effect archive, into an
 * effect applied through VoiceLiveSdk. A mask may replace the current one only if its level is not
 * lower. Its sticker comes from an already unzipped path, from an archive unzipped on demand, or
 * is set to an empty path. Archives are unzipped once into a storage directory named by the MD5 of
 * the archive path, and later requests reuse that directory. The cache-hit callback runs on the
 * caller's thread, while a fresh unzip reports from a background task.
 */
package com.yy.voice.yyvoicemanager.mask

import android.text.TextUtils
import android.widget.Toast
import com.yy.appbase.callback.ICommonCallback
import com.yy.base.logger.MLog
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.base.utils.MD5Utils
import com.yy.base.utils.StringUtils
import com.yy.base.utils.YYFileUtils
import com.yy.base.utils.filestorage.FileStorageUtils
import com.yy.hiyo.voice.base.bean.MaskInfo
import com.yy.voice.yyvoicemanager.yyvoicesdk.VoiceLiveSdk
import java.io.File
import tv.athena.live.component.videoeffect.render.EffectRender
import tv.athena.util.toast.ToastUtil

class MaskManager {
    /**
     * The mask whose level gates the next useMask call; null means any mask is accepted.
     */
    private var currentMask: MaskInfo? = null
    fun useMask(mask: MaskInfo, callback: ICommonCallback<Boolean>?) {
        val lastMask = currentMask
        if (lastMask != null) {
            // Only a strictly lower level is refused: with current level 3, a level 2 mask fails
            // with code -1 and the current mask's tips are shown, while level 3 or higher goes
            // through.
            if (mask.level < lastMask.level) {
                MLog.info(TAG, "useMask 不能设置面具 lastLevel: %d, level: %d", lastMask.level,
                    mask.level)
                val tips = lastMask.tips
                if (!tips.isNullOrEmpty()) {
                    ToastUtil.showToast(tips, Toast.LENGTH_SHORT)
                }
                YYTaskExecutor.postToMainThread(Runnable {
                    callback?.onFail(-1,
                        "不能设置面具 lastLevel: " + lastMask.level + ", level: " + mask.level)
                })
                return
            }
        }
        // The mask is stored before its sticker is prepared, so the level check for the next call
        // already sees it even if unzipping is still in progress.
        currentMask = mask
        prepareMask(mask)
        // A removal mask is still prepared, and then the slot is cleared so a later mask of any
        // level is accepted.
        if (currentMask?.id == mask.id && mask.isRemove) {
            MLog.info(TAG, "remove " + mask.id)
            currentMask = null
        }
        // Success is posted to the main thread without waiting for an asynchronous unzip, so it
        // does not mean the sticker has been applied yet.
        YYTaskExecutor.postToMainThread(UseMaskTask(callback))
    }


    private fun prepareMask(mask: MaskInfo) {
        MLog.info(TAG, "input mask:" + mask + ", last:" + currentMask)
        // An unzipped path wins over the zip path; a zip path is unzipped first, possibly on a
        // background thread, and with neither path set an empty sticker path is applied.
        if (StringUtils.isNotEmpty(mask.mUnzipPath)) {
            applySticker(mask.mUnzipPath!!)
        } else if (StringUtils.isNotEmpty(mask.zipPath)) {
            getUnZipPath(mask.zipPath, object : ICommonCallback<String?> {
                override fun onSuccess(path: String?, vararg ext: Any?) {
                    // A null path on success applies nothing, leaving the previous sticker in
                    // place.
                    if (path != null) {
                        applySticker(path)
                    }
                }

                override fun onFail(errCode: Int, msg: String?, vararg ext: Any?) {
                    applySticker("")
                    MLog.info(TAG, "userMaskInner false msg" + msg);
                }
            })

        } else if (StringUtils.isEmpty(mask.zipPath)) {
            applySticker("")
        }
    }

    fun useArGiftMask(
        effectFile: String,
        callback: ICommonCallback<String>?
    ) {
        // An empty effect file fails at once on the caller's thread, before any unzip is
        // attempted.
        if (TextUtils.isEmpty(effectFile)) {
            callback?.onFail(-1, "error! effectFile is empty");
            return;
        }
        MLog.info(TAG, "userArGiftMask zip path:$effectFile")
        // AR gift archives are unzipped under a separate "myeffect" directory, not the mask
        // directory.
        getUnZipPath(effectFile, object : ICommonCallback<String?> {
            override fun onSuccess(path: String?, vararg ext: Any?) {
                if (path != null) {
                    applyEffectFile(path, callback)
                }
            }

            // An unzip failure is logged and passed on to the caller's callback.
            override fun onFail(errCode: Int, msg: String?, vararg ext: Any?) {
                MLog.info(TAG, "userArGiftMask getUnZipPath onFail $msg");
                callback?.onFail(errCode, msg)
            }
        }, "myeffect");

    }

    private fun getUnZipPath(
        zipFilePath: String?, callback: ICommonCallback<String?>?, unzipTargetDir: String = "maskPath"
    ) {
        MLog.info(TAG, "getUnZipPath zip path:$zipFilePath")
        val unzipRootDir = FileStorageUtils.getInstance().getDir(unzipTargetDir, true, true, false, 1)
        // The cache key comes from the path string, not the file content, so the same path always
        // maps to the same directory.
        val pathMd5 = MD5Utils.getMD5String(zipFilePath)
        val unzipTargetPath = unzipRootDir.absolutePath + File.separator + pathMd5
        val list = unzipRootDir.list()
        // An existing entry with that name counts as a finished unzip and is returned straight
        // away on the current thread.
        if (list.contains(pathMd5)) {
            MLog.info(TAG, "user cache path:$unzipTargetPath")
            callback?.onSuccess(unzipTargetPath)
            return
        }
        YYTaskExecutor.execute(UnzipTask(zipFilePath, unzipTargetPath, callback))
    }

    private fun applyEffectFile(effectFile: String, listener: ICommonCallback<String>?) {
        VoiceLiveSdk.setEffectFile(effectFile, listener)
    }

    fun clearMask() {
        currentMask = null
    }


    /**
     * Builds a render with only the sticker path set and hands it to the SDK.
     */
    private fun applySticker(path: String) {
        val videoEffect: EffectRender = EffectRender.Builder().setSticker(path).build()
        VoiceLiveSdk.useMaskEffect(videoEffect)
    }


    internal class UnzipTask(
        private val zipPath: String?,
        private val targetDir: String,
        private val callback: ICommonCallback<String?>?
    ) :
        Runnable {
        override fun run() {
            // Runs on a background executor, so both callbacks fire on that worker thread; failure
            // uses error code 1.
            val unZip: Boolean = YYFileUtils.unZip(zipPath, targetDir)
            MLog.info(TAG, "unzip success:$unZip, zip:$zipPath, to dir:$targetDir");
            if (unZip) {
                callback?.onSuccess(targetDir)
            } else {
                callback?.onFail(1, "unZip fail!")
            }
        }
    }

    companion object {
        private const val TAG = "MaskService"
    }
}
