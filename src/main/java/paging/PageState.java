package paging;

// The page the paged lists have reached.
public class PageState {
    /**
     * This is static, so every paged list shares one counter while the process lives. It starts at
     * 1.
     */
    public static int currentPage = 1;
}
