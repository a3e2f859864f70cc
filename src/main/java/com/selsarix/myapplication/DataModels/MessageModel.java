/*
 * Holds one message: an ID, header, content, footer, image URL and UT string, plus read and delete
 * flags kept as booleans. The constructor takes those two flags as its last arguments, after the
 * strings, even though the fields are declared first.
 */
package com.selsarix.myapplication.DataModels;

public class MessageModel {
    private int theID;
    private boolean isRead;
    private boolean isDelete;

    private String header;
    private String content;
    private String footer;
    private String imgURL;
    private String UT;

    public MessageModel(int theID, String header, String content, String footer, String imgURL, String UT, boolean isRead, boolean isDelete) {
        this.theID = theID;
        this.header = header;
        this.content = content;
        this.footer = footer;
        this.imgURL = imgURL;
        this.UT = UT;
        this.isRead = isRead;
        this.isDelete = isDelete;
    }

    /**
     * Named with get rather than is, unlike isRead below, so the two flags use different accessor
     * styles.
     */
    public boolean getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    public int getTheID() {
        return theID;
    }

    public void setTheID(int theID) {
        this.theID = theID;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getImgURL() {
        return imgURL;
    }

    public void setImgURL(String imgURL) {
        this.imgURL = imgURL;
    }

    public String getUT() {
        return UT;
    }

    public void setUT(String UT) {
        this.UT = UT;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    /**
     * Turns the read flag into 1 for read and 0 for unread; there is no matching int form for the
     * delete flag.
     */
    public int getIsReadAsInt() {
        return isRead() ? 1 : 0;
    }
}
