package com.selsarix.myapplication.DataModels;

/**
 * One comment on a food as the server lists it: the commenter's name, the text and its UT.
 */
public class CommentModel {
    private String name;
    private String comment;
    private String UT;

    public CommentModel(String name, String comment, String UT) {
        this.name = name;
        this.comment = comment;
        this.UT = UT;
    }

    public String getName() {
        return name;
    }

    public String getComment() {
        return comment;
    }
}
