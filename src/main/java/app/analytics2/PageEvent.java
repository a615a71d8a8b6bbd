/*
 * Named log whose type string is "page", with no other fields.
 */
package app.analytics2;

public class PageEvent extends NamedEvent {

    @Override
    public String getType() {
        return "page";
    }

}
