// Working replacement of the host's user-info service interface; UserInfoService is its stand-in.
package com.yy.appbase.service

import com.yy.appbase.service.callback.OnProfileListCallback

interface IUserInfoService {
    fun getUserInfo(uid: Long, callback: OnProfileListCallback)
}
