/*
 * Captures a snapshot of the running machine and JVM when constructed: OS name and release, Java
 * version, primary screen resolution, vendor, model, app version and a device ID. Windows product
 * info supplies the vendor and model, so on other systems both stay null. Setters let every field
 * except the two dates be replaced afterwards, and the getters return whatever is currently
 * stored.
 */
package com.company;

import java.util.Date;
import java.util.Map;

public class User {
    /**
     * Starts at 0 until setId assigns a value.
     */
    private long id = 0;
    private Date creationDate;
    private Date updatedAt;
    /**
     * Field initializers run before the constructor body, so this is already set when the
     * constructor checks for Windows.
     */
    private String operationSystem = System.getProperty("os.name");
    private String osRelease;
    private String javaVersion;
    private String display;
    private String manufacturer;
    private String model;
    private String versionName;
    private String deviceId;

    public User(String versionName) {
        Map<String, String> productInfo = null;
        // Product info is only fetched on Windows; elsewhere productInfo stays null and the vendor
        // and model below fall back to null.
        if (operationSystem.contains("Windows")) {
            productInfo = SystemInfoAssisstant.getWinComputerSystemProductInfo();

        }
        javaVersion = System.getProperty("java.version");
        creationDate = new Date(System.currentTimeMillis());
        // Any non-Windows OS, including macOS, takes the Linux version lookup.
        osRelease = operationSystem.contains("Windows") ?
                SystemInfoAssisstant.getWinVersion() : SystemInfoAssisstant.getLinuxVersion();
        display = SystemInfoAssisstant.getPrimaryResolution();
        manufacturer = productInfo != null ? productInfo.get("Vendor") : null;
        model = productInfo != null ? productInfo.get("Version") : null;
        this.versionName = versionName;
        // The same OS string is passed on, so the ID prefix matches the OS recorded here; for
        // example, Windows 10 gives WIN_.
        deviceId = new DeviceUUIDCreator(operationSystem).getUuid();
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOperationSystem(String operationSystem) {
        this.operationSystem = operationSystem;
    }

    public void setOsRelease(String osRelease) {
        this.osRelease = osRelease;
    }

    public void setJavaVersion(String javaVersion) {
        this.javaVersion = javaVersion;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getId() {
        return id;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public String getOperationSystem() {
        return operationSystem;
    }

    public String getOsRelease() {
        return osRelease;
    }

    public String getJavaVersion() {
        return javaVersion;
    }

    public String getDisplay() {
        return display;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
