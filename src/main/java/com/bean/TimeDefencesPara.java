package com.bean;

import java.io.Serializable;

/**
 * One timed arm/disarm entry as listed: time T, mode text S, day mask W (Sunday first) and area
 * mask M (null when the panel reports no areas).
 */
public class TimeDefencesPara implements Serializable {
    private String T;
    private String S;
    private String W;
    private String M;

    public String getT() {
        return T;
    }

    public void setT(String t) {
        T = t;
    }

    public String getS() {
        return S;
    }

    public void setS(String s) {
        S = s;
    }

    public String getW() {
        return W;
    }

    public void setW(String w) {
        W = w;
    }

    public String getM() {
        return M;
    }

    public void setM(String m) {
        M = m;
    }
}
