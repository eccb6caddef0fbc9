/*
 * Holds the title, icon number and badge count for one list row. The one-argument constructor
 * leaves icon at 0 and badge at its default of 0.
 */
package ir.landatix.isaco.models;

public class RowItem {
    private String title;
    private int icon;
    private int badge = 0;

    public int getBadge() {
        return badge;
    }

    /**
     * Stores all three values as given. A badge of 0 is the same as the default.
     */
    public RowItem(String title, int icon, int badge) {
        this.title = title;
        this.icon = icon;
        this.badge = badge;
    }

    public RowItem(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
