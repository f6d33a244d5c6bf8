// Stand-in for the platform's API that the program calls; not the platform itself.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

/** A list of data entities. */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private static final long serialVersionUID = 1L;
}
