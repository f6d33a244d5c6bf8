// Stand-in for the platform's API that the program calls; not the platform itself.
package kd.bos.dataentity.metadata.dynamicobject;

/** The type of a data entity: here only its entity name. */
public class DynamicObjectType {
    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
