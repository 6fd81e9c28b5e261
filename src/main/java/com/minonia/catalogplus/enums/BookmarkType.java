/*
 * Two bookmark kinds, for detail and list entries, each holding a label string.
 */
package com.minonia.catalogplus.enums;

public enum BookmarkType {
    BM_TYPE_DETAIL("Bookmark_detail"),
    BM_TYPE_LIST("Bookmark_list");

    public final String type;

    BookmarkType(String type) {
        this.type = type;
    }
}
