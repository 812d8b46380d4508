package com.telnedex.routine;

/**
 * One database entry: an AllClass slot (id, teacher, sF, session, data), a Routine day row (id, p0
 * ... p6) or a Teacher or Student entry (session, data). The database maps nodes onto the fields.
 */
public class MainDataTable {
    String id, teacher, sF, session, data, p0, p1, p2, p3, p4, p5, p6;

    public MainDataTable() {
    }

    public MainDataTable(String id, String teacher, String sF, String session, String data) {
        this.id = id;
        this.teacher = teacher;
        this.sF = sF;
        this.session = session;
        this.data = data;
    }

    public MainDataTable(String id, String p0, String p1, String p2, String p3, String p4, String p5, String p6) {
        this.id = id;
        this.p0 = p0;
        this.p1 = p1;
        this.p2 = p2;
        this.p3 = p3;
        this.p4 = p4;
        this.p5 = p5;
        this.p6 = p6;
    }

    public MainDataTable(String session, String data) {
        this.session = session;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public String getTeacher() {
        return teacher;
    }

    public String getsF() {
        return sF;
    }

    public String getSession() {
        return session;
    }

    public String getData() {
        return data;
    }

    public String getP0() {
        return p0;
    }

    public String getP1() {
        return p1;
    }

    public String getP2() {
        return p2;
    }

    public String getP3() {
        return p3;
    }

    public String getP4() {
        return p4;
    }

    public String getP5() {
        return p5;
    }

    public String getP6() {
        return p6;
    }
}
