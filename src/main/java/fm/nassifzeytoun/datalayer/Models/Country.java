package fm.nassifzeytoun.datalayer.Models;

/**
 * A country of the checkout form, filled from the JSON keys "id" and "name".
 */
public class Country {
    private int id;
    private String name;

    public Country(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
