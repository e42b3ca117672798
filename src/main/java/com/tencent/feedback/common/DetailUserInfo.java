/*
 * Gathers device identifiers, hardware, display and locale details into string fields when
 * constructed, calling DeviceInfo once per field with the given Context. Every field holds a
 * String that can be read or replaced later through getters and setters synchronized on the
 * instance, so threads sharing one object lock on it for each access. A few fields are never
 * filled from the device and keep fixed defaults until a setter changes them. toString renders
 * most fields as newline-separated label:value pairs, and the constructor logs that text with how
 * long collection took.
 */
package com.tencent.feedback.common;

import android.content.Context;
import android.util.DisplayMetrics;

public class DetailUserInfo
{
  /**
   * Holds the literal placeholder "qimei" until setQimei replaces it; the constructor never
   * touches it.
   */
  private String qimei = "qimei";
  private String imei = "";
  private String mac = "";
  private String imsi = "";
  private String androidId = "";
  private String mobileNo = "";
  private String model = "";
  /**
   * Fixed default that no device query changes; only setPhonePlatform can replace it.
   */
  private String phonePlatform = "android";
  private String osVersion = "";
  private String resolution = "";
  private String cpu = "";
  private String gpu = "";
  private String romSize = "";
  private String ramSize = "";
  private String country = "";
  private String language = "";
  private String sensor = "";
  /**
   * Keeps the placeholder "channel" unless setChannel is called.
   */
  private String channel = "channel";
  private String brand = "";
  
  /**
   * A null context is logged as an error but does not stop construction; each DeviceInfo call
   * still receives it.
   */
  public DetailUserInfo(Context context)
  {
    if (context == null) {
      ELog.error("InfoForGame context == null? pls check!");
    }
    ELog.debug("start to create DetailUserInfo");
    long time = System.currentTimeMillis();
    // Appending to the initial empty string turns a null result into the text "null", so the
    // fields built this way never hold a null reference straight after construction.
    this.imei += DeviceInfo.getImei(context);
    ELog.debug("imei:" + this.imei);
    this.mac += DeviceInfo.getMacAddress(context);
    this.imsi += DeviceInfo.getImsi(context);
    this.androidId += DeviceInfo.getAndroidId(context);
    this.mobileNo += DeviceInfo.getMobileNo(context);
    this.model += DeviceInfo.getDeviceName();
    // Concatenating with an empty string converts whatever type getVersion returns into text; for
    // example, a return of 28 becomes "28".
    this.osVersion = ("" + DeviceInfo.getVersion());
    DisplayMetrics displayMetrics = DeviceInfo.getDisplayMetrics(context);
    // With 1080 by 1920 pixels this gives "1080*1920"; missing metrics give the literal "null"
    // rather than a null field.
    this.resolution = displayMetrics == null ? "null" : (displayMetrics.widthPixels + "*" + displayMetrics.heightPixels);
    this.cpu += DeviceInfo.getCpuProductorName();
    // The GPU is not queried, so this field stays empty unless setGpu is called.
    this.gpu = "";
    // The suffix "m" is appended to the raw number, so a return of 512 becomes "512m".
    this.romSize = (DeviceInfo.getRomSize() + "m");
    this.ramSize = (DeviceInfo.getRamSize() + "m");
    this.country += DeviceInfo.getCountry();
    this.language += DeviceInfo.getLanguage();
    this.sensor += DeviceInfo.getSensor(context);
    this.brand += DeviceInfo.getBrand();
    // Elapsed wall-clock milliseconds since the first query, reported in the debug line below.
    time = System.currentTimeMillis() - time;
    ELog.debug("detail create cost %d values:\n %s", new Object[] { Long.valueOf(time), toString() });
  }
  
  /**
   * Getters lock the instance so they see values written by setters on other threads.
   */
  public synchronized String getAndroidId()
  {
    return this.androidId;
  }
  
  public synchronized String getBrand()
  {
    return this.brand;
  }
  
  public synchronized String getChannel()
  {
    return this.channel;
  }
  
  public synchronized String getCountry()
  {
    return this.country;
  }
  
  public synchronized String getCpu()
  {
    return this.cpu;
  }
  
  public synchronized String getGpu()
  {
    return this.gpu;
  }
  
  public synchronized String getImei()
  {
    return this.imei;
  }
  
  public synchronized String getImsi()
  {
    return this.imsi;
  }
  
  public synchronized String getLanguage()
  {
    return this.language;
  }
  
  public synchronized String getMac()
  {
    return this.mac;
  }
  
  public synchronized String getMobileNo()
  {
    return this.mobileNo;
  }
  
  public synchronized String getModel()
  {
    return this.model;
  }
  
  public synchronized String getOsVersion()
  {
    return this.osVersion;
  }
  
  public synchronized String getPhonePlatform()
  {
    return this.phonePlatform;
  }
  
  public synchronized String getQimei()
  {
    return this.qimei;
  }
  
  public synchronized String getRamSize()
  {
    return this.ramSize;
  }
  
  public synchronized String getResolution()
  {
    return this.resolution;
  }
  
  public synchronized String getRomSize()
  {
    return this.romSize;
  }
  
  public synchronized String getSensor()
  {
    return this.sensor;
  }
  
  /**
   * Setters store the argument as given, including null, which toString would then print as
   * "null".
   */
  public synchronized void setAndroidId(String androidId)
  {
    this.androidId = androidId;
  }
  
  public synchronized void setBrand(String brand)
  {
    this.brand = brand;
  }
  
  public synchronized void setChannel(String channel)
  {
    this.channel = channel;
  }
  
  public synchronized void setCountry(String country)
  {
    this.country = country;
  }
  
  public synchronized void setCpu(String cpu)
  {
    this.cpu = cpu;
  }
  
  public synchronized void setGpu(String gpu)
  {
    this.gpu = gpu;
  }
  
  public synchronized void setImei(String imei)
  {
    this.imei = imei;
  }
  
  public synchronized void setImsi(String imsi)
  {
    this.imsi = imsi;
  }
  
  public synchronized void setLanguage(String language)
  {
    this.language = language;
  }
  
  public synchronized void setMac(String mac)
  {
    this.mac = mac;
  }
  
  public synchronized void setMobileNo(String mobileNo)
  {
    this.mobileNo = mobileNo;
  }
  
  public synchronized void setModel(String model)
  {
    this.model = model;
  }
  
  public synchronized void setOsVersion(String osVersion)
  {
    this.osVersion = osVersion;
  }
  
  public synchronized void setPhonePlatform(String phonePlatform)
  {
    this.phonePlatform = phonePlatform;
  }
  
  public synchronized void setQimei(String qimei)
  {
    this.qimei = qimei;
  }
  
  public synchronized void setRamSize(String ramSize)
  {
    this.ramSize = ramSize;
  }
  
  public synchronized void setResolution(String resolution)
  {
    this.resolution = resolution;
  }
  
  public synchronized void setRomSize(String romSize)
  {
    this.romSize = romSize;
  }
  
  public synchronized void setSensor(String sensor)
  {
    this.sensor = sensor;
  }
  
  /**
   * Not synchronized, so a concurrent setter may change a field while the text is being built.
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    // Each label starts with a newline, so the whole text begins on a fresh line when embedded in
    // the constructor's log message.
    sb.append("\nQimei:");
    sb.append(this.qimei);
    sb.append("\nimei:");
    sb.append(this.imei);
    sb.append("\nmac:");
    sb.append(this.mac);
    sb.append("\nimsi:");
    sb.append(this.imsi);
    sb.append("\nandroidId:");
    sb.append(this.androidId);
    sb.append("\nmobileNo:");
    sb.append(this.mobileNo);
    sb.append("\nmodel:");
    sb.append(this.model);
    sb.append("\nresolution:");
    sb.append(this.resolution);
    sb.append("\ncpu:");
    sb.append(this.cpu);
    sb.append("\ngpu:");
    sb.append(this.gpu);
    sb.append("\nromSize:");
    sb.append(this.romSize);
    sb.append("\nramSize:");
    sb.append(this.ramSize);
    sb.append("\ncountry:");
    sb.append(this.country);
    sb.append("\nlanguage:");
    sb.append(this.language);
    sb.append("\nsensor:");
    sb.append(this.sensor);
    sb.append("\nbrand:");
    sb.append(this.brand);
    return sb.toString();
  }
}
