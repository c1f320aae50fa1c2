// Working replacement of the host's profile-list callback. Java, because the module overrides
// onUISuccess with both List<UserInfoBean>? and MutableList<UserInfoBean>?.
package com.yy.appbase.service.callback;

import com.yy.appbase.data.UserInfoBean;
import java.util.List;
import okhttp3.Call;

public abstract class OnProfileListCallback {
    public abstract void onUISuccess(List<UserInfoBean> list);

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponseError(int id, String message, String response);
}
