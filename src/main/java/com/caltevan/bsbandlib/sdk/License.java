/*
 * Describes an SDK licence: a type fixed at construction, plus a version, platform, description
 * and lists of allowed package names and manufacturer IDs, all settable. The two factories each
 * create a licence of one type with every other field at its default.
 */
package com.caltevan.bsbandlib.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK 授权：支持的平台、应用包名和设备厂商 ID
 */
public class License {

    public enum LicenseType {
        LICENSE_TYPE_FORCE_BHSDK,
        LICENSE_TYPE_FORCE_TONGLIAN
    }

    private LicenseType type;
    private int version;
    private String platform;
    private String description;
    /**
     * Both lists start empty rather than null until a setter replaces them. Getters and setters
     * pass the same list objects, so callers share them.
     */
    private List<String> packageNames = new ArrayList<>();
    private List<Integer> manufacturerIds = new ArrayList<>();

    /**
     * The public constructor leaves the type null; only the factories set it.
     */
    public License() {
    }

    private License(LicenseType type) {
        this.type = type;
    }

    /**
     * 内置授权。其内容不在本源码中，因此不含任何可通过校验的版本、包名和设备
     */
    public static License bhSdkLicense() {
        return new License(LicenseType.LICENSE_TYPE_FORCE_BHSDK);
    }

    public static License tongLianLicense() {
        return new License(LicenseType.LICENSE_TYPE_FORCE_TONGLIAN);
    }

    public LicenseType getType() {
        return type;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getPackageNames() {
        return packageNames;
    }

    public void setPackageNames(List<String> packageNames) {
        this.packageNames = packageNames;
    }

    public List<Integer> getManufacturerIds() {
        return manufacturerIds;
    }

    public void setManufacturerIds(List<Integer> manufacturerIds) {
        this.manufacturerIds = manufacturerIds;
    }
}
