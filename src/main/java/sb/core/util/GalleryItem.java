/*
 * Describes one gallery entry, identified by an id and backed either by a drawable resource id or
 * by a URL with an online flag and an optional description. Equality and ordering use only the id.
 */
package sb.core.util;

import java.net.URL;

public class GalleryItem implements Comparable<Object> {

    private String id;
    private String description;
    private URL url;
    private boolean online;
    private int resId;

    public GalleryItem(String id){
        this.id = id;
    }

    /**
     * Items built from a resource are marked offline and keep a null URL.
     */
    public GalleryItem(String id, int resId){
        this.id = id;
        this.resId = resId;
        this.online = false;
    }

    public GalleryItem(String id, URL url, boolean online){
        this.id = id;
        this.url = url;
        this.online = online;
    }

    public GalleryItem(String id, URL url, String description, boolean online){
        this(id, url, online);
        this.description = description;
    }

    public URL getUrl() {
        return url;
    }

    public boolean isValid() {
        return false;
    }

    public boolean isOnline() {
        return online;
    }

    public String getId(){
        return this.id;
    }

    /**
     * Returns null when no description was given, as with the id-only and resource constructors.
     */
    public String toString(){
        return this.description;
    }

    public int getResId(){
        return this.resId;
    }

    @Override
    public boolean equals(Object obj) {
        // A null id here is compared as the text "null", and it never equals an item whose id is
        // null.
        return obj instanceof GalleryItem &&
                String.valueOf(this.id).equals(((GalleryItem) obj).getId());
    }

    @Override
    public int compareTo(Object o) {
        // Items are ordered by id string. The other item's id must be non-null, or compareTo
        // throws, and an argument that is not a GalleryItem yields -9999.
        return o instanceof GalleryItem ?
                String.valueOf(this.id).compareTo(((GalleryItem) o).getId()) :
                -9999;
    }

}
