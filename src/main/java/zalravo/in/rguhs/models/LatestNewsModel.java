package zalravo.in.rguhs.models;

/**
 * One row of a news or notification list: its title, the link it points to and the image that
 * marks it as new (empty when it is not).
 */
public class LatestNewsModel {
    private String title;
    private String url;
    private String imageUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
