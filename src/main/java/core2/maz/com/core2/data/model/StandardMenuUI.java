/*
 * Holds three colour values as plain strings; none is parsed or checked here, so a missing key
 * leaves its getter returning null. Only backgroundColor can be replaced after loading.
 */
package core2.maz.com.core2.data.model;

/**
 * Colours of the standard menu (More/settings) lists.
 */
public class StandardMenuUI {
    private String backgroundColor;
    private String detailFontColor;
    private String itemFontColor;

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getDetailFontColor() {
        return detailFontColor;
    }

    public String getItemFontColor() {
        return itemFontColor;
    }
}
