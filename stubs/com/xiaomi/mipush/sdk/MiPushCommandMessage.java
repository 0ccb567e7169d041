// Stand-in for Xiaomi's MiPush SDK command result (the push service can't be had): command, arguments, result code.
package com.xiaomi.mipush.sdk;

import java.util.List;

public class MiPushCommandMessage {
    private final String m_strCommand;
    private final List<String> m_listArguments;
    private final long m_s64ResultCode;

    public MiPushCommandMessage(String strCommand, List<String> listArguments, long s64ResultCode) {
        m_strCommand = strCommand;
        m_listArguments = listArguments;
        m_s64ResultCode = s64ResultCode;
    }

    public String getCommand() {
        return m_strCommand;
    }

    public List<String> getCommandArguments() {
        return m_listArguments;
    }

    public long getResultCode() {
        return m_s64ResultCode;
    }
}
