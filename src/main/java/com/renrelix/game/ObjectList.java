/*
 * Growable array list of objects that also lowers a CapacityPolicy's start or offset when elements
 * are removed. add grows the backing array as needed, get checks the index against size, and
 * removal shifts later elements left. The static remove is the only route to removal from outside
 * the class.
 */
package com.renrelix.game;

public class ObjectList {
    public Object[] elements;
    public int size;
    /**
     * Amount added to capacity on each grow; zero or less makes the array double instead.
     */
    public int growStep;
    private final CapacityPolicy manager;

    public ObjectList(CapacityPolicy arrayManager) {
        this(arrayManager, 25);
    }

    public ObjectList(CapacityPolicy arrayManager, int initialCapacity) {
        this.manager = arrayManager;
        this.elements = new Object[initialCapacity];
        this.growStep = 10;
    }

    public static final void remove(ObjectList OL, int i) {
        OL.removeAt(i);
    }

    /**
     * With the default step of 10, a full 25-slot array grows to 35. A computed size still below
     * minCapacity is raised to it.
     */
    private void ensureCapacity(int minCapacity) {
        int currentCapacity = this.elements.length;
        if (minCapacity > currentCapacity) {
            Object[] oldData = this.elements;
            int newCapacity = this.growStep > 0 ? currentCapacity + this.growStep : currentCapacity * 2;
            if (newCapacity < minCapacity) {
                newCapacity = minCapacity;
            }
            this.elements = new Object[newCapacity];
            System.arraycopy(oldData, 0, this.elements, 0, this.size);
        }
    }

    private void removeAt(int i) {
        if (i >= this.size) {
            throw new ArrayIndexOutOfBoundsException(new StringBuffer().append(i).append(" >= ").append(this.size).toString());
        }
        if (i < 0) {
            throw new ArrayIndexOutOfBoundsException(i);
        }
        int numMoved = (this.size - i) - 1;
        if (numMoved > 0) {
            System.arraycopy(this.elements, i + 1, this.elements, i, numMoved);
        }
        this.size--;
        // After the shrink, if start + offset has reached size, one of them is lowered: the offset
        // while it is positive, otherwise the start.
        if (CapacityPolicy.getStart(this.manager) + CapacityPolicy.getOffset(this.manager) >= this.size) {
            if (CapacityPolicy.getOffset(this.manager) > 0) {
                CapacityPolicy.decreaseOffset(this.manager);
            } else {
                CapacityPolicy.decreaseStart(this.manager);
            }
        }
        // Nulls the now-duplicate last slot so the removed reference is not kept.
        this.elements[this.size] = null;
    }

    public final Object get(int index) {
        // Only the upper bound is checked here; a negative index fails on the array access itself.
        if (index >= this.size) {
            throw new ArrayIndexOutOfBoundsException(new StringBuffer().append(index).append(" >= ").append(this.size).toString());
        }
        return this.elements[index];
    }

    public final void clear() {
        for (int i = 0; i < this.size; i++) {
            this.elements[i] = null;
        }
        this.size = 0;
    }

    public final void add(Object element) {
        ensureCapacity(this.size + 1);
        this.elements[this.size++] = element;
    }
}
