/*
 * One static counter, shared by every paged list in the process.
 */
package paging;

/** The page the paged lists load next; reset to the first page when the main screen closes. */
public final class PageState {

    public static int currentPage = 1;

    private PageState() {
    }
}
