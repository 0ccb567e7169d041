// Stand-in for vivo's push SDK notification message (the push service can't be had): the pushed content.
package com.vivo.push.model;

public class UPSNotificationMessage {
    private final String m_strContent;

    public UPSNotificationMessage(String strContent) {
        m_strContent = strContent;
    }

    public String getContent() {
        return m_strContent;
    }
}
