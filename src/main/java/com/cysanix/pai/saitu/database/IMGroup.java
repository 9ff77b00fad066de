package com.cysanix.pai.saitu.database;

/**
 * Entity for IMGroupDao. The field order is the order expected by the full constructor.
 */
public class IMGroup {

    /**
     * A null id lets the DAO assign one on insert.
     */
    private Long id;
    private String info1;
    private String info2;
    private String info3;
    private String info4;
    private String info5;
    private String info6;
    private String info7;
    private String info8;

    public IMGroup() {
    }

    /**
     * Arguments are assigned positionally, so swapping two String arguments silently swaps the
     * stored fields.
     */
    public IMGroup(Long id, String info1, String info2, String info3, String info4, String info5, String info6, String info7, String info8) {
        this.id = id;
        this.info1 = info1;
        this.info2 = info2;
        this.info3 = info3;
        this.info4 = info4;
        this.info5 = info5;
        this.info6 = info6;
        this.info7 = info7;
        this.info8 = info8;
    }
    

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setInfo1(String info1) {
        this.info1 = info1;
    }

    public String getInfo1() {
        return info1;
    }

    public void setInfo2(String info2) {
        this.info2 = info2;
    }

    public String getInfo2() {
        return info2;
    }

    public void setInfo3(String info3) {
        this.info3 = info3;
    }

    public String getInfo3() {
        return info3;
    }

    public void setInfo4(String info4) {
        this.info4 = info4;
    }

    public String getInfo4() {
        return info4;
    }

    public void setInfo5(String info5) {
        this.info5 = info5;
    }

    public String getInfo5() {
        return info5;
    }

    public void setInfo6(String info6) {
        this.info6 = info6;
    }

    public String getInfo6() {
        return info6;
    }

    public void setInfo7(String info7) {
        this.info7 = info7;
    }

    public String getInfo7() {
        return info7;
    }

    public void setInfo8(String info8) {
        this.info8 = info8;
    }

    public String getInfo8() {
        return info8;
    }

}
