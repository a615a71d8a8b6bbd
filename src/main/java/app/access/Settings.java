/*
 * Bundles configuration: interaction modes, log and detailed-destination switches, an optional
 * language, an optional KeyValueStore cache, site agencies, an IdFilter, distance limits and the
 * CoroutineContext used for callbacks. All fields are final and read through getters. copy()
 * builds a new instance that shares every field except siteAgencies, which gets a fresh
 * LinkedHashSet of SiteAgency.copy() results. The marker constructor fills in defaults for omitted
 * arguments.
 */
package app.access;

import kotlin.collections.SetsKt;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.Dispatchers;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashSet;
import java.util.Set;

public final class Settings {
  @NotNull
  private final Set<InteractionMode> modes;
  private final boolean logs;
  private final boolean detailedDestinations;
  @Nullable
  private final String language;
  private final KeyValueStore cache;
  @NotNull
  private final Set<SiteAgency> siteAgencies;
  /**
   * Not null-checked in the constructor; the default from the marker constructor is null.
   */
  private final IdFilter journeyRestrictionAlgorithm;
  @NotNull
  private final DistanceLimit distanceLimits;
  @NotNull
  private final CoroutineContext callbackContext;

  // Each site agency is copied so the new settings do not share them.
  @NotNull
  public final app.access.Settings copy() {
     // Everything except the agencies is carried over by reference, so the modes set, cache,
     // filter and limits are shared with the original.
     KeyValueStore cache = this.cache;
     Set<InteractionMode> modes = this.modes;
     boolean logs = this.logs;
     boolean detailedDestinations = this.detailedDestinations;
     String language = this.language;
     // Each SiteAgency.copy() is a new object, and SiteAgency uses identity equality, so no copy
     // is dropped as a duplicate; insertion order follows the source set's iteration.
     Set<SiteAgency> siteAgencies = new LinkedHashSet<>();

     for (SiteAgency agency : this.siteAgencies) {
        siteAgencies.add(agency.copy());
     }

     IdFilter journeyRestrictionAlgorithm = this.journeyRestrictionAlgorithm;
     DistanceLimit distanceLimits = this.distanceLimits;
     CoroutineContext callbackContext = this.callbackContext;
     return new app.access.Settings(cache, modes, logs, detailedDestinations, language, siteAgencies, journeyRestrictionAlgorithm, distanceLimits, callbackContext);
  }

  @Nullable
  public final KeyValueStore getCache() {
     return this.cache;
  }

  @NotNull
  public final CoroutineContext getCallbackContext() {
     return this.callbackContext;
  }

  public final boolean isDetailedDestinations() {
     return this.detailedDestinations;
  }

  @NotNull
  public final DistanceLimit getDistanceLimits() {
     return this.distanceLimits;
  }

  public final IdFilter getJourneyRestrictionAlgorithm() {
     return this.journeyRestrictionAlgorithm;
  }

  @Nullable
  public final String getLanguage() {
     return this.language;
  }

  public final boolean isLogs() {
     return this.logs;
  }

  @NotNull
  public final Set<InteractionMode> getModes() {
     return this.modes;
  }

  @NotNull
  public final Set<SiteAgency> getSiteAgencies() {
     return this.siteAgencies;
  }

  @NotNull
  public String toString() {
     // callbackContext is left out of the text.
     return "Settings(modes=" + this.modes + ", logs=" + this.logs + ", detailedDestinations=" + this.detailedDestinations + ", language=" + this.language + ", cache=" + this.cache + ", siteAgencies=" + this.siteAgencies + ", journeyRestrictionAlgorithm=" + this.journeyRestrictionAlgorithm + ", distanceLimits=" + this.distanceLimits + ")";
  }

  public Settings(@Nullable KeyValueStore cache, @NotNull Set<? extends InteractionMode> modes, boolean logs, boolean detailedDestinations, @Nullable String language, @NotNull final Set<SiteAgency> siteAgencies, final IdFilter journeyRestrictionAlgorithm, @NotNull DistanceLimit distanceLimits, @NotNull final CoroutineContext callbackContext) {
     super();
     Intrinsics.checkNotNullParameter(modes, "modes");
     Intrinsics.checkNotNullParameter(siteAgencies, "siteAgencies");
     Intrinsics.checkNotNullParameter(distanceLimits, "distanceLimits");
     Intrinsics.checkNotNullParameter(callbackContext, "callbackContext");
     this.cache = cache;
     // The cast only narrows the static type; the caller's set object is stored as passed.
     this.modes = (Set<InteractionMode>) modes;
     this.logs = logs;
     this.detailedDestinations = detailedDestinations;
     this.language = language;
     this.siteAgencies = siteAgencies;
     this.journeyRestrictionAlgorithm = journeyRestrictionAlgorithm;
     this.distanceLimits = distanceLimits;
     this.callbackContext = callbackContext;
  }

  // Default-argument constructor: each set bit of the mask replaces the matching argument with its default.
  public Settings(KeyValueStore cache, Set modes, boolean logs, boolean detailedDestinations, String language, Set siteAgencies, IdFilter journeyRestrictionAlgorithm, DistanceLimit distanceLimits, CoroutineContext callbackContext, int mask, DefaultConstructorMarker marker) {
     // Bit 1 (the cache) is never consulted, so the cache argument is always used as passed; e.g.
     // mask 6 (2|4) gives modes {Distant} and logs false, and mask 256 runs callbacks on
     // Dispatchers.getMain().
     this(cache,
           (mask & 2) != 0 ? SetsKt.setOf(InteractionMode.Distant) : modes,
           (mask & 4) != 0 ? false : logs,
           (mask & 8) != 0 ? false : detailedDestinations,
           (mask & 16) != 0 ? null : language,
           (mask & 32) != 0 ? SetsKt.emptySet() : siteAgencies,
           (mask & 64) != 0 ? null : journeyRestrictionAlgorithm,
           (mask & 128) != 0 ? new DistanceLimit(0, 0, 3, (DefaultConstructorMarker)null) : distanceLimits,
           (mask & 256) != 0 ? Dispatchers.getMain() : callbackContext);
  }
}
