/*
 * Parses and serializes an AVC decoder configuration record held in a ByteBuffer. The constructor
 * reads four header bytes, two bytes of packed bit fields, length-prefixed sequence and picture
 * parameter set lists, and then an optional extension block. write emits the same layout from the
 * public fields, and getSize computes the byte length of that layout. The extension block is gated
 * in all three methods by the same test: hasExts together with profile 100, 110, 122 or 144. The
 * three copies of that test must stay identical, or the size and the written bytes will disagree
 * with what was parsed. Padding bits are kept as read, so a parsed record is written back with the
 * same bits.
 */
package avc;

import bitstream.BitReader;
import bitstream.BitWriter;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import bytes.ByteReader;
import bytes.ByteWriter;

public class AvcDecoderConfigurationRecord {

    /**
     * Each entry is the raw set without its 2-byte length prefix. The count is written in a 5-bit
     * field, so that field can express at most 31 entries.
     */
    public List<byte[]> sequenceParameterSets = new ArrayList<byte[]>();
    /**
     * The count of picture parameter sets is written as one unsigned byte, so that field can
     * express up to 255 entries.
     */
    public List<byte[]> pictureParameterSets = new ArrayList<byte[]>();
    /**
     * The parsing constructor clears this when fewer than four bytes follow the picture parameter
     * sets.
     */
    public boolean hasExts = true;
    /**
     * These defaults apply only to records built with the empty constructor. The parsing
     * constructor overwrites them, and uses -1 when no extension block is read.
     */
    public int chromaFormat = 1;
    public int bitDepthLumaMinus8 = 0;
    public int bitDepthChromaMinus8 = 0;
    public List<byte[]> sequenceParameterSetExts = new ArrayList<byte[]>();
    /**
     * The padding defaults are all ones in their fields: 63 fills 6 bits, 7 fills 3 bits and 31
     * fills 5 bits.
     */
    public int lengthSizeMinusOnePaddingBits = 63;
    public int numberOfSequenceParameterSetsPaddingBits = 7;
    public int chromaFormatPaddingBits = 31;
    public int bitDepthLumaMinus8PaddingBits = 31;
    public int bitDepthChromaMinus8PaddingBits = 31;
    public int configurationVersion;
    public int avcProfileIndication;
    public int profileCompatibility;
    public int avcLevelIndication;
    /**
     * This is a 2-bit field, so it ranges from 0 to 3.
     */
    public int lengthSizeMinusOne;

    public AvcDecoderConfigurationRecord() {
    }

    /**
     * Reads from the buffer's current position and advances it, so the caller must position the
     * buffer at the start of the record. A list longer than the remaining bytes makes data.get
     * throw BufferUnderflowException.
     */
    public AvcDecoderConfigurationRecord(ByteBuffer data) {

        configurationVersion = ByteReader.readUInt8(data);
        avcProfileIndication = ByteReader.readUInt8(data);
        profileCompatibility = ByteReader.readUInt8(data);
        avcLevelIndication = ByteReader.readUInt8(data);

        // The four bit fields fill exactly two bytes (6+2 and 3+5), so the byte reads that follow
        // start on a byte boundary.
        BitReader bitReader = new BitReader(data);
        lengthSizeMinusOnePaddingBits = bitReader.readBits(6);
        lengthSizeMinusOne = bitReader.readBits(2);
        numberOfSequenceParameterSetsPaddingBits = bitReader.readBits(3);
        int numberOfSequenceParameterSets = bitReader.readBits(5);

        for (int x = 0; x < numberOfSequenceParameterSets; x++) {
            byte[] sps = new byte[ByteReader.readUInt16(data)];
            data.get(sps);
            sequenceParameterSets.add(sps);
        }

        long numberOfPictureParameterSets = (long) ByteReader.readUInt8(data);
        for (int x = 0; x < numberOfPictureParameterSets; x++) {
            byte[] sps = new byte[ByteReader.readUInt16(data)];
            data.get(sps);
            pictureParameterSets.add(sps);
        }

        // The extension needs three packed bytes plus one count byte. For example, a profile 100
        // record that ends right after its picture parameter sets has 0 bytes remaining, so
        // hasExts becomes false and the three extension fields become -1.
        if (data.remaining() < 4) {
            hasExts = false;
        }

        // High profiles carry the chroma format and bit depth extension
        if (hasExts && (avcProfileIndication == 100 || avcProfileIndication == 110 || avcProfileIndication == 122 || avcProfileIndication == 144)) {
            // A fresh reader is used for the three packed bytes, which split as 6+2, 5+3 and 5+3
            // bits.
            bitReader = new BitReader(data);
            chromaFormatPaddingBits = bitReader.readBits(6);
            chromaFormat = bitReader.readBits(2);
            bitDepthLumaMinus8PaddingBits = bitReader.readBits(5);
            bitDepthLumaMinus8 = bitReader.readBits(3);
            bitDepthChromaMinus8PaddingBits = bitReader.readBits(5);
            bitDepthChromaMinus8 = bitReader.readBits(3);
            long numberOfSPS = (long) ByteReader.readUInt8(data);
            for (int x = 0; x < numberOfSPS; x++) {
                byte[] sps = new byte[ByteReader.readUInt16(data)];
                data.get(sps);
                sequenceParameterSetExts.add(sps);
            }
        } else {
            // -1 marks the extension fields as absent. write and getSize skip them under the same
            // condition.
            chromaFormat = -1;
            bitDepthLumaMinus8 = -1;
            bitDepthChromaMinus8 = -1;

        }
    }

    /**
     * Writes fields in the order the constructor reads them. The counts come from the list sizes
     * rather than from stored fields. The buffer needs getSize() bytes remaining, or put throws
     * BufferOverflowException.
     */
    public void write(ByteBuffer out) {
        ByteWriter.writeUInt8(out, configurationVersion);
        ByteWriter.writeUInt8(out, avcProfileIndication);
        ByteWriter.writeUInt8(out, profileCompatibility);
        ByteWriter.writeUInt8(out, avcLevelIndication);

        BitWriter bitWriter = new BitWriter(out);
        bitWriter.writeBits(lengthSizeMinusOnePaddingBits, 6);
        bitWriter.writeBits(lengthSizeMinusOne, 2);
        bitWriter.writeBits(numberOfSequenceParameterSetsPaddingBits, 3);
        bitWriter.writeBits(sequenceParameterSets.size(), 5);

        for (byte[] sps : sequenceParameterSets) {
            ByteWriter.writeUInt16(out, sps.length);
            out.put(sps);
        }

        ByteWriter.writeUInt8(out, pictureParameterSets.size());
        for (byte[] pps : pictureParameterSets) {
            ByteWriter.writeUInt16(out, pps.length);
            out.put(pps);
        }

        if (hasExts && (avcProfileIndication == 100 || avcProfileIndication == 110 || avcProfileIndication == 122 || avcProfileIndication == 144)) {
            bitWriter = new BitWriter(out);
            bitWriter.writeBits(chromaFormatPaddingBits, 6);
            bitWriter.writeBits(chromaFormat, 2);
            bitWriter.writeBits(bitDepthLumaMinus8PaddingBits, 5);
            bitWriter.writeBits(bitDepthLumaMinus8, 3);
            bitWriter.writeBits(bitDepthChromaMinus8PaddingBits, 5);
            bitWriter.writeBits(bitDepthChromaMinus8, 3);

            ByteWriter.writeUInt8(out, sequenceParameterSetExts.size());
            for (byte[] spsExt : sequenceParameterSetExts) {
                ByteWriter.writeUInt16(out, spsExt.length);
                out.put(spsExt);
            }
        }
    }

    public long getSize() {
        // The 6 is four header bytes plus the two packed bytes. For example, one 20-byte sequence
        // set, one 4-byte picture set and profile 66 give 6 + 22 + 1 + 6 = 35.
        long size = 6;
        for (byte[] sps : sequenceParameterSets) {
            size += 2 + sps.length;
        }
        // This is the picture parameter set count byte.
        size += 1;
        for (byte[] pps : pictureParameterSets) {
            size += 2 + pps.length;
        }

        if (hasExts && (avcProfileIndication == 100 || avcProfileIndication == 110 || avcProfileIndication == 122 || avcProfileIndication == 144)) {
            // three bytes of packed extension fields plus the extension count
            size += 4;
            for (byte[] spsExt : sequenceParameterSetExts) {
                size += 2 + spsExt.length;
            }
        }
        return size;
    }

    @Override
    public String toString() {
        return "AvcDecoderConfigurationRecord{" +
                "configurationVersion=" + configurationVersion +
                ", avcProfileIndication=" + avcProfileIndication +
                ", profileCompatibility=" + profileCompatibility +
                ", avcLevelIndication=" + avcLevelIndication +
                ", lengthSizeMinusOne=" + lengthSizeMinusOne +
                ", hasExts=" + hasExts +
                ", chromaFormat=" + chromaFormat +
                ", bitDepthLumaMinus8=" + bitDepthLumaMinus8 +
                ", bitDepthChromaMinus8=" + bitDepthChromaMinus8 +
                ", lengthSizeMinusOnePaddingBits=" + lengthSizeMinusOnePaddingBits +
                ", numberOfSequenceParameterSetsPaddingBits=" + numberOfSequenceParameterSetsPaddingBits +
                ", chromaFormatPaddingBits=" + chromaFormatPaddingBits +
                ", bitDepthLumaMinus8PaddingBits=" + bitDepthLumaMinus8PaddingBits +
                ", bitDepthChromaMinus8PaddingBits=" + bitDepthChromaMinus8PaddingBits +
                '}';
    }
}
