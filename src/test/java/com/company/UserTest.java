package com.company;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

class UserTest {

    /**
     * On Linux the release is the PRETTY_NAME of /etc/os-release, and the device id is made from
     * the motherboard serial or product uuid, else from the MAC address, so it is the same for
     * every User of this machine.
     */
    @Test
    void detailsOfThisMachineAndAStableDeviceId() throws Exception {
        User user = new User("1.0.1");
        assertEquals("1.0.1", user.getVersionName());
        assertEquals(System.getProperty("java.version"), user.getJavaVersion());
        String prettyName = Files.readAllLines(Path.of("/etc/os-release")).stream()
                .filter(line -> line.startsWith("PRETTY_NAME="))
                .map(line -> line.substring("PRETTY_NAME=".length()).replace("\"", ""))
                .findFirst().orElseThrow();
        assertEquals(prettyName, user.getOsRelease());

        String board = SystemInfoAssisstant.getLinuxMotherBoardSerialNumber();
        String seed = board != null ? board : SystemInfoAssisstant.GetNetworkAddress.GetAddress("mac");
        String prefix = board != null ? "LNX_MBS_" : "MCA_";
        assumeTrue(seed != null, "no motherboard serial and no network card: the id is random");
        assertEquals(prefix + UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)), user.getDeviceId());
        assertEquals(user.getDeviceId(), new User("1.0.1").getDeviceId());
    }
}
