package com.activity.scene;

import java.util.List;

/**
 * A scene as the panel keeps it: name N, number B and its entries L (JSON keys as the fields are
 * written). A timer entry has days W, time T, kind M (0 areas, 1 switch), action D, areas L or
 * device I; a linkage entry has device I, linked device O, delay Y, arm type E, bypass R, outputs D
 * and areas L.
 */
public class ReqLocalSceneItemInfo {
    private int Cmd;
    private String Def;
    private String Id;
    private String User;
    private String N;
    private int B;
    private Integer K;
    private List<Item> L;

    public void setCmd(int cmd) { Cmd = cmd; }
    public void setDef(String def) { Def = def; }
    public void setId(String id) { Id = id; }
    public void setUser(String user) { User = user; }
    public String getN() { return N; }
    public void setN(String n) { N = n; }
    public int getB() { return B; }
    public void setK(int k) { K = k; }
    public List<Item> getL() { return L; }
    public void setL(List<Item> l) { L = l; }

    public class Item {
        private String W;
        private String T;
        private int M;
        int D;
        private String I;
        private String O;
        private Integer Y;
        private Integer E;
        private Integer R;
        private List<Where> L;

        public String getW() { return W; }
        public void setW(String w) { W = w; }
        public String getT() { return T; }
        public void setT(String t) { T = t; }
        public int getM() { return M; }
        public void setM(int m) { M = m; }
        public int getD() { return D; }
        public void setD(int d) { D = d; }
        public String getI() { return I; }
        public void setI(String i) { I = i; }
        public void setO(String o) { O = o; }
        public void setY(int y) { Y = y; }
        public List<Where> getL() { return L; }
        public void setL(List<Where> l) { L = l; }

        public class Where {
            private int A;

            public int getA() { return A; }
            public void setA(int a) { A = a; }
        }
    }
}
