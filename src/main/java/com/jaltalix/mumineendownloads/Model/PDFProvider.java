/*
 * Target type for Gson when DataRetriever parses the PDF catalogue JSON. Gson matches JSON keys to
 * field names, so a top-level "pdf" array fills the list, and each element fills the title,
 * source, album and size of one PdfEntity.
 */
package com.jaltalix.mumineendownloads.Model;

import java.util.ArrayList;

public class PDFProvider {

    /**
     * Stays null if the parsed JSON has no "pdf" key.
     */
    private ArrayList<PdfEntity> pdf;

    public void setPdf(ArrayList<PdfEntity> pdf) {
        this.pdf = pdf;
    }

    public ArrayList<PdfEntity> getPdf() {
        return pdf;
    }

    /**
     * Static nested class, so Gson can create entries without an enclosing PDFProvider instance.
     */
    public static class PdfEntity {

        private String title;
        private String source;
        private String album;
        private String size;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public void setAlbum(String album) {
            this.album = album;
        }

        public String getTitle() {
            return title;
        }

        public String getSource() {
            return source;
        }

        public String getAlbum() {
            return album;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }
    }
}
