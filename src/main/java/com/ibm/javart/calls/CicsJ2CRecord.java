package com.ibm.javart.calls;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import javax.resource.cci.Record;
import javax.resource.cci.Streamable;

/**
 * A resource adapter record used for CICS ECI calls.
 */
public class CicsJ2CRecord implements Streamable, Record
{
    private static final long serialVersionUID = 70;

    private String recordName;
    private String desc;
    /**
     * Only contents take part in equals and hashCode; name and description do not.
     */
    private byte[] contents;

    public CicsJ2CRecord()
    {
    }

    /**
     * Returns a clone of this Record, using the Java clone facility
     * implemented by java.lang.Object class.
     */
    public Object clone() throws CloneNotSupportedException
    {
        // Shallow clone: the copy shares the same contents array.
        return super.clone();
    }

    /**
     * Compares the specified Object with this record for equality.
     *
     * @param other Object which needs to be checked
     *              for equality with this record.
     * @return  true if equal, else false.
     * @see     java.lang.Object#equals(Object).
     */
    public boolean equals(Object other)
    {
        if (!(other instanceof CicsJ2CRecord)) {
            return false;
        } else if (other == this)
            return true;

        // Compares the content bytes only; two records whose contents are both null are equal.
        return Arrays.equals(((CicsJ2CRecord) other).getContents(), getContents());
    }

    /**
     * the ECI record contents
     * @return ECI record contents
     */
    public byte[] getContents()
    {
        return contents;
    }

    /**
     * Gets the name of this record instance.
     *
     * @return the name of this record instance.
     */
    public String getRecordName()
    {
        return recordName;
    }

    /**
     * Gets the description for this instance.
     *
     * @return the record short description.
     */
    public String getRecordShortDescription()
    {
        return desc;
    }

    /**
     * hashCode of this record.
     * @return the hash code of the record contents
     */
    public int hashCode()
    {
        // The hash follows the content bytes; records without contents are equal and hash to 0.
        if (contents != null)
            return Arrays.hashCode(contents);
        else
            return 0;
    }

    /**
     * Read this record from the input stream.
     *
     * @param is InputStream
     * @exception IOException
     */
    public void read(InputStream is) throws IOException
    {
        // The record becomes exactly available() bytes, read in one call. With nothing available,
        // contents is an empty array.
        int available = is.available();
        byte [] source = new byte[ available ];
        is.read( source );
        contents = source;
    }

    /**
     * Sets the binary ECI data for the record
     * @param data binary data
     */
    public void setContents(byte[] data)
    {
        // The array is kept, not copied, so later changes to it show in the record.
        contents = data;
    }

    /**
     * set the record name
     * @param name record name
     */
    public void setRecordName(String name)
    {
        recordName = name;
    }

    /**
     * set of the record description
     * @param descr record string description
     */
    public void setRecordShortDescription(String descr)
    {
        desc = descr;
    }

    /**
     * Write this record to the output stream.
     *
     * @param os OutputStream
     * @exception IOException
     */
    public void write(OutputStream os) throws IOException
    {
        // Writes the contents as they are, with no length prefix.
        os.write( contents );
    }
}
