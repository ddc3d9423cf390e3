package net.selvotro.feather;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

/**
 * Ring buffer: the live elements sit at physical slots head, head+1, ... modulo capacity, size of
 * them, and every other slot is null. addLast asserts that rule, so every removal path must null
 * the slot it frees. Each change is reported through the inherited emit methods together with its
 * logical index.
 */
public class RingQueue<T> extends ThemeEventSource<T> implements Iterable<T> {
    private Object[] elements;
    private int capacity;
    private int head = 0;  // Index of first element
    private int tail = 0;  // Index of next insertion position
    /**
     * Package-private because ReverseIterator reads it directly.
     */
    int size = 0;     // Number of elements
    
    /**
     * Bumped once per successful mutation and exposed through getModCount; the iterators in this
     * class do not read it.
     */
    private int modCount = 0; // Modification counter
    
    /**
     * Creates a new RingQueue with the specified initial capacity.
     * 
     * @param initialCapacity the initial capacity of the queue
     * @throws IllegalArgumentException if initialCapacity <= 0
     */
    public RingQueue(int initialCapacity) {
        if (initialCapacity <= 0) {
            throw new IllegalArgumentException("initialCapacity must be positive");
        }
        this.capacity = initialCapacity;
        this.elements = new Object[initialCapacity];
    }
    
    /**
     * Adds an element to the end of the queue.
     * Grows the buffer automatically if needed.
     * 
     * @param element the element to add
     */
    public void addLast(T element) {
        // When the buffer is full, tail equals head. Growing first keeps the write below from
        // landing on the first element.
        if (size == capacity) {
            grow();
        }
        Assertions.that(this.elements[tail] == null, "Overriding buffer value");
        this.elements[tail] = element;
        // Wraps to the start, e.g. capacity 4 and tail 3 gives tail 0.
        this.tail = (this.tail + 1) % capacity;
        size++;
        modCount++;
        // Emitted after size is incremented, so size - 1 is the new element's logical index.
        this.emitElement(element, size - 1);
    }
    
    /**
     * Removes and returns the element at the front of the queue.
     * 
     * @return the element that was at the front
     * @throws NoSuchElementException if queue is empty
     */
    public T removeFirst() {
        if (size == 0) {
            throw new NoSuchElementException("Queue is empty");
        }
        @SuppressWarnings("unchecked") T element = (T) this.elements[head];
        // Nulling the freed slot keeps the rule that addLast asserts.
        this.elements[head] = null; // Clear reference
        this.head = (this.head + 1) % capacity;
        size--;
        modCount++;
        this.emitElementAt(element, 0);
        return element;
    }

    /**
     * Inserts so that get(index) returns element afterwards. Valid indexes are 0..size inclusive.
     */
    public void insert(int index, T element) {
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException("index=" + index + " size=" + size);
        }
        // Appending needs no shifting.
        if (index == size) {
            addLast(element);
            return; // addLast already increments modCount and emits
        }
        // Both shift directions below need one free slot.
        if (size == capacity) {
            grow();
        }
        // Shifts whichever side is shorter. Front case, e.g. size 6 and index 2: head moves back
        // one, the old elements 0 and 1 move into logical 0 and 1, and logical 2 is left free.
        if (index < size / 2) {
            // Shift elements before index to the left
            head = (head + capacity - 1) % capacity;
            for (int i = 0; i < index; i++) {
                // Copy element from i + 1 to i
                elements[(head + i) % capacity] = elements[(head + i + 1) % capacity];
            }
        } else {
            // Shift elements after index to the right
            for (int i = size; i > index; i--) {
                // Copy element from i - 1 to i
                elements[(head + i) % capacity] = elements[(head + i - 1) % capacity];
            }
            // Back case: elements index..size-1 moved up one logical slot, so the end moved too.
            tail = (tail + 1) % capacity;
        }
        this.elements[(head + index) % capacity] = element;
        size++;
        modCount++;
        this.emitElement(element, index);
    }
    
    /**
     * Removes by logical index and shifts the shorter side inward.
     */
    public T remove(int index) {
        // Validates the index and captures the element before the shifts below overwrite its slot.
        T element = get(index);
        if (index == 0) {
            // removeFirst emits and counts the change itself, so this branch returns before the
            // code below.
            return removeFirst();
        } else if (index < size / 2) {
            // Front case: elements 0..index-1 move up one slot, leaving the old head slot free.
            for (int i = index; i > 0; i--) {
                elements[(this.head + i) % capacity] = elements[(this.head + i - 1) % capacity];
            }
            elements[this.head] = null;
            this.head = (this.head + 1) % capacity;
        } else {
            // shift elements after index to the left
            for (int i = index; i < size - 1; i++) {
                elements[(this.head + i) % capacity] = elements[(this.head + i + 1) % capacity];
            }
            this.tail = (this.tail + capacity - 1) % capacity;
            this.elements[this.tail] = null;
        }
        this.size--;
        this.modCount++;
        this.emitElementAt(element, index);
        return element;
    }
    
        public T peekFirst() {
        if (size == 0) {
            throw new NoSuchElementException("Queue is empty");
        }
        @SuppressWarnings("unchecked") T peek = (T) elements[head];
        return peek;
    }


    public T get(int logicalIndex){
        if (logicalIndex < 0 || logicalIndex >= size) {
            throw new IndexOutOfBoundsException("index=" + logicalIndex + " size=" + size);
        }
        @SuppressWarnings("unchecked") T el = (T) elements[(head + logicalIndex) % capacity];
        return el;
    }

    /**
     * 0 is the last element and size - 1 the first. Anything outside that range throws from get.
     */
    public T getFromEnd(int logicalIndex){
        return this.get(this.size - 1 - logicalIndex);
    }

    /**
     * Returns the number of elements in the queue.
     * 
     * @return the number of elements
     */
    public int size() {
        return size;
    }
    
    /**
     * Returns the current capacity of the queue.
     * 
     * @return the internal buffer capacity
     */
    public int getCapacity() {
        return capacity;
    }
    
    /**
     * Checks if the queue is empty.
     * 
     * @return true if the queue has no elements
     */
    public boolean isEmpty() {
        return size == 0;
    }

    /**
     * Returns the current modification count.
     * 
     * @return the modification count
     */
    public int getModCount() {
        return modCount;
    }

    public void clear() {
        // An empty queue emits nothing and leaves modCount unchanged.
        if (size == 0) return;
        
        // Clear all references for GC
        this.emitAll(this);
        // Only the occupied slots need clearing. The rest are already null.
        for (int i = 0; i < size; i++) {
            this.elements[(this.head + i) % capacity] = null;
        }
        
        this.head = 0;
        this.tail = 0;
        this.size = 0;
        this.modCount++;
    }
    
    /**
     * Returns an iterator over the elements in the queue, front to back.
     * 
     * @return an iterator over the elements
     */
    @NotNull
    @Override
    public Iterator<T> iterator() {
        // Reads size and get on every step, so it follows later changes to the queue instead of
        // failing on them.
        return new Iterator<>() {
            private int index = 0; // Next index to return
            
            @Override
            public boolean hasNext() {
                return index < size;
            }
            
            @Override
            public T next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return get(index++);
            }
        };
    }

    /**
     * Each call returns a fresh ReverseIterator starting at the last element.
     */
    public Iterable<T> reverseIterable() {
        return () -> new ReverseIterator(this);
    }
    
    /**
     * Doubles the capacity when buffer is full.
     * Copies elements to a new buffer starting at index 0.
     */
    private void grow() {
        // Past a capacity of 2^30 the doubling overflows int, and the allocation throws
        // NegativeArraySizeException.
        int newCapacity = capacity * 2;
        Object[] newBuffer = new Object[newCapacity];
        
        // Copy elements to new buffer (linearize the ring)
        for (int i = 0; i < size; i++) {
            newBuffer[i] = this.elements[(this.head + i) % capacity];
        }
        
        // Update references
        this.elements = newBuffer;
        this.capacity = newCapacity;
        this.head = 0;
        this.tail = size; // Next insertion at size
    }
}
