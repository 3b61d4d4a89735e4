package zalravo.in.rguhs.models;

/**
 * One ad as stored under ADS/ADS_TO_SHOW, read with getValue(CustomAds.class). The flags
 * visibility, onclick and is_internal are stored as text and read with Utils.isTrue.
 */
public class CustomAds {
    private String id;
    private String img_url;
    private String visibility;
    private String onclick;
    private String redirect_to;
    private String is_internal;
    private String redirect_url;

    public String getId() {
        return id;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getVisibility() {
        return visibility;
    }

    public String getOnclick() {
        return onclick;
    }

    public String getRedirect_to() {
        return redirect_to;
    }

    public String getIs_internal() {
        return is_internal;
    }

    public String getRedirect_url() {
        return redirect_url;
    }
}
