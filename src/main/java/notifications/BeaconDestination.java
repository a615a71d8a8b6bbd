/*
 * Immutable value holding a list of destination locations, one current location and a short site
 * id, passed between Android components as a Parcelable. equals and hashCode both cover all three
 * fields, so two instances with equal lists, equal locations and the same id are interchangeable
 * as map keys. writeToParcel writes the destination count, each destination, the location and then
 * the id widened to int. The nested creator must read back in exactly that order, or every later
 * field would be misread.
 */
package notifications;

import android.os.Parcel;
import android.os.Parcelable;

import app.access.Location;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class BeaconDestination implements Parcelable {
   public static final Creator<BeaconDestination> CREATOR = new BeaconDestinationCreator();
   private final List<Location> destinations;
   private final Location location;
   /**
    * Held as a signed short but printed unsigned by toString, so an id of -1 shows as 65535.
    */
   private final short siteId;

   private BeaconDestination(List<Location> destinations, Location location, short siteId) {
      super();
      this.destinations = destinations;
      this.location = location;
      this.siteId = siteId;
   }

   /**
    * Public entry point whose marker argument is ignored; it only forwards to the private
    * constructor.
    */
   public BeaconDestination(List destinations, Location location, short siteId, DefaultConstructorMarker marker) {
      this(destinations, location, siteId);
   }

   public final List<Location> getDestinations() {
      return this.destinations;
   }

   public final Location getLocation() {
      return this.location;
   }

   public final short getSiteId() {
      return this.siteId;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public boolean equals(Object o) {
      if(this != o) {
         if(o instanceof BeaconDestination) {
            BeaconDestination other = (BeaconDestination)o;
            // Intrinsics.areEqual tolerates nulls and compares the lists element by element
            // through their equals.
            if(!Intrinsics.areEqual(this.destinations, other.destinations) || !Intrinsics.areEqual(this.location, other.location) || this.siteId != other.siteId) {
               return false;
            }
         } else {
            return false;
         }
      }

      return true;
   }

   @Override
   public int hashCode() {
      int locationHash = 0;
      List<Location> destinations = this.destinations;
      int result;
      if(destinations != null) {
         result = destinations.hashCode();
      } else {
         result = 0;
      }

      Location location = this.location;
      if(location != null) {
         locationHash = location.hashCode();
      }

      // A null list or location contributes 0; for example, list hash 1, location hash 2 and
      // siteId 3 give (1*31+2)*31+3 = 1026.
      result = (result * 31 + locationHash) * 31 + this.siteId;
      return result;
   }

   @Override
   public String toString() {
      return "BeaconDestination(destinations=" + this.destinations + ", location=" + this.location + ", siteId=" + String.valueOf(this.siteId & 0xFFFF) + ")";
   }

   @Override
   public void writeToParcel(Parcel parcel, int flags) {
      Intrinsics.checkNotNullParameter(parcel, "parcel");
      Collection<Location> destinations = this.destinations;
      // The count goes first so the creator knows how many parcelables follow; a null destinations
      // list would throw here.
      parcel.writeInt(destinations.size());
      Iterator<Location> iterator = destinations.iterator();

      while(iterator.hasNext()) {
         parcel.writeParcelable(iterator.next(), flags);
      }

      parcel.writeParcelable(this.location, flags);
      // The short is widened to int because Parcel has no short writer; createFromParcel narrows
      // it back.
      parcel.writeInt(this.siteId);
   }

   public static final class BeaconDestinationCreator implements Creator<BeaconDestination> {
      @Override
      public final BeaconDestination createFromParcel(Parcel in) {
         Intrinsics.checkNotNullParameter(in, "in");
         int count;
         // The count read here sizes the list and then drives the loop below, matching the size
         // written first by writeToParcel.
         ArrayList<Location> destinations = new ArrayList<>(count = in.readInt());

         while(count != 0) {
            destinations.add((Location)in.readParcelable(BeaconDestination.class.getClassLoader()));
            --count;
         }

         // The location is read after all destinations, mirroring the write order, and uses this
         // class's loader to resolve Location.
         Location location = (Location)in.readParcelable(BeaconDestination.class.getClassLoader());
         // Casting to short undoes the widening, so a written -1 comes back as -1.
         return new BeaconDestination(destinations, location, (short)in.readInt());
      }

      @Override
      public final BeaconDestination[] newArray(int size) {
         return new BeaconDestination[size];
      }
   }
}
