package com.company;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class UserTest {

    @Test
    void deviceDetailsAndAStableDeviceIdOnLinux() {
        User user = new User("1.0.1");
        assertEquals("1.0.1", user.getVersionName());
        assertFalse(user.getOsRelease().isEmpty());
        // The seed is the motherboard serial or product uuid, else the MAC address; either gives
        // the same id on every run. Only a machine with neither gets a random one.
        String id = user.getDeviceId();
        boolean seeded = id.startsWith("LNX_MBS_") || id.startsWith("MCA_");
        assertTrue(seeded || id.startsWith("LNX_"), id);
        assertEquals(seeded, id.equals(new DeviceUUIDCreator("Linux").getUuid()), id);
    }
}
