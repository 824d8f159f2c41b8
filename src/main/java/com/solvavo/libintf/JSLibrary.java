package com.solvavo.libintf;

/**
 * A library meant for JavaScript: beside its methods it may have properties, classes that scripts
 * construct with new (createInstance), and a hook that sets up such an instance.
 */
public abstract class JSLibrary implements Library {

    /**
     * These defaults give no namespace, instance, properties or classes. A subclass overrides the
     * ones it offers.
     */
    public String getNameSpace() {
        return null;
    }

    public Object createInstance(Object[] args, long handle) {
        return null;
    }

    public String[] getProperties() {
        return null;
    }

    public Library[] getClasses() {
        return null;
    }

    public void configureInstance(Object args) {
    }
}
