/*
 * Stand-in for io.realm.annotations.Ignore (realm-annotations 10.x); Realm's native core
 * cannot load on a Linux JVM (see README). Kept at run time: the in-memory store leaves such
 * fields out of what it stores.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Ignore {
}
