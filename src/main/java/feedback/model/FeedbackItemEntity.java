/*
 * Immutable value pairing a string resource id with an error-type string. Two instances are equal
 * and hash alike when both fields match. The constructor rejects a null error type.
 */
package feedback.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import kotlin.jvm.internal.Intrinsics;

public final class FeedbackItemEntity {

    @StringRes
    private final int    _feedbackName;
    @NonNull
    private final String _feedbackErrorType;

    public FeedbackItemEntity(
        @StringRes final int name,
        @NonNull final String errorType) {

        super();
        // Throws at construction when errorType is null, so equals, hashCode and toString can rely
        // on the field being present.
        Intrinsics.checkNotNullParameter(errorType, "feedbackErrorType");
        this._feedbackName = name;
        this._feedbackErrorType = errorType;
    }

    @NonNull
    public final String getFeedbackErrorType() {
        return this._feedbackErrorType;
    }

    @StringRes
    public final int getFeedbackName() {
        return this._feedbackName;
    }

    @Override
    public boolean equals(@Nullable final Object other) {
        if (this == other) {
            return true;
        } else {
            if (!(other instanceof FeedbackItemEntity)) {
                return false;
            } else {
                final FeedbackItemEntity feedbackItemEntity = (FeedbackItemEntity) other;
                // The cheap int comparison runs before the string comparison, and both must match
                // for equality.
                if (_feedbackName != feedbackItemEntity.getFeedbackName()) {
                    return false;
                } else {
                    if (!Intrinsics.areEqual(_feedbackErrorType, feedbackItemEntity.getFeedbackErrorType())) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        final int nameHash = Integer.hashCode(this._feedbackName);
        // Combines the same two fields equals compares as 31 * hash(name) + hash(errorType). For
        // name 5 this is 5 * 31 = 155 plus the string's hash.
        return nameHash * 31 + this._feedbackErrorType.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return "FeedbackItemEntity(feedbackName=" +
            this._feedbackName + ", feedbackErrorType=" + this._feedbackErrorType + ")";
    }
}
