/*
 * A mutable holder that pairs a thermal zone's type text with its temperature in Celsius. The
 * temperature is a boxed Double so that an unparsable reading can be null.
 */
package info.lanmebex.deviceatlas.deviceinfo;

class ThermalZone {

  private String type;
  private Double temperatureCelsius;

  public ThermalZone(String type, Double temperatureCelsius) {
    this.type = type;
    this.temperatureCelsius = temperatureCelsius;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public Double getTemperatureCelsius() {
    return temperatureCelsius;
  }

  public void setTemperatureCelsius(Double temperatureCelsius) {
    this.temperatureCelsius = temperatureCelsius;
  }
}
