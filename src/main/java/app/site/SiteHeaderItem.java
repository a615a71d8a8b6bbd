package app.site;

import com.brilanex.mobile.myport.model.SiteEntity;

import items.ListItem;

import kotlin.jvm.internal.Intrinsics;

/**
 * Header row of a site in a site list (view type 0).
 */
public final class SiteHeaderItem implements ListItem {
    private final SiteEntity site;

    public SiteHeaderItem(SiteEntity site) {
        Intrinsics.checkNotNullParameter(site, "site");
        this.site = site;
    }

    public final SiteEntity getSite() {
        return site;
    }

    @Override
    public int getViewType() {
        return 0;
    }
}
