package com.activity.scene;

import java.util.List;

/**
 * The panel's devices (reply of 1201): id I, name N, type T, switch channels U, on-bitmask S.
 */
public class ReqLocalDevInfo {
    private List<Dev> L;

    public List<Dev> getL() { return L; }

    public class Dev {
        String N;
        private String I;
        private int T;
        private int U;
        private int S;

        public String getN() { return N; }
        public String getI() { return I; }
        public int getT() { return T; }
        public int getU() { return U; }
        public int getS() { return S; }
        public void setS(int s) { S = s; }
    }
}
