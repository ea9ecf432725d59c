/*
 * A mutable bean whose package-private fields are set and read through plain getters and setters.
 * Nothing has a default, so each field is null until its setter runs.
 */
package model;

import java.util.ArrayList;

// One article of the article reader: its text paragraphs, pictures, hashtags and share link.
public class ArticleItem {

    String id;
    String title;
    String author;
    String image;
    String hashtags;
    /**
     * The setter keeps the caller's list, and the getter returns that same list, so a change made
     * through either is seen by both.
     */
    ArrayList<String> description;
    ArrayList<String> images;
    /**
     * Stored as given; nothing here builds or checks the link.
     */
    String shareLink;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getHashtags() {
        return hashtags;
    }

    public void setHashtags(String hashtags) {
        this.hashtags = hashtags;
    }

    // one entry per paragraph
    public ArrayList<String> getDescription() {
        // Null until setDescription runs, so callers must check before iterating.
        return description;
    }

    public void setDescription(ArrayList<String> description) {
        this.description = description;
    }

    // the pictures after the main image
    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public String getShareLink() {
        return shareLink;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }
}
