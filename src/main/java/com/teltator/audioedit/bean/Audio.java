/*
 * Opens a WAV file, checks the RIFF and WAVE tags, then walks its chunks to the "fmt " chunk and
 * returns an Audio holding the absolute path, channel count, sample rate and bits per sample. The
 * fields have no setters, so an Audio gets its values only from createAudioFromFile.
 */
package com.teltator.audioedit.bean;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A WAV file and its format, read from the file's RIFF header.
 */
public class Audio {
    private String path;
    private int sampleRate;
    private int channel;
    private int bitNum;

    public String getPath() {
        return path;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannel() {
        return channel;
    }

    public int getBitNum() {
        return bitNum;
    }

    /**
     * Reads the "fmt " chunk of a WAV file; throws IOException when the file is not a RIFF/WAVE file
     * or has no "fmt " chunk.
     */
    public static Audio createAudioFromFile(File file) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            byte[] id = new byte[4];
            raf.readFully(id);
            if (!"RIFF".equals(new String(id, "US-ASCII"))) {
                throw new IOException("not a RIFF file: " + file);
            }
            // Skips the 4-byte RIFF size; the chunk walk uses the real file length instead.
            raf.skipBytes(4);
            raf.readFully(id);
            if (!"WAVE".equals(new String(id, "US-ASCII"))) {
                throw new IOException("not a WAVE file: " + file);
            }
            // A chunk header needs 8 bytes, so the walk stops when fewer remain.
            while (raf.getFilePointer() + 8 <= raf.length()) {
                raf.readFully(id);
                // WAV numbers are little-endian while RandomAccessFile reads big-endian, so the
                // bytes are reversed; the mask treats the size as unsigned.
                long size = Integer.reverseBytes(raf.readInt()) & 0xffffffffL;
                if ("fmt ".equals(new String(id, "US-ASCII"))) {
                    // Skips the format tag; after channels and sample rate, the next skip passes
                    // the 4-byte byte rate and the 2-byte block align.
                    raf.skipBytes(2);
                    Audio audio = new Audio();
                    audio.path = file.getAbsolutePath();
                    audio.channel = Short.reverseBytes(raf.readShort());
                    audio.sampleRate = Integer.reverseBytes(raf.readInt());
                    raf.skipBytes(6);
                    audio.bitNum = Short.reverseBytes(raf.readShort());
                    return audio;
                }
                // Chunks are padded to an even length: a 25-byte chunk takes 26 bytes.
                raf.seek(raf.getFilePointer() + size + (size & 1));
            }
            throw new IOException("no fmt chunk: " + file);
        } finally {
            raf.close();
        }
    }
}
