/*
 * Derives a device identifier by picking one hardware value as a seed and hashing it into a
 * name-based UUID, behind a prefix that records the OS and where the seed came from. The
 * constructor does all the work: it tries the sources in turn and stops at the first non-null,
 * non-empty one. getUuid only returns the stored result. The same seed and OS give the same
 * identifier on every run, while a run that finds no seed gets a random one.
 */
package com.company;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.UUID;

/**
 * Builds an identifier for the current device from its hardware properties.
 */
public class DeviceUUIDCreator {
    /**
     * Holds the finished identifier, such as WIN_OSI_ followed by the 36 UUID characters; it stays
     * null if the UTF-8 encoding lookup throws.
     */
    private String uuid;
    private final String WINDOWS_PREFIX = "WIN_";
    private final String LINUX_PREFIX = "LNX_";
    private final String MAC_PREFIX = "MAC_";
    private final String UNKNOWN_OS_PREFIX = "UKN_";
    private final String OSUUID_PREFIX = "OSI_";
    private final String CPU_SERIAL_PREFIX = "CPU_";
    private final String MOTHERBOARD_SERIAL_PREFIX = "MBS_";
    private final String MAC_ADDRESS_PREFIX = "MCA_";
    private final String RANDOM_UUID_PREFIX = "RNM_";

    /**
     * os is matched by substring, so any name containing Windows, Linux or Mac is accepted; a null
     * os throws NullPointerException at the first contains call.
     */
    public DeviceUUIDCreator(String os) {
        String seed = null;
        String idPrefix = null;
        String osPrefix = "";
        // The OS prefix is chosen first so that every later branch can build on it.
        if (os.contains("Windows"))
            osPrefix = (WINDOWS_PREFIX);
        else if (os.contains("Linux"))
            osPrefix = (LINUX_PREFIX);
        else if (os.contains("Mac"))
            osPrefix = (MAC_PREFIX);
        else
            osPrefix = (UNKNOWN_OS_PREFIX); // Think as unknown OS

        if (os.contains("Windows")) {
            // On Windows the product UUID is tried first and the CPU serial second, and each is
            // accepted only when it is non-null and non-empty.
            Map<String, String> computerProperty = SystemInfoAssisstant.getWinComputerSystemProductInfo();
            seed = computerProperty.get("UUID");
            if (seed != null && !seed.isEmpty()) {
                idPrefix = (osPrefix + OSUUID_PREFIX);
            } else {
                seed = SystemInfoAssisstant.getWindowsCPU_SerialNumber();
                if (seed != null && !seed.isEmpty()) {
                    idPrefix = (osPrefix + CPU_SERIAL_PREFIX);
                }
            }
        } else if (os.contains("Linux") || os.contains("Mac")) {

        }
        // Reached when no Windows source gave a value, or when the OS is not Windows; every
        // non-Windows system, macOS included, uses the Linux motherboard lookup.
        if (seed == null || seed.isEmpty()) {
            // Second attempt of ID producer
            if (os.contains("Windows")) {
                seed = SystemInfoAssisstant.getWindowsMotherBoardSerialNumber();
            } else {
                seed = SystemInfoAssisstant.getLinuxMotherBoardSerialNumber();
            }
            if (seed != null && !seed.isEmpty()) {
                idPrefix = (osPrefix + MOTHERBOARD_SERIAL_PREFIX);
            } else {
                // The network MAC address is the last hardware source. Its prefix is MCA_ alone,
                // with no OS part, while a total miss leaves just the OS prefix.
                seed = SystemInfoAssisstant.GetNetworkAddress.GetAddress("mac");
                if (seed != null && !seed.isEmpty())
                    idPrefix = MAC_ADDRESS_PREFIX;
                else
                    idPrefix = osPrefix;
            }
        }
        try {
            if (seed != null && !seed.isEmpty()) {
                // nameUUIDFromBytes builds an MD5-based version 3 UUID, so equal seeds give equal
                // IDs; for example, a Linux board serial yields LNX_MBS_ followed by its UUID.
                uuid = idPrefix + UUID.nameUUIDFromBytes(seed.getBytes("utf8"));
            } else {
                // Here idPrefix is just the OS prefix, such as WIN_.
                uuid = idPrefix + UUID.randomUUID();
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public String getUuid() {
        return uuid;
    }
}
