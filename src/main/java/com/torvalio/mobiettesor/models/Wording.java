/*
 * Holds one text entry by code, with its Turkish text, English text and a co2 string;
 * LangAndString reads getNodeTR or getNodeEng from entries it looks up through a parser by code.
 */
package com.torvalio.mobiettesor.models;

public class Wording {

    private String code;
    private String nodeTR;
    private String nodeEng;
    private String co2;

    public Wording() {
    }

    /**
     * Arguments follow field order: code, Turkish text, English text, co2.
     */
    public Wording(String code, String nodeTR, String nodeEng, String co2) {
        this.code = code;
        this.nodeTR = nodeTR;
        this.nodeEng = nodeEng;
        this.co2 = co2;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getNodeTR() {
        return nodeTR;
    }

    public void setNodeTR(String nodeTR) {
        this.nodeTR = nodeTR;
    }

    public String getNodeEng() {
        return nodeEng;
    }

    public void setNodeEng(String nodeEng) {
        this.nodeEng = nodeEng;
    }

    public String getCo2() {
        return co2;
    }

    public void setCo2(String co2) {
        this.co2 = co2;
    }
}
