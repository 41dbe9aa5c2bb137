// Stand-in for Firebase's Query (in-memory Firestore, for running the app here). A query is
// immutable: each method returns a new one. get() filters the stored documents of one collection
// (or of a collection group), sorts them, applies the startAfter cursor and then the limit.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Each builder method copies the filter or order list before adding to it, so queries derived from
 * one another share lists that are never changed after construction. run reads the stored
 * documents again on every call, breaks ties by document path, and hands out copies of the stored
 * data.
 */
public class Query {

    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    private static final int EQUAL = 0;
    private static final int NOT_EQUAL = 1;
    private static final int IN = 2;
    private static final int ARRAY_CONTAINS = 3;

    private static final class Filter {
        final String field;
        final int operator;
        final Object value;

        Filter(String field, int operator, Object value) {
            this.field = field;
            this.operator = operator;
            this.value = value;
        }
    }

    private static final class Order {
        final String field;
        final boolean descending;

        Order(String field, boolean descending) {
            this.field = field;
            this.descending = descending;
        }
    }

    final FirebaseFirestore firestore;
    /** Set for a collection query: the documents directly inside this path. */
    final String collectionPath;
    /** Set for a collection-group query: every collection with this last segment. */
    private final String collectionGroupId;
    private final List<Filter> filters;
    private final List<Order> orders;
    private final long limit;
    private final DocumentSnapshot startAfter;

    Query(FirebaseFirestore firestore, String collectionPath, String collectionGroupId) {
        this(firestore, collectionPath, collectionGroupId, new ArrayList<Filter>(), new ArrayList<Order>(), -1, null);
    }

    private Query(FirebaseFirestore firestore, String collectionPath, String collectionGroupId, List<Filter> filters,
                  List<Order> orders, long limit, DocumentSnapshot startAfter) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.collectionGroupId = collectionGroupId;
        this.filters = filters;
        this.orders = orders;
        this.limit = limit;
        this.startAfter = startAfter;
    }

    public Query whereEqualTo(String field, Object value) {
        return where(field, EQUAL, DocumentData.toStored(value));
    }

    /** With FieldPath.documentId() the value is compared with the document id. */
    public Query whereEqualTo(FieldPath fieldPath, Object value) {
        return where(fieldPath.path, EQUAL, DocumentData.toStored(value));
    }

    /** Documents without the field, or with null in it, do not match. */
    public Query whereNotEqualTo(String field, Object value) {
        return where(field, NOT_EQUAL, DocumentData.toStored(value));
    }

    /**
     * Here an empty list just matches nothing, while Firebase rejects an empty list, or one longer
     * than its limit, with IllegalArgumentException.
     */
    public Query whereIn(String field, List<? extends Object> values) {
        return where(field, IN, DocumentData.toStored(values));
    }

    public Query whereArrayContains(String field, Object value) {
        return where(field, ARRAY_CONTAINS, DocumentData.toStored(value));
    }

    /** Documents without the field drop out of the results. */
    public Query orderBy(String field, Direction direction) {
        List<Order> newOrders = new ArrayList<>(orders);
        newOrders.add(new Order(field, direction == Direction.DESCENDING));
        return new Query(firestore, collectionPath, collectionGroupId, filters, newOrders, limit, startAfter);
    }

    /**
     * Any value is accepted here: 0 returns no documents and a negative value means no limit,
     * unlike Firebase, which throws IllegalArgumentException for a limit that is not positive.
     */
    public Query limit(long limit) {
        return new Query(firestore, collectionPath, collectionGroupId, filters, orders, limit, startAfter);
    }

    /** Results start after this document's place in the query order. */
    public Query startAfter(DocumentSnapshot snapshot) {
        return new Query(firestore, collectionPath, collectionGroupId, filters, orders, limit, snapshot);
    }

    public Task<QuerySnapshot> get() {
        return firestore.execute(new Callable<QuerySnapshot>() {
            @Override
            public QuerySnapshot call() {
                return new QuerySnapshot(run());
            }
        });
    }

    public AggregateQuery count() {
        return new AggregateQuery(this);
    }

    private Query where(String field, int operator, Object value) {
        List<Filter> newFilters = new ArrayList<>(filters);
        newFilters.add(new Filter(field, operator, value));
        return new Query(firestore, collectionPath, collectionGroupId, newFilters, orders, limit, startAfter);
    }

    /** The matching documents in query order. Call inside FirebaseFirestore.execute. */
    @SuppressWarnings("unchecked")
    List<QueryDocumentSnapshot> run() {
        final List<Order> sortOrders = new ArrayList<>(orders);
        // As in Firestore, a != filter without an explicit order sorts by its field first.
        if (sortOrders.isEmpty()) {
            for (Filter filter : filters) {
                if (filter.operator == NOT_EQUAL) {
                    sortOrders.add(new Order(filter.field, false));
                    break;
                }
            }
        }
        List<QueryDocumentSnapshot> results = new ArrayList<>();
        for (String path : firestore.paths()) {
            if (!inScope(path)) {
                continue;
            }
            QueryDocumentSnapshot snapshot = new QueryDocumentSnapshot(firestore, path,
                    (Map<String, Object>) DocumentData.copy(firestore.stored(path)));
            if (matches(snapshot) && hasFields(snapshot, sortOrders)) {
                results.add(snapshot);
            }
        }
        Comparator<DocumentSnapshot> comparator = new Comparator<DocumentSnapshot>() {
            @Override
            public int compare(DocumentSnapshot a, DocumentSnapshot b) {
                for (Order order : sortOrders) {
                    int result = DocumentData.compare(value(a, order.field), value(b, order.field));
                    if (result != 0) {
                        return order.descending ? -result : result;
                    }
                }
                return a.getPath().compareTo(b.getPath());
            }
        };
        Collections.sort(results, comparator);
        if (startAfter != null) {
            List<QueryDocumentSnapshot> after = new ArrayList<>();
            for (QueryDocumentSnapshot snapshot : results) {
                if (comparator.compare(snapshot, startAfter) > 0) {
                    after.add(snapshot);
                }
            }
            results = after;
        }
        if (limit >= 0 && results.size() > limit) {
            results = new ArrayList<>(results.subList(0, (int) limit));
        }
        return results;
    }

    private boolean inScope(String path) {
        int slash = path.lastIndexOf('/');
        if (slash < 0) {
            return false;
        }
        String parent = path.substring(0, slash);
        if (collectionPath != null) {
            return parent.equals(collectionPath);
        }
        return parent.substring(parent.lastIndexOf('/') + 1).equals(collectionGroupId);
    }

    @SuppressWarnings("unchecked")
    private boolean matches(DocumentSnapshot snapshot) {
        for (Filter filter : filters) {
            Object value = snapshot.field(filter.field);
            if (value == DocumentData.MISSING) {
                return false;
            }
            boolean match = false;
            switch (filter.operator) {
                case EQUAL:
                    match = DocumentData.compare(value, filter.value) == 0;
                    break;
                case NOT_EQUAL:
                    match = value != null && DocumentData.compare(value, filter.value) != 0;
                    break;
                case IN:
                    for (Object candidate : (List<Object>) filter.value) {
                        match = match || DocumentData.compare(value, candidate) == 0;
                    }
                    break;
                case ARRAY_CONTAINS:
                    if (value instanceof List) {
                        for (Object item : (List<Object>) value) {
                            match = match || DocumentData.compare(item, filter.value) == 0;
                        }
                    }
                    break;
            }
            if (!match) {
                return false;
            }
        }
        return true;
    }

    private static boolean hasFields(DocumentSnapshot snapshot, List<Order> sortOrders) {
        for (Order order : sortOrders) {
            if (snapshot.field(order.field) == DocumentData.MISSING) {
                return false;
            }
        }
        return true;
    }

    /** A field missing from the cursor document sorts as null. */
    private static Object value(DocumentSnapshot snapshot, String field) {
        Object value = snapshot.field(field);
        return value == DocumentData.MISSING ? null : value;
    }
}
