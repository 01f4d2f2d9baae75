package se.pridatro.market.v2.util;

import android.content.Context;

import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * Where downloaded APK files are kept: the folder "apk" in the app's cache. The folder and its
 * files are made readable to other apps, so a system installer that is handed a file URI can read
 * them (newer systems get a content URI instead).
 */
public class FileAllocator {

    private static final String APK_FOLDER = "apk";

    @Inject
    public FileAllocator() {
    }

    /**
     * The folders that may hold downloaded APK files.
     */
    public List<String> getCacheFileLocation(Context context) {
        return Collections.singletonList(new File(context.getCacheDir(), APK_FOLDER).getAbsolutePath());
    }

    /**
     * The file the APK of the given package is downloaded to; its folder is created when missing.
     */
    public File getApkFile(Context context, String packageName) {
        File folder = getFolder(context);
        return new File(folder, packageName + ".apk");
    }

    /**
     * True when the download folder has at least the given number of bytes free.
     */
    public boolean hasEnoughSpace(Context context, long bytes) {
        return getFolder(context).getUsableSpace() >= bytes;
    }

    private File getFolder(Context context) {
        File folder = new File(getCacheFileLocation(context).get(0));
        if (!folder.isDirectory()) {
            folder.mkdirs();
        }
        folder.setReadable(true, false);
        folder.setExecutable(true, false);
        return folder;
    }
}
