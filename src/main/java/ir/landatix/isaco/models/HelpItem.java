/*
 * Mutable holder pairing a help title and body text with an int image id supplied by the caller;
 * each field can be replaced later through its setter.
 */
package ir.landatix.isaco.models;

public class HelpItem {

    private String title;
    private String body;
    private int imageId;

    public HelpItem(String title, String body, int imageId) {
        this.title = title;
        this.body = body;
        this.imageId = imageId;
    }


    public String getBody() {
        return body;
    }

    public int getImageId() {
        return imageId;
    }

    public String getTitle() {
        return title;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
