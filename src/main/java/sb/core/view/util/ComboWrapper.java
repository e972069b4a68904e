/*
 * Presents a list of arbitrary objects as a list of ComboItem, built on demand through reflection:
 * each object's id comes from a getter derived from the id field name, and its label comes from a
 * getter derived from the label field name, or from toString. The ArrayList's own storage stays
 * empty; size, emptiness, lookup, array conversion and iteration all go through the wrapped list
 * and get.
 */
package sb.core.view.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import sb.core.view.ComboItem;

public class ComboWrapper extends ArrayList<ComboItem> {

    private List elements;
    private String getIdMethodName;
    private String getLabelMethodName;

    public ComboWrapper(List elements, String idField, String labelField) {
        this.elements = elements;
        // Builds a getter name by capitalizing the first letter, so "name" becomes "getName";
        // idField must be non-empty or substring throws.
        this.getIdMethodName = "get" + idField.substring(0, 1).toUpperCase() + idField.substring(1);
        if (labelField != null)
            this.getLabelMethodName = "get" + labelField.substring(0, 1).toUpperCase() + labelField.substring(1);
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public boolean isEmpty() {
        return elements.isEmpty();
    }

    @Override
    public int indexOf(Object o) {
        for (int i = 0; i < elements.size(); i++) {
            // Each get(i) builds a new ComboItem, so items are matched by their id.
            if (o instanceof ComboItem && Objects.equals(((ComboItem) o).getId(), get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean contains(Object o) {
        return indexOf(o) >= 0;
    }

    @Override
    public Object[] toArray() {
        Object[] array = new Object[size()];

        for (int i = 0; i < elements.size(); i++) {
            array[i] = get(i);
        }

        return array;
    }

    @Override
    public ComboItem get(int index) {

        Object element = elements.get(index);

        if (getLabelMethodName == null) {
            // A null label field falls back to toString, which is set lazily on the first get.
            getLabelMethodName = "toString";
        }

        try {
            return new ComboItem(element.getClass().getMethod(getIdMethodName).invoke(element),
                    String.valueOf(element.getClass().getMethod(getLabelMethodName).invoke(element)));
        } catch (Exception e) {
            // Any reflection failure, such as a missing getter, is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    @Override
    public Iterator<ComboItem> iterator() {
        return new ElementIterator();
    }

    /**
     * Walks the wrapped list by index and builds a fresh ComboItem for each element; it does not
     * support remove.
     */
    private class ElementIterator implements Iterator<ComboItem> {

        private int index;

        @Override
        public boolean hasNext() {
            return index < elements.size();
        }

        @Override
        public ComboItem next() {
            return get(index++);
        }
    }

}
