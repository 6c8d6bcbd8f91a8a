/*
 * Reads an InputStream fully into memory and closes Closeables, reporting any IOException to
 * RenbeNex and rethrowing it as MHHapiException with IO_EXCEPTION.
 */
package org.renbenex.hapi.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

import org.renbenex.hapi.MHC;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.RenbeNex;
import org.renbenex.hapi.debug.MHDebug;

public class MHIOUtil 
{
	/**
	 * Reads 16384-byte chunks until read returns -1; is must not be null, and the stream is left
	 * open for the caller to close.
	 */
	public static byte[] getInputStreamAsBytes(final InputStream is) throws MHHapiException
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int nRead;
        byte[] data = new byte[16384];
        try
        {
            while ((nRead = is.read(data, 0, data.length)) != -1)
            {
                buffer.write(data, 0, nRead);
            }
            buffer.flush();
        }
        catch (IOException e)
        {
            RenbeNex.notifyHandledException("getInputStreamAsBytes", e);
            MHDebug.log("Error: " + e.getMessage());
            throw MHHapiException.getHapiException(e, MHC.statusCode.IO_EXCEPTION);
        }
        return buffer.toByteArray();
    }

    public static String getInputStreamAsString(InputStream is) throws MHHapiException
    {
        if (is == null)
        {
            return null;
        }
        // The bytes are decoded with the platform default charset.
        return new String(getInputStreamAsBytes(is));
    }

    /**
     * A null argument is ignored.
     */
    public static void close(Closeable c) throws MHHapiException
    {
        if (c != null)
        {
            try
            {
                c.close();
            }
            catch (IOException e)
            {
            	RenbeNex.notifyHandledException("close", e);
                MHDebug.log("Error: " + e.getMessage());
                throw MHHapiException.getHapiException(e, MHC.statusCode.IO_EXCEPTION);
            }
        }
    }
}
