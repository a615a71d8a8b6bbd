/*
 * Gives each beacon action outcome an integer code and translates outcomes into the SDK's
 * ErrorCode. The companion's fromValue turns a raw code back into a constant by scanning the
 * cached VALUES array, and toResult folds the constants onto the smaller ErrorCode set. isSuccess
 * and isFailure reduce an outcome to a single flag. The codes are not contiguous: they fall in the
 * groups 0–2, 16–22, 64–73 and 81–83.
 */
package com.brilanex.mobile.sdk.api.ble;

import app.access.ErrorCode;

import kotlin.NoWhenBranchMatchedException;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum BeaconActionResult {
    NotStarted(0),
    InProgress(1),
    InProgressChunks(2),
    Success(16),
    Canceled(17),
    Failed(18),
    FailedBusy(19),
    FailedNotFound(20),
    FailedTimeout(21),
    FailedServiceNotFound(22),
    BadResponse(64),
    Incompatible(65),
    BadCommandId(66),
    FailedResponse(67),
    BadActionId(68),
    BadPayload(69),
    MoreResponseAvailable(70),
    TemporaryNotAvailable(71),
    BadRecipient(72),
    NotSupported(73),
    UnknownSender(81),
    BadParam(82),
    BadChunk(83);

    public static final BeaconActionResultCompanion Companion = new BeaconActionResultCompanion(null);
    private static final BeaconActionResult[] VALUES = values();
    private final int value;

    public static final class BeaconActionResultCompanion {
        private BeaconActionResultCompanion() {
        }

        public /* synthetic */ BeaconActionResultCompanion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Unlike ActionType, an unknown code gives null, for example fromValue(3) or
         * fromValue(80). Callers must check for null before passing the result to toResult, which
         * rejects null.
         */
        public final BeaconActionResult fromValue(int value) {
            for (BeaconActionResult beaconActionResult : BeaconActionResult.getValues()) {
                if (beaconActionResult.getValue() == value) {
                    return beaconActionResult;
                }
            }
            return null;
        }

        /**
         * Only Success, Canceled, FailedTimeout, BadPayload, TemporaryNotAvailable, BadRecipient
         * and BadParam keep a distinct ErrorCode. The other 16 constants all report
         * ErrorCode.Failed, including the pending states NotStarted, InProgress and
         * InProgressChunks.
         */
        public final ErrorCode toResult(BeaconActionResult beaconActionResult) {
            Intrinsics.checkNotNullParameter(beaconActionResult, "beaconActionResult");
            switch (beaconActionResult) {
                case NotStarted:
                case InProgressChunks:
                case MoreResponseAvailable:
                case FailedBusy:
                case FailedNotFound:
                case FailedServiceNotFound:
                case FailedResponse:
                case BadResponse:
                case BadActionId:
                case Incompatible:
                case BadCommandId:
                case NotSupported:
                case UnknownSender:
                case BadChunk:
                case InProgress:
                case Failed:
                    return ErrorCode.Failed;
                case Success:
                    return ErrorCode.Success;
                case Canceled:
                    return ErrorCode.Canceled;
                case FailedTimeout:
                    return ErrorCode.FailedTimeout;
                case BadPayload:
                    return ErrorCode.BadPayload;
                case TemporaryNotAvailable:
                    return ErrorCode.TemporaryNotAvailable;
                case BadRecipient:
                    return ErrorCode.BadRecipient;
                case BadParam:
                    return ErrorCode.BadParam;
                // Every one of the 23 constants has a case above, so this branch is reached only
                // by a constant added to the enum without a case here.
                default:
                    throw new NoWhenBranchMatchedException();
            }
        }
    }

    private BeaconActionResult(int i) {
        this.value = i;
    }

    public static final BeaconActionResult[] getValues() {
        return VALUES;
    }

    public final int getValue() {
        return this.value;
    }

    /**
     * Every constant except Success counts as a failure, even InProgress and
     * MoreResponseAvailable.
     */
    public final boolean isFailure() {
        return !isSuccess();
    }

    public final boolean isSuccess() {
        return this == Success;
    }
}
