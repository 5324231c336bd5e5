/*
 * Describes a database by its file name, schema version and stored entity classes.
 */
package com.ixvatra.security.database;

import java.util.List;

public interface DatabaseConfig {
    public abstract String getName();

    public abstract int getVersion();

    public abstract List getEntityClasses();
}
