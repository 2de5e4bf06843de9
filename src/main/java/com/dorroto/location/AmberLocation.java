package com.dorroto.location;

/**
 * A located place: coordinates, and after a full address update also the city name, the shown
 * address (the city) and the long name ("City, Country").
 */
public class AmberLocation {
  /**
   * Each field keeps its default, 0 or null, until it is set; an update for coordinates only
   * leaves the three names null.
   */
  private double latitude;
  private double longitude;
  private String cityName;
  private String shownAddressName;
  private String longName;

  public double getLatitude() {
    return latitude;
  }

  public void setLatitude(double latitude) {
    this.latitude = latitude;
  }

  public double getLongitude() {
    return longitude;
  }

  public void setLongitude(double longitude) {
    this.longitude = longitude;
  }

  public String getCityName() {
    return cityName;
  }

  public void setCityName(String cityName) {
    this.cityName = cityName;
  }

  public String getShownAddressName() {
    return shownAddressName;
  }

  public void setShownAddressName(String shownAddressName) {
    this.shownAddressName = shownAddressName;
  }

  public String getLongName() {
    return longName;
  }

  public void setLongName(String longName) {
    this.longName = longName;
  }
}
