/*
 * Checks that the still begins with SOI and builds an XMP packet listing the JPEG as primary and
 * the video with its byte length. It wraps that packet with the namespace in an APP1 segment and
 * writes SOI, the segment, the rest of the JPEG, then the MP4. The video is written last and
 * unchanged, so it fills exactly the final mp4.length bytes that its Item:Length reports.
 */
package com.norrito.camera.storage;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Builds a motion photo (Motion Photo format 1.0): the still with an XMP APP1 segment after its
 * SOI marker that describes the container, and the video appended unaltered.
 */
public final class MotionPhotoAssembler {

    private static final String XMP_NAMESPACE = "http://ns.adobe.com/xap/1.0/";

    private MotionPhotoAssembler() {
    }

    public static byte[] assemble(byte[] jpeg, byte[] mp4) {
        // The bytes are masked with 0xFF because Java bytes are signed, and an unmasked 0xFF byte
        // compares as -1.
        if (jpeg.length < 2 || (jpeg[0] & 0xFF) != 0xFF || (jpeg[1] & 0xFF) != 0xD8) {
            throw new IllegalArgumentException("The still is not a JPEG: it lacks the SOI marker");
        }
        byte[] namespace = XMP_NAMESPACE.getBytes(StandardCharsets.US_ASCII);
        // Only the video length varies, so the segment length is 31 plus the packet size: 2 for
        // the field, 28 namespace bytes, 1 NUL.
        byte[] xmp = xmp(mp4.length).getBytes(StandardCharsets.UTF_8);
        // The length field counts its own two bytes, the namespace, its NUL and the packet.
        int segmentLength = 2 + namespace.length + 1 + xmp.length;

        // The capacity is exact: the JPEG, the segment, the two APP1 marker bytes and the video.
        ByteArrayOutputStream out = new ByteArrayOutputStream(jpeg.length + segmentLength + 2 + mp4.length);
        out.write(jpeg, 0, 2);
        out.write(0xFF);
        out.write(0xE1);
        // The length is written big-endian; write keeps only the low 8 bits, so a length of 300
        // becomes 0x01 then 0x2C, and anything above 65535 loses its high bits.
        out.write(segmentLength >> 8);
        out.write(segmentLength);
        out.write(namespace, 0, namespace.length);
        out.write(0);
        out.write(xmp, 0, xmp.length);
        // Everything after SOI is copied unchanged, including any existing APP segments.
        out.write(jpeg, 2, jpeg.length - 2);
        out.write(mp4, 0, mp4.length);
        return out.toByteArray();
    }

    private static String xmp(int videoLength) {
        return "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\">"
                + "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">"
                + "<rdf:Description rdf:about=\"\""
                + " xmlns:GCamera=\"http://ns.google.com/photos/1.0/camera/\""
                + " xmlns:Container=\"http://ns.google.com/photos/1.0/container/\""
                + " xmlns:Item=\"http://ns.google.com/photos/1.0/container/item/\""
                + " GCamera:MotionPhoto=\"1\""
                + " GCamera:MotionPhotoVersion=\"1\""
                + " GCamera:MotionPhotoPresentationTimestampUs=\"-1\">"
                + "<Container:Directory><rdf:Seq>"
                + "<rdf:li rdf:parseType=\"Resource\"><Container:Item Item:Mime=\"image/jpeg\""
                + " Item:Semantic=\"Primary\" Item:Length=\"0\" Item:Padding=\"0\"/></rdf:li>"
                + "<rdf:li rdf:parseType=\"Resource\"><Container:Item Item:Mime=\"video/mp4\""
                + " Item:Semantic=\"MotionPhoto\" Item:Length=\"" + videoLength + "\"/></rdf:li>"
                + "</rdf:Seq></Container:Directory>"
                + "</rdf:Description></rdf:RDF></x:xmpmeta>";
    }
}
