/*
 * Compresses and decompresses byte arrays with zlib's Deflater and Inflater, returning arrays
 * trimmed to the exact output length.
 */
package com.alrivel.bigdata.lang;

import java.io.IOException;
import java.util.Arrays;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class BytesCompress {

    public static byte[] compress(byte[] input) throws IOException {
        Deflater compress = new Deflater();
        // Start with 200 bytes of headroom, so an empty input begins with a 200-byte buffer.
        byte[] output = new byte[input.length + 200];
        compress.setInput(input);
        compress.finish();
        int length = 0;
        // Incompressible input can exceed the initial buffer, so grow it until all output is written
        while (!compress.finished()) {
            if (length == output.length) {
                output = Arrays.copyOf(output, output.length * 2);
            }
            // Deflate writes after the bytes already produced, into the space remaining.
            length += compress.deflate(output, length, output.length - length);
        }
        compress.end();
        return Arrays.copyOfRange(output, 0, length);
    }

    public static byte[] decompress(byte[] zipBytes) throws IOException, DataFormatException {
        byte[] result = null;
        // Guess eight times the input plus 100: a 10-byte input starts with 180 bytes.
        int initialSize = zipBytes.length * 8 + 100;
        int resultLength = Integer.MAX_VALUE;
        boolean finished = false;
        // Size doubles before this check, so the loop repeats only when inflate filled the whole
        // buffer: a full 180-byte result retries with 360.
        while (resultLength >= initialSize / 2) {
            Inflater decompresser = new Inflater();
            try {
                decompresser.setInput(zipBytes);
                result = new byte[initialSize];
                resultLength = decompresser.inflate(result);
                finished = decompresser.finished();
            } finally {
                // end frees the native inflater even when inflate throws.
                decompresser.end();
            }
            initialSize *= 2;
        }
        // Input that stops before the end of its stream is not a result.
        if (!finished) {
            throw new DataFormatException("incomplete compressed data");
        }
        return Arrays.copyOfRange(result, 0, resultLength);
    }

}
