package net.norsara.dummy;

/**
 * The template's placeholder content type; ArticleDetailFragment keeps a field of it.
 */
public class DummyContent {

    /**
     * Has no members; only the type itself is used.
     */
    public static class DummyItem {
    }
}
