// Working replacement of the app's user profile bean. birthday is "yyyy-MM-dd".
package com.yy.appbase.data

class UserInfoBean(
    var uid: Long = 0,
    var nick: String? = null,
    var avatar: String? = null,
    var birthday: String? = null,
    var lastLoginLocation: String? = null
)
