package core2.maz.com.core2.managers;

import android.content.Context;

import java.io.File;

import core2.maz.com.core2.application.MyApplication;

/**
 * Files of the app under its external files directory (no storage permission needed): downloaded
 * videos in ".Videos", images to share in "Images".
 */
public class FileManager {
    private static final String IMAGES_FOLDER = "Images";

    /** The folder with this relative path under the external files directory, created if missing. */
    public static File getFolderOnExternalDirectory(String folder) {
        File dir = new File(externalRoot(), folder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** Whether a file or folder with this relative path exists under the external files directory. */
    public static boolean checkIfFolderExistsOnExternalDirectory(String relativePath) {
        return new File(externalRoot(), relativePath).exists();
    }

    /** The PNG file "Images/&lt;name&gt;.png" that a cropped image is written to and shared from. */
    public static File getCropedImageFileName(String name) {
        return new File(getFolderOnExternalDirectory(IMAGES_FOLDER), name + ".png");
    }

    private static File externalRoot() {
        Context context = MyApplication.getAppContext();
        return context.getExternalFilesDir(null);
    }
}
