package summa.utils;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the regular files whose name ends with "." + extension.
 */
public class MyFileFilter implements FileFilter {

    protected String extension;

    public MyFileFilter(String extension) {
        this.extension = extension;
    }

    public boolean accept(File pathname) {
        return pathname.isFile() && pathname.getName().endsWith("." + extension);
    }
}
