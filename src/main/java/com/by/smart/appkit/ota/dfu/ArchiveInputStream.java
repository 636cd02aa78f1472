/*
 * Reads the whole source stream into memory once, chooses zip, HEX or raw handling from its first
 * bytes, and builds one array holding the selected images back to back. Reads afterwards only move
 * a position index over that array. The three size getters tell where that array splits into its
 * parts. getCrc32 covers data from 0 up to position, so after reset it matches only the bytes
 * kept, not every byte handed out.
 */
package com.by.smart.appkit.ota.dfu;

import com.by.smart.appkit.ota.dfu.manifest.FileInfo;
import com.by.smart.appkit.ota.dfu.manifest.Manifest;
import com.by.smart.appkit.ota.dfu.manifest.ManifestFile;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A lock's firmware file as the stream of image bytes sent to the device. The file is a firmware
 * zip (its manifest.json names the .bin image and .dat init packet of the application, bootloader
 * and softdevice), or a plain .bin image, or an Intel HEX image (whose data below the MBR size is
 * left out). The types mask (1 softdevice, 2 bootloader, 4 application) picks the images read, in
 * that order. getCrc32 is the CRC32 of every byte read so far; mark and reset move back to a chunk's
 * start so it can be sent again.
 */
public class ArchiveInputStream extends InputStream {
    private static final int TYPE_SOFT_DEVICE = 0x01;
    private static final int TYPE_BOOTLOADER = 0x02;
    private static final int TYPE_APPLICATION = 0x04;

    private final byte[] data;
    /**
     * Index of the next byte to hand out, which is also where getCrc32 stops.
     */
    private int position;
    /**
     * Starts at 0, so reset without a prior mark rewinds to the start.
     */
    private int markPosition;
    private byte[] applicationInit;
    /**
     * Each size stays 0 for a part that was not added to data.
     */
    private int softDeviceSize;
    private int bootloaderSize;
    private int applicationSize;

    public ArchiveInputStream(InputStream stream, int mbrSize, int types) throws IOException {
        byte[] raw = readAll(stream);
        // "PK" followed by bytes 3 and 4 is the zip local file header signature.
        if (raw.length > 3 && raw[0] == 'P' && raw[1] == 'K' && raw[2] == 3 && raw[3] == 4) {
            data = fromZip(raw, mbrSize, types);
        } else {
            // Intel HEX text starts with ':'; anything else is taken as a raw binary image.
            byte[] image = raw.length > 0 && raw[0] == ':' ? fromHex(raw, mbrSize) : raw;
            // Non-zip input counts as the application only. Types 0, or any mask with bit 4, keeps
            // the whole image, while types 3 gives size 0 and an empty data array.
            applicationSize = (types & TYPE_APPLICATION) != 0 || types == 0 ? image.length : 0;
            data = applicationSize > 0 ? image : new byte[0];
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private byte[] fromZip(byte[] raw, int mbrSize, int types) throws IOException {
        Map<String, byte[]> entries = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new java.io.ByteArrayInputStream(raw))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (!entry.isDirectory()) {
                    // Entries are kept by full path; a repeated name overwrites the earlier bytes.
                    entries.put(entry.getName(), readEntry(zip));
                }
            }
        }
        Manifest manifest = null;
        if (entries.containsKey("manifest.json")) {
            ManifestFile file = new Gson().fromJson(new String(entries.get("manifest.json"), "UTF-8"), ManifestFile.class);
            manifest = file == null ? null : file.getManifest();
        }
        byte[] softDevice = null;
        byte[] bootloader = null;
        byte[] application = null;
        if (manifest != null) {
            if (manifest.getSoftdeviceBootloaderInfo() != null) {
                byte[] both = image(entries, manifest.getSoftdeviceBootloaderInfo().getBinFileName(), mbrSize);
                // The combined image is split at the manifest's softdevice size. With 150000 bytes
                // and size 100000, bytes 0–99999 are the softdevice and the rest the bootloader; a
                // size above the image length sets neither.
                int sd = manifest.getSoftdeviceBootloaderInfo().getSoftdeviceSize();
                if (both != null && sd <= both.length) {
                    softDevice = java.util.Arrays.copyOfRange(both, 0, sd);
                    bootloader = java.util.Arrays.copyOfRange(both, sd, both.length);
                }
            }
            // Separate entries are read after the split, so they replace the split parts.
            if (manifest.getSoftdeviceInfo() != null) softDevice = image(entries, manifest.getSoftdeviceInfo().getBinFileName(), mbrSize);
            if (manifest.getBootloaderInfo() != null) bootloader = image(entries, manifest.getBootloaderInfo().getBinFileName(), mbrSize);
            FileInfo app = manifest.getApplicationInfo();
            if (app != null) {
                application = image(entries, app.getBinFileName(), mbrSize);
                if (app.getDatFileName() != null) applicationInit = entries.get(app.getDatFileName());
            }
        } else {
            softDevice = image(entries, "softdevice.bin", mbrSize);
            bootloader = image(entries, "bootloader.bin", mbrSize);
            application = image(entries, "application.bin", mbrSize);
            applicationInit = entries.get("application.dat");
        }
        // Images found but filtered out by types still pass: a zip with only an application and
        // types 1 gives an empty data array.
        if (softDevice == null && bootloader == null && application == null) {
            throw new IOException("The firmware zip holds no image");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        boolean all = types == 0;
        // Written in softdevice, bootloader, application order, so each size also marks where the
        // next part starts.
        if (softDevice != null && (all || (types & TYPE_SOFT_DEVICE) != 0)) {
            softDeviceSize = softDevice.length;
            out.write(softDevice);
        }
        if (bootloader != null && (all || (types & TYPE_BOOTLOADER) != 0)) {
            bootloaderSize = bootloader.length;
            out.write(bootloader);
        }
        if (application != null && (all || (types & TYPE_APPLICATION) != 0)) {
            applicationSize = application.length;
            out.write(application);
        }
        return out.toByteArray();
    }

    private static byte[] readEntry(ZipInputStream zip) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = zip.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** An entry's image bytes: a .hex entry is converted, anything else taken as it is. */
    private static byte[] image(Map<String, byte[]> entries, String name, int mbrSize) throws IOException {
        if (name == null || !entries.containsKey(name)) return null;
        byte[] raw = entries.get(name);
        return name.toLowerCase().endsWith(".hex") ? fromHex(raw, mbrSize) : raw;
    }

    /** The data records of an Intel HEX file from the MBR size on, as one contiguous image. */
    private static byte[] fromHex(byte[] raw, int mbrSize) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // base comes from the latest extended address record. next is the address just past the
        // last written byte, or -1 before any data.
        long base = 0;
        long next = -1;
        for (String line : new String(raw, "US-ASCII").split("\\r?\\n")) {
            line = line.trim();
            if (line.isEmpty()) continue;
            // 11 characters is the shortest record: ':' plus two hex digits each for length,
            // address high, address low, type and checksum.
            if (line.charAt(0) != ':' || line.length() < 11) throw new HexFileValidationException("Not a HEX line: " + line);
            byte[] record = hex(line.substring(1));
            int length = record[0] & 0xFF;
            // Byte count, two address bytes, type, data and checksum: data length plus 5.
            if (record.length != length + 5) throw new HexFileValidationException("Bad HEX record length");
            int sum = 0;
            for (byte b : record) sum += b & 0xFF;
            // All record bytes including the checksum must add to 0 modulo 256; e.g. 02 00 00 04
            // 00 01 F9 sums to 0x100.
            if ((sum & 0xFF) != 0) throw new HexFileValidationException("Bad HEX checksum");
            int offset = ((record[1] & 0xFF) << 8) | (record[2] & 0xFF);
            int type = record[3] & 0xFF;
            if (type == 0x00) {
                long address = base + offset;
                // A record is dropped by its start address alone: with mbrSize 0x1000, one
                // starting at 0x0FF0 is left out whole.
                if (address < mbrSize) continue;
                if (next >= 0 && address > next) {
                    // Gaps between records are filled with 0xFF: next 0x1010 and address 0x1020
                    // add 16 such bytes.
                    for (long k = next; k < address; k++) out.write(0xFF);
                }
                out.write(record, 4, length);
                next = address + length;
            } else if (type == 0x01) {
                break;
            } else if (type == 0x02) {
                // Extended segment address: the value times 16, so 0x1000 gives base 0x10000.
                base = (((record[4] & 0xFF) << 8) | (record[5] & 0xFF)) << 4;
            } else if (type == 0x04) {
                // Extended linear address: the value is shifted into the upper 16 bits, e.g.
                // 0x0001 gives 0x10000, and the long cast keeps values from 0x8000 up positive.
                // Other record types are ignored.
                base = (long) (((record[4] & 0xFF) << 8) | (record[5] & 0xFF)) << 16;
            }
        }
        return out.toByteArray();
    }

    private static byte[] hex(String text) throws HexFileValidationException {
        if (text.length() % 2 != 0) throw new HexFileValidationException("Odd HEX digits");
        byte[] out = new byte[text.length() / 2];
        for (int k = 0; k < out.length; k++) {
            int hi = Character.digit(text.charAt(2 * k), 16);
            int lo = Character.digit(text.charAt(2 * k + 1), 16);
            if (hi < 0 || lo < 0) throw new HexFileValidationException("Not a HEX digit");
            out[k] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    public int softDeviceImageSize() {
        return softDeviceSize;
    }

    public int bootloaderImageSize() {
        return bootloaderSize;
    }

    public int applicationImageSize() {
        return applicationSize;
    }

    /** The application's init packet (.dat), or null when the file has none. */
    public byte[] getApplicationInit() {
        return applicationInit;
    }

    /** CRC32 of all bytes read so far. */
    public long getCrc32() {
        CRC32 crc = new CRC32();
        crc.update(data, 0, position);
        return crc.getValue();
    }

    @Override
    public int read() {
        // Masking keeps byte 0xFF as 255, so it is not mistaken for the -1 end marker.
        return position < data.length ? data[position++] & 0xFF : -1;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) {
        if (position >= data.length) return -1;
        int n = Math.min(length, data.length - position);
        System.arraycopy(data, position, buffer, offset, n);
        position += n;
        return n;
    }

    @Override
    public int available() {
        return data.length - position;
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    @Override
    public synchronized void mark(int readLimit) {
        // readLimit is ignored; all data stays in memory, so a mark never expires.
        markPosition = position;
    }

    @Override
    public synchronized void reset() {
        // Moving back also shrinks the range getCrc32 covers to the bytes before the mark.
        position = markPosition;
    }
}
