package core2.maz.com.core2.features.actionitems.save;

import java.io.File;

import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.managers.FileManager;

/**
 * Removal of what was saved for offline use.
 */
public class SaveDeleteUtils {

    /**
     * Deletes the downloaded video of the item: every file "&lt;identifier&gt;.&lt;extension&gt;" in
     * the ".Videos" folder (the extension is the content URL's).
     */
    public static void deleteVideoFile(Menu menu) {
        if (menu == null || menu.getIdentifier() == null) {
            return;
        }
        File[] files = FileManager.getFolderOnExternalDirectory(".Videos").listFiles();
        if (files == null) {
            return;
        }
        String prefix = menu.getIdentifier() + ".";
        for (File file : files) {
            if (file.getName().startsWith(prefix)) {
                file.delete();
            }
        }
    }
}
