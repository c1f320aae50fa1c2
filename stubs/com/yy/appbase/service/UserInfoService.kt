// Plain stand-in for the host's user-info service (host service): answers from the users the caller
// registered with addUser, on the main thread; an unknown uid gets onResponseError.
package com.yy.appbase.service

import com.yy.appbase.data.UserInfoBean
import com.yy.appbase.service.callback.OnProfileListCallback
import com.yy.base.taskexecutor.YYTaskExecutor
import java.util.concurrent.ConcurrentHashMap

class UserInfoService : IUserInfoService {
    val users = ConcurrentHashMap<Long, UserInfoBean>()

    fun addUser(user: UserInfoBean) {
        users[user.uid] = user
    }

    override fun getUserInfo(uid: Long, callback: OnProfileListCallback) {
        val user = users[uid]
        YYTaskExecutor.postToMainThread {
            if (user != null) {
                callback.onUISuccess(listOf(user))
            } else {
                callback.onResponseError(0, "no user $uid", null)
            }
        }
    }
}
