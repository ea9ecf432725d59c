package article;

// One article of the feed (ArticleRead's list and TrackingFragment's home strip).
public class Article {
    public String author; // the author in the list; a heading label on the home strip
    public String title;
    /**
     * The id is sent as the String extra "id" when an article is tapped.
     */
    public int id;
    public String image;
    public String description;

    public Article(String author, String title, int id, String image, String description) {
        this.author = author;
        this.title = title;
        this.id = id;
        this.image = image;
        this.description = description;
    }
}
