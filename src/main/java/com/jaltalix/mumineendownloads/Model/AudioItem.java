/*
 * Plain mutable holder for one audio record, built by one of several constructors and then read or
 * changed through getters and setters. Each constructor fills a different subset of the fields,
 * and every field it skips keeps the Java default of zero or null. DataRetriever builds entries
 * with the six-argument constructor before adding them to its database.
 */
package com.jaltalix.mumineendownloads.Model;

/**
 * Model Class to contain properties of audio
 */
public class AudioItem {

     String album;
     int duration;
     int id;
     String size;
     String source;
     String title;
     int date;
     long dId;
     int tempid;
     String pdf;
     /**
      * date, dId and tempid are left at zero.
      */
     public AudioItem(int id, String title, String album, String source, String size, int duration, String pdf) {
          this.album = album;
          this.duration = duration;
          this.id = id;
          this.size = size;
          this.source = source;
          this.title = title;
          this.pdf = pdf;
     }

     /**
      * Same as the constructor above, but also sets tempid; date and dId stay zero.
      */
     public AudioItem(int id, String title, String album, String source, String size, int duration, String pdf, int tempid) {
          this.album = album;
          this.duration = duration;
          this.id = id;
          this.size = size;
          this.source = source;
          this.title = title;
          this.tempid = tempid;
          this.pdf = pdf;
     }

     /**
      * Overloads are chosen by the type of the first argument: new AudioItem(5, 1, ...) passes an
      * int and binds here as date, while the dId constructor below is reached only with a long
      * such as 5L.
      */
     public AudioItem(int date, int id, String title, String album, String source, String size, int duration, String pdf) {
          this.album = album;
          this.duration = duration;
          this.id = id;
          this.size = size;
          this.source = source;
          this.title = title;
          this.date = date;
          this.pdf = pdf;
     }

     /**
      * Sets dId in place of date; date and tempid stay zero.
      */
     public AudioItem(long dId, int id, String title, String album, String source, String size, int duration, String pdf) {
          this.album = album;
          this.duration = duration;
          this.id = id;
          this.size = size;
          this.source = source;
          this.title = title;
          this.dId = dId;
          this.pdf = pdf;
     }

     /**
      * No id is taken, so id stays 0, as do date, dId and tempid.
      */
     public AudioItem(String title, String album, String source, String size, int duration, String pdf) {
          this.album = album;
          this.duration = duration;
          this.pdf = pdf;
          this.size = size;
          this.source = source;
          this.title = title;
     }

     /**
      * Every field starts null or zero until a setter fills it.
      */
     public AudioItem() {}

     public String getAlbum() {
          return album;
     }

     public void setAlbum(String album) {
          this.album = album;
     }

     public int getDuration() {
          return duration;
     }

     public void setDuration(int duration) {
          this.duration = duration;
     }

     public int getId() {
          return id;
     }

     public void setId(int id) {
          this.id = id;
     }

     public String getSize() {
          return size;
     }

     public void setSize(String size) {
          this.size = size;
     }

     public String getSource() {
          return source;
     }

     public void setSource(String source) {
          this.source = source;
     }

     public String getTitle() {
          return title;
     }

     public void setTitle(String title) {
          this.title = title;
     }

     public int getDate() {
          return date;
     }

     public void setDate(int date) {
          this.date = date;
     }

     public long getdId() {
          return dId;
     }

     public void setdId(long dId) {
          this.dId = dId;
     }

     public int getTempid() {
          return tempid;
     }

     public void setTempid(int tempid) {
          this.tempid = tempid;
     }


     public String getPdf() {
          return pdf;
     }

     public void setPdf(String pdf) {
          this.pdf = pdf;
     }
}
