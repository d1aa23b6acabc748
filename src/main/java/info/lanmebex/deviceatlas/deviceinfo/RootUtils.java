/*
 * Finds where a named binary exists by appending its name to each directory that
 * EnvironmentUtils.getSystemPaths returns and checking whether that file exists. The busybox and
 * su checks only test whether that set is non-empty.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

class RootUtils {

    /*
     * @return a Set of paths where the <binary> exists.
     * */
    static Set<String> getBinaryPaths(String binary) {
        Set<String> paths = new HashSet<>();

        Set<String> systemPaths = EnvironmentUtils.getSystemPaths();
        if (systemPaths != null) {
            for (String systemPath : systemPaths) {
                // Adds the missing separator, so both /system/bin and /system/bin/ yield
                // /system/bin/su.
                if (!systemPath.endsWith("/")) {
                    systemPath += "/";
                }

                String path = systemPath + binary;

                if (binaryExists(path)) {
                    paths.add(path);
                }
            }
        }

        return paths;
    }

    static boolean isBusyboxPresent() {
        return !getBinaryPaths("busybox").isEmpty();
    }

    static boolean isSuPresent() {
        return !getBinaryPaths("su").isEmpty();
    }

    private static boolean binaryExists(String path) {
        return new File(path).exists();
    }
}
