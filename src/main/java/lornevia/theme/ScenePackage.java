/*
 * Serializable record of a package name and a list of integer ids, where the list starts empty
 * instead of null.
 */
package lornevia.theme;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Package of the scene.
 */
public class ScenePackage implements Serializable {
    private static final long serialVersionUID = 7812261183770300071L;
    /**
     * Package name
     */
    public String packageName;
    public ArrayList<Integer> ids = new ArrayList<Integer>();
}
