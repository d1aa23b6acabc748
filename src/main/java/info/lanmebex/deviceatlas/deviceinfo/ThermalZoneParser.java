/*
 * Reads every entry under /sys/class/thermal, without filtering by name, and builds one
 * ThermalZone from each entry's type and temp files. Temperatures are parsed as decimals and
 * scaled down from millidegrees when they reach the threshold.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class ThermalZoneParser {
  /**
   * This value is both the divisor and the threshold: any reading of 1000 or more is taken as
   * millidegrees.
   */
  private static final double MILLIDEGREE_CELSIUS_TO_CELSIUS = 1E3;
  private static final String THERMAL_ZONE_PATH = "/sys/class/thermal";
  private static final String TAG = ThermalZoneParser.class.getName();

  static List<ThermalZone> parseThermalZones() {
    List<ThermalZone> parsedThermalZones = new ArrayList<>();

    File thermalZoneDirectory = new File(THERMAL_ZONE_PATH);
    File[] thermalZoneDirectories = thermalZoneDirectory.listFiles();

    // A missing or unreadable directory gives null from listFiles, which yields an empty list.
    if (thermalZoneDirectories != null) {
      for (File thermalZoneDir : thermalZoneDirectories) {
        parsedThermalZones.add(parseThermalZone(thermalZoneDir));
      }
    }

    return parsedThermalZones;
  }

  private static ThermalZone parseThermalZone(File thermalZoneDirectory) {
    String providedThermalZoneDescription =
        FileUtil.loadAsString(thermalZoneDirectory.getAbsolutePath() + "/type");

    Double parsedTemperature = parseThermalZoneTemperatureCelsius(thermalZoneDirectory);

    return new ThermalZone(providedThermalZoneDescription, parsedTemperature);
  }

  private static Double parseThermalZoneTemperatureCelsius(File thermalZoneDirectory) {
    String providedTemperature =
        FileUtil.loadAsString(thermalZoneDirectory.getAbsolutePath() + "/temp");
    Double parsedTemperature = null;
    try {
      parsedTemperature = Double.valueOf(providedTemperature.trim());
      // For example, "45000" becomes 45.0 while "45" stays 45.0; a reading that is truly 1000
      // degrees or more would also be divided.
      if (isMillidegreeCelsius(parsedTemperature)) {
        parsedTemperature /= MILLIDEGREE_CELSIUS_TO_CELSIUS;
      }
    } catch (NumberFormatException ex) {
      Log.d(TAG, "Could not parse thermal temperature from: " + providedTemperature);
    }
    return parsedTemperature;
  }

  private static boolean isMillidegreeCelsius(Double temperature){
    return temperature != null
        && temperature >= MILLIDEGREE_CELSIUS_TO_CELSIUS;
  }
}
