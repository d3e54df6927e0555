package com.landezo.b24.data;

/**
 * One row of the add-tile list: the tile type's title, a short description and an icon
 * resource (-1 for none).
 */
public class AddTileItem {
    private String title;
    private String description;
    private int icon;

    public AddTileItem(String title, String description, int icon) {
        this.title = title;
        this.description = description;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getIcon() {
        return icon;
    }
}
