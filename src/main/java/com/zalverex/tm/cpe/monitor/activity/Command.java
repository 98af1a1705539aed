package com.zalverex.tm.cpe.monitor.activity;

/**
 * A lock-screen command: commandValue "1" locks the screen, "0" unlocks it; adUrl is the image
 * shown on the lock screen and notyfyMessage the text under it.
 */
public class Command {
    private String commandValue;

    private String adUrl;

    private String notyfyMessage;

    public String getCommandValue() {
        return commandValue;
    }

    public void setCommandValue(String commandValue) {
        this.commandValue = commandValue;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public String getNotyfyMessage() {
        return notyfyMessage;
    }

    public void setNotyfyMessage(String notyfyMessage) {
        this.notyfyMessage = notyfyMessage;
    }
}
