// Stand-in for Xiaomi's MiPush SDK message (the push service can't be had): the pushed content.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
    private final String m_strContent;

    public MiPushMessage(String strContent) {
        m_strContent = strContent;
    }

    public String getContent() {
        return m_strContent;
    }
}
