/*
 * Seat view for a voice room that shows a user's name, avatar and mic state, and can switch to an
 * expanded mode with age, zodiac and city. bind must run first, because it inflates mView and
 * every other method reads that lateinit view. It also requests the nick and avatar
 * asynchronously. setMicStatus and setSpeaking drive the mic icon. The three private fields tie
 * the modes together: the cached seatStatus lets hideUserDetails redraw the icon, micBlocked keeps
 * a mute icon from being overwritten, and detailsShown suppresses icon updates while the expanded
 * mode hides it.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.micview

import android.content.Context
import android.text.TextUtils
import android.view.View
import com.yy.appbase.data.UserInfoBean
import com.yy.appbase.service.IUserInfoService
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.appbase.service.callback.OnProfileListCallback
import com.yy.appbase.util.ZodiacUtils
import com.yy.base.imageloader.ImageLoader
import com.yy.base.imageloader.view.RecycleImageView
import com.yy.base.logger.MLog
import com.yy.base.memoryrecycle.views.YYTextView
import com.yy.base.utils.DateUtils
import com.yy.base.utils.ResourceUtils
import com.yy.hiyo.channel.base.SeatStatusUtils
import com.yy.voice.R
import com.yy.voice.yyvoicemanager.yyvoicesdk.watchers.stats.SeatStatsReporter
import okhttp3.Call

class RecMicView:BaseMicView() {
    lateinit var mView:View
    /**
     * Set by setMicStatus when the mic is forbidden or closed, so setSpeaking leaves the mute or
     * close icon in place.
     */
    private var micBlocked:Boolean = false
    /**
     * While true, setMicStatus only caches the status and setSpeaking does nothing, because iv_mic
     * is GONE in details mode.
     */
    private var detailsShown:Boolean = false
    /**
     * -1 means no status has arrived yet; setMicStatus ignores it, so the replay in
     * hideUserDetails is a no-op before the first real status.
     */
    private var seatStatus = -1
    /**
     * 返回麦的view对象
     */
    fun getView():View{
        // Like rootView, this throws UninitializedPropertyAccessException if called before bind.
        return mView
    }
    override fun showUserDetails() {
        // Read later by the profile callback when it decides whether tv_city becomes visible.
        detailsShown = true
        // The detail texts stay at their previous values until the asynchronous reply fills them;
        // tv_city's visibility is left to that reply.
        loadUserProfile()
        mView.findViewById<YYTextView>(R.id.tv_user_name).visibility = View.VISIBLE
        mView.findViewById<YYTextView>(R.id.tv_years).visibility = View.VISIBLE
        mView.findViewById<YYTextView>(R.id.tv_zodiac).visibility = View.VISIBLE
        mView.findViewById<YYTextView>(R.id.tv_name).visibility = View.GONE
        mView.findViewById<RecycleImageView>(R.id.iv_mic).visibility = View.GONE
    }

    override fun hideUserDetails() {
        detailsShown = false
        mView.findViewById<YYTextView>(R.id.tv_user_name).visibility = View.GONE
        mView.findViewById<YYTextView>(R.id.tv_years).visibility = View.GONE
        mView.findViewById<YYTextView>(R.id.tv_zodiac).visibility = View.GONE
        mView.findViewById<YYTextView>(R.id.tv_city).visibility = View.GONE
        mView.findViewById<YYTextView>(R.id.tv_name).visibility = View.VISIBLE
        mView.findViewById<RecycleImageView>(R.id.iv_mic).visibility = View.VISIBLE
        // Redraws the icon from the cached status. Example: if a forbidden status arrived while
        // details were shown, setMicStatus cached it and returned early, and this call now draws
        // the mute icon.
        setMicStatus(seatStatus)
    }

    override fun setMicStatus(seatStatus: Int) {
        if(seatStatus == -1) return
        this.seatStatus = seatStatus
        // The status is cached before this early return so hideUserDetails can apply it later.
        if(detailsShown) return
        // Forbidden is checked first, so a status that is both forbidden and closed shows the mute
        // icon.
        if (SeatStatusUtils.isMicForbidden(seatStatus)) {
            micBlocked = true
            mView.findViewById<RecycleImageView>(R.id.iv_mic).visibility = View.VISIBLE
            ImageLoader.loadImage(
                mView.findViewById<RecycleImageView>(
                    R.id.iv_mic
                ), R.drawable.icon_mute_mic
            )
        } else if (SeatStatusUtils.isMicClose(seatStatus)) {
            micBlocked = true
            mView.findViewById<RecycleImageView>(R.id.iv_mic).visibility = View.VISIBLE
            ImageLoader.loadImage(
                mView.findViewById<RecycleImageView>(
                    R.id.iv_mic
                ), R.drawable.icon_close_mic
            )
        } else {
            micBlocked = false
            // INVISIBLE keeps the icon's layout space, unlike the GONE used in details mode.
            mView.findViewById<RecycleImageView>(R.id.iv_mic).visibility = View.INVISIBLE
        }
    }

    /**
     * 设置用户是否在说话
     * [isSpeaking] true 说话
     *              false 没有说话
     */
    override fun setSpeaking(isSpeaking: Boolean) {
        // A blocked mic keeps its mute or close icon instead of the speaking indicator.
        if (micBlocked) return
        if(detailsShown) return
        if (isSpeaking) {
            mView.findViewById<RecycleImageView>(R.id.iv_mic).visibility = View.VISIBLE
            ImageLoader.loadImage(
                mView.findViewById<RecycleImageView>(
                    R.id.iv_mic
                ), R.drawable.icon_speak_mic
            )
        } else {
            mView.findViewById<RecycleImageView>(R.id.iv_mic).visibility = View.INVISIBLE
        }
    }
    /**
     *  设置头像显隐
     * [isVisible] true 显示
     *             false 隐藏
     */
    override fun setAvatarVisible(isVisible:Boolean){
        if(isVisible){
            mView.findViewById<RecycleImageView>(R.id.ivAvatar).visibility = View.VISIBLE
        }else{
            // GONE also removes the avatar's layout space.
            mView.findViewById<RecycleImageView>(R.id.ivAvatar).visibility = View.GONE
        }
    }

    override val rootView: View
        get() = mView

    /**
     * Each call replaces mView with a freshly inflated view and issues a new profile request.
     */
    override fun bind(uid: Long, ctx: Context, handler: MicHandler?) {
        super.bind(uid, ctx, handler)
        // The view is inflated without a parent, so the caller must attach it, for example through
        // getView or rootView.
        mView = View.inflate(context, R.layout.layout_rec_mic_view, null)
        // The callback reads getView() when the reply arrives, so it writes into whatever mView is
        // current at that moment.
        ServiceManagerProxy.getService(IUserInfoService::class.java)
            .getUserInfo(uid, object : OnProfileListCallback() {
                override fun onUISuccess(userInfo: List<UserInfoBean>?) {
                    MLog.info("RecMicView", "onUISuccess")
                    // A null or empty list is skipped.
                    userInfo?.takeIf { it.isNotEmpty() }?.let {
                        // Only the first entry of the list is used.
                        MLog.info("RecMicView","userInfo nick "+it[0].nick)
                        getView().findViewById<YYTextView>(
                            R.id.tv_name
                        ).text = it[0].nick
                        ImageLoader.loadImage(
                            getView().findViewById<RecycleImageView>(
                                R.id.ivAvatar
                            ), it[0].avatar
                        )
                    }
                }

                // Failures are only logged; tv_name and ivAvatar keep their layout defaults.
                override fun onError(
                    call: Call?,
                    e: Exception?,
                    id: Int
                ) {
                    MLog.error("RecMicView","onError id:"+id)
                }

                override fun onResponseError(
                    id: Int,
                    message: String?,
                    response: String?
                ) {
                    MLog.error("RecMicView","onResponseError message:"+message+" id:"+id)
                }
            })
        //收录声麦点击
        mView.setOnClickListener(
            MicClickListener(handler, uid)
        )
    }

    /**
     * Runs a new request on every showUserDetails call; the reply fills the detail fields and then
     * reports stats.
     */
    private fun loadUserProfile() {
        ServiceManagerProxy.getService(IUserInfoService::class.java)
            .getUserInfo(getUserId(), object : OnProfileListCallback() {
                override fun onUISuccess(list: List<UserInfoBean>?) {
                    MLog.info("RecMicView", "onUISuccess")
                    list?.takeIf { it.isNotEmpty() }?.let {
                        MLog.info("RecMicView","onUISuccess zodiac:"+ZodiacUtils.getZodiac(it[0].birthday)
                        +" city:"+it[0].lastLoginLocation)
                        getView().findViewById<YYTextView>(R.id.tv_user_name).text =
                            it[0].nick
                        // The age from DateUtils.getAge is inserted into the year string resource.
                        getView().findViewById<YYTextView>(R.id.tv_years).text =
                            String.format(
                                ResourceUtils.getString(R.string.channel_multivideo_userinfo_year),
                                DateUtils.getAge(it[0].birthday)
                            )
                        // The trailing slash appears only when a city follows. For example, with
                        // zodiac "Leo" and a city the text is "/ Leo/"; with no city it is "/
                        // Leo".
                        getView().findViewById<YYTextView>(R.id.tv_zodiac).text = "${String.format(
                                    "/ %s",
                                    ZodiacUtils.getZodiac(it[0].birthday)
                                )}${(if(TextUtils.isEmpty(it[0].lastLoginLocation)) "" else "/")}"
                        // An empty city hides tv_city whatever detailsShown is.
                        if (TextUtils.isEmpty(it[0].lastLoginLocation)) {
                            getView().findViewById<YYTextView>(R.id.tv_city).visibility =
                                View.GONE
                        } else {
                            // A reply that comes after hideUserDetails keeps the city hidden.
                            getView().findViewById<YYTextView>(R.id.tv_city).visibility =
                                if (detailsShown) View.VISIBLE else View.GONE
                            getView().findViewById<YYTextView>(R.id.tv_city).text =
                                it[0].lastLoginLocation
                        }
                        // Runs only on a non-empty reply, so each successful profile load reports
                        // once.
                        reportStats()
                    }
                }

                // Errors are ignored here; the detail fields keep their previous text.
                override fun onError(call: Call?, e: Exception?, id: Int) {

                }

                override fun onResponseError(
                    id: Int,
                    message: String?,
                    response: String?
                ) {
                }
            })
    }

    private fun reportStats(){
        // Falls back to an empty string when there is no handler, then sends event, exit and enter
        // in that order with the same arguments.
        SeatStatsReporter.reportEvent(getMicHandler()?.getUid() ?:"", getUserId())
        SeatStatsReporter.reportExit(getMicHandler()?.getUid() ?:"", getUserId())
        SeatStatsReporter.reportEnter(getMicHandler()?.getUid() ?:"", getUserId())
    }
    companion object
}
