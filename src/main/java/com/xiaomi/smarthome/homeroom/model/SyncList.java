/*
 * Wraps a caller-supplied list so that the add methods keep entries unique, judged by the
 * delegate's contains. Single and bulk adds lock on this wrapper, so each membership check and its
 * insert run as one step against other adds. Every other List method passes straight to the
 * delegate, and the list given to the constructor is used directly, so changes through either
 * reference show in both.
 */
package com.xiaomi.smarthome.homeroom.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class SyncList implements List {
    public final List<Object> delegate;

    public SyncList(List<Object> list) {
        delegate = list;
    }

    @Override
    public synchronized boolean add(Object object) {
        // A present element is rejected and false is returned, which the List contract allows when
        // nothing changed.
        if (delegate.contains(object)) {
            return false;
        }
        return delegate.add(object);
    }

    @Override
    public void add(int index, Object object) {
        synchronized (this) {
            // A duplicate is dropped with no signal, since this overload returns void; the index
            // is not checked in that case.
            if (delegate.contains(object)) {
                return;
            }
            delegate.add(index, object);
        }
    }

    @Override
    public boolean addAll(Collection collection) {
        ArrayList list = null;
        synchronized (this) {
            // removeAll(this) asks this.contains for each copied element, stripping what the list
            // already holds. Duplicates inside the input survive: with this list [a], adding [a,
            // b, b] leaves [b, b], giving [a, b, b].
            list = new ArrayList(collection);
            list.removeAll(this);
            return delegate.addAll(list);
        }
    }

    @Override
    public boolean addAll(int index, Collection collection) {
        ArrayList list = null;
        synchronized (this) {
            // Filters as the overload above, then inserts the remainder as a block at index, which
            // must lie within 0..size.
            list = new ArrayList(collection);
            list.removeAll(this);
            return delegate.addAll(index, list);
        }
    }

    @Override
    public void clear() {
        delegate.clear();
    }

    @Override
    public boolean contains(Object object) {
        return delegate.contains(object);
    }

    @Override
    public boolean containsAll(Collection collection) {
        return delegate.containsAll(collection);
    }

    @Override
    public Object get(int index) {
        return delegate.get(index);
    }

    @Override
    public int indexOf(Object object) {
        return delegate.indexOf(object);
    }

    @Override
    public boolean isEmpty() {
        return delegate.isEmpty();
    }

    @Override
    public Iterator iterator() {
        return delegate.iterator();
    }

    @Override
    public int lastIndexOf(Object object) {
        return delegate.lastIndexOf(object);
    }

    @Override
    public ListIterator listIterator() {
        return delegate.listIterator();
    }

    @Override
    public boolean remove(Object object) {
        return delegate.remove(object);
    }

    @Override
    public boolean removeAll(Collection collection) {
        return delegate.removeAll(collection);
    }

    @Override
    public boolean retainAll(Collection collection) {
        return delegate.retainAll(collection);
    }

    @Override
    public Object set(int index, Object object) {
        return delegate.set(index, object);
    }

    @Override
    public int size() {
        return delegate.size();
    }

    @Override
    public List subList(int fromIndex, int toIndex) {
        return delegate.subList(fromIndex, toIndex);
    }

    @Override
    public Object[] toArray() {
        return delegate.toArray();
    }

    @Override
    public ListIterator listIterator(int index) {
        return delegate.listIterator(index);
    }

    @Override
    public Object remove(int index) {
        return delegate.remove(index);
    }

    @Override
    public Object[] toArray(Object[] array) {
        return delegate.toArray(array);
    }
}
