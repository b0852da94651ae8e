// Stands in for the push service client's message (com.netease.push.utils.NotifyMessage): the
// title, text and icon of one notification.
package com.netease.push.utils;

public class NotifyMessage {
    private final String title;
    private final String content;
    private int icon;

    public NotifyMessage(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    @Override
    public String toString() {
        return "NotifyMessage{title=" + title + ", content=" + content + ", icon=" + icon + "}";
    }
}
