/*
 * Holds the title, content, image path, int shareType and ext of one share request, with plain
 * accessors. The constructor sets the four strings to "" and leaves shareType at 0. The setters
 * store values unchanged, null included.
 */
package com.talsaren.sdk.entity;

public final class ShareInfo {

    public String title;
    public String content;
    public String imagePath;

    /**
     * No constructor assignment, so this stays 0 until setShareType; any int is accepted.
     */
    public int shareType;
    public String ext;

    public ShareInfo() {
        this.title = "";
        this.content = "";
        this.imagePath = "";
        this.ext = "";
    }

    public String getContent() {
        return content;
    }

    public String getExt() {
        return ext;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getShareType() {
        return shareType;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // Wraps shareType in quotes although it is an int, so 2 prints as shareType='2'.
        return "ShareInfo{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", imagePath='" + imagePath + '\'' +
                ", shareType='" + shareType + '\'' +
                ", ext='" + ext + '\'' +
                '}';
    }
}
