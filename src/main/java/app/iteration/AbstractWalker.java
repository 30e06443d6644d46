package app.iteration;

import java.io.File;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator whose subclass finds each next file in computeNext, which sets nextFile and state 1,
 * or state 2 when there is none. State 0 means the next file is not looked for yet.
 */
public abstract class AbstractWalker implements Iterator<File> {
    public int state;
    public File nextFile;

    public abstract void computeNext();

    @Override
    public boolean hasNext() {
        if (state == 0) {
            computeNext();
        }
        return state == 1;
    }

    @Override
    public File next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        state = 0;
        return nextFile;
    }
}
