/*
 * Holds one visitor ticket: the person and contact details, the site, a primary zone with extra
 * zone ids, a validity window, and duration and repeat settings stored as enum ordinals. The
 * duration type drives the end time: setDurationType recomputes mValidTo from mValidFrom (or now)
 * for the fixed durations, while setCustomDurationType takes the end time directly.
 * getExpiredMinutes reports the window length, and getLocationNames looks up zone names through
 * DataHandler for the ticket's site. The copy constructor takes the source's list and object
 * references as they are, so both tickets then share mLocations, mEmails and mLocation.
 */
package com.brilanex.mobile.myport.model;

import android.content.Context;

import com.brilanex.mobile.myport.model.datahandler.DataHandler;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import ui.UiUtils;

public class Ticket implements Serializable{
	/**
	 * Transient, so Java serialization leaves it null in a deserialized ticket; that null then
	 * reaches UiUtils.logDuration.
	 */
	private final transient Context mContext;
	private final int mTicketId;
	private String mPersonName;
	private String mPhoneNumber;
	private String mUserText;
	private int mSiteId;
	private ZoneEntity mLocation;
	private Date mValidFrom;
	private Date mValidTo;
	/**
	 * Ordinal of TicketDurationType, used to index values(), so it must lie in 0..6 or the lookup
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private int mDurationType;
	/**
	 * Ordinal of TicketRepeatType with no setter: new tickets get RepeatTypeNever and copies keep
	 * the source's value.
	 */
	private final int mRepeateType;
	private int mServerTicketId;
	private boolean mRepeateForever;
	private boolean mUsageNotification;
	private ArrayList<Long> mLocations;
	private String mGroupId;
	private String mValidationState;
	private String mValidationText;
	private String mVisitorUri;
	private boolean mIsPhone;
	private ArrayList<String> mEmails;
	
	public static final String FREE = "free";
	public static final String REQUIRED = "required";
	public static final String VALIDATED = "validated";
	
	/**
	 * Tickets store ordinals, so reordering or inserting constants changes what stored ints mean
	 * and breaks the minute mappings in the switches below.
	 */
	public static enum TicketDurationType {
		TicketDuration30min,
		TicketDuration1hour,
		TicketDuration4hour,
		TicketDuration8hour,
		TicketDuration12hour,
		TicketDuration24hour,
		TicketDurationCustom
	}
	
	public static enum ValidationType {
		NoValidation,
		Validation_Code,
		Validation_Sms,
		Validation_Code_Sms
	}

	public static enum TicketRepeatType {
		RepeatTypeNever,
		RepeatTypeDaily,
		RepeatTypeWeekly,
		RepeatTypeFourtnightly,
		RepeatTypeMonthly
	}

    public Ticket (Ticket p_ticket, Context context) {
    	mContext = context;
		mTicketId = p_ticket.getTicketId();
		mPersonName = p_ticket.getPersonName();
		mPhoneNumber = p_ticket.getPhoneNumber();
		mUserText = p_ticket.getUserText();
		mSiteId = p_ticket.getSiteId();
		mLocation = p_ticket.getLocation();
		mUserText = p_ticket.getUserText();
		mValidFrom = p_ticket.getValidFrom();
		mValidTo = p_ticket.getValidTo();
		mDurationType = p_ticket.getDurationType();
		mRepeateType = p_ticket.getRepeateType();
		mServerTicketId = p_ticket.getServerTicketId();
		mRepeateForever = p_ticket.getRepeateForever();
		mUsageNotification = p_ticket.getUsageNotification();
		mLocations = p_ticket.getLocations();
		mGroupId = p_ticket.getGroupId();
		mValidationState = p_ticket.getValidationState();
		mValidationText = p_ticket.getValidationText();
		mVisitorUri = p_ticket.getVisitorUri();
		mIsPhone = p_ticket.getIsPhone();
		mEmails = p_ticket.getEmails();
    }

    /**
     * New tickets start with id 0 and duration ordinal 0 (TicketDuration30min), but mValidFrom and
     * mValidTo stay null until a setter runs.
     */
    public Ticket(String p_personName, String p_phone, ArrayList<String> emails, Context context) {
		mContext = context;
    	mTicketId = 0;
    	mPersonName = p_personName;
    	mPhoneNumber = p_phone;
		mEmails = emails;
    	// The site is taken from the app-wide selection when the ticket is built, not from the
    	// caller.
    	mSiteId = DataHandler.getInstance().getSelectedSite();
    	mRepeateType = TicketRepeatType.RepeatTypeNever.ordinal();
    	mUserText = "";
	}
	
	public int getTicketId() { return mTicketId; }
	public String getPersonName() { return mPersonName; }
	public String getPhoneNumber() { return mPhoneNumber; }
	public String getUserText() { return mUserText; }
	public int getSiteId() { return mSiteId; }
	public ZoneEntity getLocation() { return mLocation; }
	
	public Date getValidFrom() { return mValidFrom; }
	public Date getValidTo() { return mValidTo; }
	public int getDurationType() { return mDurationType;}
	public int getRepeateType() { return mRepeateType; }
	public int getServerTicketId() { return mServerTicketId; }
	public boolean getRepeateForever() { return mRepeateForever; }
	public boolean getUsageNotification() { return mUsageNotification; }
	public ArrayList<Long> getLocations () { return mLocations; }
	public String getGroupId() { return mGroupId; }
	public String getValidationState() { return mValidationState; }
	public String getValidationText() { return mValidationText; }
	public String getVisitorUri() { return mVisitorUri; }
	public boolean getIsPhone() { return mIsPhone; }
	public ArrayList<String> getEmails() { return mEmails; }

	public void setPersonName(String p_name) { mPersonName = p_name; }
	public void setUserText (String p_text) { mUserText = p_text; }
	public void setPhoneNumber(String p_num) { mPhoneNumber = p_num; }
	public void setSiteId (int p_siteId) { mSiteId = p_siteId; }
	public void setLocation(ZoneEntity p_entity) { mLocation = p_entity; }
	public void setValidFrom(Date p_from) { mValidFrom = p_from; }
	public void setValidTo(Date p_to) { mValidTo = p_to; }
	public void setServerTicketId(int p_id) { mServerTicketId = p_id; }
	public void setGroupId(String p_id) { mGroupId = p_id; }
	public void setLocations(ArrayList<Long> p_locations) { mLocations = p_locations; }
	public void setValidationState(String p_validationState) { mValidationState = p_validationState; }
	public void setValidationText(String p_validationText) { mValidationText = p_validationText; }
	public void setVisitorUri(String p_uri) { mVisitorUri = p_uri; }
	public void setIsPhone(boolean p_isPhone) { mIsPhone = p_isPhone; }
	
	/**
	 * ONE_MINUTE_IN_MILLIS is a long, so the product is computed in long arithmetic and large
	 * minute counts do not overflow int; 30 minutes adds 1,800,000 ms.
	 */
	private Date addMinutesToDate(int minutes, Date beforeTime){
		final long ONE_MINUTE_IN_MILLIS = 60000;//millisecs
		 
		long curTimeInMs = beforeTime.getTime();
		Date afterAddingMins = new Date(curTimeInMs + (minutes * ONE_MINUTE_IN_MILLIS));
		return afterAddingMins;    
		}
	
	/**
	 * Builds a new formatter per call with the default locale: day without a leading zero,
	 * abbreviated month name, four-digit year and 24-hour time, rendered in the given zone.
	 */
	public static String formatDateTime (Date p_date, TimeZone tz) {
		SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy HH:mm");			
		sdf.setTimeZone(tz);
		return sdf.format(p_date);
 	}
	
	/**
	 * Despite its name, the result is the end time formatted in the device's zone; only the
	 * non-custom types are first logged through UiUtils with the ticket's context.
	 */
	public String getDurationDescriptionn() {
		if (TicketDurationType.TicketDurationCustom.ordinal() != mDurationType) {
			UiUtils.logDuration(mDurationType, mContext);
		}
		return formatDateTime(mValidTo, TimeZone.getDefault());
	}
	
	/**
	 * Fixed types map to constant minutes; the custom type measures the real window instead, so
	 * mValidTo must be set for it.
	 */
	public long getExpiredMinutes() {
		TicketDurationType durationType = TicketDurationType.values()[mDurationType];
		long minutes = 0;
		switch (durationType) {
			case TicketDuration30min:
				minutes = 30;
				break;
			case TicketDuration1hour:
				minutes = 60;
				break;
			case TicketDuration4hour:
				minutes = 240;
				break;
			case TicketDuration8hour:
				minutes = 480;
				break;
			case TicketDuration12hour:
				minutes = 720;
				break;
			case TicketDuration24hour:
				minutes = 24*60;
				break;
			case TicketDurationCustom:
				// With no start set, the window is measured from the current moment, so the value
				// shrinks as time passes.
				Date from = mValidFrom == null ? new Date() : mValidFrom;
				long mills = mValidTo.getTime() - from.getTime();
				// toMinutes truncates toward zero, so 90 min 59 s gives 90, and an end before the
				// start gives a negative count.
				minutes = TimeUnit.MILLISECONDS.toMinutes(mills);
				break;
            default:
                minutes = 0;
                break;
		}
		return minutes;
	}
	
	/**
	 * Adds the fixed duration to the start, or to now when no start is set: a 10:00 start with
	 * TicketDuration4hour gives a 14:00 end.
	 */
	public void updateValidTo() {
		Date validFrom = mValidFrom == null ? new Date() : mValidFrom;
		TicketDurationType durationType = TicketDurationType.values()[mDurationType];
		int minutes = 0;
		switch (durationType) {
			case TicketDuration30min:
				minutes = 30;
				break;
			case TicketDuration1hour:
				minutes = 60;
				break;
			case TicketDuration4hour:
				minutes = 240;
				break;
			case TicketDuration8hour:
				minutes = 480;
				break;
			case TicketDuration12hour:
				minutes = 720;
				break;
			case TicketDuration24hour:
				minutes = 24*60;
				break;
            // Only TicketDurationCustom reaches here, and it leaves mValidTo untouched because a
            // custom end time is set explicitly.
            default:
                return;
		}
		mValidTo = addMinutesToDate(minutes, validFrom);
	}

	/**
	 * The type must be stored before updateValidTo runs, because that method reads mDurationType.
	 */
	public void setDurationType(int type) { 
		mDurationType = type; 
		updateValidTo();
	}
	
	/**
	 * Only the end and the type change; mValidFrom is kept, so getExpiredMinutes measures from it.
	 */
	public void setCustomDurationType(Date p_time) { 
		mDurationType = TicketDurationType.TicketDurationCustom.ordinal(); 
		mValidTo = p_time;
	}

	/**
	 * Returns the primary zone name first, then the names of extra zone ids found in the site's
	 * ticket locations; every name carries a trailing ", ", and an empty string means no names.
	 */
	public String getLocationNames() {
		StringBuilder locationNames = new StringBuilder();
		if (mLocation != null) {
			locationNames = new StringBuilder(mLocation.getName() + ", ");
		}
		// Extra ids with no matching zone in the site list are skipped silently.
		if (mLocations != null && mLocations.size() > 0) {
			ArrayList<ZoneEntity> allLocations = DataHandler.getInstance().getTicketLocations(mSiteId);
			if (allLocations != null) {
				for (int i = 0; i < mLocations.size(); i++) {
					long tid = mLocations.get(i);
					for (ZoneEntity entity : allLocations) {
						// The duplicate check is a substring test on the whole text built so far,
						// so a name contained inside an earlier name is also left out.
						if (entity.getTid() == tid && !locationNames.toString().contains(entity.getName())) {
							locationNames.append(entity.getName());
							locationNames.append(", ");
							break;
						}
					}
				}
			}
		}
		return locationNames.toString();
	}

	/**
	 * Returns the primary zone's tid followed by the extra ids, without removing duplicates;
	 * mLocation must be set, or the call throws NullPointerException.
	 */
	public ArrayList<Long> getAllLocations() {
		ArrayList<Long> locations = getLocations();
		if (locations != null && locations.size() > 0) {
			ArrayList<Long> tids = new ArrayList<>();
			tids.add(mLocation.getTid());
			tids.addAll(locations);
			return tids;
		} else {
			ArrayList<Long> tids = new ArrayList<>();
			tids.add(mLocation.getTid());
			return tids;
		}
	}
}
