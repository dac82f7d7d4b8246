/*
 * Expands run-length encoded bytes. Byte 0 must be format 1 and bytes 1 to 4 give the output
 * length. After that come literal bytes and escape-led runs, which are expanded in place.
 */
package unnamed;

public class Compression 
{
    /**
     * Public and not final, so a change here alters how every later decode reads its input.
     */
    public static byte escapeByte = -1;
    
    
    public static byte[] decode(byte[] input)
    {
        return Compression.decompress(input);
    }
    
    private static byte[] decompress(byte[] input)
    {
        if(input[0] != 1) { throw new IllegalArgumentException(); }
        
        // The length is big-endian. The body from index 5 must expand to exactly this many bytes,
        // or a write runs past the array and throws.
        final byte[] result = new byte[Compression.readInt(input[1], input[2], input[3], input[4])];
        byte value, compressed;
        int out = 0, in = 5;
        
        while(in < input.length)
        {
            if(input[in] == Compression.escapeByte)
            {
                ++in;
                
                // a doubled escape byte stands for the escape byte itself
                if(input[in] == Compression.escapeByte)
                {
                    result[out++] = input[in++];
                }
                else
                {
                    // run: repeat count, then the repeated value
                    compressed = input[in++];
                    value = input[in++];
                    
                    // The byte count wraps as it decrements, so it acts as unsigned. For example
                    // escape, 3, 7 writes 7 7 7, a count of 0 writes nothing, and 0x80 gives 128
                    // copies.
                    for(; compressed-- != 0;)
                    {
                        result[out++] = value;
                    }
                }
            }
            else
            {
                result[out++] = input[in++];
            }
        }
        
        return result;
    }
    
    private static int readInt(byte a, byte b, byte c, byte d)
    {
        return (Compression.toUnsigned(a) << 24) | (Compression.toUnsigned(b) << 16) | (Compression.toUnsigned(c) << 8) | Compression.toUnsigned(d);
    }
    
    private static int toUnsigned(byte b)
    {
        // Same result as b & 0xFF; for example -1 gives 127 + 128 = 255.
        return (b < 0) ? (b & 0x7F) + 0x80 : b;
    }
}
