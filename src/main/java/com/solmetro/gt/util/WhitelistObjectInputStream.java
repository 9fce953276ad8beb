/*
 * Deserializes only classes named in the constructor's list; any other class is logged and
 * rejected before an instance of it is created.
 */
package com.solmetro.gt.util;

import com.solmetro.gt.ndkproxy.util.GTLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.List;

public final class WhitelistObjectInputStream extends ObjectInputStream {

    private final List<String> allowedClassNames = new ArrayList<>();

    public WhitelistObjectInputStream(InputStream in, Class<?>... allowedClasses) throws IOException {
        // super reads the stream header, so an empty or malformed stream fails here with an
        // IOException.
        super(in);

        // Every class given is allowed.
        for (int i = 0; i < allowedClasses.length; i++) {
            // Matching compares exact Class.getName strings, so serializable superclasses and
            // array types in the stream must also be listed; with no classes given, every class is
            // rejected.
            allowedClassNames.add(allowedClasses[i].getName());
        }
    }

    @Override
    protected final Class<?> resolveClass(ObjectStreamClass desc)
            throws IOException, ClassNotFoundException {
        if (!allowedClassNames.contains(desc.getName())) {
            GTLog.print(12, "class is not allowed: " + desc.getName());
            throw new InvalidClassException(desc.getName(), "class is not allowed");
        }
        return super.resolveClass(desc);
    }
}
