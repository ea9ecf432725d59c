package trackingitems;

// One recipe category of the home strip ({category, imgurl}).
public class HomeCategory {
    public String category;
    public String imgurl;

    /**
     * Nothing is checked; either value may be null.
     */
    public HomeCategory(String category, String imgurl) {
        this.category = category;
        this.imgurl = imgurl;
    }
}
