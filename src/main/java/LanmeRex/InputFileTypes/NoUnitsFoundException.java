package LanmeRex.InputFileTypes;

/**
 * Thrown when an old configuration names no present unit, so there is nothing to convert.
 */
public class NoUnitsFoundException extends Exception
{

    public NoUnitsFoundException(String message)
    {
        // The message carries the text that explains why no unit was found.
        super(message);
    }
}
