/*
 * Feeds encoded advertising records to BleController through TransmitterStandIn and checks what
 * reaches the listener: tag, value and unit, status bits, and the "Locked" text when the decoded
 * tag copies disagree. receive starts the controller with a PIN, sends one record, stops it and
 * returns the newest result, so each call adds at most one entry to the shared results list.
 */
package com.landezo.app;

import com.landezo.b24.data.SearchModel;
import com.landezo.standin.TransmitterStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BleControllerTest {
    /** Tag 1a2b, status 0x85, unit 0x5F (bar), 2.5f, then two copies of the tag. */
    private static final byte[] PLAIN = ByteBuffer.allocate(13).put(new byte[]{1, 0x1a, 0x2b, (byte) 0x85, 0x5F})
            .putFloat(2.5f).put(new byte[]{0x1a, 0x2b, 0x1a, 0x2b}).array();

    /**
     * Gathers every result delivered during one test; a size that does not grow shows that a
     * record was ignored.
     */
    private final List<SearchModel> results = new ArrayList<>();
    private LandezoApp app;
    private TransmitterStandIn transmitter;

    @Before
    public void setUp() {
        app = (LandezoApp) RuntimeEnvironment.getApplication();
        TransmitterStandIn.setUp(app);
        transmitter = new TransmitterStandIn("00:11:22:33:44:01", "B24", "1a2b", "123", 0x5F, 2.5f);
    }

    @Test
    public void keyRepeatsTheViewPinAndAnEmptyPinMeansNoKey() {
        SearchModel model = receive("123", encode(PLAIN, "1231231231"));
        assertEquals("1a2b", model.getDataTag());
        assertEquals("2.5", model.getData());
        assertEquals("bar", model.getUnit());
        assertEquals("2.5", receive("", PLAIN.clone()).getData());
    }

    @Test
    public void tagCopiesMustMatchOrTheReadingIsLocked() {
        // "124" differs from "123" only at key byte 8, which covers the second tag copy.
        SearchModel model = receive("124", encode(PLAIN, "1231231231"));
        assertTrue(model.getData().startsWith("Locked (0x-"));
        assertEquals("", model.getUnit());
        // Cutting the record to 11 bytes leaves a single tag copy, at bytes 9 and 10.
        byte[] oneCopy = Arrays.copyOf(encode(PLAIN, "1231231231"), 11);
        assertEquals("2.5", receive("123", oneCopy).getData());
        assertEquals("Locked (0x-54)", receive("999", oneCopy.clone()).getData());
    }

    @Test
    public void statusBitsRunFromTheLowestAndOtherRecordsAreIgnored() {
        // Status 0x85 is binary 10000101, so reading from bit 0 upward gives true, false, true,
        // four times false, then true.
        assertArrayEquals(new boolean[]{true, false, true, false, false, false, false, true},
                receive("", PLAIN.clone()).getStatus());
        byte[] other = PLAIN.clone();
        other[0] = 2;
        receive("", other);
        assertEquals(1, results.size());
    }

    private SearchModel receive(String pin, byte[] manufacturerData) {
        assertEquals(0, BleController.start(app, app, pin, results::add));
        transmitter.send(manufacturerData);
        BleController.stop();
        return results.isEmpty() ? null : results.get(results.size() - 1);
    }

    /**
     * XORs bytes 3 onward with the key and leaves the record type and both tag bytes plain; with
     * the 10-character key "1231231231" and 13 bytes, data[3] takes '1' and data[12] takes key[9],
     * also '1'.
     */
    private static byte[] encode(byte[] plain, String key) {
        byte[] data = plain.clone();
        for (int i = 3; i < data.length; i++) data[i] ^= key.charAt(i - 3);
        return data;
    }
}
