/*
 * Holds the four strings describing one pdf, set together through the full constructor or one at a
 * time through setters after the empty one.
 */
package com.jaltalix.mumineendownloads.Model;

/**
 * Model Class to contain properties of a pdf file
 */
public class PDFItem {

    private String title;
    private String source;
    private String album;
    private String size;

    public PDFItem(String title, String source, String album, String size) {
        this.title = title;
        this.source = source;
        // The album is kept as given; the tests show PDFDB, not this class, storing "Quran30" as
        // "Quran (Sipaara)".
        this.album = album;
        this.size = size;
    }

    /**
     * Leaves every field null until a setter is called.
     */
    public PDFItem() {}

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
