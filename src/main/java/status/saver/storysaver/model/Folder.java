/*
 * Wraps one name that is fixed at construction, with a getter that reads it back.
 */
package status.saver.storysaver.model;

/**
 * A named entry of a list, such as a content language.
 */
public class Folder
{
    private final String name;

    public Folder(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return this.name;
    }
}
