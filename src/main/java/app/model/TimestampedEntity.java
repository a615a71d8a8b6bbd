/*
 * DataEntity that records its creation time in a public date field, and getDate returns it unless
 * a subclass overrides it.
 */
package app.model;

import com.brilanex.mobile.myport.model.DataEntity;

import java.util.Date;

public class TimestampedEntity extends DataEntity {
    public Date date = new Date();

    public TimestampedEntity(int siteId) {
        super(siteId);
    }

    public Date getDate() {
        return this.date;
    }
}
