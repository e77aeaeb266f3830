package core2.maz.com.core2.utills;

import android.graphics.PorterDuff;

/**
 * The blend mode a colour filter is drawn with (mirrors android.graphics.PorterDuff.Mode).
 */
public enum Mode {
    SRC_ATOP(PorterDuff.Mode.SRC_ATOP);

    private final PorterDuff.Mode porterDuffMode;

    Mode(PorterDuff.Mode porterDuffMode) {
        this.porterDuffMode = porterDuffMode;
    }

    public PorterDuff.Mode getPorterDuffMode() {
        return porterDuffMode;
    }
}
