/*
 * Holds one status's id and picture path, filled through the setters after the empty constructor.
 * Only the path can be read back, since id has a setter but no getter.
 */
package status.saver.storysaver.model;

/**
 * One remote status: a node under statuses/<categoryId> of the database, keyed by its id.
 */
public class StatusItem
{
    private String id;
    /**
     * The http URL of the status picture.
     */
    private String path;

    /**
     * The database client fills new instances through the setters.
     */
    public StatusItem()
    {
    }

    public String getPath()
    {
        return this.path;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setPath(String path)
    {
        this.path = path;
    }
}
