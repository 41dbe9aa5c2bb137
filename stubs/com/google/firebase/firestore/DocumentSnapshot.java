// Stand-in for Firebase's DocumentSnapshot (in-memory Firestore, for running the app here): a copy
// of one document as it was when read, so later writes do not change it.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.util.Map;

public class DocumentSnapshot {

    private final FirebaseFirestore firestore;
    private final String path;
    /** Null when the document does not exist. */
    final Map<String, Object> data;

    DocumentSnapshot(FirebaseFirestore firestore, String path, Map<String, Object> data) {
        this.firestore = firestore;
        this.path = path;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** All fields, or null when the document does not exist. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getData() {
        return data == null ? null : (Map<String, Object>) DocumentData.copy(data);
    }

    /** The value at a field or dotted path ("note.date"); null when it is not there. */
    public Object get(String field) {
        Object value = field(field);
        return value == DocumentData.MISSING ? null : value;
    }

    public String getString(String field) {
        return (String) get(field);
    }

    public Long getLong(String field) {
        Number value = (Number) get(field);
        return value == null ? null : value.longValue();
    }

    public Boolean getBoolean(String field) {
        return (Boolean) get(field);
    }

    public Timestamp getTimestamp(String field) {
        return (Timestamp) get(field);
    }

    /** Null when the document does not exist; a @DocumentId field gets the document id. */
    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : DocumentData.toObject(data, valueType, getId());
    }

    String getPath() {
        return path;
    }

    /** The value at a dotted path, the document id for FieldPath.documentId(), or MISSING. */
    Object field(String field) {
        if (FieldPath.DOCUMENT_ID.equals(field)) {
            return getId();
        }
        return data == null ? DocumentData.MISSING : DocumentData.getField(data, field);
    }
}
