package com.activity.scene;

/**
 * A scene command that names one scene by its number B (JSON keys as the fields are written).
 */
public class ReqLocalCmdScene {
    private int Cmd;
    private String Id;
    private String User;
    private String Def;
    private int B;

    public void setCmd(int cmd) { Cmd = cmd; }
    public void setId(String id) { Id = id; }
    public void setUser(String user) { User = user; }
    public void setDef(String def) { Def = def; }
    public void setB(int b) { B = b; }
}
