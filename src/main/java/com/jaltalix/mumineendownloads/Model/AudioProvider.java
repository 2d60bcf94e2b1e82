/*
 * Mirrors the catalogue JSON so Gson can fill it by field name: a top-level "music" array of
 * entries, each with title, album, source, size, playtime and pdf.
 */
package com.jaltalix.mumineendownloads.Model;

import java.util.ArrayList;

/**
 * Gson model of the audio catalogue (mp3files.json).
 */
public class AudioProvider {

    /**
     * Stays null when the JSON has no "music" key; with no setters, values come only from
     * deserialisation.
     */
    private ArrayList<MusicEntity> music;

    public ArrayList<MusicEntity> getMusic() {
        return music;
    }

    public static class MusicEntity {

        private String title;
        private String album;
        private String source;
        private String size;
        // length in seconds
        private int playtime;
        private String pdf;

        public String getTitle() {
            return title;
        }

        public String getAlbum() {
            return album;
        }

        public String getSource() {
            return source;
        }

        public String getSize() {
            return size;
        }

        public int getPlaytime() {
            return playtime;
        }

        public String getPdf() {
            return pdf;
        }
    }
}
