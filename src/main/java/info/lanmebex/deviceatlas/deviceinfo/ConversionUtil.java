package info.lanmebex.deviceatlas.deviceinfo;

/**
 * Converts between units.
 */
class ConversionUtil {

    private static final long BYTES_PER_MEGABYTE = 1024 * 1024;

    /**
     * @param bytes A number of bytes.
     * @return The whole megabytes in it, e.g. 1572864 bytes give 1.
     */
    static long bytesToMegabytes(long bytes) {
        return bytes / BYTES_PER_MEGABYTE;
    }
}
