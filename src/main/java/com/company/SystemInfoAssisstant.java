/*
 * Collects machine identifiers and OS details by running wmic and parsing its key=value list
 * output on Windows, and by reading /etc/os-release and /sys files on Linux. AWT supplies the
 * screen size and NetworkInterface supplies a MAC address. Every wmic getter goes through run,
 * which starts the process, reads all of its output and returns the trimmed lines. wmicValue then
 * picks out one key, while the csproduct getter keeps every key. Read and process failures are
 * caught here, so callers get null or empty results instead of exceptions.
 */
package com.company;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads device and OS details: wmic on Windows, /sys and /etc/os-release on Linux. A value that
 * cannot be read is null or empty.
 */
public class SystemInfoAssisstant {

    /**
     * The "csproduct" details (UUID, Vendor, Version, ...); empty when wmic gives nothing.
     */
    public static Map<String, String> getWinComputerSystemProductInfo() {
        // Each line splits at its first '=', so any later '=' stays in the value: "UUID=ab=cd"
        // gives key "UUID" and value "ab=cd".
        Map<String, String> info = new HashMap<>();
        for (String line : run("wmic", "csproduct", "get", "/format:list")) {
            int eq = line.indexOf('=');
            // Blank lines give -1 and lines starting with '=' give 0, so both are skipped; an
            // empty key is never stored.
            if (eq > 0)
                info.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
        }
        return info;
    }

    /**
     * Gives null when wmic is absent or its output has no Caption line.
     */
    public static String getWinVersion() {
        return wmicValue("os", "Caption");
    }

    public static String getLinuxVersion() {
        try {
            // The first PRETTY_NAME line wins, with its quotes removed: PRETTY_NAME="My OS 1.0"
            // becomes My OS 1.0.
            for (String line : Files.readAllLines(Path.of("/etc/os-release"))) {
                if (line.startsWith("PRETTY_NAME="))
                    return line.substring("PRETTY_NAME=".length()).replace("\"", "");
            }
        } catch (IOException ignored) {
        }
        // Reached when the file is unreadable or has no PRETTY_NAME line; it joins the JVM's
        // os.name and os.version with one space.
        return System.getProperty("os.name") + " " + System.getProperty("os.version");
    }

    /**
     * The headless check comes first because Toolkit.getScreenSize throws HeadlessException
     * without a display; otherwise a 1920 by 1080 screen gives "1920x1080".
     */
    public static String getPrimaryResolution() {
        if (GraphicsEnvironment.isHeadless())
            return null;
        java.awt.Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
        return size.width + "x" + size.height;
    }

    public static String getWindowsCPU_SerialNumber() {
        return wmicValue("cpu", "ProcessorId");
    }

    public static String getWindowsMotherBoardSerialNumber() {
        return wmicValue("baseboard", "SerialNumber");
    }

    public static String getLinuxMotherBoardSerialNumber() {
        // The board serial is tried first and the product UUID is the fallback; an empty or
        // unreadable file moves on to the next one, and null means neither file gave a value.
        for (String file : new String[]{"/sys/class/dmi/id/board_serial", "/sys/class/dmi/id/product_uuid"}) {
            try {
                String value = Files.readString(Path.of(file)).trim();
                if (!value.isEmpty())
                    return value;
            } catch (IOException ignored) {
                // Reading these files needs root on most systems.
            }
        }
        return null;
    }

    /**
     * The prefix includes the '=', so key "Caption" matches "Caption=X" and returns "X" but does
     * not match "CaptionOther=Y".
     */
    private static String wmicValue(String alias, String key) {
        for (String line : run("wmic", alias, "get", key, "/format:list")) {
            if (line.startsWith(key + "="))
                return line.substring(key.length() + 1).trim();
        }
        return null;
    }

    /**
     * Stderr is merged into stdout so that one reader drains both. All output is read before
     * waitFor, so the child cannot block on a full pipe.
     */
    private static List<String> run(String... command) {
        List<String> lines = new ArrayList<>();
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null)
                    lines.add(line.trim());
            }
            process.waitFor();
        } catch (IOException e) {
            // The command does not exist on this system.
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller and returns whatever lines were read
            // before the interrupt.
            Thread.currentThread().interrupt();
        }
        return lines;
    }

    public static class GetNetworkAddress {
        /**
         * For kind "mac" it gives the hardware address of the first network interface that has
         * one.
         */
        public static String GetAddress(String kind) {
            if (!"mac".equals(kind))
                return null;
            try {
                // Interfaces are taken in enumeration order; loopback interfaces and those without
                // a hardware address are skipped.
                for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    byte[] mac = network.getHardwareAddress();
                    if (network.isLoopback() || mac == null || mac.length == 0)
                        continue;
                    StringBuilder address = new StringBuilder();
                    for (int i = 0; i < mac.length; i++)
                        address.append(String.format("%02X%s", mac[i], i < mac.length - 1 ? "-" : ""));
                    return address.toString();
                }
            } catch (IOException ignored) {
            }
            return null;
        }
    }
}
