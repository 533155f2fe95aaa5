import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public class FCOPByteloader 
{
	// Byte-array to be returned :I
	private byte buf[];
	
	public FCOPByteloader(String location)
	{
		// All loading happens in this single call, so getBytes only ever reflects its outcome.
		loadBytes(location);
	}
	
	private void loadBytes(String location)
	{
		// The property is null when the device lacks the FileConnection API, so the file branch is
		// skipped there.
		String fcopVersion = System.getProperty("microedition.io.file.FileConnection.version");
        // FCOP unterstützt und external capabilities!
        if (location.startsWith("file:///") && fcopVersion != null)
        {
            // The jar fallback runs only when loadBytesFCOP returns false: null path, a directory,
            // a missing file or an exception while opening.
            if (!loadBytesFCOP(location))
            {
            	// level 1 aus dem jar laden
            	try
            	{
            		InputStream is = getClass().getResourceAsStream("/maps/level1.mlm");
            		// The array is sized from available(), the byte count the stream reports as
            		// readable without blocking.
            		buf = new byte[is.available()];
            		is.read(buf, 0, buf.length);
            		is.close();
            	}
            	catch (IOException e)
            	{
            		e.printStackTrace();
            	}
            	return;
            }
        }
	}
	
	/**
	 * Returns true once the file was opened, even if reading then threw an IOException, in which
	 * case buf keeps its partly filled array.
	 */
	private boolean loadBytesFCOP(String mapFile)
	{
	    try
	    {
	        // Daten einlesen
	        InputStream is = null;
	        FileConnection fc = null;
	        long readable = 0;
	
	        if (mapFile == null)
	        {
	            return false;
	        }
	
	        try
	        {
	            // A ClassCastException or IOException here reaches the catch below and yields
	            // false.
	            fc = (FileConnection) Connector.open(mapFile);
	            if (fc.isDirectory())
	            {
	                fc.close();
	                return false;
	            }
	            if (!fc.exists())
	            {
	                fc.close();
	                return false;
	            }
	            is = fc.openInputStream();
	            readable = fc.fileSize();
	            // Auf den int-Bereich begrenzen, da das Array mit int indiziert wird
	            if (readable > Integer.MAX_VALUE)
	            {
	                readable = Integer.MAX_VALUE;
	            }
	
	        }
	        catch (Exception e)
	        {
	            e.printStackTrace();
	            System.err.println("Unable to open file.");
	            return false;
	        }
	
	        // Den Dateiinhalt einlesen und fuellen :I
	        if (is != null)
	        {
	            // Byte-array wird auf die Dateigröße gesetzt
	            try
	            {
	                buf = new byte[(int) readable];
	                // read() kann weniger Bytes liefern als angefordert
	                int offset = 0;
	                while (offset < buf.length)
	                {
	                    // Example: a 10-byte file read as 6 then 4 bytes gives offsets 0, 6, 10
	                    // and the loop ends; a -1 stops it early, leaving the tail zero.
	                    int count = is.read(buf, offset, buf.length - offset);
	                    if (count < 0)
	                    {
	                        break;
	                    }
	                    offset += count;
	                }
	                is.close();
	                is = null;
	            }
	            catch (IOException e)
	            {
	                e.printStackTrace();
	            }
	        }
	
	        // Ressourcen freigeben
	        if (fc != null)
	        {
	            try
	            {
	                // Closed after the stream on the success path; the early returns above already
	                // closed it themselves.
	                fc.close();
	            }
	            catch (IOException e)
	            {
	                e.printStackTrace();
	            }
	            fc = null;
	        }
	
	        // Garbage Collector aufrufen, GC kann aber komplett ignoriert werden
	        System.gc();
	
	    }
	    // Bei Exceptions immer false zurückgeben
	    catch (Exception e1)
	    {
	        return false;
	    }
	    return true;
	}
	
	public byte [] getBytes()
	{
		return buf;
	}
}
