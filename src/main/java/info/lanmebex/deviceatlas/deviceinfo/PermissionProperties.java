package info.lanmebex.deviceatlas.deviceinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import org.json.JSONException;
import org.json.JSONObject;

class PermissionProperties {

  private static final String TAG = PermissionProperties.class.getName();

  /**
   * Maps each permission the app declares to whether it is currently granted. Runtime grants exist
   * only from API 23, so older devices get an empty object, as does an app that declares none. A
   * failed package lookup is logged and also gives an empty object.
   */
  public static JSONObject getProperties(Context context) throws JSONException {
    JSONObject permissions = new JSONObject();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      try {
        String packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageInfo(packageName,
                                                 PackageManager.GET_PERMISSIONS);
        String[] permissionNames = packageInfo.requestedPermissions != null
                ? packageInfo.requestedPermissions : new String[0];

        for (String permissionName : permissionNames){
          boolean isGranted = ContextCompat.checkSelfPermission(context, permissionName)
                  == PackageManager.PERMISSION_GRANTED;
          permissions.put(permissionName, isGranted);
        }
      } catch (PackageManager.NameNotFoundException e) {
        Log.d(TAG, e.toString());
      }
    }

    return permissions;
  }
}
