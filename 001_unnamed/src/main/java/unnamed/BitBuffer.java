/*
 * Big-endian bit and byte cursor over a byte array. bytePosition and bitMask mark the next bit,
 * and mask 128 means the top bit of the current byte. Bit reads and writes move the mask down and
 * step to the next byte after bit 0. The byte-level reads ignore the mask and start at
 * bytePosition, so callers that mix the two must first be at a byte boundary. readUtfString
 * delegates to a second reader that resetReader builds over the same array.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class BitBuffer
{

    public byte data[];
    public int bytePosition;
    int bitMask;
    private CStringReader bitReader;

    public BitBuffer(byte abyte0[])
    {
        data = abyte0;
        resetReader();
    }

    public BitBuffer(int i)
    {
        data = new byte[i];
        resetReader();
    }

    /**
     * Aligns the cursor: if part of a byte has been used, it moves to the next byte; at a boundary
     * it stays where it is.
     */
    public final void writeOneBit()
    {
        if(bitMask != 128)
        {
            bytePosition++;
        }
        bitMask = 128;
    }

    public final void writeBits(int i, int j)
    {
        // Writes the low j bits of i, most significant first, because shifting left by 32-j puts
        // bit j-1 at bit 31. Example: i=5 and j=3 give k=0xA0000000 and write 1, 0, 1.
        for(int k = i << 32 - j; j-- != 0; k <<= 1)
        {
            writeBit((k & 0x80000000) != 0);
        }

    }

    public final void writeBit(boolean flag)
    {
        if(flag)
        {
            data[bytePosition] |= bitMask;
        } else
        {
            // Clears only the current bit; the other seven bits keep their values.
            data[bytePosition] &= 0xff ^ bitMask;
        }
        bitMask >>= 1;
        if(bitMask == 0)
        {
            bitMask = 128;
            bytePosition++;
        }
    }

    public final void resetReader()
    {
        bytePosition = 0;
        bitMask = 128;
        bitReader = new CStringReader(data);
    }

    public final void clearData()
    {
        bytePosition = 0;
        bitMask = 128;
        for(int i = 0; i < data.length; i++)
        {
            data[i] = 0;
        }

    }

    public final int readBit()
    {
        boolean flag = (data[bytePosition] & bitMask) != 0;
        bitMask >>= 1;
        if(bitMask == 0)
        {
            bitMask = 128;
            bytePosition++;
        }
        return flag ? 1 : 0;
    }

    public final int readBits(int i)
    {
        int j = 0;
        for(int k = 0; k < i; k++)
        {
            j = j << 1 | readBit();
        }

        return j;
    }

    public final byte[] readBytes(int i)
    {
        byte abyte0[] = new byte[i];
        System.arraycopy(data, bytePosition, abyte0, 0, i);
        bytePosition += i;
        return abyte0;
    }

    public final long readUInt32()
    {
        int i = 0xff & data[bytePosition];
        int j = 0xff & data[bytePosition + 1];
        int k = 0xff & data[bytePosition + 2];
        int l = 0xff & data[bytePosition + 3];
        bytePosition += 4;
        // Masking to long keeps the value unsigned, so bytes FF FF FF FF give 4294967295 rather
        // than -1.
        return (i << 24 | j << 16 | k << 8 | l) & 0xffffffffL;
    }

    public final char readChar()
    {
        int i = 0xff & data[bytePosition];
        int j = 0xff & data[bytePosition + 1];
        bytePosition += 2;
        return (char)(i << 8 | j);
    }

    public final short readUByte()
    {
        int i = 0xff & data[bytePosition];
        bytePosition++;
        return (short)i;
    }

    public final int readSignedBits(int i)
    {
        int sign = 0;
        // The first bit is the sign, and a set sign fills all higher bits with ones. Example: i=4
        // and bits 1101 give (-1<<3) | 5 = -3.
        if(readBit() == 1)
        {
            sign = -1;
        }
        i--;
        sign <<= i;
        return sign | readBits(i);
    }

    public final String readCString()
    {
        StringBuffer stringbuffer = new StringBuffer();
        while((char)data[bytePosition] != 0) 
        {
            stringbuffer.append((char)data[bytePosition]);
            bytePosition++;
        }
        bytePosition++;
        return stringbuffer.toString();
    }

    public final String readUtfString()
    {
        try
        {
            // keeps the catch clause legal when the reader declares no exception
            if(false)
            {
                throw (UnsupportedEncodingException)null;
            }
            String s = bitReader.readStringAt(bytePosition);
            bytePosition = bitReader.getPosition();
            return s;
        }
        catch(UnsupportedEncodingException unsupportedencodingexception)
        {
            unsupportedencodingexception.printStackTrace();
        }
        return "UTF error";
    }

    public final void skipBytes(int i)
    {
        for(int j = 0; j < i; j++)
        {
            bytePosition++;
        }

    }

    public final int remaining()
    {
        return data.length - bytePosition;
    }
}
