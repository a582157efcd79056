/*
 * Holds one category's id and name. The no-argument constructor leaves both null until the setters
 * fill them, and the getters return whatever was last set.
 */
package status.saver.storysaver.model;

/**
 * One status category: a node under categories of the database, keyed by its id.
 */
public class Category
{
    /**
     * The category's key in the database; trees built by AppTest.language use c1, c2 and so on.
     */
    private String id;
    private String name;

    /**
     * The database client fills new instances through the setters.
     */
    public Category()
    {
    }

    public String getId()
    {
        return this.id;
    }

    public String getName()
    {
        return this.name;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
