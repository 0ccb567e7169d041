package com.activity.scene;

import java.util.ArrayList;
import java.util.List;

/**
 * The panel's areas (reply of 1101): number A, name N; S is the screen's own selection flag.
 */
public class ReqLocalAreaInfo {
    private List<Area> L = new ArrayList<>();

    public List<Area> getL() { return L; }

    public class Area {
        private int A;
        private String N;
        private int S;

        public int getA() { return A; }
        public String getN() { return N; }
        public int getS() { return S; }
        public void setS(int s) { S = s; }
    }
}
