/*
 * Lazy iterator that buffers one element: a subclass's computeNext must call either setNext with a
 * value or endOfData. hasNext computes only from the NotReady state, so repeated calls compute
 * once. next hands out the buffered value and returns the iterator to NotReady. Removal is not
 * supported.
 */
package app.collections;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.jvm.internal.markers.KMappedMarker;

public abstract class BufferedIterator<T> implements Iterator<T>, KMappedMarker {
   private T nextValue;
   private IteratorState state;

   public BufferedIterator() {
      this.state = IteratorState.NotReady;
   }

   protected abstract void computeNext();

   protected final void endOfData() {
      this.state = IteratorState.Done;
   }

   @Override
   public boolean hasNext() {
      boolean result;
      // A computeNext that neither set a value nor ended leaves the iterator in the Failed state,
      // and every later hasNext then throws IllegalArgumentException.
      if (this.state != IteratorState.Failed) {
         result = true;
      } else {
         result = false;
      }

      if (!result) {
         throw new IllegalArgumentException("Failed requirement.".toString());
      } else {
         switch(this.state) {
         case Done:
            result = false;
            break;
         case Ready:
            result = true;
            break;
         default:
            result = this.tryToComputeNext();
         }

         return result;
      }
   }

   @Override
   public T next() {
      if (!this.hasNext()) {
         throw new NoSuchElementException();
      } else {
         this.state = IteratorState.NotReady;
         return this.nextValue;
      }
   }

   @Override
   public void remove() {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }

   protected final void setNext(T value) {
      this.nextValue = value;
      this.state = IteratorState.Ready;
   }

   private final boolean tryToComputeNext() {
      // Failed is set first, so if computeNext returns without calling setNext or endOfData, or
      // throws, the iterator stays Failed.
      this.state = IteratorState.Failed;
      this.computeNext();
      boolean result;
      if (this.state == IteratorState.Ready) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }
}
