/*
 * Holds an int id with a title, icon and url as public fields with plain accessors; nothing
 * assigns defaults, so the strings start as null and id as 0.
 */
package com.talsaren.sdk.entity;

public class YxqInfo  {
    public int id;
    public String title;

    public String icon;
    public String url;

    public String getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Prints id bare and quotes the three strings, so unset ones appear as title='null'.
        return "YxqInfo{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", icon='" + icon + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
