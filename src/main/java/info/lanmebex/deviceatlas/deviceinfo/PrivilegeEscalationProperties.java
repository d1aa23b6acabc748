package info.lanmebex.deviceatlas.deviceinfo;

import android.os.Build;
import android.util.Log;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class PrivilegeEscalationProperties {
    private static final String TAG = PrivilegeEscalationProperties.class.getName();
    private static final String WHICH_SU_CMD = "which su";
    private static final String SUPERUSER_APP = "/system/app/Superuser.apk";
    private static final String ANDROID_TEST_KEYS = "test-keys";

    /**
     * isRooted is true when any of the su, Superuser app or test-keys checks is. SELinux status
     * and busybox presence are reported but do not feed into it.
     */
    protected static JSONObject getProperties() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        boolean isSudo = isSudo();
        boolean isSuperuser = isSuperuserAppPresent();
        boolean isTestKeys = isTestKeysPresent();
        boolean isEnhancedCapabilities = isSudo || isSuperuser || isTestKeys;

        jsonObject.put("isSudo", isSudo);
        jsonObject.put("isSuperuserApp", isSuperuser);
        jsonObject.put("isTestKeys", isTestKeys);
        jsonObject.put("isRooted", isEnhancedCapabilities);

        jsonObject.put("selinuxStatus", getSelinuxStatus());
        jsonObject.put("isBusyboxPresent", isBusyboxPresent());

        return jsonObject;
    }


    /**
     * Method known for superuser application test.
     *
     * @return information about superuser access
     */
    private static boolean isSudo() {
        List<String> commandOutput = CommandUtil.getCommandOutput(WHICH_SU_CMD);
        // Either an output line from the shell lookup or an su binary in one of the system paths
        // counts as present.
        return !commandOutput.isEmpty() || RootUtils.isSuPresent();
    }

    /**
     * Method known for superuser application simple existence test.
     *
     * @return information about enhanced capabilities
     */
    private static boolean isSuperuserAppPresent() {
        // Any exception from the file check is logged and treated as the file being absent.
        try {
            return new File(SUPERUSER_APP).exists();
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }

        return false;
    }


    /**
     * Method responsible for checking test keys.
     *
     * @return information about usage of test keys in system
     */
    private static boolean isTestKeysPresent() {
        String buildTags = Build.TAGS;
        // Build.TAGS may be null, which counts as no test keys.
        return buildTags != null && buildTags.contains(ANDROID_TEST_KEYS);
    }

    /**
     * Method responsible for obtaining status of SeLinux.
     *
     * @return seLinux status
     */
    private static String getSelinuxStatus() {
        // Stays null when the command prints nothing. Only the first output line is used
        // otherwise.
        String seLinuxStatus = null;

        List<String> commandOutput = CommandUtil.getCommandOutput("getenforce");
        if (!commandOutput.isEmpty()) {
            seLinuxStatus = commandOutput.get(0);
        }

        return seLinuxStatus;
    }

    /**
     * Method responsible for checking busybox existence on device.
     *
     * @return information about busybox presence
     */
    private static boolean isBusyboxPresent() {
        return RootUtils.isBusyboxPresent();
    }
}
