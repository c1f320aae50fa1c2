// Working replacement of the host API's link-mic role: who takes part in a link-mic session.
package com.yy.hiyo.voice.base.bean

enum class LinkMicRoleEnum {
    Anchor,
    Audience,
    LinkMicAudience
}
