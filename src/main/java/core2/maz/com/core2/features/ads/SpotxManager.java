package core2.maz.com.core2.features.ads;

import android.app.Activity;

import com.spotxchange.v4.SpotXAdPlayer;

import java.util.ArrayList;

import core2.maz.com.core2.data.model.Menu;

/**
 * Keeps the SpotX ad state of a player screen: the list being played, the index of the current
 * item and the ad player once one is loaded. No SpotX ad is requested in this app, so the ad
 * player stays null and the AdHelper gets no callbacks; content plays without SpotX ads.
 */
public class SpotxManager {
    private ArrayList<Menu> currentMenu;
    private int currentItem;
    private SpotXAdPlayer spotxInstance;

    public SpotxManager(Activity activity, AdHelper adHelper, ArrayList<Menu> menus) {
        this.currentMenu = menus;
    }

    public ArrayList<Menu> getCurrentMenu() {
        return currentMenu;
    }

    public void setCurrentMenu(ArrayList<Menu> currentMenu) {
        this.currentMenu = currentMenu;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
    }

    /** The loaded ad player, or null when no ad is loaded. */
    public SpotXAdPlayer getSpotxInstance() {
        return spotxInstance;
    }

    /** Stops a loaded ad and lets go of it. */
    public void unRegisterSpotXPlayer() {
        if (spotxInstance != null) {
            spotxInstance.stop();
            spotxInstance = null;
        }
    }
}
