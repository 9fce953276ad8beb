package com.valnoro.android.pdf.model;

import java.io.Serializable;
import java.util.List;

/**
 * The type Pdf bookmark.
 * pdf目录结构
 */
public class PdfBookmark implements Serializable{
    /**
     * 目录名称
     */
    private String bookMarkTitle;

    /**
     * 目录所在页
     */
    private int bookMarkPage;

    /**
     * 子目录集合
     */
    private List<PdfBookmark> childBookmarks;

    /**
     * Gets book mark title.
     *
     * @return the book mark title
     */
    public String getBookMarkTitle() {
        return bookMarkTitle;
    }

    /**
     * Sets book mark title.
     *
     * @param bookMarkTitle the book mark title
     */
    public void setBookMarkTitle(String bookMarkTitle) {
        this.bookMarkTitle = bookMarkTitle;
    }

    /**
     * Gets book mark page.
     *
     * @return the book mark page
     */
    public int getBookMarkPage() {
        return bookMarkPage;
    }

    /**
     * Sets book mark page.
     *
     * @param bookMarkPage the book mark page
     */
    public void setBookMarkPage(int bookMarkPage) {
        this.bookMarkPage = bookMarkPage;
    }

    /**
     * Gets child bookmarks.
     *
     * @return the child bookmarks
     */
    public List<PdfBookmark> getChildBookmarks() {
        return childBookmarks;
    }

    /**
     * Sets child bookmarks.
     *
     * @param childBookmarks the child bookmarks
     */
    public void setChildBookmarks(List<PdfBookmark> childBookmarks) {
        this.childBookmarks = childBookmarks;
    }
}
