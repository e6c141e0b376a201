package base.utils.utils.utils;

/**
 * File name and path joining for the download paths.
 */
public class PathUtils {

    /** The name with the extension (which carries its dot) appended. */
    public static String withExtension(String name, String extension) {
        return name + extension;
    }

    /** root + dir + file; dir already starts and ends with the separator. */
    public static String joinPath(StringBuilder root, String dir, String file) {
        return root.append(dir).append(file).toString();
    }
}
