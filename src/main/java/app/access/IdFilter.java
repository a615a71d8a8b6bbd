/*
 * Single-method contract that tests a long id against a list of longs.
 */
package app.access;

import java.util.List;

public interface IdFilter  {
    boolean matches(long id, List<Long> list);
}
