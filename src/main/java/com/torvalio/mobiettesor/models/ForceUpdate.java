/*
 * Carries an update notice: a priority string, a link, and the same message in Turkish and
 * English; LangAndString.getLanguageString picks one of the two messages by device language.
 */
package com.torvalio.mobiettesor.models;

public class ForceUpdate {

    private String priority;
    private String messageTR;
    private String url;
    private String messageENG;

    public ForceUpdate() {

    }

    /**
     * Parameters differ from the field order: url comes second, then the English message before
     * the Turkish one.
     */
    public ForceUpdate(String priority, String url, String messageENG, String messageTR) {
        this.priority = priority;
        this.url = url;
        this.messageENG = messageENG;
        this.messageTR = messageTR;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getMessageTR() {
        return messageTR;
    }

    public void setMessageTR(String messageTR) {
        this.messageTR = messageTR;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMessageENG() {
        return messageENG;
    }

    public void setMessageENG(String messageENG) {
        this.messageENG = messageENG;
    }
}
