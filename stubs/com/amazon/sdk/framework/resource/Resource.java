/*
 * Stand-in for the Appstore SDK's injection mark (not served under this name): ResourceInjector
 * fills a field so marked with the one instance of its type.
 */
package com.amazon.sdk.framework.resource;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Resource {
}
