package info.lanmebex.deviceatlas.deviceinfo;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Reads the process environment.
 */
class EnvironmentUtils {

    private static final String PATH = "PATH";

    /**
     * @return The directories of the PATH variable, or null when it is unset.
     */
    static Set<String> getSystemPaths() {
        String path = System.getenv(PATH);
        if (path == null) {
            return null;
        }
        return new HashSet<>(Arrays.asList(path.split(File.pathSeparator)));
    }
}
