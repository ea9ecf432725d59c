package trackingitems;

// One recently watched video (pref recentVideo: channel, Effect_name, Effect_code, image_url).
public class RecentVideo {
    public String channel;
    public String effectName;
    public String effectCode;
    public String imageUrl;

    /**
     * The argument order matches the pref's fields: channel, Effect_name, Effect_code, image_url.
     */
    public RecentVideo(String channel, String effectName, String effectCode, String imageUrl) {
        this.channel = channel;
        this.effectName = effectName;
        this.effectCode = effectCode;
        this.imageUrl = imageUrl;
    }
}
