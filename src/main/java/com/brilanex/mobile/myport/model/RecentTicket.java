/*
 * Turns one server ticket JSON object into a RecentTicket and adds fields for a pin, a link, an
 * error flag and a send date. createFromJson merges top-level ticket fields with its customData
 * object, maps the svId to a local site, splits the locations into a current zone and the
 * remaining tids, then parses the start, creation and expiry times. It returns null whenever a
 * required piece is absent or any step throws, so callers must check for null.
 */
package com.brilanex.mobile.myport.model;

import android.content.Context;

import com.brilanex.mobile.myport.model.datahandler.DataHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecentTicket extends Ticket {

	/**
	 * Pin, link and error flag are never set by createFromJson; only the setters fill them.
	 */
	private String mPin, mLink;
	private boolean mErrorOccured;
	private Date mSendDate;
	
	public RecentTicket (String personName, String phoneNumber, ArrayList<String> visitors, Context context) {
		super (personName, phoneNumber, visitors, context);
	}
	
	public static RecentTicket createFromJson (JSONObject ticket, Context context) {
		
		RecentTicket returnTicket = null;
		
		try {
		
			// customData has to be available
			if (true == ticket.isNull ("customData")) {
				return returnTicket;
			}
			
			// Site and locations are stored at different places, so we have to merge
			ArrayList<Long> tempLocations;
			DataHandler dataHandler = DataHandler.getInstance ();
			JSONObject customData = ticket.getJSONObject ("customData");
			int siteId = DataEntity.c_entityNoSiteId;
			long currentLocationTid = -1;
			ZoneEntity currentLocationZone = null;
			
			returnTicket = new RecentTicket (customData.optString("personName", ""),customData.optString("phoneNumber", ""), null, context);
			
			// When customData has no phone number, visitor, group, URI and validation fields come
			// from the top-level ticket, and the visitor counts as a phone when its URI contains
			// "tel".
			if (true == customData.isNull ("phoneNumber")) {
				returnTicket.setPhoneNumber (ticket.optString("visitor", ""));
				returnTicket.setGroupId (ticket.optString("groupId", ""));
				returnTicket.setVisitorUri (ticket.optString("visitorUri", ""));
				returnTicket.setValidationState (ticket.optString("validationState", ""));
				returnTicket.setValidationText (ticket.optString("validationText", ""));
				returnTicket.setIsPhone (false);
				if (true == returnTicket.getVisitorUri ().contains ("tel")) {
					returnTicket.setIsPhone (true);
				}
			}
			// The svId has to map to a known site
			siteId = dataHandler.svId2siteId (ticket.optString("siteid", ""));
			if (DataEntity.c_entityNoSiteId == siteId) {
				returnTicket = null;
				return returnTicket;
			}

			returnTicket.setSiteId(siteId);
			
			// A valid Ticket has to correlate to a destination, else exit
			JSONArray locations = ticket.optJSONArray("locations");
			if (true == ticket.isNull("locations")){
				tempLocations = new ArrayList<Long> ();
				returnTicket.setLocations (tempLocations);
			
			} else {
				tempLocations = new ArrayList<Long> ();
				for (int i = 0; i < locations.length(); i = i + 1) {
					tempLocations.add(locations.optLong(i));
				}
				returnTicket.setLocations (tempLocations);
			}
			
			currentLocationTid = ticket.optLong("location", -1);
			// With no 'location' the first listed tid becomes the current one, e.g. locations [7,
			// 9] give current 7; an empty list yields null.
			if (-1 == currentLocationTid) {
				if (0 != returnTicket.getLocations().size()) {
					currentLocationTid = returnTicket.getLocations ().get (0);
				} else {
					returnTicket = null;
					return null;
				}
			}
			// the current location is not kept among the other locations
			tempLocations = returnTicket.getLocations ();
			// Only the first matching tid is removed, so [7, 9] with current 7 becomes [9].
			for (int i = 0; i < tempLocations.size(); i = i + 1) {
				if (tempLocations.get (i).longValue() == currentLocationTid) {
					tempLocations.remove(i);
					break;
				}
			}
			returnTicket.setLocations (tempLocations);
			
			// No break: if several ticket zones share the tid, the last one wins.
			Iterator iterator = dataHandler.getObjectsForKey (DataHandler.DATA_TYPE_LOCATIONS_TICKET, returnTicket.getSiteId()).iterator();
			while (iterator.hasNext()) {
				ZoneEntity zone = (ZoneEntity) iterator.next();
				if (zone.getTid () == currentLocationTid) {
					currentLocationZone = zone;
				}
			}
			
			if (null == currentLocationZone) {
				returnTicket = null;
				return null;
			}
			
			returnTicket.setLocation (currentLocationZone);
			// A missing durationType falls back to the custom duration type.
			returnTicket.setDurationType (customData.optInt ("durationType", TicketDurationType.TicketDurationCustom.ordinal ()));
			
			returnTicket.setServerTicketId (ticket.optInt("ticketid"));
			
			// Times carry an RFC 822 offset such as +0100; a parse failure lands in the catch and
			// yields null.
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ssZZZ", Locale.ENGLISH);
			returnTicket.setValidFrom (formatter.parse(ticket.optString("start")));
			
			String sendDate = customData.optString("dateCreate", "");
			// Without dateCreate the send date equals the valid-from time.
			returnTicket.setSendDate (sendDate.equals("") ? returnTicket.getValidFrom() : formatter.parse(sendDate));
			// getString throws on a missing expire, which also yields null.
			returnTicket.setValidTo (formatter.parse(ticket.getString("expire")));
			returnTicket.setUserText (ticket.optString ("text", ""));
		} catch (Exception e) {
			returnTicket = null;
		}
		return returnTicket;

	}

	// Getter and Setter -----------------------------------------------------------------------------------------------
	
	public boolean getErrorOccured () {
		return mErrorOccured;
	}
	
	public String getLink () {
		return mLink;
	}
	
	public String getPin () {
		return mPin;
	}
	
	public Date getSendDate () {
		return mSendDate;
	}
	
	public void setErrorOccured (boolean errorOccured) {
		mErrorOccured = errorOccured;
	}
	
	public void setLink (String link) {
		mLink = link;
	}
	
	public void setPin (String pin) {
		mPin = pin;
	}
	
	public void setSendDate (Date sendDate) {
		mSendDate = sendDate;
	}
	
}
