package data;

/**
 * This interface should be implemented to provide content
 */
public interface BytesProvider
{
    /**
     * @return bytes
     */
    byte [] getData();
}
