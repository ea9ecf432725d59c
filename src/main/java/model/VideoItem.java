package model;

// A video named by a link "<code>/<channel>/<title>" (the part after "/video/" in a push link; the title may hold "/").
public class VideoItem {

    String code = "";
    String channel = "";
    String title = "";

    public void parseLink(String link) {
        // The limit of 3 keeps further "/" in the title. "abc/Chef/Keto 1/2" gives "abc", "Chef",
        // "Keto 1/2", and missing parts stay "".
        String[] parts = link.split("/", 3);
        code = parts[0];
        if (parts.length > 1) {
            channel = parts[1];
        }
        if (parts.length > 2) {
            title = parts[2];
        }
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getChannel() {
        return channel;
    }
}
