// Stand-in for Firebase's DocumentId annotation (in-memory Firestore, for running the app here).
// A String field marked with it is filled with the document id by toObject and left out of writes.
package com.google.firebase.firestore;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface DocumentId {
}
