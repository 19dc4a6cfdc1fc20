/*
 * Holds process-wide state shared across screens: the current model, the package manager and the
 * search-scope flag. getInstance returns null until initInstance has run, and later initInstance
 * calls keep the first instance.
 */
package net.norsara;

public class GreySingleton {

    private GreySingleton() {}

    private static GreySingleton instance = null;

    public static void initInstance() {
        if (instance == null) {
            instance = new GreySingleton();
        }
    }

    public static GreySingleton getInstance() {
        return instance;
    }

    private NorsaRaModel model;
    private GreyPackageManager packageManager;

    private boolean searchScopeAll;

    {	//The initializer block
        // Starts false, so searches pass false as their scope until setSearchScopeAll(true) is
        // called.
        searchScopeAll = false;
    }

    public void setSearchScopeAll(boolean value) {
        searchScopeAll = value;
    }

    public boolean searchScopeAll() {
        return searchScopeAll;
    }

    public NorsaRaModel getCurrentModel() {
        return model;
    }

    public void setNorsaRaModel(NorsaRaModel model) {
        this.model = model;
    }

    public void setGreyPackageManager(GreyPackageManager pm)
    {
        this.packageManager = pm;
    }

    public GreyPackageManager getPackageManager()
    {
        return this.packageManager;
    }
}
