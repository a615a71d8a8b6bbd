/*
 * Stores action templates per site, keyed by id, together with apply rules that decide which
 * beacons each template is used for. addTemplate must come before any apply rule that names it,
 * because addSimpleApply fails when the site or id is unknown. An apply rule either adds
 * conditions to a named template or, with omit set to service, adds a beacon id to the site's
 * single omit template. forEachMatch evaluates the omit template first and passes its result as
 * onlyApply to every template check, then hands the JSON of each matching template to the
 * callback.
 */
package app.beacon2;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import beacon.Beacon;
import beacon.BeaconDbManager;
import beacon.BeaconUtils;
import beacon.ValueParser;
import logging.AppLog;

public class BeaconActionTemplateManager {
    /**
     * Maps a site id to its templates; addTemplate creates an entry the first time it sees a site.
     */
    private final Map<Integer, SiteTemplates> sites;
    /**
     * Maps a site id to one ActionTemplate that is used only for its beacon id conditions; its
     * data stays an empty object.
     */
    private final Map<Integer, ActionTemplate> omits;

    public BeaconActionTemplateManager() {
        this.sites = new HashMap<>();
        this.omits = new HashMap<>();
    }

    /**
     * Returns false without logging when id is missing, which lets addApply fall through to the
     * omit form.
     */
    private boolean addSimpleApply(int siteId, JSONObject applyRule) {
        if (applyRule.isNull("id")) {
            return false;
        }
        String id = applyRule.optString("id", "");
        if (id.isEmpty()) {
            String e = "BeaconActionTemplateManager::AddSimpleApply failed, id is empty";
            AppLog.log("BeaconActionTemplateManager", e);
            return false;
        }

        int service = BeaconUtils.typeNone;
        if (!applyRule.isNull("service")) {
            service = BeaconUtils.typeFromName(applyRule.optString("service"));
        }

        long bId = BeaconUtils.unsetId;
        byte[] beaconKey = null;
        // When beaconId does not parse as a long, the same value is parsed as bytes and stored as
        // a key condition instead.
        if (!applyRule.isNull("beaconId")) {
            bId = ValueParser.toLong(applyRule.opt("beaconId"));
            if (BeaconUtils.unsetId == bId) {
                beaconKey = ValueParser.toBytes(applyRule.opt("beaconId"));
            }
        }

        // A rule must set at least one of service, numeric id or key, because otherwise it would
        // add no condition.
        if (BeaconUtils.typeNone == service && BeaconUtils.unsetId == bId && (beaconKey == null || beaconKey.length == 0)) {
            String e = "BeaconActionTemplateManager::AddSimpleApply failed, no rule";
            AppLog.log("BeaconActionTemplateManager", e);
            return false;
        }

        if (!this.sites.containsKey(siteId)) {
            String e = "BeaconActionTemplateManager::AddSimpleApply failed, no templates were found for siteId=" + siteId;
            AppLog.log("BeaconActionTemplateManager", e);
            return false;
        }
        SiteTemplates site = this.sites.get(siteId);
        if (!site.getTemplates().containsKey(id)) {
            String e = "BeaconActionTemplateManager::AddSimpleApply failed, no templates were found for siteId=" + siteId + " id=" + id;
            AppLog.log("BeaconActionTemplateManager", e);
            return false;
        }
        // Conditions accumulate, so each further rule widens the set of beacons the template
        // matches, and a repeated rule adds a duplicate condition.
        ActionTemplate t = (ActionTemplate) site.getTemplates().get(id);
        t.addBeaconId(bId);
        t.addBeaconKey(beaconKey);
        t.addService(service);
        AppLog.log("BeaconActionTemplateManager", "BeaconActionTemplateManager::AddSimpleApply found for siteId=" + siteId + " id=" + id + " beaconId=" + bId);
        return true;
    }

    private SiteTemplates getOrCreateSite(int siteId) {
        if (sites.containsKey(siteId)) {
            return sites.get(siteId);
        }
        SiteTemplates templates = new SiteTemplates();
        sites.put(siteId, templates);
        return templates;
    }

    public boolean addTemplate(int siteId, JSONObject template) {
        if (template.isNull("id")) {
            AppLog.log("BeaconActionTemplateManager", "BeaconActionTemplateManager::add failed, no id");
            return false;
        }
        String id = template.optString("id", "");
        if (id.isEmpty()) {
            AppLog.log("BeaconActionTemplateManager", "BeaconActionTemplateManager::add failed, no id");
            return false;
        }

        SiteTemplates s = getOrCreateSite(siteId);

        // The first template with a given id is kept, and later ones with the same id are rejected
        // rather than replacing it.
        if (s.getTemplates().containsKey(id)) {
            AppLog.log("BeaconActionTemplateManager", "BeaconActionTemplateManager::add failed, already existing [" + id + "]");
            return false;
        }

        ActionTemplate t = new ActionTemplate(template);
        s.getTemplates().put(id, t);
        AppLog.log("BeaconActionTemplateManager", "BeaconActionTemplateManager::add siteId=" + siteId + "id=[" + id + "]");
        return true;
    }

    public boolean addApply(int siteId, JSONObject applyRule) {
        // The simple form is tried first. Only when it fails, for any reason including an unknown
        // template id, is the omit form tried, so a failed simple rule also ends with the unknown
        // type log.
        if (!addSimpleApply(siteId, applyRule) && !addOmitApply(siteId, applyRule)) {
            AppLog.log("BeaconActionTemplateManager", "BeaconActionTemplateManager::addApply unknown type");
            return false;
        }
        return true;
    }

    public boolean addOmitApply(int siteId, JSONObject applyRule) {
        if (applyRule.isNull("omit")) {
            return false;
        }
        String omitType = applyRule.optString("omit", "");
        if (!"service".equals(omitType)) {
            String e = "BeaconActionTemplateManager::addOmitApply failed, unknown omit=" + omitType;
            AppLog.log("BeaconActionTemplateManager", e);
            return false;
        }
        if (applyRule.isNull("beaconId")) {
            String e = "BeaconActionTemplateManager::addOmitApply failed, !beaconId";
            AppLog.log("BeaconActionTemplateManager", e);
            return false;
        }
        long bId = ValueParser.toLong(applyRule.opt("beaconId"));
        if (BeaconUtils.unsetId == bId) {
            String e = "BeaconActionTemplateManager::addOmitApply failed, unexpexted beaconId";
            AppLog.log("BeaconActionTemplateManager", e);
            return false;
        }
        ActionTemplate omitTemplate;
        // There is one omit template per site, and each valid rule adds another beacon id to it.
        if (!omits.containsKey(siteId)) {
            omitTemplate = new ActionTemplate();
            omits.put(siteId, omitTemplate);
        } else {
            omitTemplate = omits.get(siteId);
        }
        omitTemplate.addBeaconId(bId);
        AppLog.log("BeaconActionTemplateManager", "BeaconActionTemplateManager::addOmitApply siteId=" + siteId + " beaconId= " + bId);
        return true;
    }

    public void removeSite(int siteId) {
        omits.remove(siteId);
        sites.remove(siteId);
    }

    /**
     * Returns null when the site or name is unknown. Otherwise it returns the same JSONObject that
     * was passed to addTemplate.
     */
    public JSONObject getTemplateData(Beacon beacon, String name) {
        int siteId = beacon.getSiteId();

        if (!this.sites.containsKey(siteId)) {
            return null;
        }

        SiteTemplates site = this.sites.get(siteId);
        if (!site.getTemplates().containsKey(name)) {
            return null;
        }

        ActionTemplate template = (ActionTemplate) site.getTemplates().get(name);
        return template.getData();
    }

    /**
     * onlyApply is true only when this site has omit rules and one of them matches the beacon.
     * Templates are visited in HashMap order, so callbacks arrive in no fixed order.
     */
    public void forEachMatch(Beacon beacon, TemplateCallback callback) {
        boolean onlyApply = false;
        // есть такой тип apply, который отменяет другие
        if (omits.containsKey(beacon.getSiteId())) {
            ActionTemplate omit = omits.get(beacon.getSiteId());
            onlyApply = omit.matchesEvent(beacon, false);
        }

        if (!this.sites.containsKey(beacon.getSiteId())) {
            return;
        }

        SiteTemplates s = this.sites.get(beacon.getSiteId());
        for (Map.Entry<String, ActionTemplate> entry : (Set<Map.Entry<String, ActionTemplate>>) s.getTemplates().entrySet()) {
            if (entry.getValue().matchesEvent(beacon, onlyApply)) {
                callback.onTemplateMatch(entry.getValue().getData());
            }
        }
    }

    public void collectServiceTemplates(int siteId, BeaconDbManager.JsonCallback callback) {
        if (!this.sites.containsKey(siteId)) {
            return;
        }

        SiteTemplates s = this.sites.get(siteId);
        // A template is reported only when it has a condition for one of the two site-level
        // service types. Templates matched only by beacon id or key are skipped.
        for (Map.Entry<String, ActionTemplate> entry : (Set<Map.Entry<String, ActionTemplate>>) s.getTemplates().entrySet()) {
            if (!entry.getValue().matchesService(BeaconUtils.typeSiteBackground) && !entry.getValue().matchesService(BeaconUtils.typeSite)) {
                continue;
            }
            callback.onJson(entry.getValue().getData());
        }
    }

    public interface TemplateCallback {
        void onTemplateMatch(JSONObject templateData);
    }

    public static class SiteTemplates {
        private final Map<String, ActionTemplate> templates;

        public SiteTemplates() {
            templates = new HashMap<>();
        }

        /**
         * Returns the live, raw-typed map, so callers cast entries to ActionTemplate, and changes
         * they make go straight into this site's templates.
         */
        public Map getTemplates() {
            return templates;
        }
    }
}
