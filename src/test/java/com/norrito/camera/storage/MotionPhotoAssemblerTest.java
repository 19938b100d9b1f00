/*
 * Assembles an 8-byte JPEG made of SOI, a DQT marker, two bytes and EOI, and a 15-byte MP4 that
 * starts with an ftyp box header. It then parses the output back, checking the markers, the length
 * field, the namespace prefix, the video's Length attribute, and where the rest of the still and
 * the video sit. It also checks that a non-JPEG is refused.
 */
package com.norrito.camera.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class MotionPhotoAssemblerTest {

    private static final byte[] STILL = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xDB, 1, 2,
            (byte) 0xFF, (byte) 0xD9};
    private static final byte[] VIDEO = {0, 0, 0, 12, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 7, 8, 9};

    @Test
    public void insertsXmpSegmentAfterSoiAndAppendsVideo() {
        byte[] out = MotionPhotoAssembler.assemble(STILL, VIDEO);
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1},
                Arrays.copyOf(out, 4));
        // The length is big-endian and counts its own two bytes, so the segment ends at 4 plus
        // length, after SOI and the APP1 marker.
        int length = ((out[4] & 0xFF) << 8) | (out[5] & 0xFF);
        int segmentEnd = 4 + length;
        // Expected total: the segment end, the 6 still bytes after SOI, and the 15 video bytes.
        assertEquals(segmentEnd + STILL.length - 2 + VIDEO.length, out.length);

        // The payload starts after the length field, at offset 6, and is length minus 2 bytes.
        String payload = new String(out, 6, length - 2, StandardCharsets.UTF_8);
        // A NUL separates the namespace from the XMP packet.
        assertTrue(payload.startsWith("http://ns.adobe.com/xap/1.0/\0<"));
        Matcher video = Pattern.compile("Item:Mime=\"video/mp4\"[^>]*Item:Length=\"(\\d+)\"").matcher(payload);
        assertTrue(video.find());
        assertEquals(VIDEO.length, Integer.parseInt(video.group(1)));

        assertArrayEquals(Arrays.copyOfRange(STILL, 2, STILL.length),
                Arrays.copyOfRange(out, segmentEnd, segmentEnd + STILL.length - 2));
        assertArrayEquals(VIDEO, Arrays.copyOfRange(out, out.length - VIDEO.length, out.length));
    }

    @Test
    public void refusesStillWithoutSoi() {
        // The PNG signature's first byte, 0x89, fails the SOI check.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G'};
        assertThrows(IllegalArgumentException.class, () -> MotionPhotoAssembler.assemble(png, VIDEO));
    }
}
