// Working replacement of the host API's media interface: what a media room needs from the host
// (context, background layer, official-room check). A Java interface, so Kotlin callers read
// getContext() as the property context.
package com.yy.hiyo.voice.base.mediav1.bean;

import android.content.Context;
import android.view.View;

public interface IMediaInterface {

    Context getContext();

    void addOrRemoveViewToBackground(View v, boolean add);

    boolean isOfficialRoom(String cid);
}
