/*
 * The checked error that RecordStore throws, carrying a message.
 */
package app.platform.storage;

public class RecordStoreException extends Exception
{
    public RecordStoreException(String message)
    {
        super(message);
    }
}
