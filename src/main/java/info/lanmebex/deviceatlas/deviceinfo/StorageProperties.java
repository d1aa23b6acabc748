/*
 * Reports total internal and removable storage in megabytes from API 24 on, and whether external
 * storage is emulated from API 11 on. Each StorageVolume from StorageManager is counted in one of
 * two byte totals, chosen by isRemovable. A volume's capacity comes from StatFs on a mount path
 * that getStorageVolumePath reads from the hidden mPath field by reflection. Capacity failures are
 * reported to the DataCollector instead of being thrown.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class StorageProperties {

    private static final String TAG = StorageProperties.class.getName();

    private static final String MAX_INTERNAL_STORAGE_MB = "maxInternalStorageMB";
    private static final String MAX_EXTERNAL_STORAGE_MB = "maxExternalStorageMB";
    private static final String IS_EXTERNAL_STORAGE_EMULATED = "isExternalStorageEmulated";

    public static JSONObject getProperties(Context context, DataCollector dataCollector)
        throws JSONException {

        JSONObject jsonObject = new JSONObject();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Both totals start at zero, so both keys are written even when there are no volumes
            // of that kind, carrying the converted value of 0 bytes.
            long internalStorage = 0;
            long externalStorage = 0;

            StorageManager storageManager =
                    (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

            List<StorageVolume> storageVolumes = storageManager.getStorageVolumes();

            // Capacities of all volumes of one kind are summed, e.g. two removable cards of 32 and
            // 64 GB add up to 96 GB of external storage before conversion.
            for (StorageVolume storageVolume : storageVolumes) {
                if (storageVolume.isRemovable()) {
                    externalStorage += getStoragePathCapacityBytes(storageVolume, dataCollector);
                } else {
                    internalStorage += getStoragePathCapacityBytes(storageVolume, dataCollector);
                }
            }

            jsonObject.put(MAX_INTERNAL_STORAGE_MB,
                    ConversionUtil.bytesToMegabytes(internalStorage));
            jsonObject.put(MAX_EXTERNAL_STORAGE_MB,
                    ConversionUtil.bytesToMegabytes(externalStorage));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            jsonObject.put(IS_EXTERNAL_STORAGE_EMULATED, Environment.isExternalStorageEmulated());
        }

        return jsonObject;
    }

    private static long getStoragePathCapacityBytes(StorageVolume storageVolume,
            DataCollector dataCollector) {
        String storagePath = getStorageVolumePath(storageVolume);
        long bytes = 0;

        // If StatFs throws IllegalArgumentException because the path cannot be statted, two errors
        // are recorded and this volume adds 0 bytes.
        try {
            StatFs stat = new StatFs(storagePath);
            // Before API 18 the total is block count times block size, e.g. 1000000 blocks of 4096
            // bytes give 4096000000 bytes; the long variables hold a product that would overflow
            // int.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                bytes = stat.getTotalBytes();
            } else {
                long blockSize = stat.getBlockSize();
                long totalBlocks = stat.getBlockCount();
                bytes = totalBlocks * blockSize;
            }
        } catch (IllegalArgumentException ex) {
            dataCollector.addError(
                    "could not get storage capacity for: " + storagePath);
            dataCollector.prepareExceptionAndAddError(ex);
        }

        return bytes;
    }

    private static String getStorageVolumePath(StorageVolume storageVolume) {
        String path = "";

        // The field is only read from API 24 on. When the lookup fails or the field is null, the
        // empty path is returned and handed to StatFs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Field mPathField = StorageVolume.class.getDeclaredField("mPath");
                mPathField.setAccessible(true);
                File mPath = (File) mPathField.get(storageVolume);
                if (mPath != null) {
                    path = mPath.getPath();
                }
            } catch (NoSuchFieldException | IllegalAccessException ex) {
                Log.d(TAG, ex.getMessage());
            }
        }

        return path;
    }

}
