/*
 * Parses a RIFF/WAVE file's chunk list once, in the constructor, and keeps the fmt, fact and data
 * chunks in a map keyed by chunk id. The data chunk keeps only its size and file offset. Later
 * calls read that map. validateWavHeader checks the fmt fields, and constructWavHeader rebuilds a
 * header with fixed fmt and fact sizes whose lengths follow the parsed data size. Most accessors
 * dereference the data chunk, so it must have been found.
 */
package com.welvotor.phoenix.common.audio;

import com.welvotor.phoenix.util.BinaryDataHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WelvoTorWavHeader {

	private static Log logger = LogFactory.getLog(WelvoTorWavHeader.class);

    /**
     * Format codes read from the fmt chunk; validateFmtChunk accepts only compresion_ITUu.
     */
    protected static final int compresion_Unknown = 0;
    protected static final int compresion_PCM = 1;
    protected static final int compresion_Microsoft_ADPCM = 2;
    protected static final int compresion_ITUa = 6;
    protected static final int compresion_ITUu = 7;
    protected static final int compresion_IMA_ADPCM = 0x11;
    protected static final int compresion_723 = 0x16;
    protected static final int compresion_GSM = 0x31;
    protected static final int compresion_721 = 0x40;
    protected static final int compresion_MPEG = 0x50;
    protected static final int compresion_Experimental = 0xFFFF;
    protected static final int supported_Sampling_Rate = 8000;

    /**
     * Every chunk starts with a 4-byte id followed by a 4-byte little-endian-read size.
     */
    protected static final int CHUNK_ID_SIZE = 4;
    protected static final int CHUNK_SIZE_SIZE = 4;

    protected static final String RIFF_CHUNK_ID = "RIFF";
    protected static final int RIFF_CHUNK_SIZE = 4;
    protected static final String RIFF_CHUNK_DATA = "WAVE";

    protected static final String FMT_CHUNK_ID = "fmt ";
    /**
     * Rebuilt headers always declare an 18-byte fmt chunk, whatever size the file used.
     */
    protected static final int FMT_CHUNK_SIZE = 18;

    protected static final String FACT_CHUNK_ID = "fact";
    protected static final int FACT_CHUNK_SIZE = 4;

    protected static final String DATA_CHUNK_ID = "data";

    private final File file;
    /**
     * Keyed by the id exactly as read from the file; a repeated id replaces the earlier entry.
     */
    private Map<String, Chunk> headerChunks = new HashMap<String, Chunk>();

    public WelvoTorWavHeader(File file) throws Exception {
        this.file = file;
        InputStream inputStream = new FileInputStream(file);

        try {
            // Running count of bytes consumed, used to record where each kept chunk's payload
            // starts.
            long fileOffset = 0;

            byte[] buff = new byte[CHUNK_ID_SIZE];
            fileOffset += inputStream.read(buff);
            String chunkId = new String(buff);

            logger.info("Found chunk: " + chunkId);

            /* This must be RIFF chunk */
            if (!RIFF_CHUNK_ID.equalsIgnoreCase(chunkId)) {
                throw new Exception("File must begin with RIFF header");
            }

            buff = new byte[CHUNK_SIZE_SIZE];
            fileOffset += inputStream.read(buff);
            Long chunkSize = BinaryDataHelper.byte2long(buff);
            // The file offset just past the RIFF chunk, e.g. a RIFF size of 36 gives 44; unknown
            // chunks found beyond it stop parsing.
            long maxFileOffset = chunkSize + CHUNK_ID_SIZE + CHUNK_SIZE_SIZE;

            logger.info("Found chunk size: " + chunkSize);

            // The RIFF size must not exceed what available() reports after the size field.
            if (inputStream.available() < chunkSize) {
                throw new Exception("Not enough data left for the chunk: " + chunkId + " - " + chunkSize);
            }

            // RIFF Chunk specific
            buff = new byte[CHUNK_SIZE_SIZE];
            fileOffset += inputStream.read(buff);
            String chunkData = new String(buff);
            logger.info("Found chunk data: " + chunkData);

            if (!RIFF_CHUNK_DATA.equalsIgnoreCase(chunkData)) {
                throw new Exception("RIFF header must have the value " + RIFF_CHUNK_DATA);
            }

            // The RIFF chunk is stored with "WAVE" as its data and offset 8, just after its id and
            // size.
            Chunk chunk = new Chunk(chunkId, chunkSize, buff, 8);
            headerChunks.put(chunkId, chunk);

            // Each round reads an 8-byte chunk header, until available() reports nothing left.
            while (inputStream.available() > 0) {

                buff = new byte[CHUNK_ID_SIZE];
                fileOffset += inputStream.read(buff);
                chunkId = new String(buff);

                logger.info("Found chunk: " + chunkId);

                buff = new byte[CHUNK_SIZE_SIZE];
                fileOffset += inputStream.read(buff);
                chunkSize = BinaryDataHelper.byte2long(buff);
                logger.info("Found chunk size: " + chunkSize);

                // Only fmt, fact and data are checked for enough remaining bytes and kept; all
                // other chunks are skipped.
                boolean knownChunk = FMT_CHUNK_ID.equalsIgnoreCase(chunkId) || FACT_CHUNK_ID.equalsIgnoreCase(chunkId) || DATA_CHUNK_ID.equalsIgnoreCase(chunkId);

                if (knownChunk && inputStream.available() < chunkSize) {
                    throw new Exception("Not enough data left for the chunk: " + chunkId + " - " + chunkSize);
                }

                if (DATA_CHUNK_ID.equalsIgnoreCase(chunkId)) {
                    // The recorded offset is past the 8-byte chunk header, e.g. 44 in a file with
                    // a 16-byte fmt chunk (12 + 24 + 8). The payload itself is skipped, not
                    // loaded.
                    long chunkDataOffset = fileOffset;
                    fileOffset += inputStream.skip(chunkSize);

                    chunk = new Chunk(chunkId, chunkSize, null, chunkDataOffset);
                    headerChunks.put(chunkId, chunk);
                } else if (knownChunk) {
                    long chunkDataOffset = fileOffset;
                    // fmt and fact payloads are loaded whole into the chunk.
                    buff = new byte[chunkSize.intValue()];
                    fileOffset += inputStream.read(buff);
                    logger.info("Found chunk data: " + buff);
                    chunk = new Chunk(chunkId, chunkSize, buff, chunkDataOffset);
                    headerChunks.put(chunkId, chunk);
                } else {

                    // An unknown chunk whose header ends past the RIFF end ends parsing early,
                    // keeping the chunks already found; the finally block still closes the stream.
                    if (fileOffset > maxFileOffset) {
                        logger.warn("Attempted to read more data then the RIFF chunk specified");
                        return;
                    }

                    fileOffset += inputStream.skip(chunkSize);
                }
            }
        } finally {
            inputStream.close();
        }
    }

    /**
     * Returns null for an absent id; getDataLength, getDataFileOffset, getFileSize and
     * constructWavHeader dereference the data chunk, so they throw if it was missing.
     */
    protected Chunk getHeaderChunk(String chunkId) {
        return this.headerChunks.get(chunkId);
    }

    public long getDataLength() {
        return this.getHeaderChunk(DATA_CHUNK_ID).getSize();
    }

    public long getDataFileOffset() {
        return this.getHeaderChunk(DATA_CHUNK_ID).getFileOffset();
    }

    /**
     * Size of the rebuilt layout, not of the parsed file, e.g. a 1000-byte data chunk gives 1050 +
     * 8 = 1058.
     */
    public long getFileSize() {
        return getRIFFSize() + CHUNK_ID_SIZE + CHUNK_SIZE_SIZE;
    }

    /**
     * Both fmt and data must be present; the result then rests only on the fmt fields.
     */
    public boolean validateWavHeader() {
        if (this.headerChunks.containsKey(FMT_CHUNK_ID)
            && this.headerChunks.containsKey(DATA_CHUNK_ID)) {
            // TODO Validate the chunks
        } else {
            return false;
        }

        Chunk chunk = this.getHeaderChunk(FMT_CHUNK_ID);

        return validateFmtChunk(chunk.getData());
    }

    /**
     * Reads little-endian fields: compression at bytes 0-1, channels at 2-3, sample rate at 4-7,
     * so fewer than eight bytes throws. For example, 07 00 01 00 40 1F 00 00 gives compression 7,
     * one channel and 0x1F40 = 8000, which passes. Any other channel count, code or rate fails.
     */
    private static boolean validateFmtChunk(byte[] data) {
        int index = 0;

        // Compression
        int compression = ((data[index] & 0xFF)) | ((data[index + 1] & 0xFF) << 8 );

        index += 2;
        // Channels
        int channels = ((data[index] & 0xFF)) | ((data[index + 1] & 0xFF) << 8 );
        index += 2;
        // Sampling Rate
        int samplingRate = ((data[index] & 0xFF)) | ((data[index + 1] & 0xFF) << 8 ) | ((data[index + 2] & 0xFF) << 16 ) | ((data[index + 3] & 0xFF) << 24 );
        // TODO Fill in the rest of the stuff

        // Validate audio type, channels and sampling rate
        if (channels != 1 || compression != compresion_ITUu || samplingRate != supported_Sampling_Rate) {
            return false;
        }

        return true;
    }

    /**
     * Writes the RIFF, fmt, fact and data chunk headers but no audio payload, so the caller
     * appends the data bytes after it. Needs fmt and data chunks.
     */
    public byte[] constructWavHeader() throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        Chunk chunk;

        // Construct RIFF header
        String chunkId = RIFF_CHUNK_ID;
        output.write(chunkId.getBytes());
        byte[] value = BinaryDataHelper.long2byte(this.getRIFFSize());
        output.write(value);

        String data = RIFF_CHUNK_DATA;
        output.write(data.getBytes());

        // Fmt header
        chunk = this.getHeaderChunk(FMT_CHUNK_ID);
        String chunkIdString = FMT_CHUNK_ID;
        output.write(chunkIdString.getBytes());
        value = BinaryDataHelper.long2byte(FMT_CHUNK_SIZE);
        output.write(value);

        // The file's fmt payload is zero-padded or cut to 18 bytes.
        byte[] chunkData = getDataFromChunk(chunk, FMT_CHUNK_SIZE);
        output.write(chunkData);

        // Fact header, falls back to the data size when missing
        chunk = this.getHeaderChunk(FACT_CHUNK_ID);
        chunkId = FACT_CHUNK_ID;
        output.write(chunkId.getBytes());
        value = BinaryDataHelper.long2byte(FACT_CHUNK_SIZE);
        output.write(value);

        // Without a fact chunk, the data chunk size is written as the fact value.
        if (chunk == null) {
            chunk = this.getHeaderChunk(DATA_CHUNK_ID);
            value = BinaryDataHelper.long2byte(chunk.getSize());
            output.write(value);
        } else {
            chunkData = getDataFromChunk(chunk, FACT_CHUNK_SIZE);
            output.write(chunkData);
        }

        // Data header
        chunk = this.getHeaderChunk(DATA_CHUNK_ID);
        chunkId = DATA_CHUNK_ID;
        output.write(chunkId.getBytes());
        value = BinaryDataHelper.long2byte(chunk.getSize());
        output.write(value);

        return output.toByteArray();
    }

    /**
     * Returns exactly requiredChunkSize bytes, copying the chunk's prefix and leaving zeros after
     * it. For example, a 16-byte fmt payload gets two zero bytes, and a 20-byte one loses its last
     * two.
     */
    private byte[] getDataFromChunk(Chunk chunk, int requiredChunkSize) {
        byte[] buff = new byte[requiredChunkSize];
        byte fillValue = 0;
        Arrays.fill(buff, fillValue);
        byte[] data = chunk.getData();
        int copy = Math.min(buff.length, data.length);
        System.arraycopy(data, 0, buff, 0, copy);
        return buff;
    }

    /**
     * Sums the fixed parts, 4 + 26 + 12 + 8 = 50, plus the data size, e.g. 1050 for 1000 data
     * bytes, matching what constructWavHeader writes.
     */
    private long getRIFFSize() {
        Long riffSize = 0L;

        // Data
        riffSize += RIFF_CHUNK_DATA.getBytes().length;

        // FMT
        riffSize += CHUNK_ID_SIZE;
        riffSize += CHUNK_SIZE_SIZE;
        riffSize += FMT_CHUNK_SIZE;

        // FACT
        riffSize += CHUNK_ID_SIZE;
        riffSize += CHUNK_SIZE_SIZE;
        riffSize += FACT_CHUNK_SIZE;

        // DATA
        riffSize += CHUNK_ID_SIZE;
        riffSize += CHUNK_SIZE_SIZE;
        Chunk chunk = this.getHeaderChunk(DATA_CHUNK_ID);
        riffSize += chunk.getSize();

        return riffSize;
    }

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder();

        builder.append(file.getPath());
        builder.append("\n");

        for (Chunk chunk : this.headerChunks.values()) {

            builder.append("ID: ").append(chunk.getId());
            builder.append(", Size: ").append(chunk.getSize());
            builder.append(", Data: ").append(chunk.getData());
            builder.append(", Offset: ").append(chunk.getFileOffset());

            builder.append("\n");
        }

        return builder.toString();
    }

    /**
     * One parsed chunk: id, declared size, payload (null for data), and the file offset where the
     * payload starts.
     */
    protected static class Chunk {

        private final String id;

        private Long size;

        private byte[] data;

        private final Long fileOffset;

        public Chunk(String id, long size, byte[] data, long fileOffset) {
            this.id = id;
            this.size = size;
            this.data = data;
            this.fileOffset = fileOffset;
        }

        public String getId() {
            return id;
        }

        public Long getSize() {
            return size;
        }

        public void setSize(Long size) {
            this.size = size;
        }

        public byte[] getData() {
            return data;
        }

        public void setData(byte[] data) {
            this.data = data;
        }

        public Long getFileOffset() {
            return fileOffset;
        }

    }
}
