package app.analytics2;

import g7.a_2;

/**
 * Only a() is overridden; everything else comes from a_2.
 */
public class StartSessionEvent extends a_2 {

    @Override
    public String a() {
        return "startSession";
    }

}
