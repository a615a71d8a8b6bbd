package elevator;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class Car implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object additional) {
        boolean equal = this == additional;

        if(false == equal) {
            if (additional instanceof Car) {
                Car other = (Car) additional;
                // Two cars are equal when their numbers match and Intrinsics.areEqual accepts both names.
                equal = number == other.number && Intrinsics.areEqual(name, other.name);
            } else {
                equal = false;
            }
        }

        return equal;
    }

    @Override
    public int hashCode() {
        final int sum = this.number * 31;
        // Number 2 with a name hashing to h gives 62 + h; a null name adds 0.
        return sum + (name != null ? name.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "Car(number=" + this.number + ", name=" + this.name + ")";
    }

    /*
        Defines how to write the object to a Parcel.
        This is part of the Parcelable interface.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Intrinsics.checkNotNullParameter(dest, "parcel");
        // The int is written before the string; createFromParcel must read them in this same
        // order.
        dest.writeInt(number);
        dest.writeString(name);
    }

    public String getName() {
        return name;
    }

    public int getNumber() {
        return number;
    }

    public Car(int number, String name) {
        Intrinsics.checkNotNullParameter(name, "name");
        this.number = number;
        this.name = name;
    }

    /*
        CREATOR implements the Parcelable.Creator<T> interface, which should create both
        a single and an array of the parcelable object we want.
     */
    public static final class CarCreator implements Parcelable.Creator<Car> {
        @Override
        public final Car createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "in");
            // Arguments are evaluated left to right, so the number is read before the name,
            // matching writeToParcel.
            return new Car(parcel.readInt(), parcel.readString());
        }

        @Override
        public final Car[] newArray(int n) {
            return new Car[n];
        }
    }

    private int number;
    private String name;

    public static final Parcelable.Creator<Car> CREATOR = new CarCreator();
}
