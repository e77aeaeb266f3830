package core2.maz.com.core2.features.actionitems.save;

import core2.maz.com.core2.data.model.Menu;

/**
 * One use of the save action: the item, its row position, whether the row shows it as saved, and
 * where the action came from.
 */
public class SaveActionItem {
    private final Menu menu;
    private final int position;
    private final boolean isSaved;
    private final boolean isComingFromSave;
    private final boolean isComingFromSearch;
    private final boolean isComingFromExtra;

    public SaveActionItem(Menu menu, int position, boolean isSaved, boolean isComingFromSave,
                          boolean isComingFromSearch, boolean isComingFromExtra) {
        this.menu = menu;
        this.position = position;
        this.isSaved = isSaved;
        this.isComingFromSave = isComingFromSave;
        this.isComingFromSearch = isComingFromSearch;
        this.isComingFromExtra = isComingFromExtra;
    }

    public Menu getMenu() {
        return menu;
    }

    public boolean isSaved() {
        return isSaved;
    }

    public boolean isComingFromExtra() {
        return isComingFromExtra;
    }
}
